/*
 * Exercises the camera screens without a camera. Each test writes a JPEG with jpeg(...) and hands
 * it to the screen's save callback, or for CheckCameraActivity4 to its private compressImage. From
 * there the compare, liveness, photo-check or upload step runs. setUp stores a user, grants
 * CAMERA, and points faceCheckUrl and vivoUrl at FaceServiceServer's /compare and /liveness; the
 * socket test starts its own PhotoCheckServer. Outcomes are read from the toast or error dialog
 * the screen shows.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.SignInAndCameraSteps.awaitDialogMessage;
import static com.brilaza.systemjx.mvvm.ui.activity.SignInAndCameraSteps.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.SignInAndCameraSteps.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.edu.common.app.utils.Compressor;

import standin.FaceServiceServer;
import standin.PhotoCheckServer;
import util.SpUtils;

/**
 * The photo screens. No camera is here, so each test hands the screen's own save
 * callback a picture file, as the camera would, and the flow runs on from there.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckCameraTest {
    private FaceServiceServer faces;

    @Before
    public void setUp() throws Exception {
        SignInAndCameraSteps.storeUser();
        // The permission is granted before any screen is set up, so each screen starts with CAMERA
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        faces = new FaceServiceServer(RuntimeEnvironment.getApplication().getCacheDir());
        faces.start();
        SpUtils.getInstance().putString("faceCheckUrl", faces.url("/compare"));
        SpUtils.getInstance().putString("vivoUrl", faces.url("/liveness"));
    }

    @After
    public void tearDown() {
        faces.stop();
    }

    private static <T extends AppCompatActivity> T open(Class<T> screen) {
        // setup() takes the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen's own preview and shutter are shown; the edu photo screen's are not there. */
    private static void assertOwnViews(AppCompatActivity activity) {
        OnScreen.assertShown(activity.findViewById(R.id.view_finder), activity.findViewById(R.id.take_btn));
        OnScreen.assertAbsent(activity.getWindow().getDecorView(), R.id.preview_view, R.id.capture_button);
    }

    @Test
    public void aFacePhotoMatchingTheStoredFaceIsUploaded() throws Exception {
        CheckCameraActivity3 activity = open(CheckCameraActivity3.class);
        assertOwnViews(activity);
        SpUtils.getInstance().putString("faceType", "arcSoft");
        File shot = jpeg(activity.getCacheDir(), "shot.jpg", 300, 400);
        // The stored face is this same photo, as the screen sends it (compressed).
        SpUtils.getInstance().putString("faceBase64", new Compressor(shot, false).compressToBase64Compact());
        // The callback already holds the file, so null is passed for the saved-output argument.
        new ImageSavedCallback(activity, shot).onImageSaved(null);
        // The compare passes and the photo goes to uploadImage, which stops in SignInterceptor;
        // the screen's error dialog shows it.
        assertNotNull(awaitDialogMessage());
    }

    @Test
    public void withoutAStoredFaceTheCompareFails() throws Exception {
        CheckCameraActivity3 activity = open(CheckCameraActivity3.class);
        SpUtils.getInstance().putString("faceType", "arcSoft");
        new ImageSavedCallback(activity, jpeg(activity.getCacheDir(), "shot.jpg", 300, 400)).onImageSaved(null);
        // No faceBase64 is stored in this test, so there is no base photo and the compare reports
        // it as invalid.
        assertEquals("识别不通过底库照片无效", awaitToast());
    }

    @Test
    public void livenessBelowTheThresholdAsksForARealPerson() throws Exception {
        CheckCameraActivity3 activity = open(CheckCameraActivity3.class);
        // Liveness is switched on with a threshold of 1.0, so the score the check returns falls
        // below it.
        SpUtils.getInstance().putBoolean("isVivo", 1);
        SpUtils.getInstance().putNumber("baiduVivoValue", 1.0f);
        new ImageSavedCallback(activity, jpeg(activity.getCacheDir(), "shot.jpg", 300, 400)).onImageSaved(null);
        assertEquals("请拍真人", awaitToast());
    }

    private static void compress(CheckCameraActivity4 activity, File photo) throws Exception {
        // The step the screen's save callback takes once the picture is written.
        Method compressImage = CheckCameraActivity4.class.getDeclaredMethod("compressImage", File.class);
        compressImage.setAccessible(true);
        compressImage.invoke(activity, photo);
    }

    @Test
    public void theSocketCheckPassesAPortraitAndHintsAtASidewaysPhoto() throws Exception {
        PhotoCheckServer checker = new PhotoCheckServer();
        checker.start();
        try {
            // The server gets its port only after start() returns, so the test polls for a port
            // before reading its URL.
            SignInAndCameraSteps.await(() -> checker.getPort() > 0);
            SpUtils.getInstance().putString("photoCheckUrl", checker.url());
            CheckCameraActivity4 activity = open(CheckCameraActivity4.class);
            assertOwnViews(activity);
            // A 400x300 landscape picture draws the head-straightening hint, while the 358x441
            // portrait below passes the check.
            compress(activity, jpeg(activity.getCacheDir(), "side.jpg", 400, 300));
            assertEquals("请摆正头部", awaitToast());
            compress(activity, jpeg(activity.getCacheDir(), "idphoto.jpg", 358, 441));
            // "0#..." sends the photo to uploadImage, which stops in SignInterceptor.
            assertNotNull(awaitDialogMessage());
        } finally {
            // The checker is stopped in finally, so it does not outlive a failed assertion.
            checker.stop();
        }
    }

    @Test
    public void theBackLensPhotoIsCompressedAndUploaded() throws Exception {
        CheckCameraActivity activity = open(CheckCameraActivity.class);
        assertOwnViews(activity);
        // The back-lens screen's callback compresses the 400x300 picture and uploads it; the
        // upload's failure shows in the error dialog.
        new PhotoSaveCallback(activity, jpeg(activity.getCacheDir(), "shot.jpg", 400, 300)).onImageSaved(null);
        assertNotNull(awaitDialogMessage());
    }

    @Test
    public void theIdCardPhotoIsCompressedAndUploaded() throws Exception {
        CheckIdCardCameraActivity activity = open(CheckIdCardCameraActivity.class);
        // The ID card picture is 500x300, landscape like a card, and goes through the same
        // compress-and-upload path.
        new PhotoCaptureCallback(activity, jpeg(activity.getCacheDir(), "card.jpg", 500, 300)).onImageSaved(null);
        assertNotNull(awaitDialogMessage());
    }
}
