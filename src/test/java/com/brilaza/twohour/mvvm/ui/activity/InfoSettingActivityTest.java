/*
 * Tests the personal-info screen, where the avatar photo is required. Submit or back without a
 * photo only shows a toast and the screen stays open. Tapping the avatar opens the camera check,
 * and the photo path it returns is previewed in a popup, rotated and confirmed. Submit then goes
 * on to the upload request, whose failure shows as a toast. The photo file comes from
 * CameraChecksTest.photo.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.twohour.Bt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;

/** The avatar, shot by the camera check, turned in the popup and submitted. */
@RunWith(RobolectricTestRunner.class)
public class InfoSettingActivityTest {

    @Test
    public void theAvatarIsRequiredAndTheScreenCannotBeLeftWithoutIt() {
        Bt.storeUser(Bt.ALL_MODULES);
        InfoSettingActivity setting = Robolectric.buildActivity(InfoSettingActivity.class).setup().get();
        OnScreen.assertShown(setting.findViewById(ViewIds.imgHead), setting.findViewById(ViewIds.txtSubmit));
        // Form fields from other layouts that this screen's content must not contain.
        OnScreen.assertAbsent(setting.findViewById(android.R.id.content), ViewIds.nameInput, ViewIds.genderInput,
                ViewIds.avatarImage, ViewIds.avatarButton, ViewIds.submitButton);
        setting.findViewById(ViewIds.txtSubmit).performClick();
        // Submitting without a photo toasts that the uploaded certificate photo cannot be empty.
        assertEquals("上传证照不能为空", ShadowToast.getTextOfLatestToast());
        setting.onBackPressed();
        // Back toasts a request to complete the personal info and does not finish the screen.
        assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
    }

    @Test
    public void aShotFromTheCameraCheckIsSubmittedThroughThePopup() throws Exception {
        Bt.storeUser(Bt.ALL_MODULES);
        // The grant is made before launch, so the screen already has camera permission when the
        // avatar is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        InfoSettingActivity setting = Robolectric.buildActivity(InfoSettingActivity.class).setup().get();
        setting.findViewById(ViewIds.imgHead).performClick();
        Intent camera = shadowOf(setting).getNextStartedActivity();
        assertEquals(CheckCameraActivity.class.getName(), camera.getComponent().getClassName());

        String path = CameraChecksTest.photo(setting).getAbsolutePath();
        // The camera check's result carries the photo's absolute path under the extra path.
        shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", path));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImageView preview = popup.getContentView().findViewById(ViewIds.iv_photo);
        // The preview image arrives asynchronously, so the test waits up to 100 rounds of 20 ms
        // for its drawable.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            Bt.idle();
        }
        popup.getContentView().findViewById(ViewIds.fl_rotate_left).performClick();
        popup.getContentView().findViewById(ViewIds.tv_submit).performClick();
        // Confirming in the popup closes it.
        assertFalse(popup.isShowing());

        // Toasts are reset, so the awaited toast below can only come from the upload.
        ShadowToast.reset();
        setting.findViewById(ViewIds.txtSubmit).performClick();
        // The photo is there now: the upload goes to its request, which stops in the app.
        assertNotNull(Bt.awaitToast());
        assertFalse("上传证照不能为空".equals(ShadowToast.getTextOfLatestToast()));
    }
}
