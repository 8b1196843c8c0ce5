/*
 * Covers the account-cancellation screen, reached through the /host/logoff route with a stored
 * user; the tests feed user-info replies into its ChangePhoneViewModel to reach each branch. Start
 * is enabled only once the notice is scrolled to its end, an enrolled student is sent away, a
 * phone that is not eleven digits closes the screen, a valid phone is masked and used for SMS
 * verification, and a successful update logs out to LoginActivity. The helpers storeUser, click,
 * type, idle, latestToast, dialogMessage and awaitToast come from AccountTestSupport.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.click;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.dialogMessage;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.idle;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.latestToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.storeUser;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.mvvm.viewmodel.ChangePhoneViewModel;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cancelling the account. */
@RunWith(RobolectricTestRunner.class)
public class LogoffActivityTest {
    private LogoffActivity activity;
    private ChangePhoneViewModel viewModel;

    @Before
    public void open() {
        storeUser();
        // The edu settings screen opens it by its route.
        LRouter.build("/host/logoff", null).navigation(null, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(LogoffActivity.class, intent).setup().get();
        // Taken from the same activity, so values set on it reach the screen's own observers.
        viewModel = new ViewModelProvider(activity).get(ChangePhoneViewModel.class);
    }

    @SuppressWarnings("unchecked")
    private void userInfo(String phone, String driverSchool) {
        // Gson makes the instance from an empty JSON object, leaving every field at its default
        // before the phone and school are set.
        MyUserInfo info = new Gson().fromJson("{}", MyUserInfo.class);
        info.linkPhone = phone;
        info.driverSchool = driverSchool;
        Resp<MyUserInfo> reply = new Resp<>();
        reply.success = true;
        reply.data = info;
        ((MutableLiveData<Resp<MyUserInfo>>) viewModel.getUserInfoResult()).setValue(reply);
        idle();
    }

    @Test
    public void noticeMustBeReadToTheEndAndThePhoneBeKnown() {
        View start = activity.findViewById(R.id.btn_start);
        assertFalse(start.isEnabled());
        NestedScrollView notice = activity.findViewById(R.id.sv_logoff_message);
        // Scrolls until the bottom of the content meets the bottom of the view, the end of the
        // notice, which is what enables start.
        notice.scrollTo(0, notice.getChildAt(0).getHeight() - notice.getHeight());
        assertTrue(start.isEnabled());
        start.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_logoff_message).getVisibility());
        // The user-info request stops before it leaves the app, so no phone is known.
        click(activity, R.id.btn_code);
        assertEquals("还未获取到当前账号手机号，请稍后再试", latestToast());
    }

    @Test
    public void enrolledStudentsAreSentAway() {
        // A non-empty school gets the leave-first dialog; dismissing it finishes the screen, while
        // the empty school in the later test goes on to verification.
        userInfo("13812345678", "某某驾校");
        assertEquals("请先退学后再来注销！", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhoneThatIsNotElevenDigitsClosesTheScreen() {
        // Seven digits instead of eleven: the screen toasts and finishes.
        userInfo("1381234", null);
        assertEquals("当前账号未查到手机号，无法进行验证手机号操作", latestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmedCancellationGoesToItsRequest() throws InterruptedException {
        // 13812345678 is shown as 138****5678, keeping the first three and last four digits.
        userInfo("13812345678", "");
        assertEquals("为了确认您的身份,请用138****5678进行短信验证",
                ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        type(activity, R.id.et_code, "123456");
        click(activity, R.id.btn_ok);
        assertEquals("账号注销后所有信息（特别是学时）将被清除，并无法找回，请谨慎操作！", dialogMessage());
        // Cleared so awaitToast waits for the cancellation request's own failure toast.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(awaitToast());
    }

    @Test
    public void cancelledAccountIsLoggedOutToTheLogin() {
        BaseResp ok = new BaseResp();
        ok.success = true;
        // A successful update reply counts as a finished cancellation: the stored user is cleared
        // and LoginActivity is started.
        viewModel.getUpdateResult().setValue(ok);
        assertNull(((INewUser) LRouter.getByJava(INewUser.class)).getUser());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
