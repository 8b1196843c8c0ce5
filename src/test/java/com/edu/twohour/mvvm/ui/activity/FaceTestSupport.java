package com.edu.twohour.mvvm.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.aleyn.router.LRouter;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;

import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/** A stored login, the camera permission and a front camera, as on a phone after login. */
final class FaceTestSupport {

    static void loggedInWithCamera() {
        Login login = new Login();
        login.token = "token";
        LRouter.getByJava(INewUser.class).setUser(new NewUser(login));
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Opens a route as the app does and returns the intent that was started. */
    static Intent route(String path, String key, String value) {
        LRouter.build(path, null).withString(key, value).navigation(null, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands one preview frame (NV21) of the screen's open camera to its frame callback. */
    static void previewFrame(Object activity) throws Exception {
        Object manager = field(activity, "cameraManager");
        Camera camera = (Camera) field(manager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Runs the main looper for the given time, letting background work post back meanwhile. */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
