/*
 * Drives the camera check, the hardware check list and the voice check screens in Robolectric with
 * a stored user. The tests cover which views the camera screen has, what happens when a saved shot
 * is handed on, how stored check results show, and which check rows open a screen. They also cover
 * how the voice answer is validated. Before each test the snackbar queue is reset so messages from
 * one test are not read in the next. photo writes a small JPEG into the activity's cache dir and
 * is shared with other tests in this package.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.brilaza.twohour.Bt;
import com.brilaza.twohour.mvvm.model.entity.HardwareCheck;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.Snackbars;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import app.session.LocalDataStore;
import res.ViewIds;

/** The hardware check, the voice check and the camera check. */
@RunWith(RobolectricTestRunner.class)
public class CameraChecksTest {
    @Before
    public void freshSnackbarQueue() throws Exception {
        // Runs before every test, so snackbars queued by an earlier test cannot satisfy this
        // test's checks.
        Snackbars.freshQueue();
    }


    /**
     * Writes a 40 by 40 ARGB_8888 bitmap as JPEG at quality 90 to shot.jpg in the cache dir and
     * returns that file; each call overwrites the same file.
     */
    static File photo(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "shot.jpg");
        // try-with-resources closes the stream, so the JPEG is fully written before the file is
        // returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aShotIsCheckedForAFaceByItsRequest() throws Exception {
        Bt.storeUser(Bt.ALL_MODULES);
        CheckCameraActivity camera = Robolectric.buildActivity(CheckCameraActivity.class).setup().get();
        // This screen's own views must be shown, and the ids checked next must not be anywhere in
        // its view tree.
        OnScreen.assertShown(camera.findViewById(R.id.toolbar), camera.findViewById(R.id.preview_view),
                camera.findViewById(R.id.ib_capture));
        OnScreen.assertAbsent(camera.getWindow().getDecorView(), R.id.rl_frame, R.id.view_preview, R.id.mask_view,
                R.id.tv_status);
        // The save callback is called directly with the photo file, so no camera capture is needed
        // to reach the face check.
        new PhotoSaveCallback(camera, photo(camera)).onImageSaved(null);
        // The face check stops in the app: its error shows and the screen stays for another shot.
        assertNotNull(Bt.awaitToast());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void hardwareCheckShowsTheStoredChecksAndOpensThoseNotPassed() {
        Bt.storeUser(Bt.ALL_MODULES);
        // Only enable and checkCamera are set, so the stored record has the camera passed and the
        // voice not yet checked.
        HardwareCheck stored = new HardwareCheck();
        stored.enable = true;
        stored.checkCamera = true;
        LocalDataStore.getInstance().setHardwareCheck(stored);
        HardwareCheckActivity check = Robolectric.buildActivity(HardwareCheckActivity.class).setup().get();
        // The camera row reads camera check passed and the voice row not checked, both taken from
        // the stored record.
        assertEquals("摄像头检测通过", Bt.text(check, ViewIds.cameraStatusText));
        assertEquals("未检测", Bt.text(check, ViewIds.voiceStatusText));

        // Both rows are clicked, but only the voice row starts an activity: the next started
        // intent is the voice check and after it the queue is empty.
        check.findViewById(ViewIds.cameraCheckItem).performClick();
        check.findViewById(ViewIds.voiceCheckItem).performClick();
        Intent voice = shadowOf(check).getNextStartedActivity();
        assertEquals(VoiceCheckActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals(null, shadowOf(check).getNextStartedActivity());

        // Handing RESULT_OK back for the voice intent marks the voice row passed and also sets
        // checkVoice in the stored HardwareCheck.
        shadowOf(check).receiveResult(voice, Activity.RESULT_OK, null);
        assertEquals("语音检测通过", Bt.text(check, ViewIds.voiceStatusText));
        assertEquals(true, LocalDataStore.getInstance().getHardwareCheck().checkVoice);
    }

    @Test
    public void voiceCheckWantsTheFourDigitsHeard() throws Exception {
        Bt.storeUser(Bt.ALL_MODULES);
        VoiceCheckActivity voice = Robolectric.buildActivity(VoiceCheckActivity.class).setup().get();
        // With nothing typed, submit asks the user to enter the digits they heard.
        voice.findViewById(ViewIds.submitButton).performClick();
        assertEquals("请输入您听到的语音数字", Bt.snackbar(voice));
        ((EditText) voice.findViewById(ViewIds.inputEdit)).setText("12345");
        voice.findViewById(ViewIds.submitButton).performClick();
        // The earlier prompt text is passed along, and the message expected next is the
        // wrong-digits failure; the screen stays open for another try.
        assertEquals("语音数字错误，检测失败", Bt.awaitSnackbar(voice, "请输入您听到的语音数字"));
        assertFalse(voice.isFinishing());
    }

    @Test
    public void fourDigitsSentBeforeThePromptHasLoadedFail() throws Exception {
        Bt.storeUser(Bt.ALL_MODULES);
        VoiceCheckActivity voice = Robolectric.buildActivity(VoiceCheckActivity.class).setup().get();
        ((EditText) voice.findViewById(ViewIds.inputEdit)).setText("1234");
        voice.findViewById(ViewIds.submitButton).performClick();
        assertEquals("语音数字错误，检测失败", Bt.snackbar(voice));
        assertFalse(voice.isFinishing());
    }
}
