/*
 * Tests the two-step phone change. CheckUserPhoneActivity gets the current phone from its intent,
 * masks it, and wants a 6-digit code. A pass through ChangePhoneViewModel.getUpdateResult opens
 * ChangeUserPhoneActivity for a result. That screen's success finishes it with RESULT_OK, and
 * delivering that result closes the check as well. Requests from both screens end in toasts that
 * the tests wait for.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.click;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.latestToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.storeUser;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.ChangePhoneViewModel;
import com.edu.common.model.entity.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Verify the current phone, then set the new one. */
@RunWith(RobolectricTestRunner.class)
public class PhoneChangeTest {

    @Before
    public void user() {
        storeUser();
    }

    private static CheckUserPhoneActivity check(String phone) {
        return Robolectric.buildActivity(CheckUserPhoneActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
    }

    /**
     * The same getUpdateResult live data carries the check's pass and the new phone's save in
     * these tests. The activity's ViewModelProvider picks the instance of whichever screen is
     * given.
     */
    private static void reply(Activity activity, boolean success) {
        BaseResp resp = new BaseResp();
        resp.success = success;
        new ViewModelProvider((androidx.activity.ComponentActivity) activity)
                .get(ChangePhoneViewModel.class).getUpdateResult().setValue(resp);
    }

    @Test
    public void aPhoneThatIsNotElevenDigitsClosesTheCheck() {
        // A 7-digit phone is not 11 digits, so the check shows a toast and finishes at once.
        CheckUserPhoneActivity activity = check("1381234");
        assertEquals("当前账号未查到手机号，无法进行验证手机号操作", latestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentPhoneIsMaskedAndTheCodeGoesToItsRequests() throws InterruptedException {
        CheckUserPhoneActivity activity = check("13812345678");
        assertEquals("为了确认您的身份,请用138****5678进行短信验证",
                ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        click(activity, R.id.btn_code);
        assertNotNull(awaitToast());
        type(activity, R.id.et_code, "12345");
        // Five digits keep the OK button disabled. With six, the click below reaches the request.
        assertFalse(activity.findViewById(R.id.btn_ok).isEnabled());
        type(activity, R.id.et_code, "123456");
        ShadowToast.reset();
        click(activity, R.id.btn_ok);
        assertNotNull(awaitToast());
    }

    @Test
    public void aPassedCheckOpensTheChangeWhoseOkClosesBoth() {
        CheckUserPhoneActivity activity = check("13812345678");
        reply(activity, true);
        // The change screen is started for a result, so its RESULT_OK must be fed back to the
        // check.
        Intent change = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChangeUserPhoneActivity.class.getName(), change.getComponent().getClassName());

        ChangeUserPhoneActivity changeActivity = Robolectric.buildActivity(ChangeUserPhoneActivity.class, change).setup().get();
        reply(changeActivity, true);
        assertTrue(changeActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(changeActivity).getResultCode());
        // Delivering the change's OK result is what finishes the check screen.
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newPhoneRulesThenItsRequests() throws InterruptedException {
        ChangeUserPhoneActivity activity = Robolectric.buildActivity(ChangeUserPhoneActivity.class).setup().get();
        OnScreen.assertShown(activity.findViewById(R.id.et_phone), activity.findViewById(R.id.et_code),
                activity.findViewById(R.id.btn_code), activity.findViewById(R.id.btn_ok));
        // These ids must not be present anywhere in the decor view, while the four views above
        // must be shown.
        OnScreen.assertAbsent(activity.getWindow().getDecorView(), R.id.phone_input, R.id.code_input,
                R.id.send_code_button, R.id.submit_button);
        type(activity, R.id.et_phone, "1381234");
        click(activity, R.id.btn_code);
        // A 7-digit number is refused locally with this toast before any code request.
        assertEquals("请填写正确的手机号", latestToast());
        type(activity, R.id.et_phone, "13912345678");
        ShadowToast.reset();
        click(activity, R.id.btn_code);
        assertNotNull(awaitToast());
        type(activity, R.id.et_code, "123456");
        ShadowToast.reset();
        click(activity, R.id.btn_ok);
        assertNotNull(awaitToast());
    }
}
