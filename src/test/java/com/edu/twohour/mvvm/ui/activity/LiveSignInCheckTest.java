package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.edu.twohour.mvvm.viewmodel.FaceDetectViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The "live" sign-in check (/2h/faceDetectTest2, FaceDetectTest4Activity) asks the server for
 * its liveness modes at start; the request stops in the signing interceptor, and the failure is
 * recorded as the view model's last failed check.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSignInCheckTest {

    private static void opensAndAsks(String path, Class<? extends Activity> type) throws InterruptedException {
        FaceTestSupport.loggedInWithCamera();
        FaceDetectViewModel.lastDetectFailTime = -1L;
        FaceDetectViewModel.detectAllowed = false;
        Intent intent = FaceTestSupport.route(path, "id", null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(type, intent).setup();
        for (int i = 0; i < 50 && FaceDetectViewModel.lastDetectFailTime < 0; i++) {
            FaceTestSupport.run(100);
        }
        assertTrue(FaceDetectViewModel.detectAllowed);
        assertTrue(FaceDetectViewModel.lastDetectFailTime > 0);
    }

    @Test
    public void liveRouteAsksForTheLivenessModes() throws InterruptedException {
        opensAndAsks("/2h/faceDetectTest2", FaceDetectTest4Activity.class);
    }

    /** The older rig behind /2h/faceDetectTest starts the same way. */
    @Test
    public void testRouteAsksForTheLivenessModes() throws InterruptedException {
        opensAndAsks("/2h/faceDetectTest", FaceDetectTest2Activity.class);
    }
}
