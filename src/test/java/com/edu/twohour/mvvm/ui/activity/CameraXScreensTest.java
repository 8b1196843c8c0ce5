package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PhotoCheckServer;
import util.SpUtils;

/**
 * The ML Kit face checks and the edu photo screens: CameraX runs here with no camera device, so binding finds
 * no camera; the face gate refuses a shot and the automatic shot ends in the capture error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraXScreensTest {

    /** Waits up to 10 s for the screen's dialog, which may come from a camera thread. */
    private static String dialogMessage() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            FaceTestSupport.run(100);
            Thread.sleep(80);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits up to 10 s for a dialog with a title (not the loading one) and returns the title. */
    private static String dialogTitle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (title != null && title.getText().length() > 0) {
                return title.getText().toString();
            }
            FaceTestSupport.run(100);
            Thread.sleep(50);
        }
        return null;
    }

    /** Opens the screen and takes a shot with its button; the toast is left for the caller. */
    private static Activity shotWithoutFace(Class<? extends Activity> type, Intent intent, int buttonId)
            throws InterruptedException {
        FaceTestSupport.loggedInWithCamera();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        FaceTestSupport.run(1000);
        activity.findViewById(buttonId).performClick();
        return activity;
    }

    /**
     * Opens the screen without the camera permission and lets its countdown run out while the
     * reason is shown; then the user allows the camera, and the shot ends in the capture error.
     */
    private static String shotAfterLateCameraGrant(Class<? extends Activity> type, Intent intent)
            throws InterruptedException {
        FaceTestSupport.loggedInWithCamera();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(type, intent).setup();
        FaceTestSupport.run(2000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 30 && !dialogMessage().startsWith("抓拍异常"); i++) {
            FaceTestSupport.run(100);
        }
        return dialogMessage();
    }

    /** 确定 on the capture error counts down again, and the next shot is taken. */
    private static void assertShotAgainAfterOk() throws InterruptedException {
        Dialog error = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == error; i++) {
            FaceTestSupport.run(100);
            Thread.sleep(80);
        }
        assertNotSame(error, ShadowDialog.getLatestDialog());
        assertTrue(dialogMessage().startsWith("抓拍异常"));
    }

    @Test
    public void checkCameraRouteRefusesAShotWithoutAFace() throws InterruptedException {
        Intent intent = FaceTestSupport.route("/2h/CheckCamera", "id", null);
        assertEquals(CheckCameraActivity.class.getName(), intent.getComponent().getClassName());
        Activity camera = shotWithoutFace(CheckCameraActivity.class, intent, R.id.capture_button);
        assertEquals("未检测到人脸", ShadowToast.getTextOfLatestToast());
        OnScreen.assertShown(camera.findViewById(R.id.preview_view), camera.findViewById(R.id.capture_button));
        OnScreen.assertAbsent(camera.getWindow().getDecorView(), R.id.view_finder, R.id.take_btn);
    }

    @Test
    public void idPhotoCameraRefusesAShotWithoutAFace() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckCameraActivity3.class);
        shotWithoutFace(CheckCameraActivity3.class, intent, R.id.camera_capture_button);
        assertEquals("未检测到人脸", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyCheckShotReportsTheCameraError() throws InterruptedException {
        FaceTestSupport.loggedInWithCamera();
        Robolectric.buildActivity(FaceDetectActivity.class).setup();
        FaceTestSupport.run(3000);
        assertTrue(dialogMessage().startsWith("抓拍异常"));
        assertShotAgainAfterOk();
    }

    @Test
    public void signInFaceDetect2ShotReportsTheCameraError() throws InterruptedException {
        FaceTestSupport.loggedInWithCamera();
        Intent intent = FaceTestSupport.route("/2h/signInFaceDetect2", "id", "r1");
        assertEquals(FaceDetectSignInActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(FaceDetectSignInActivity.class, intent).setup();
        FaceTestSupport.run(3000);
        assertTrue(dialogMessage().startsWith("抓拍异常"));
        assertShotAgainAfterOk();
    }

    @Test
    public void studyCheckShootsWhenTheCameraIsAllowedAfterTheCountdown() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectActivity.class);
        assertTrue(shotAfterLateCameraGrant(FaceDetectActivity.class, intent).startsWith("抓拍异常"));
    }

    @Test
    public void signInFaceDetect2ShootsWhenTheCameraIsAllowedAfterTheCountdown() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectSignInActivity.class)
                .putExtra("id", "r1");
        assertTrue(shotAfterLateCameraGrant(FaceDetectSignInActivity.class, intent).startsWith("抓拍异常"));
    }

    /** The photo check (its stand-in, named in photoCheckUrl) judges each shot sent to it. */
    @Test
    public void photoCheckHintsOrPassesTheShotOnToItsUpload() throws Exception {
        PhotoCheckServer check = new PhotoCheckServer();
        check.start();
        try {
            for (int i = 0; i < 50 && check.getPort() == 0; i++) {
                Thread.sleep(20);
            }
            SpUtils.getInstance().putString("photoCheckUrl", check.url());
            CheckCameraActivity4 activity = Robolectric.buildActivity(CheckCameraActivity4.class).setup().get();
            FaceTestSupport.run(1000);
            File sideways = File.createTempFile("shot", ".jpg");
            try (FileOutputStream out = new FileOutputStream(sideways)) {
                Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            activity.uploadPhoto("idphoto#", sideways);
            for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
                FaceTestSupport.run(100);
            }
            assertEquals("请摆正头部", ShadowToast.getTextOfLatestToast());

            File photo = File.createTempFile("shot", ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            activity.uploadPhoto("idphoto#", photo);
            // The passed photo goes to its upload, which stops in the signing interceptor.
            assertEquals("温馨提示", dialogTitle());
            assertFalse(dialogMessage().startsWith("相机状态异常"));
            check.stop();
            awaitCheckClosed(activity);
        } finally {
            check.stop();
        }
    }

    /** The check has gone away; the screen hears of it before the next test starts. */
    private static void awaitCheckClosed(CheckCameraActivity4 activity) throws InterruptedException {
        for (int i = 0; i < 50 && ReflectionHelpers.getField(activity, "webSocket") != null; i++) {
            FaceTestSupport.run(100);
        }
        FaceTestSupport.run(100);
    }

    /** A shot taken while the photo check still connects waits for the connection. */
    @Test
    public void aShotWhileThePhotoCheckConnectsIsKeptForTheConnection() throws Exception {
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            SpUtils.getInstance().putString("photoCheckUrl", "ws://127.0.0.1:" + silent.getLocalPort());
            CheckCameraActivity4 activity = Robolectric.buildActivity(CheckCameraActivity4.class).setup().get();
            File photo = File.createTempFile("shot", ".jpg");
            activity.uploadPhoto("idphoto#", photo);
            FaceTestSupport.run(100);
            assertFalse(activity.isFinishing());
            silent.close();
            awaitCheckClosed(activity);
        }
    }

    @Test
    public void withoutCameraPermissionTheReasonIsShownFirst() throws InterruptedException {
        FaceDetectActivity activity = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
        FaceTestSupport.run(500);
        assertEquals("用于获取拍照场景", dialogMessage());
        // Its own preview and mask under its toolbar; not the other face screens' views.
        OnScreen.assertShown(activity.findViewById(R.id.ll_root), activity.findViewById(R.id.toolbar),
                activity.findViewById(R.id.preview_view), activity.findViewById(R.id.mask_view));
        OnScreen.assertAbsent(activity.findViewById(R.id.ll_root), R.id.root, R.id.texture_preview, R.id.tv_tip,
                R.id.camera_preview, R.id.start_btn);
    }
}
