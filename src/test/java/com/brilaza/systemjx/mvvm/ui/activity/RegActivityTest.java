/*
 * Drives the registration screen under Robolectric, from the login screen's register button
 * through its form rules, the SMS slider captcha, the ID-card photo round trip and the service and
 * agreement links. Each request the screen makes fails before it leaves the app and shows up as a
 * toast. So each test waits for that toast, resets ShadowToast, and then feeds server replies by
 * setting the view model's LiveData directly. The ID-type list is filled by hand through the
 * spinner's adapter, because its own request fails.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.awaitToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.click;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.dialogMessage;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.idle;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.latestToast;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.nextStarted;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.IdPhotoTextBean;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.mvvm.viewmodel.RegViewModel;
import com.edu.common.model.entity.Resp;
import com.luozm.captcha.Captcha;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Registration, its ID-card photo, and its WeChat and agreement links. */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    /** Opens the screen and waits for its ID-type request to fail. */
    private static RegActivity open() throws InterruptedException {
        // setup() runs create, start and resume, which sends the ID-type request; its failure
        // toast has to arrive before the test goes on, or it could land later and be read as the
        // toast of a form check.
        RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
        assertNotNull(awaitToast());
        // Clearing the shadow's toasts means later latestToast calls see only toasts raised by the
        // test's own clicks.
        ShadowToast.reset();
        return activity;
    }

    /** The ID-type list the server would send: one entry, the resident ID card (code 1). */
    @SuppressWarnings("unchecked")
    private static void addIdCardType(Activity activity) {
        // Adds one Item straight to the spinner's adapter; idle() then runs the main looper so the
        // change reaches the spinner before the next form check.
        Item item = new Item();
        item.id = "1";
        item.code = "1";
        item.text = "居民身份证";
        ((ArrayAdapter<Item>) ((Spinner) activity.findViewById(R.id.sp_id_type)).getAdapter()).add(item);
        idle();
    }

    private static String submit(Activity activity) {
        // Presses submit and returns the toast of the first failing form rule; the rules are
        // checked in a fixed order, so each call reveals only the earliest unmet one.
        click(activity, R.id.btn_submit);
        return latestToast();
    }

    @Test
    public void loginOpensRegistrationWhoseTypeListStopsAtItsRequest() throws InterruptedException {
        // Starting from the login screen checks that its register button launches RegActivity;
        // nextStarted reads the intent that the login activity started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        assertEquals(RegActivity.class.getName(), nextStarted(login));

        RegActivity activity = open();
        // Its own form fills the screen below the toolbar and scrolls; the other parts' are not there.
        OnScreen.assertShown((View) activity.findViewById(R.id.ed_name).getParent().getParent(),
                activity.findViewById(R.id.sp_id_type), activity.findViewById(R.id.iv_idcard),
                activity.findViewById(R.id.ed_name), activity.findViewById(R.id.edIdNo),
                activity.findViewById(R.id.rb_man), activity.findViewById(R.id.rb_woman),
                activity.findViewById(R.id.edPhoneNo), activity.findViewById(R.id.edCode),
                activity.findViewById(R.id.btnCode), activity.findViewById(R.id.edPassword),
                activity.findViewById(R.id.edPasswordCheck), activity.findViewById(R.id.cb_agreement),
                activity.findViewById(R.id.btn_submit), activity.findViewById(R.id.tv_server));
        // These ids belong to other screens' layouts and must not be in this window, which shows
        // that the inflated layout is RegActivity's own.
        OnScreen.assertAbsent(activity.getWindow().getDecorView(), R.id.et_name, R.id.atv_cert_type,
                R.id.et_idnumber, R.id.cb_agree, R.id.server_link, R.id.edit_id_card, R.id.edit_phone,
                R.id.spinner_city, R.id.btn_register, R.id.text_server);
        // With every field empty the name rule fires first; once a name is typed, the next message
        // is about the ID type, because the spinner is still empty after its request failed.
        assertEquals("请输入姓名", submit(activity));
        type(activity, R.id.ed_name, "张三");
        assertEquals("证件类型不能为空", submit(activity));
    }

    @Test
    public void formRulesThenRegisterRequest() throws InterruptedException {
        RegActivity activity = open();
        addIdCardType(activity);
        type(activity, R.id.ed_name, "张三");
        // With a name and an ID type present, the empty ID number fails next; an 18-character
        // number such as 330402199001011234 passes.
        assertEquals("请输入正确的证件号码", submit(activity));
        type(activity, R.id.edIdNo, "330402199001011234");
        // A 10-digit phone number gets the same message as an empty one; the 11-digit 13812345678
        // passes.
        type(activity, R.id.edPhoneNo, "1381234567");
        assertEquals("请输入手机号码", submit(activity));
        type(activity, R.id.edPhoneNo, "13812345678");
        assertEquals("请输入密码", submit(activity));
        // abc123 against abc124 trips the match rule; once the confirmation is retyped, the
        // unchecked agreement box is the only rule left.
        type(activity, R.id.edPassword, "abc123");
        type(activity, R.id.edPasswordCheck, "abc124");
        assertEquals("两次密码不一致！", submit(activity));
        type(activity, R.id.edPasswordCheck, "abc123");
        assertEquals("您需要同意服务协议和隐私协议才能注册", submit(activity));
        ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(true);
        // Reset before the final click so that the awaited toast can only be the register
        // request's failure.
        ShadowToast.reset();
        click(activity, R.id.btn_submit);
        // The form passed: the register request fails before it leaves the app, shown as a toast.
        assertNotNull(awaitToast());
    }

    @Test
    public void smsCodeNeedsThePhoneThenTheCaptcha() throws InterruptedException {
        RegActivity activity = open();
        // Without a phone number the code button stops at its own check and opens no dialog.
        click(activity, R.id.btnCode);
        assertEquals("请输入手机号码", latestToast());
        type(activity, R.id.edPhoneNo, "13812345678");
        // After the reset, a valid number makes the same button open the slider captcha in a
        // dialog.
        ShadowToast.reset();
        click(activity, R.id.btnCode);
        Captcha captcha = ShadowDialog.getLatestDialog().findViewById(R.id.captCha);
        // The captcha's private slider and its target position are read by reflection. Moving the
        // slider to the target and then calling onStopTrackingTouch plays out a successful drag,
        // because setProgress alone does not call that listener method.
        SeekBar slider = ReflectionHelpers.getField(captcha, "slider");
        slider.setProgress(ReflectionHelpers.<Integer>getField(captcha, "target"));
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // The slider passed: the SMS request is sent and fails before it leaves the app.
        assertNotNull(awaitToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void successfulRegistrationGoesToLogin() throws InterruptedException {
        RegActivity activity = open();
        // A ViewModelProvider on the activity returns the instance the screen observes, so setting
        // its LiveData acts as a server reply.
        RegViewModel viewModel = new ViewModelProvider(activity).get(RegViewModel.class);
        Resp<Object> ok = new Resp<>();
        ok.success = true;
        ((MutableLiveData<Pair<Resp<Object>, Pair<String, String>>>) viewModel.getRegisterResult())
                .setValue(Pair.create(ok, Pair.create("330402199001011234", "13812345678")));
        assertEquals("注册成功", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idCardPhotoIsTakenThenReadForItsText() throws Exception {
        RegActivity activity = open();
        // The photo button needs an ID type first, the same rule that submit applies.
        click(activity, R.id.iv_idcard);
        assertEquals("证件类型不能为空", latestToast());
        addIdCardType(activity);
        // With a type chosen, the button starts the card camera for a result.
        click(activity, R.id.iv_idcard);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CheckIdCardCameraActivity.class.getName(), camera.getComponent().getClassName());

        // A small, real 64×40 JPEG is written into the cache so the screen has a readable file to
        // send. The result carries a relative "path" extra and the absolute "file" path.
        File photo = new File(activity.getCacheDir(), "idcard.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ShadowToast.reset();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("path", "idcard/1.jpg").putExtra("file", photo.getPath()));
        // A resident ID card (code 1) is sent for its text; the request fails before it leaves.
        assertNotNull(awaitToast());

        // The text read off the card fills the form; only "女" picks female.
        Resp<IdPhotoTextBean> text = new Resp<>();
        text.success = true;
        text.data = new IdPhotoTextBean();
        text.data.idNumber = "330402199001011234";
        text.data.userRealName = "李四";
        text.data.sex = "女";
        // Publishing the read text fills in the name and the ID number. Because sex is "女", it
        // also checks the female radio button.
        new ViewModelProvider(activity).get(RegViewModel.class).getIdPhotoText().setValue(text);
        assertEquals("李四", ((TextView) activity.findViewById(R.id.ed_name)).getText().toString());
        assertEquals("330402199001011234", ((TextView) activity.findViewById(R.id.edIdNo)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_woman)).isChecked());
    }

    @Test
    public void serviceLinkCopiesTheAccountAndOpensWechat() {
        RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
        // No package named com.tencent.mm is installed at first, so the link only shows the toast
        // saying WeChat is missing.
        click(activity, R.id.tv_server);
        assertEquals("检测到手机未安装微信，请先下载微信", latestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // After a package entry with that name is installed, the click copies the account name to
        // the clipboard, starts WeChat's launcher activity and shows a toast saying the account
        // was copied.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        click(activity, R.id.tv_server);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("出行助手", clipboard.getText().toString());
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted(activity));
        assertEquals("微信号已复制到粘贴板，请使用", latestToast());
    }

    @Test
    public void agreementLinksOpenContractAndPrivacy() {
        RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
        CheckBox agreement = activity.findViewById(R.id.cb_agreement);
        // The agreement checkbox text carries clickable spans: the first opens the contract screen
        // and the second opens the privacy page in MyWebActivity.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        links[0].onClick(agreement);
        assertEquals("com.edu.common.ui.activity.ContractActivity", nextStarted(activity));
        links[1].onClick(agreement);
        assertEquals(MyWebActivity.class.getName(), nextStarted(activity));
    }
}
