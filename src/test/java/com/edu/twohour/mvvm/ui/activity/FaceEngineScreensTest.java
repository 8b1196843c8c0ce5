/*
 * Drives each liveness-check screen in Robolectric through one shared path, tipAfterAFrame. It
 * builds the screen from a route or an explicit intent, runs the main looper past the start
 * countdown and feeds one zero-filled preview frame to the camera callback. It then reads the tip
 * view once the engine's answer has been posted back. setUp stores a login and a front camera
 * before every test, because each screen opens the camera during setup. Layout checks run through
 * a callback while the activity is still alive, and the screen is torn down only after its tip has
 * been read.
 */
package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.calveza.facestaticcheck.engine.FaceCheckActivity;
import com.calveza.facestaticcheck.engine.FaceCheckManager;
import com.edu.twohour.mvvm.ui.widget.MaskView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/**
 * The engine screens open the front camera, start the check after
 * their countdown and run each preview frame through the liveness engine. The native engine
 * library is not here, so the engine finds no face and the screen asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceEngineScreensTest {

    @Before
    public void setUp() {
        // Every screen here opens the camera during setup, so the stored login, camera permission
        // and front camera info must exist before any activity is built.
        FaceTestSupport.loggedInWithCamera();
    }

    /**
     * Overload for screens whose layout is not checked; the no-op consumer keeps the single code
     * path below.
     */
    private static <T extends Activity> String tipAfterAFrame(Class<T> type, Intent intent, int tipId)
            throws Exception {
        return tipAfterAFrame(type, intent, tipId, activity -> { });
    }

    /** onScreen checks the screen's views once the tip is shown. */
    private static <T extends Activity> String tipAfterAFrame(Class<T> type, Intent intent, int tipId,
            Consumer<T> onScreen) throws Exception {
        // setup() runs create, start, resume and the first layout, so the screen has its camera
        // manager and views by the time it returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Three seconds of looper time (30 steps of 100 ms, each after a 20 ms real sleep) carries
        // the screen past its countdown, so the check is running before the frame arrives.
        FaceTestSupport.run(3000);
        // The frame is a zero-filled NV21 buffer sized from the open camera's preview size; a
        // 640x480 preview would give 640*480*3/2 = 460800 bytes.
        FaceTestSupport.previewFrame(controller.get());
        // Another second of looper steps lets the engine's background work post its result back
        // and set the tip text.
        FaceTestSupport.run(1000);
        // The tip is read before teardown, while the views still belong to a live activity.
        String tip = ((TextView) controller.get().findViewById(tipId)).getText().toString();
        // Layout assertions run here, while the activity is still resumed.
        onScreen.accept(controller.get());
        // The lifecycle is ended before returning, so a later screen in the same test starts from
        // a torn-down one.
        controller.pause().stop().destroy();
        return tip;
    }

    /**
     * The one layout of the study and route face checks: preview, mask and tip are shown below one
     * toolbar, and none of the other face screens' views are in it.
     */
    private static void engineCheckOnScreen(Activity activity) {
        // root is the content container, which must start exactly where the toolbar ends.
        View root = activity.findViewById(R.id.root);
        View toolbar = activity.findViewById(R.id.toolbar);
        OnScreen.assertShown(toolbar, root, activity.findViewById(R.id.texture_preview),
                activity.findViewById(R.id.mask_view), activity.findViewById(R.id.tv_tip));
        // Equal toolbar bottom and root top means the content sits directly below the toolbar and
        // not under it.
        assertEquals(toolbar.getBottom(), root.getTop());
        // These ids come from the other face screens' layouts, and none of them may appear
        // anywhere in the window's view tree.
        OnScreen.assertAbsent(root.getRootView(), R.id.ll_root, R.id.preview_view, R.id.camera_preview,
                R.id.countdown_text, R.id.start_btn);
    }

    @Test
    public void faceDetectRouteChecksFramesWithTheEngine() throws Exception {
        // The route is opened the way the app does, and the recorded intent shows which activity
        // the router resolved for the path.
        Intent intent = FaceTestSupport.route("/2h/faceDetect", "id", null);
        assertEquals(FaceDetectActivity4.class.getName(), intent.getComponent().getClassName());
        assertEquals("保持面部在取景框内", tipAfterAFrame(FaceDetectActivity4.class, intent, R.id.tv_tip,
                FaceEngineScreensTest::engineCheckOnScreen));
    }

    @Test
    public void studyCheckAsksForTheFace() throws Exception {
        // This screen is started with an explicit intent rather than through the router.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectActivity3.class);
        assertEquals("保持面部在取景框内", tipAfterAFrame(FaceDetectActivity3.class, intent, R.id.tv_tip,
                FaceEngineScreensTest::engineCheckOnScreen));
    }

    @Test
    public void signInLiveRouteAsksForTheFace() throws Exception {
        Intent intent = FaceTestSupport.route("/2h/signInFaceDetect3", "id", "r1");
        assertEquals(FaceDetectSignInLiveActivity.class.getName(), intent.getComponent().getClassName());
        // This screen shows its tip in tv_status and has no layout check.
        assertEquals("保持面部在取景框内", tipAfterAFrame(FaceDetectSignInLiveActivity.class, intent, R.id.tv_status));
    }

    @Test
    public void unreachedEngineScreensAskForTheFaceToo() throws Exception {
        Intent save = FaceTestSupport.route("/2h/faceDetectSave", "id", "r1");
        assertEquals("保持面部在取景框内", tipAfterAFrame(FaceDetectSaveLiveActivity.class, save, R.id.tv_status,
                live -> {
                    OnScreen.assertShown(live.findViewById(R.id.toolbar), live.findViewById(R.id.view_preview),
                            live.findViewById(R.id.mask_view), live.findViewById(R.id.tv_status));
                    // The save screen's plain preview and capture button must not be in the
                    // window.
                    OnScreen.assertAbsent(live.getWindow().getDecorView(), R.id.preview_view, R.id.ib_capture);
                }));
        // The face check needs storage as well as the camera, so storage is granted before it is
        // built; without it the screen waits for a permission answer, as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent check = new Intent(RuntimeEnvironment.getApplication(), FaceCheckActivity.class);
        assertEquals("保持面部在取景框内", tipAfterAFrame(FaceCheckActivity.class, check, R.id.pre_toast_text));
    }

    @Test
    public void faceCheckClosedBeforeItsPermissionsAnswersItsCaller() {
        // Storage is not granted here, so the check still waits for the permission answer.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-element array lets the callback lambda hand the face value back to the test.
        String[] answer = new String[1];
        // startRegister starts FaceCheckActivity from caller, and that intent is taken from
        // caller's shadow on the next line.
        FaceCheckManager.getInstance().startRegister(caller, (registered, face) -> answer[0] = face);
        ActivityController<FaceCheckActivity> check =
                Robolectric.buildActivity(FaceCheckActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // Closing happens before any permission answer has arrived.
        check.get().findViewById(R.id.close_this).performClick();
        // The result the check set is handed to the manager by hand with the register request
        // code, as the caller's onActivityResult would do.
        FaceCheckManager.getInstance().onActivityResult(FaceCheckManager.FACE_REGISTER,
                shadowOf(check.get()).getResultCode(), shadowOf(check.get()).getResultIntent());
        // On this path the callback's face argument carries the failure message instead of face
        // data.
        assertEquals("获取人脸数据失败", answer[0]);
        check.pause().stop().destroy();
    }

    @Test
    public void faceCheckGoesOnWhenItsOneMissingPermissionIsGranted() throws Exception {
        ActivityController<FaceCheckActivity> check = Robolectric.buildActivity(FaceCheckActivity.class).setup();
        // The camera was allowed before, so only storage was asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The answer is delivered directly, with request code 1 and a single granted result for
        // the one permission asked for.
        check.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // There is no countdown wait here: the frame is sent right after the grant, and one second
        // of looper time lets the tip update.
        FaceTestSupport.previewFrame(check.get());
        FaceTestSupport.run(1000);
        assertEquals("保持面部在取景框内", ((TextView) check.get().findViewById(R.id.pre_toast_text)).getText().toString());
        check.pause().stop().destroy();
    }

    @Test
    public void maskHoleTakesItsRadiusFromTheLayout() {
        FaceDetectActivity4 activity = Robolectric.buildActivity(FaceDetectActivity4.class).setup().get();
        MaskView mask = activity.findViewById(R.id.mask_view);
        float density = activity.getResources().getDisplayMetrics().density;
        // The hole radius is 120 dp from the layout converted to pixels and rounded; at density
        // 1.0 that is 120 px, and at 2.0 it is 240 px.
        assertEquals(Math.round(120 * density), mask.getRadius());
    }
}
