/*
 * Robolectric tests for three edu account screens, with a user stored before every test. The tests
 * push hand-built results into the screens' ViewModels through LiveData and grant the camera
 * permission where a click needs it. They answer the activities the screens start with
 * receiveResult, checking toasts, dialogs and button texts along the way. The auth test gets its
 * starting intent through the router.
 */
package com.edu.twohour.mvvm.ui.activity;

import static com.edu.twohour.EduApp.next;
import static com.edu.twohour.EduApp.ok;
import static com.edu.twohour.EduApp.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.OnScreen;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.UserAuthBean;
import com.edu.twohour.EduApp;
import com.edu.twohour.model.entity.City;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.edu.twohour.mvvm.viewmodel.AuthViewModel;
import com.edu.twohour.mvvm.viewmodel.ChangeIdPhotoViewModel;
import com.edu.twohour.mvvm.viewmodel.ChangeUserCityViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import res.ViewIds;

/** Real-name auth, change of city behind a face check, the ID photo. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void user() {
        // Runs before each test. EduApp.storeUser clears the ViewModel factory still holding an
        // earlier test's Application, then saves a fresh user with city code 0571.
        EduApp.storeUser();
    }

    @Test
    public void cityChangeNeedsACityThenTheFaceCheckThenAConfirm() throws InterruptedException {
        ChangeUserCityActivity screen = EduApp.start(ChangeUserCityActivity.class, new Intent());
        // EduApp.start has already idled the looper, so any start-up toast is shown; the reset
        // keeps it from being read as the submit toast.
        ShadowToast.reset();
        screen.findViewById(res.R.id.submit).performClick();
        // Submitting before a city is picked only prompts to choose the sign-up city first.
        assertEquals("请先选择报名城市", ShadowToast.getTextOfLatestToast());
        City city = new City();
        city.areaName = "杭州";
        city.areaCode = "330100";
        // The city list arrives as a successful reply with one city. setSelection(1) picks it, so
        // index 0 is an entry placed before the list's cities.
        post(new ViewModelProvider(screen).get(ChangeUserCityViewModel.class).getCityListResult(),
                ok(Collections.singletonList(city)));
        ((Spinner) screen.findViewById(res.R.id.spinner)).setSelection(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission was granted just before, and this submit starts the face check.
        screen.findViewById(res.R.id.submit).performClick();
        Intent face = next(screen);
        assertEquals(FaceDetectActivity3.class.getName(), face.getComponent().getClassName());
        // RESULT_OK from FaceDetectActivity3 opens a dialog asking to confirm that the safety
        // warning education must be studied again.
        shadowOf(screen).receiveResult(face, Activity.RESULT_OK, null);
        EduApp.idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(res.R.id.tv_title);
        assertEquals("安全警示教育需要重新学习，请确认！", title.getText().toString());
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(res.R.id.btn_change).performClick();
        // The change request fails in the test. awaitToast waits at most 100 rounds of 50 ms,
        // about 5 seconds, idling the main looper each round.
        assertNotNull(EduApp.awaitToast());
    }

    @Test
    public void idPhotoLockedOrTakenWithTheServersCamera() throws InterruptedException {
        ChangeIdPhotoActivity screen = EduApp.start(ChangeIdPhotoActivity.class, new Intent());
        OnScreen.assertShown(screen.findViewById(ViewIds.idPhoto), screen.findViewById(ViewIds.confirmButton));
        OnScreen.assertAbsent(screen.getWindow().getDecorView(), res.R.id.iv_avatar, res.R.id.btn_request);
        ChangeIdPhotoViewModel model = new ViewModelProvider(screen).get(ChangeIdPhotoViewModel.class);
        HeadPhotoBean locked = new HeadPhotoBean();
        // locked = 1 marks the photo as locked, so tapping it only shows the "photo locked" toast.
        locked.locked = 1;
        post(model.getHeadPhotoResult(), ok(locked));
        ShadowToast.reset();
        screen.findViewById(ViewIds.idPhoto).performClick();
        assertEquals("照片已锁定", ShadowToast.getTextOfLatestToast());

        post(model.getHeadPhotoResult(), ok(new HeadPhotoBean()));
        ShadowToast.reset();
        screen.findViewById(ViewIds.idPhoto).performClick();
        // An unlocked photo tap starts a request whose failure shows a toast. The capture and
        // acquire replies are then posted by hand, and the acquire success leads on to
        // CheckCameraActivity4.
        assertNotNull(EduApp.awaitToast());
        post(model.getCaptureResult(), ok("1"));
        BaseResp acquired = new BaseResp();
        acquired.success = true;
        post(model.getAcquireResult(), acquired);
        Intent camera = next(screen);
        assertEquals(CheckCameraActivity4.class.getName(), camera.getComponent().getClassName());
        // The camera returns a path extra, after which the confirm button reads 照片确认, confirm
        // photo.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", "a.jpg"));
        EduApp.idle();
        assertEquals("照片确认", ((TextView) screen.findViewById(ViewIds.confirmButton)).getText().toString());
    }

    @Test
    public void authStatesAndPhotoUpload() throws Exception {
        // EduApp.route navigates /2h/auth with isJx true and returns the intent the router
        // started, so the screen gets the extras a real route would give it.
        AuthActivity screen = EduApp.start(AuthActivity.class, EduApp.route("/2h/auth", true));
        TextView action = screen.findViewById(ViewIds.actionButton);
        ShadowToast.reset();
        action.performClick();
        // Until an ID photo is taken, the action button only asks for a photo of a valid ID.
        assertEquals("请点击拍摄有效证件例如身份证", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(ViewIds.authPhoto).performClick();
        Intent picker = next(screen);
        // With the camera granted, tapping the photo area opens an ACTION_GET_CONTENT picker; it
        // is answered with a file URI for a real 8x8 JPEG.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File photo = new File(screen.getCacheDir(), "id.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowToast.reset();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo goes to its upload request, which stops in the app.
        assertNotNull(EduApp.awaitToast());

        UserAuthBean status = new UserAuthBean();
        status.authResult = "1";
        // authResult 1 turns the action button into "contact customer service", which opens
        // ServerActivity.
        post(new ViewModelProvider(screen).get(AuthViewModel.class).getIdentityAuthResult(), ok(status));
        assertEquals("联系客服", action.getText().toString());
        action.performClick();
        assertEquals(ServerActivity.class.getName(), next(screen).getComponent().getClassName());
        status.authResult = "2";
        // The same UserAuthBean is posted again with only authResult changed. setValue delivers it
        // anew, and 2 disables the photo area.
        post(new ViewModelProvider(screen).get(AuthViewModel.class).getIdentityAuthResult(), ok(status));
        assertTrue(!screen.findViewById(ViewIds.authPhoto).isEnabled());
    }
}
