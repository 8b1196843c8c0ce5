/*
 * Tests the head-photo screen against a local FaceServiceServer that serves JPEGs from a cache
 * folder, so the screen's photo downloads make real HTTP requests. setUp stores a user, creates
 * the folder and starts the server, and tearDown stops it after each test. Each test opens the
 * screen and clears the toast left by its start-up request. It then sets values on
 * ChangeIdPhotoViewModel's LiveData as replies would arrive, and checks the SpUtils cache, the
 * toasts and the activities started.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.SignInAndCameraSteps.await;
import static com.brilaza.systemjx.mvvm.ui.activity.SignInAndCameraSteps.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.SignInAndCameraSteps.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeIdPhotoViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.FaceServiceServer;
import util.SpUtils;

/** The face/ID photo: view, lock, capture, confirm. */
@RunWith(RobolectricTestRunner.class)
public class ChangeIdPhotoActivityTest {
    /**
     * Serves the files under folder, and url(...) gives addresses the screen can download from.
     */
    private FaceServiceServer files;
    private File folder;

    @Before
    public void setUp() throws Exception {
        SignInAndCameraSteps.storeUser();
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served");
        folder.mkdirs();
        files = new FaceServiceServer(folder);
        files.start();
    }

    @After
    public void tearDown() {
        files.stop();
    }

    private ChangeIdPhotoActivity open() throws InterruptedException {
        // setup() runs the screen through create, start and resume, so its start-up request is
        // already under way.
        ChangeIdPhotoActivity activity = Robolectric.buildActivity(ChangeIdPhotoActivity.class).setup().get();
        // The head photo (selfHeadPhoto) is asked for at once; the request stops in SignInterceptor.
        assertNotNull(awaitToast());
        // Clearing after the start-up toast leaves later awaitToast calls seeing only toasts
        // caused by the test's own steps.
        ShadowToast.reset();
        return activity;
    }

    private static ChangeIdPhotoViewModel viewModel(ChangeIdPhotoActivity activity) {
        return new ViewModelProvider(activity).get(ChangeIdPhotoViewModel.class);
    }

    /**
     * Marks a reply successful and returns it with its own type, so for example
     * Resp<HeadPhotoBean> needs no cast.
     */
    private static <T extends BaseResp> T ok(T resp) {
        resp.success = true;
        return resp;
    }

    @Test
    public void theStoredPhotoIsCachedAsBase64AndALockedPhotoStays() throws Exception {
        ChangeIdPhotoActivity activity = open();
        // A 300x400 JPEG is written into the served folder and reached at /files/head.jpg.
        jpeg(folder, "head.jpg", 300, 400);
        String url = files.url("/files/head.jpg");
        Resp<HeadPhotoBean> head = ok(new Resp<>());
        head.data = new HeadPhotoBean();
        head.data.headUrl = url;
        // locked = 1 is what makes the later tap on the avatar refuse with the locked-photo toast.
        head.data.locked = 1;
        viewModel(activity).getHeadPhotoLiveData().setValue(head);
        // The cache is not written by the time setValue returns, so the test polls SpUtils until
        // the stored URL matches.
        await(() -> url.equals(SpUtils.getInstance().getString("faceBase64Url")));
        byte[] face = Base64.decode(SpUtils.getInstance().getString("faceBase64"), Base64.NO_WRAP);
        // A JPEG always starts with the bytes FF D8, so byte 1 being 0xD8 shows the Base64 cache
        // decodes to the served image.
        assertEquals(0xD8, face[1] & 0xFF);

        activity.findViewById(R.id.iv_avatar).performClick();
        assertEquals("照片已锁定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingThePhotoAcquiresAndOpensTheCameraTheServerNames() throws Exception {
        ChangeIdPhotoActivity activity = open();
        // Only the screen's own avatar and request button exist; id_photo and confirm_button
        // belong to another layout.
        OnScreen.assertShown(activity.findViewById(R.id.iv_avatar), activity.findViewById(R.id.btn_request));
        OnScreen.assertAbsent(activity.getWindow().getDecorView(), R.id.id_photo, R.id.confirm_button);
        activity.findViewById(R.id.iv_avatar).performClick();
        // The rate limit (acquire) is asked for and stops in SignInterceptor.
        assertNotNull(awaitToast());
        // The first successful acquire starts CheckCameraActivity3, since no capture version has
        // been set yet.
        viewModel(activity).getAcquireLiveData().setValue(ok(new BaseResp()));
        assertEquals(CheckCameraActivity3.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Resp<String> version = ok(new Resp<>());
        version.data = "1";
        // After capture version "1" arrives, the next successful acquire starts
        // CheckCameraActivity4 instead.
        viewModel(activity).getCaptureLiveData().setValue(version);
        viewModel(activity).getAcquireLiveData().setValue(ok(new BaseResp()));
        assertEquals(CheckCameraActivity4.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewPhotoIsConfirmedRegisteredAndSavedBeforeTheIdentityCheck() throws Exception {
        ChangeIdPhotoActivity activity = open();
        viewModel(activity).getAcquireLiveData().setValue(ok(new BaseResp()));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        jpeg(folder, "new.jpg", 300, 400);
        String url = files.url("/files/new.jpg");
        // The camera screen's result hands back the served URL as "path", and the request button
        // then reads as photo confirmation.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", url));
        TextView confirm = activity.findViewById(R.id.btn_request);
        assertEquals("照片确认", confirm.getText().toString());

        confirm.performClick();
        await(() -> url.equals(SpUtils.getInstance().getString("faceBase64Url")));
        // faceRegister is sent with the new photo and stops in SignInterceptor.
        assertNotNull(awaitToast());

        // Once saved, the screen waits for the identity check, which closes it when passed.
        viewModel(activity).getFaceResultLiveData().setValue(ok(new BaseResp()));
        // The result code is already RESULT_OK once the save succeeds, but the screen only
        // finishes after the identity check.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
        Resp<UserAuthBean> auth = ok(new Resp<>());
        auth.data = new UserAuthBean();
        // An authResult of "2" is the passing value that closes the screen.
        auth.data.authResult = "2";
        ((MutableLiveData<Resp<UserAuthBean>>) viewModel(activity).getAuthLiveData()).setValue(auth);
        assertTrue(activity.isFinishing());
    }
}
