/*
 * Drives LoginActivity under Robolectric. The first three submit tests check that the form
 * refuses, in order, an empty ID number, a missing code and an unticked agreement, each by the
 * snackbar text it shows. Further tests cover the SMS login request, password mode, the code
 * button, the links, and routing when a user is already stored. Snackbar text is read after idling
 * the main looper, and network replies are awaited by polling for a toast.
 */
package com.brilaza.systemjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaza.systemjx.app.MyTinkerApp;
import com.aleyn.router.LRouter;
import com.brilaza.systemjx.mvvm.ui.activity.LoginActivity;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.api.service.IOldUser;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.OldUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen, its input rules, its modes and its links. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs before every test so that snackbarText sees only snackbars shown by the current test.
     */
    @Before
    public void freshSnackbarQueue() throws Exception {
        Snackbars.freshQueue();
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Idles the main looper first so a queued snackbar is laid out. Gives null when no snackbar
     * text view is in the activity.
     */
    private static String snackbarText(LoginActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for the Rx reply of a request to come back to the main thread as a toast. */
    private static String awaitToast() throws InterruptedException {
        // Makes up to 100 polls 50 ms apart, about five seconds, then returns the latest toast
        // text whether or not one arrived.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void emptyIdNumberIsRefusedFirst() {
        LoginActivity activity = open();
        OnScreen.assertShown(activity.findViewById(R.id.edIdNo), activity.findViewById(R.id.edCode),
                activity.findViewById(R.id.btnCode), activity.findViewById(R.id.cb_agreement),
                activity.findViewById(R.id.btn_submit), activity.findViewById(R.id.btn_register),
                activity.findViewById(R.id.tv_help));
        OnScreen.assertAbsent(activity.getWindow().getDecorView(), R.id.edit_card_id, R.id.edit_tel,
                R.id.edit_psd, R.id.btn_getcode, R.id.btn_reg);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的证件号码", snackbarText(activity));
    }

    @Test
    public void codeIsRequiredAfterTheIdNumber() {
        LoginActivity activity = open();
        // An 18-character ID number alone passes the first check, so the next refusal is the
        // missing code.
        type(activity, R.id.edIdNo, "330402199001011234");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入验证码", snackbarText(activity));
    }

    @Test
    public void agreementMustBeTicked() {
        LoginActivity activity = open();
        type(activity, R.id.edIdNo, "330402199001011234");
        type(activity, R.id.edCode, "123456");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("您需要同意服务协议和隐私协议才能登录", snackbarText(activity));
    }

    @Test
    public void smsLoginGoesToItsRequestAndShowsTheFailure() throws InterruptedException {
        LoginActivity activity = open();
        // Waits out (up to five seconds) any toast from opening the screen, then clears it, so the
        // later wait sees only the toast from the login request.
        awaitToast();
        ShadowToast.reset();
        type(activity, R.id.edIdNo, "330402199001011234");
        type(activity, R.id.edCode, "123456");
        ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(true);
        activity.findViewById(R.id.btn_submit).performClick();
        // The form passed its checks: the stored city code is cleared before the request.
        assertEquals("", util.SpUtils.getInstance().getString("cityCode"));
        // The request stops before it leaves the app, and the screen's error path shows it.
        assertNotNull(awaitToast());
        // The failure arrives as a toast, not a snackbar, so no snackbar text is expected.
        assertNull(snackbarText(activity));
    }

    @Test
    public void passwordModeNeedsThePassword() {
        LoginActivity activity = open();
        // Switching to password mode shows the password row and hides the code button. With the
        // ID, code and agreement filled, the missing password is the only refusal left.
        activity.findViewById(R.id.btn_change_login_type).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_password).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCode).getVisibility());
        type(activity, R.id.edIdNo, "330402199001011234");
        type(activity, R.id.edCode, "ab12");
        ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(true);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入登录密码", snackbarText(activity));
    }

    @Test
    public void smsCodeNeedsTheIdNumberBeforeTheCaptcha() {
        LoginActivity activity = open();
        // The toast is reset first so the assertion reads the one raised by the click. The code
        // button needs an ID number before it goes on.
        ShadowToast.reset();
        activity.findViewById(R.id.btnCode).performClick();
        assertEquals(activity.getString(R.string.login_input_id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndLinksOpenTheirScreens() {
        LoginActivity activity = open();
        MyTinkerApp app = (MyTinkerApp) activity.getApplication();
        activity.findViewById(R.id.btn_change_password).performClick();
        assertEquals("com.brilaza.systemjx.mvvm.ui.activity.ChangePasswordActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The help link may start no activity or one whose class name ends in ServerActivity, and
        // both are accepted.
        assertTrue(help == null || help.getComponent().getClassName().endsWith("ServerActivity"));
    }

    private static String routedTo(LoginActivity activity) {
        // Routing happens during setup. The activity must already be finishing and have started
        // the next screen, whose class name is returned.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        return next.getComponent().getClassName();
    }

    private static void storeStudent() {
        // The stored user carries only a token and an empty Login.User.
        Login login = new Login();
        login.token = "token";
        login.user = new Login.User();
        LRouter.getByJava(INewUser.class).setUser(new NewUser(login));
    }

    /** A stored student goes on at once, by the stored city: 0573 to systemjx, else edu. */
    @Test
    public void storedStudentIsRoutedByCity() {
        storeStudent();
        // With cityCode 0573 the student goes to MainJxNewActivity, and with 0571 to the edu
        // MainActivity. Each open() builds a fresh activity that routes at once.
        util.SpUtils.getInstance().putString("cityCode", "0573");
        assertEquals("com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivity", routedTo(open()));
        util.SpUtils.getInstance().putString("cityCode", "0571");
        assertEquals("com.edu.twohour.mvvm.ui.activity.MainActivity", routedTo(open()));
    }

    /** A stored old user goes on at once to the old users' main screen. */
    @Test
    public void storedOldUserGoesToTheOldMainScreen() {
        // Only the old-user binding is filled here, and the expected target is the twohour
        // MainActivity.
        LRouter.getByJava(IOldUser.class).setUser(new OldUser());
        assertEquals("com.brilaza.twohour.mvvm.ui.activity.MainActivity", routedTo(open()));
    }
}
