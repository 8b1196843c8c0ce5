/*
 * Covers the profile screen, which needs a UserInfo in its "user" extra, and the two screens of a
 * phone change: an SMS check on the old number, then entry of a new one. open builds a profile
 * with name, phone and city and starts the screen with it. Responses posted to
 * ChangePhoneViewModel carry each step past its request. The started intents are read with next.
 */
package com.edu.twohour.mvvm.ui.activity;

import static com.edu.twohour.EduApp.next;
import static com.edu.twohour.EduApp.ok;
import static com.edu.twohour.EduApp.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.OnScreen;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.EduApp;
import com.edu.twohour.mvvm.viewmodel.ChangePhoneViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;

/** The profile screen and the two steps of changing the phone number. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void user() {
        EduApp.storeUser();
    }

    /**
     * Only name, phone and city are set; every other field keeps its default.
     */
    private UserInfoActivity open() {
        UserInfo info = new UserInfo();
        info.userRealName = "张三";
        info.linkPhone = "13800001111";
        info.city = "杭州";
        return EduApp.start(UserInfoActivity.class, new Intent().putExtra("user", info));
    }

    @Test
    public void profileRowsAndTheirScreens() throws InterruptedException {
        UserInfoActivity screen = open();
        assertEquals("13800001111 >", ((TextView) screen.findViewById(ViewIds.i3)).getText().toString());
        // The reload on resume goes to its request and shows the failure.
        assertNotNull(EduApp.awaitToast());
        ((View) screen.findViewById(ViewIds.i3).getParent()).performClick();
        Intent check = next(screen);
        assertEquals(CheckUserPhoneActivity.class.getName(), check.getComponent().getClassName());
        // The check screen receives the phone unmasked, in its "phone" extra.
        assertEquals("13800001111", check.getStringExtra("phone"));
        ((View) screen.findViewById(ViewIds.M2).getParent()).performClick();
        assertEquals(ChangeUserCityActivity.class.getName(), next(screen).getComponent().getClassName());
        screen.findViewById(ViewIds.Z0).performClick();
        assertEquals(ChangeIdPhotoActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void nameEditKeepsLettersDigitsAndHanOnly() {
        UserInfoActivity screen = open();
        ((View) screen.findViewById(ViewIds.g3).getParent()).performClick();
        // The name dialog is a framework AlertDialog, so it is found through ShadowAlertDialog,
        // and its shadow's view is the EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        // Input is filtered as it is set: the space and the "!" are dropped, leaving 李四.
        name.setText("李 四!");
        assertEquals("李四", name.getText().toString());
        // An emptied name is then refused when the positive button is clicked.
        name.setText("");
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EduApp.idle();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheUserExtraTheScreenCloses() {
        // Without the "user" extra the screen toasts and finishes at once.
        UserInfoActivity screen = EduApp.start(UserInfoActivity.class, new Intent());
        assertTrue(ShadowToast.showedToast("未获取用户信息"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checkOldPhoneThenChangeIt() throws InterruptedException {
        CheckUserPhoneActivity check = EduApp.start(CheckUserPhoneActivity.class, new Intent().putExtra("phone", "13800001111"));
        // The message masks the middle four digits: 13800001111 becomes 138****1111.
        assertEquals("为了确认您的身份,请用138****1111进行短信验证",
                ((TextView) check.findViewById(ViewIds.messageId)).getText().toString());
        View submit = check.findViewById(ViewIds.submitId);
        // Submit stays disabled until a code is typed; the six digits 123456 enable it.
        assertFalse(submit.isEnabled());
        ((TextView) check.findViewById(ViewIds.codeInputId)).setText("123456");
        assertTrue(submit.isEnabled());
        // Resend goes to its code request, which ends in a toast.
        check.findViewById(ViewIds.resendId).performClick();
        assertNotNull(EduApp.awaitToast());
        // A passed check opens the new-phone step; its OK closes this screen too.
        ChangePhoneViewModel model = new ViewModelProvider(check).get(ChangePhoneViewModel.class);
        // A BaseResp with success true stands for a passed step. The same object is posted later
        // to finish the second step.
        BaseResp passed = new BaseResp();
        passed.success = true;
        post(model.getUpdatePhoneResult(), passed);
        Intent change = next(check);
        assertEquals(ChangeUserPhoneActivity.class.getName(), change.getComponent().getClassName());

        ChangeUserPhoneActivity changePhone = EduApp.start(ChangeUserPhoneActivity.class, change);
        // The new-phone screen shows its phone and code inputs and its send and submit buttons.
        OnScreen.assertShown(changePhone.findViewById(ViewIds.phoneInput), changePhone.findViewById(ViewIds.codeInput),
                changePhone.findViewById(ViewIds.sendCodeButton), changePhone.findViewById(ViewIds.submitButton));
        OnScreen.assertAbsent(changePhone.getWindow().getDecorView(), res.R.id.et_phone, res.R.id.et_code,
                res.R.id.btn_code, res.R.id.btn_ok);
        ShadowToast.reset();
        // With the phone field empty, sending a code is refused by the phone check.
        changePhone.findViewById(ViewIds.sendCodeButton).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) changePhone.findViewById(ViewIds.phoneInput)).setText("13900002222");
        // An 11-digit phone with no code is then refused at submit, by the code check.
        changePhone.findViewById(ViewIds.submitButton).performClick();
        assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());
        // A passed update finishes the change screen with RESULT_OK.
        post(new ViewModelProvider(changePhone).get(ChangePhoneViewModel.class).getUpdatePhoneResult(), passed);
        assertTrue(changePhone.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(changePhone).getResultCode());
    }

    @Test
    public void phoneCheckNeedsAnElevenDigitPhone() {
        // With no "phone" extra, the check screen toasts that no phone is on record and finishes.
        CheckUserPhoneActivity check = EduApp.start(CheckUserPhoneActivity.class, new Intent());
        assertEquals("当前账号未查到手机号，无法进行验证手机号操作", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
    }
}
