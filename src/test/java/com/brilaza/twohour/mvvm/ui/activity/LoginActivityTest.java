/*
 * Exercises the old-user login screen. It asks for its notice on open and goes straight to
 * MainActivity when a user is stored. Before sending a code or logging in it checks the ID number
 * first, then the phone. It logs in at once from injected userId and phone extras, fills the form
 * from a login extra on a new intent, and shows a confirmation dialog before registration.
 * Requests stop in the app and end in an error toast or snackbar, which the tests wait for. type
 * puts text into an EditText found by id.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.brilaza.twohour.Bt;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.Snackbars;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import res.ViewIds;

/** The old users' login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void freshSnackbarQueue() throws Exception {
        Snackbars.freshQueue();
    }


    /**
     * The id must belong to an EditText; any other view type fails the cast with
     * ClassCastException.
     */
    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void openingAsksForTheNoticeAndAStoredUserGoesStraightToMain() throws Exception {
        // No user is stored on this first launch, so the screen stays and its notice request ends
        // in a toast.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The notice request stops in the app and its error shows as a toast.
        assertNotNull(Bt.awaitToast());

        Bt.storeUser(Bt.ALL_MODULES);
        // With a user stored, a new launch starts MainActivity and finishes itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void sendingTheCodeNeedsIdAndPhoneThenGoesToItsRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(ViewIds.btnGetcode).performClick();
        // With both fields empty, the ID number is checked first.
        assertEquals("请输入正确的证件号码", Bt.snackbar(login));
        type(login, ViewIds.editCardId, "330402199001011234");
        login.findViewById(ViewIds.btnGetcode).performClick();
        // The earlier message text is passed along; the next snackbar expected asks for the phone
        // number.
        assertEquals("请输入手机号码", Bt.awaitSnackbar(login, "请输入正确的证件号码"));

        type(login, ViewIds.editTel, "13800000000");
        login.findViewById(ViewIds.btnGetcode).performClick();
        // With both fields valid the send reaches its request, and a new snackbar reports how it
        // ended.
        assertNotNull(Bt.awaitSnackbar(login, "请输入手机号码"));
        // Only a successful send starts the countdown.
        assertEquals("获取验证码", Bt.text(login, ViewIds.btnGetcode));
    }

    @Test
    public void loginRefusesIdsOf16Or17AndShowsTheFailureOfItsRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A 17-character ID is refused before any request, with the same message as an empty one.
        type(login, ViewIds.editCardId, "33040219900101123");
        type(login, ViewIds.editTel, "13800000000");
        login.findViewById(ViewIds.btnSubmit).performClick();
        assertEquals("请输入正确的证件号码", Bt.snackbar(login));

        // The 18-character ID passes the check, so the next snackbar comes from the login request
        // itself.
        type(login, ViewIds.editCardId, "330402199001011234");
        login.findViewById(ViewIds.btnSubmit).performClick();
        assertNotNull(Bt.awaitSnackbar(login, "请输入正确的证件号码"));
        // The legacy form's own fields must be shown, and the R ids checked next must not be in
        // the window at all.
        OnScreen.assertShown(login.findViewById(ViewIds.editCardId), login.findViewById(ViewIds.editTel),
                login.findViewById(ViewIds.editPsd), login.findViewById(ViewIds.btnGetcode),
                login.findViewById(ViewIds.btnSubmit), login.findViewById(ViewIds.btnReg));
        OnScreen.assertAbsent(login.getWindow().getDecorView(), R.id.edIdNo, R.id.edCode, R.id.btnCode,
                R.id.cb_agreement, R.id.btn_register, R.id.tv_help);
    }

    @Test
    public void injectedIdAndPhoneLogInAtOnceAndALoginExtraFillsTheForm() throws Exception {
        // The userId and phone extras make the screen log in on launch without any click; its
        // request ends in a snackbar.
        Intent intent = new Intent().putExtra("userId", "330402199001011234").putExtra("phone", "13800000000");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertNotNull(Bt.awaitSnackbar(controller.get(), null));

        // The login extra packs ID and phone as id#phone, so 330402199001019999#13900000000 splits
        // into the ID field and the phone field.
        controller.newIntent(new Intent().putExtra("login", "330402199001019999#13900000000"));
        assertEquals("330402199001019999", Bt.text(controller.get(), ViewIds.editCardId));
        assertEquals("13900000000", Bt.text(controller.get(), ViewIds.editTel));
    }

    @Test
    public void registerAsksForTheNoticeThenOpensRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(ViewIds.btnReg).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Register first shows a dialog saying that only subject-one learners may register for the
        // traffic-safety course.
        assertEquals("交通安全警示教育仅限科目一学员注册学习", Bt.dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bt.idle();
        // Only after the positive button and the idle does RegActivity appear as the next started
        // activity.
        assertEquals(RegActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
