/*
 * Robolectric tests for VideoActivity started from an intent whose info extra describes one video,
 * with the photo flag chosen per test. Each test goes through open first. It then either calls
 * finish to reach the leave prompt, or calls the static onPlaybackCompleted hook and follows the
 * dialogs and started activities that the end of playback brings.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import com.brilaza.twohour.Bt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Watching a video and what its end asks for. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * isPhoto is the fourth value given for the video: "1" leads to the gesture and face step, and
     * "0" goes straight to saving the study time.
     */
    private VideoActivity open(String isPhoto) throws Exception {
        Bt.storeUser("MODULE_KEJIAN");
        Intent intent = new Intent().putExtra("info", Bt.video("7", "open", "0", isPhoto, "m7"));
        VideoActivity play = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The page's remark and study-log requests stop in the app; their errors show as toasts.
        assertNotNull(Bt.awaitToast());
        return play;
    }

    @Test
    public void leavingThePageAsksFirst() throws Exception {
        VideoActivity play = open("0");
        // finish does not close the page at first; it only shows a confirmation dialog saying the
        // study record will not be saved.
        play.finish();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您一旦退出当前页面，当前学习记录将不会保存", Bt.dialogMessage(dialog));
        // The negative button cancels leaving, so after idling the activity is still not
        // finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Bt.idle();
        assertFalse(play.isFinishing());

        play.finish();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the positive button is pressed the page really finishes, and with no result set the
        // caller gets RESULT_CANCELED.
        Bt.idle();
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(play).getResultCode());
    }

    @Test
    public void theEndOfAVideoWithoutPhotoSavesTheStudyTime() throws Exception {
        VideoActivity play = open("0");
        // Without the photo step the end of playback goes straight to saving; the save fails here
        // and shows a dialog while the page stays open.
        VideoActivity.onPlaybackCompleted(play);
        assertNotNull(Bt.awaitDialogMessage("保存学时失败"));
        assertFalse(play.isFinishing());
    }

    @Test
    public void theEndOfAVideoWithPhotoTakesTheGestureThenComparesTheFace() throws Exception {
        VideoActivity play = open("1");
        VideoActivity.onPlaybackCompleted(play);
        // With the photo flag set, the end of playback first starts FaceDetectLegacyActivity for
        // the gesture shot.
        Intent gesture = shadowOf(play).getNextStartedActivity();
        assertEquals(FaceDetectLegacyActivity.class.getName(), gesture.getComponent().getClassName());

        // A real 40x40 JPEG is written to the cache, so the returned imgPath points at a file that
        // can be decoded.
        File photo = new File(play.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries the finger count and image path; returned with RESULT_OK it leads on
        // to the face comparison, which fails here and shows a dialog.
        Intent shot = new Intent().putExtra("currentFingers", "3").putExtra("imgPath", photo.getAbsolutePath());
        shadowOf(play).receiveResult(gesture, Activity.RESULT_OK, shot);
        assertNotNull(Bt.awaitDialogMessage("人脸对比失败"));

        // A gesture shot given up ends the page, unsaved.
        shadowOf(play).receiveResult(gesture, Activity.RESULT_CANCELED, null);
        // Answering the same request again with RESULT_CANCELED is enough to finish the page.
        assertTrue(play.isFinishing());
    }
}
