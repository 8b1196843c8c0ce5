/*
 * Drives SignatureActivity under Robolectric by dispatching touch events to its signature pad and
 * clicking its buttons, then reads back the result the activity set. One test checks that submit
 * refuses an empty pad, and that after a stroke submit is enabled and returns RESULT_OK with a
 * Base64 JPEG in the "data" extra before the activity finishes. The other checks that clear turns
 * both buttons off again.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.brilaza.systemjx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A drawn signature comes back as a Base64 JPEG. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    /**
     * Down time and event time are the same uptime, so each event stands alone. The last argument
     * 0 is the meta state. The pad receives the event through the normal dispatch path, as if from
     * a finger.
     */
    private static void touch(View pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aDrawnSignatureIsReturnedAsBase64Jpeg() {
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        View submit = activity.findViewById(R.id.btn_submit);
        // Clicking before any stroke must only toast the empty-signature text. The same activity
        // is then reused for the drawn case.
        submit.performClick();
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());

        View pad = activity.findViewById(R.id.signature);
        // Down, two moves and up make one stroke from (20,20) to (160,100), which is enough for
        // the pad to count as signed.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 90);
        touch(pad, MotionEvent.ACTION_UP, 160, 100);
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra is decoded with NO_WRAP, so the string must hold no line breaks. The bytes
        // 0xFF 0xD8 are the JPEG start-of-image marker; each byte is masked with 0xFF because Java
        // bytes are signed, and 0xFF would otherwise read as -1.
        byte[] jpeg = Base64.decode(shadowOf(activity).getResultIntent().getStringExtra("data"), Base64.NO_WRAP);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearingThePadSwitchesTheButtonsOff() {
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        View pad = activity.findViewById(R.id.signature);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 90, 60);
        touch(pad, MotionEvent.ACTION_UP, 150, 80);
        activity.findViewById(R.id.btn_clear).performClick();
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_clear).isEnabled());
    }
}
