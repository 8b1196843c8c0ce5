/*
 * Checks the legacy face-capture screen for a user with the MODULE_KEJIAN module. It opens with a
 * gesture dialog that shows an image and counts down to closing itself. After continue, it counts
 * down to a capture and ignores back meanwhile. A failed capture finishes the screen with
 * RESULT_CANCELED. The main looper is advanced by fake time to drive both countdowns.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import com.brilaza.twohour.Bt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import res.ViewIds;

/** The finger-gesture shot that the video's end asks for. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectLegacyActivityTest {

    @Test
    public void aGesturePictureThenACountdownToTheShot() {
        Bt.storeUser("MODULE_KEJIAN");
        FaceDetectLegacyActivity shot = Robolectric.buildActivity(FaceDetectLegacyActivity.class).setup().get();
        // The gesture dialog is the latest one shown during setup; it must carry an image and
        // start its close countdown at 10 seconds.
        Dialog gesture = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) gesture.findViewById(ViewIds.gestureImage)).getDrawable());
        assertEquals("10秒后关闭", ((android.widget.TextView) gesture.findViewById(ViewIds.closeCountdownText)).getText().toString());

        gesture.findViewById(ViewIds.continueButton).performClick();
        // After continue and one second of looper time, the dialog is gone and the capture
        // countdown reads 6 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(gesture.isShowing());
        assertEquals("6秒后开始抓拍", Bt.text(shot, ViewIds.captureCountdownText));

        // Back does not leave: only the shot does.
        shot.onBackPressed();
        assertFalse(shot.isFinishing());
    }

    @Test
    public void aFailedShotEndsTheScreenAsCancelled() throws InterruptedException {
        Bt.storeUser("MODULE_KEJIAN");
        FaceDetectLegacyActivity shot = Robolectric.buildActivity(FaceDetectLegacyActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.continueButton).performClick();
        // No camera here: the shot after the countdown fails.
        for (int i = 0; i < 100 && !shot.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // The failed capture ends the screen with RESULT_CANCELED, not RESULT_OK.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(shot).getResultCode());
        assertTrue(shot.isFinishing());
    }
}
