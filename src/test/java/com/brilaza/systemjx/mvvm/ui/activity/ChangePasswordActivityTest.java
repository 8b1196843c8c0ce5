/*
 * Walks the password reset form one rule at a time. Each submit with a field left out shows that
 * field's toast, in this order: ID number, phone, new password, matching confirmation. Once every
 * field, including the code, is filled, the submit sends the reset request, and the toast from
 * that request is awaited.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.click;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.latestToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brilaza.systemjx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Resetting the password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Test
    public void formRulesThenTheResetRequest() throws InterruptedException {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        click(activity, R.id.btn_submit);
        // With nothing typed, the ID number's format check fails first, before any other field is
        // looked at.
        assertEquals("请输入正确的证件号码", latestToast());
        type(activity, R.id.edIdNo, "330402199001011234");
        click(activity, R.id.btn_submit);
        assertEquals("请输入手机号码", latestToast());
        type(activity, R.id.edPhoneNo, "13812345678");
        click(activity, R.id.btn_submit);
        assertEquals("请输入新密码", latestToast());
        type(activity, R.id.edPassword, "abc123");
        click(activity, R.id.btn_submit);
        // Only the new password is filled, so the empty confirmation fails the match check.
        assertEquals("两次密码不一致！", latestToast());
        type(activity, R.id.edPasswordCheck, "abc123");
        type(activity, R.id.edCode, "123456");
        // Toasts are cleared so the awaitToast below only sees the reset request's toast.
        ShadowToast.reset();
        click(activity, R.id.btn_submit);
        assertNotNull(awaitToast());
    }
}
