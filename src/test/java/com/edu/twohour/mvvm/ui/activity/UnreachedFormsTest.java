/*
 * Checks three forms that are started directly, not from another screen. It covers the login
 * form's check order, shown in snackbars, the registration form's layout and first check, and the
 * info-setting form's required name and its refusal of back. Before each test the snackbar queue
 * is renewed, because the login messages are read from the snackbar text view after every click.
 */
package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaza.systemjx.OnScreen;
import com.edu.twohour.EduApp;
import com.google.android.material.R;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.Snackbars;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;

/** The forms nothing opens (older edu login, registration, info setting). */
@RunWith(RobolectricTestRunner.class)
public class UnreachedFormsTest {
    @Before
    public void freshSnackbarQueue() throws Exception {
        Snackbars.freshQueue();
    }


    @Test
    public void loginChecksIdThenPhoneThenCodeAndAsksForTheCaptcha() throws InterruptedException {
        LoginActivity login = EduApp.start(LoginActivity.class, new Intent());
        // The captcha request at start stops in the app and shows its failure.
        assertNotNull(EduApp.awaitToast());
        // The login screen must show its id, phone and code inputs, the captcha image and both
        // buttons.
        OnScreen.assertShown(login.findViewById(ViewIds.idNumberInput), login.findViewById(ViewIds.phoneInput),
                login.findViewById(ViewIds.codeInput), login.findViewById(ViewIds.captchaImage),
                login.findViewById(ViewIds.loginButton), login.findViewById(ViewIds.registerButton));
        // None of these res.R ids may be found in the window.
        OnScreen.assertAbsent(login.getWindow().getDecorView(), res.R.id.edIdNo, res.R.id.btn_submit,
                res.R.id.edit_card_id, res.R.id.btn_reg);
        // messages[i] is expected after the first i fields are filled. An empty form fails on the
        // id number, then on the phone, then on the code, and each round fills the field it just
        // checked with "1".
        String[] messages = {"请输入正确的证件号码", "请输入手机号码", "请输入验证码"};
        int[] fields = {ViewIds.idNumberInput, ViewIds.phoneInput, ViewIds.codeInput};
        for (int i = 0; i < fields.length; i++) {
            login.findViewById(ViewIds.loginButton).performClick();
            EduApp.idle();
            // The text is looked up after each click, in the material snackbar's text view, so the
            // newest bar is read.
            TextView bar = login.findViewById(R.id.snackbar_text);
            assertEquals(messages[i], bar.getText().toString());
            ((EditText) login.findViewById(fields[i])).setText("1");
        }
    }

    @Test
    public void registrationChecksTheNameFirst() {
        RegActivity reg = EduApp.start(RegActivity.class, EduApp.route("/2h/reg", false));
        // Its own form fills the screen below the toolbar and scrolls; the other parts' are not there.
        OnScreen.assertShown((View) reg.findViewById(ViewIds.et_name).getParent().getParent(),
                reg.findViewById(ViewIds.et_name), reg.findViewById(ViewIds.atv_cert_type),
                reg.findViewById(ViewIds.et_idnumber), reg.findViewById(ViewIds.et_phone),
                reg.findViewById(ViewIds.atv_car_type), reg.findViewById(ViewIds.atv_city),
                reg.findViewById(ViewIds.atv_gender), reg.findViewById(ViewIds.til_area),
                reg.findViewById(ViewIds.iv_avatar), reg.findViewById(ViewIds.btn_photo),
                reg.findViewById(ViewIds.cb_agree), reg.findViewById(ViewIds.btn_submit),
                reg.findViewById(ViewIds.server_link));
        // None of these res.R ids may be found in the window.
        OnScreen.assertAbsent(reg.getWindow().getDecorView(), res.R.id.ed_name, res.R.id.sp_id_type,
                res.R.id.edIdNo, res.R.id.edPhoneNo, res.R.id.tv_server, res.R.id.edit_id_card,
                res.R.id.spinner_city, res.R.id.btn_register, res.R.id.text_server);
        ShadowToast.reset();
        reg.findViewById(ViewIds.btn_submit).performClick();
        // Submitting the empty form stops at the name, before any other field.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoSettingBlocksBack() {
        // Of the three tests, only this one stores a user first.
        EduApp.storeUser();
        InfoSettingActivity info = EduApp.start(InfoSettingActivity.class, new Intent());
        OnScreen.assertShown(info.findViewById(ViewIds.nameInput), info.findViewById(ViewIds.genderInput),
                info.findViewById(ViewIds.avatarImage), info.findViewById(ViewIds.avatarButton), info.findViewById(ViewIds.submitButton));
        // imgHead and txtSubmit must not be present under the content view.
        OnScreen.assertAbsent(info.findViewById(android.R.id.content), ViewIds.imgHead, ViewIds.txtSubmit);
        ShadowToast.reset();
        info.findViewById(ViewIds.submitButton).performClick();
        // An empty submit is refused on the student name.
        assertEquals("学员姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Back is refused: it toasts a request to complete the info and leaves the screen open,
        // not finishing.
        info.onBackPressed();
        EduApp.idle();
        assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }
}
