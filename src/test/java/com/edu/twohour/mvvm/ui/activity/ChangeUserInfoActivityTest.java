/*
 * A Robolectric test fills the profile form one field at a time, and each submit returns the toast
 * for the first missing item: name, phone, city, gender, photo, then agreement. City and
 * drive-type lists are posted into the screen's own RegViewModel. The photo comes back as an
 * activity result from the camera screen. After agreeing, the confirmation dialog's button stays
 * disabled until 10 s of main-looper time pass.
 */
package com.edu.twohour.mvvm.ui.activity;

import static com.edu.twohour.EduApp.next;
import static com.edu.twohour.EduApp.ok;
import static com.edu.twohour.EduApp.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.edu.common.model.entity.Item;
import com.edu.common.ui.activity.PrivacyActivity;
import com.edu.twohour.EduApp;
import com.edu.twohour.model.entity.City;
import com.edu.twohour.mvvm.viewmodel.RegViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import b9.ViewIds;

/** Completing the profile from the button home, with its 10 s confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserInfoActivityTest {

    /**
     * Resets the toast record first, so the returned text belongs to this click; it is null if the
     * click showed no toast.
     */
    private String submit(ChangeUserInfoActivity form) {
        ShadowToast.reset();
        form.findViewById(ViewIds.btn_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formChecksPhotoAgreementAndConfirm() throws InterruptedException {
        EduApp.storeUser();
        ChangeUserInfoActivity form = EduApp.start(ChangeUserInfoActivity.class, new Intent().putExtra("idNum", "1"));
        assertEquals("请输入姓名", submit(form));
        ((EditText) form.findViewById(ViewIds.et_name)).setText("张三");
        assertEquals("请输入手机号码", submit(form));
        ((EditText) form.findViewById(ViewIds.et_phone)).setText("13800001111");
        assertEquals("请选择城市", submit(form));
        // With the form as owner, the provider returns the RegViewModel the screen already holds,
        // so posted values reach its observers.
        RegViewModel model = new ViewModelProvider(form).get(RegViewModel.class);
        City city = new City();
        city.areaName = "杭州";
        city.areaCode = "330100";
        // After these one-entry lists are posted, the city check stops failing without any tap,
        // and the next toast asks for gender.
        post(model.getCities(), ok(Collections.singletonList(city)));
        Item car = new Item();
        car.id = "C1";
        car.text = "小车";
        post(model.getDriveTypes(), ok(Collections.singletonList(car)));
        assertEquals("请选择性别", submit(form));
        form.findViewById(ViewIds.rb_male).performClick();
        assertEquals("上传个人照片不能为空", submit(form));

        // Camera permission is granted before the avatar tap, so the tap starts
        // CheckCameraActivity, which the next assertion requires.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(ViewIds.iv_avatar).performClick();
        Intent camera = next(form);
        assertEquals(CheckCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen's result is faked as RESULT_OK with a "path" extra, and idling lets
        // the form handle it before the next submit.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", "a.jpg"));
        EduApp.idle();
        assertEquals("您需要同意服务协议和隐私协议才能注册", submit(form));

        TextView agreement = form.findViewById(ViewIds.cb_agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // Clicking the second clickable span in the agreement text must start PrivacyActivity.
        links[1].onClick(agreement);
        assertEquals(PrivacyActivity.class.getName(), next(form).getComponent().getClassName());

        ((CheckBox) agreement).setChecked(true);
        submit(form);
        EduApp.idle();
        // The confirm button is read from the latest dialog; it starts disabled and is enabled
        // only once the looper has been advanced by 10 s.
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_confirm);
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(confirm.isEnabled());
        ShadowToast.reset();
        confirm.performClick();
        // Only checks that confirming ends in some toast, not its text.
        assertNotNull(EduApp.awaitToast());
    }
}
