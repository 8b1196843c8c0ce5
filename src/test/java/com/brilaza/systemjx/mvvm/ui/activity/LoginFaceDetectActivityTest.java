/*
 * Exercises the face-check login screen with the camera permission granted and an ID number passed
 * as the data extra. Two tests run the real countdown and CameraX path on a host with no camera
 * device and wait in real time for the error dialogs it raises; the others push replies straight
 * into the screen's LoginFaceDetectViewModel LiveData to reach the pass, repeated-fail and
 * request-failure branches. The helpers idle, dialogMessage and awaitToast come from
 * AccountTestSupport.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.dialogMessage;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.FaceDetect;
import com.brilaza.systemjx.mvvm.viewmodel.LoginFaceDetectViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Face login for a bill confirmation. */
@RunWith(RobolectricTestRunner.class)
public class LoginFaceDetectActivityTest {
    /**
     * Rebuilt before every test by open, so each test starts a fresh countdown and a fresh failure
     * count.
     */
    private LoginFaceDetectActivity activity;

    @Before
    public void open() {
        // Granted before the activity is built, so the screen goes on to the camera; the second
        // test denies it to reach the waiting path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The bill list opens it with the stored ID number.
        activity = Robolectric.buildActivity(LoginFaceDetectActivity.class,
                new Intent().putExtra("data", "330402199001011234")).setup().get();
    }

    @SuppressWarnings("unchecked")
    private void faceResult(int status) {
        Resp<FaceDetect> reply = new Resp<>();
        reply.success = true;
        reply.data = new FaceDetect();
        reply.data.status = status;
        LoginFaceDetectViewModel viewModel = new ViewModelProvider(activity).get(LoginFaceDetectViewModel.class);
        ((MutableLiveData<Resp<FaceDetect>>) viewModel.getFaceResult()).setValue(reply);
        idle();
    }

    /** Waits, in real time, for the camera threads to bring up a dialog whose text starts so. */
    private static String awaitDialog(String start) throws InterruptedException {
        // Up to 200 checks 50 ms apart, about ten seconds; String.valueOf turns a missing message
        // into the text null, so startsWith does not throw before any dialog exists.
        for (int i = 0; i < 200 && !String.valueOf(dialogMessage()).startsWith(start); i++) {
            Thread.sleep(50);
        }
        return dialogMessage();
    }

    @Test
    public void selfieIsTakenAfterTheCountdown() throws InterruptedException {
        TextView tip = activity.findViewById(R.id.txtTip);
        // After one second of looper time the tip shows the six-second countdown text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("6秒后开始抓拍", tip.getText().toString());
        // CameraX runs here, but the host has no camera device: binding fails, and so does the
        // capture at the end of the countdown.
        assertEquals("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", awaitDialog("相机状态异常"));
        // Eight more seconds run past the end of the countdown, so the capture is attempted and
        // its failure dialog follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(awaitDialog("抓拍异常").startsWith("抓拍异常，错误描述："));
        // 确定 tries again with a new countdown.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One second after OK the tip is back at the start of a new countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("6秒后开始抓拍", tip.getText().toString());
    }

    @Test
    public void aCameraNotYetAllowedCountsDownAgainInsteadOfShooting() throws InterruptedException {
        // Once the open screen's binding has failed, the camera is ready for the next screen.
        awaitDialog("相机状态异常");
        // With the permission denied, a second screen counts down and, nine seconds on, shows the
        // countdown start again instead of a capture error.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        LoginFaceDetectActivity waiting = Robolectric.buildActivity(LoginFaceDetectActivity.class,
                new Intent().putExtra("data", "330402199001011234")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        TextView tip = waiting.findViewById(R.id.txtTip);
        assertEquals("6秒后开始抓拍", tip.getText().toString());
    }

    @Test
    public void aPassedCheckReturnsOk() {
        // Status 1 makes the screen finish with RESULT_OK.
        faceResult(1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theFourthFailedCheckEndsTheScreen() {
        // Status 2 fails: each of the first three failures shows the plain failure message, the
        // fourth shows the three-in-a-row message, and confirming it finishes the screen.
        for (int i = 0; i < 3; i++) {
            faceResult(2);
            assertEquals("识别不通过", dialogMessage());
        }
        faceResult(2);
        assertEquals("您已经连续三次未通过人脸在线检测，请重新尝试", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedCheckRequestIsShown() throws InterruptedException {
        // A successful upload reply on the user-result LiveData starts the check request that
        // follows it.
        BaseResp uploaded = new BaseResp();
        uploaded.success = true;
        LoginFaceDetectViewModel viewModel = new ViewModelProvider(activity).get(LoginFaceDetectViewModel.class);
        ((MutableLiveData<BaseResp>) viewModel.getUserResult()).setValue(uploaded);
        // The check that follows the upload stops before it leaves the app; its failure shows.
        assertNotNull(awaitToast());
    }
}
