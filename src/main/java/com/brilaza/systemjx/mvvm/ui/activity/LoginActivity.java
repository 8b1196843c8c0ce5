/*
 * Login screen that signs a user in with an ID number plus either an SMS code or a password and
 * image code, then routes to a main screen chosen by city code. Clicks call login(), which
 * validates the fields and calls LoginViewModel; results come back through LiveData observers
 * registered in observeViewModel, and the handlers save profile values in SpUtils before
 * navigating with LRouter and finishing. The field currentType is shared state: toggleLoginMode
 * flips it, and login, handleLoginResult and handleCaptchaResult each branch on it, so one code
 * field and one code LiveData serve both modes. A slide captcha must pass before an SMS code is
 * requested.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.LoginViewModel;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.OldUser;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.Update;
import com.edu.common.model.entity.UserInfo;
import com.edu.common.ui.activity.ContractActivity;
import com.github.gzuliyujiang.oaid.IGetter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.luozm.captcha.Captcha;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import app.config.StatusBarUtil;
import app.dialog.BitmapDecoder;

import app.config.DeviceId;
import device.OaidHelper;

import util.SpUtils;
import utils.ToastUtils;

public class LoginActivity extends AppCompatActivity {
    private EditText edPhone;
    private View llPassword;
    private EditText edPassword;
    private ImageView ivCode;
    private TextView btnCode;
    private EditText edCode;
    private Captcha captcha;
    private LoginViewModel viewModel;
    private Button btnSubmit;
    private TextView btnRegister;
    private Dialog captchaDialog;
    private CheckBox cbAgreement;
    private TextView btnChangeLoginType;

    /**
     * When an activity started through this launcher returns RESULT_OK, the login is retried with
     * whatever the fields hold at that moment; other result codes are ignored.
     */
    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        login();
                    }
                }
            });

    //当前登录方式: true-短信验证码登录 false-密码登录
    private boolean currentType = true;

    /**
     * Does not call super, so a back press opens the main route instead of finishing this screen
     * through the default path.
     */
    @Override
    public void onBackPressed() {
        LRouter.build("/systemjx/main", null).navigation(this, null);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(LoginActivity.this, Color.TRANSPARENT, Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);



        // The device id lookup runs only when no OAID has been saved yet, and only on devices the
        // helper reports as supported; the result arrives through the callback and is stored under
        // both "deviceId" and "MyOAID", so later launches skip the lookup.
        String oaid = SpUtils.getInstance().getString("MyOAID");
        if(oaid.isEmpty()){
            if(OaidHelper.isSupported(this)) {
                OaidHelper.getOaid(this, new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String oaid) {
                        // Ids made only of zeros and dashes are not stored: "0000-0000" becomes ""
                        // after both replacements and is skipped, so the lookup runs again on the
                        // next launch.
                        if (!oaid.replaceAll("0", "").replaceAll("-", "").isEmpty()) {
                            SpUtils.getInstance().putString("deviceId", oaid);
                            SpUtils.getInstance().putString("MyOAID", oaid);
                        }
                    }

                    @Override
                    public void onOAIDGetError(@NonNull Exception e) {
                        // On lookup failure the fallback id from DeviceId goes through the same
                        // zero-and-dash filter before being saved.
                        String id = DeviceId.getDeviceId();
                        if (!id.replaceAll("0", "").replaceAll("-", "").isEmpty()) {
                            SpUtils.getInstance().putString("deviceId", id);
                            SpUtils.getInstance().putString("MyOAID", id);
                        }
                    }
                });
            }
        }

        // initView must run before observeViewModel, because the handlers read edIdNo, ivCode and
        // btnCode, which are only assigned in initView.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        initView();
        observeViewModel();
    }

    private EditText edIdNo;

    /**
     * Three-minute countdown that ticks once a second; it is created once with the activity and
     * started by handleCaptchaResult each time an SMS code is sent.
     */
    private ResendCountDownTimer mCountDownTimer = new ResendCountDownTimer(180*1000, 1000);

    private class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnCode.setText("重新获取");
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnCode.setClickable(false); // 设置不能点击
            // Integer division truncates, so 179500 ms left shows "(179)秒"; the button stays
            // unclickable until onFinish.
            btnCode.setText(String.format("(%s)秒", (millisUntilFinished / 1000)));
        }
    }

    /**
     * currentType starts true (SMS), so the first toggle switches to password mode and requests a
     * fresh image code at once; edCode holds the SMS code in one mode and the image code in the
     * other.
     */
    private void toggleLoginMode() {
        currentType = !currentType;
        if(currentType){
            btnChangeLoginType.setText("密码登录");
            ivCode.setVisibility(View.GONE);
            llPassword.setVisibility(View.GONE);
            btnCode.setVisibility(View.VISIBLE);
        } else {
            btnChangeLoginType.setText("短信登录");
            viewModel.generateQrCode();
            ivCode.setVisibility(View.VISIBLE);
            llPassword.setVisibility(View.VISIBLE);
            btnCode.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        View view = LoginActivity.this.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * handleNewUser and handleOldUser navigate away on any non-null value, so whatever user these
     * LiveData deliver, including the one saved after a successful login, ends this screen.
     */
    private void observeViewModel() {
        viewModel.getUserInfoLiveData().observe(this, this::handleUserInfo);
        viewModel.getNewUserLiveData().observe(this, this::handleNewUser);
        viewModel.refreshNewUser();
        viewModel.getOldUserLiveData().observe(this, this::handleOldUser);
        viewModel.refreshOldUser();
        viewModel.getLoginLiveData().observe(this, this::handleLoginResult);
        viewModel.getUpdateLiveData().observe(this, this::checkUpdate);
        viewModel.getCodeLiveData().observe(this, this::handleCaptchaResult);
        viewModel.fetchAppStyle();
        viewModel.checkUpdate();
    }

    /**
     * Reached after handleNewUser calls loadStudent. resp.data is cast to UserInfo and its
     * idNumber, linkPhone and cityCode are saved; a cityCode of "0573" goes to "/systemjx/main",
     * while any other value, null included, goes to "/2h/main".
     */
    private void handleUserInfo(Resp resp) {
        if (resp == null) {
            return;
        }
        if (resp.success) {
            SpUtils.getInstance().putString("idNumber", ((UserInfo) resp.data).idNumber);
            SpUtils.getInstance().putString("linkPhone", ((UserInfo) resp.data).linkPhone);
            SpUtils.getInstance().putString("cityCode", ((UserInfo) resp.data).cityCode);
            if ("0573".equals(((UserInfo) resp.data).cityCode)) {
                LRouter.build("/systemjx/main", null).navigation(this, null);
            } else {
                LRouter.build("/2h/main", null).navigation(this, null);
            }
            // Finishing removes the login screen, so back from the main screen does not return
            // here.
            finish();
            return;
        } else {
            ToastUtils.show(resp.message);
        }
    }

    private void handleNewUser(NewUser newUser) {
        if (newUser == null) {
            return;
        }
        // With no saved cityCode the route cannot be picked yet, so the student profile is loaded
        // with the new user's token and routing waits for handleUserInfo; otherwise the saved code
        // picks the route the same way handleUserInfo does.
        if (SpUtils.getInstance().getString("cityCode").length() == 0) {
            viewModel.loadStudent(newUser.token);
            return;
        }
        if ("0573".equals(SpUtils.getInstance().getString("cityCode"))) {
            LRouter.build("/systemjx/main", null).navigation(this, null);
        } else {
            LRouter.build("/2h/main", null).navigation(this, null);
        }
        finish();
    }

    private void handleOldUser(OldUser oldUser) {
        if (oldUser == null) {
            return;
        }
        // Old users always go to "/twohour/main", whatever cityCode holds.
        LRouter.build("/twohour/main", null).navigation(this, null);
        finish();
    }

    /**
     * On success the typed ID number and a cityCode of "0573" are saved before saveNewUser or
     * saveOldUser, so handleNewUser, which reads cityCode, finds a non-empty value and routes to
     * "/systemjx/main" without loading the student. If the Login carries neither user nor oldUser,
     * nothing further happens. On failure, password mode requests a new image code so the next
     * attempt uses a fresh one.
     */
    private void handleLoginResult(Resp resp) {
        if (resp == null) {
            return;
        }
        if (resp.success) {
            SpUtils.getInstance().putString("idNumber", edIdNo.getText().toString());
            SpUtils.getInstance().putString("cityCode", "0573");
            Login loginResult = (Login) resp.data;
            if (loginResult.user != null) {
                SpUtils.getInstance().putString("linkPhone", loginResult.user.linkPhone);
                viewModel.saveNewUser(new NewUser(loginResult));
            } else if (loginResult.oldUser != null) {
                viewModel.saveOldUser(loginResult.oldUser);
            }
        } else {
            showMessage(resp.message);
            if (!currentType) {
                viewModel.generateQrCode();
            }
        }
    }

    private void checkUpdate(Update update) {
        try {
            //比当前版本号高
            if (Long.parseLong(update.versionCode) > 133) {
                new MaterialAlertDialogBuilder(this).setTitle("温馨提示")
                        .setMessage("发现新版本，请安装成功后使用")
                        .setCancelable(false)
                        .setPositiveButton("立即更新", new UpdateClickListener(this, update)).create().show();
            }
        } catch (NumberFormatException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * The same code LiveData answers both generateSms and generateQrCode, and currentType at
     * arrival decides how data is read. In SMS mode it is a message to toast and the resend
     * countdown starts; in password mode it is an encoded image string decoded into ivCode. A
     * failure only toasts the message.
     */
    private void handleCaptchaResult(Resp resp) {
        if (resp == null) {
            return;
        }
        if (resp.success) {
            if (currentType) {
                //开启倒计时
                mCountDownTimer.start();
                Toast.makeText(LoginActivity.this, (CharSequence) resp.data, Toast.LENGTH_SHORT).show();
            } else {
                Bitmap bitmap = BitmapDecoder.getInstance().decode((String) resp.data);
                ivCode.setImageBitmap(bitmap);

            }
        } else {
            Toast.makeText(LoginActivity.this, resp.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every view the handlers and click listeners use is looked up here, so no handler may run
     * before this method.
     */
    private void initView() {
        TextView tvVersion = findViewById(R.id.tv_app_version);
        tvVersion.setText(String.format("v%s", "0.1.124"));
        edIdNo = findViewById(R.id.edIdNo);
        edPassword = findViewById(R.id.edPassword);
        ivCode = findViewById(R.id.ivCode);
        btnCode = findViewById(R.id.btnCode);
        edCode = findViewById(R.id.edCode);
        edPhone = findViewById(R.id.edPhone);

        llPassword = findViewById(R.id.ll_password);
        btnChangeLoginType = findViewById(R.id.btn_change_login_type);
        btnSubmit = findViewById(R.id.btn_submit);
        btnRegister = findViewById(R.id.btn_register);

        btnChangeLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoginMode();
            }
        });
        ivCode.setOnClickListener(this::onCaptchaClick);
        btnCode.setOnClickListener(this::onGetCodeClick);
        btnSubmit.setOnClickListener(this::onSubmitClick);
        btnRegister.setOnClickListener(this::onRegisterClick);
        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ChangePasswordActivity.class));
            }
        });
        findViewById(R.id.tv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LRouter.build("/2h/server", null).navigation(LoginActivity.this, null);
            }
        });
        cbAgreement = findViewById(R.id.cb_agreement);
        setupAgreementText(cbAgreement);
    }

    /**
     * The span offsets index into the appended sentence. Offsets 13 to 19 cover 《服务协议》 and open
     * ContractActivity; 20 to 26 cover 《隐私政策》 and open MyWebActivity. Changing the sentence shifts
     * these ranges.
     */
    private void setupAgreementText(TextView checkBox) {
        SpannableStringBuilder spb = new SpannableStringBuilder();
        spb.append("我已阅读并同意学驾考一件事《服务协议》和《隐私政策》 ");
        spb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NotNull View view) {
                startActivity(new Intent(LoginActivity.this, ContractActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor); //设置文字颜色
                ds.setUnderlineText(false); //去掉下划线
            }
        }, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NotNull View view) {
                // MyWebActivity receives a HashMap extra named "data" holding a title and the
                // privacy URL from resources.
                HashMap<String, String> map = new HashMap<>();
                map.put("title", "隐私协议");
                map.put("data", getResources().getString(R.string.privacy_url));
                Intent intentWeb = new Intent(LoginActivity.this, MyWebActivity.class);
                intentWeb.putExtra("data", map);
                startActivity(intentWeb);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor); //设置文字颜色
                ds.setUnderlineText(false); //去掉下划线
            }
        }, 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        checkBox.setText(spb);
        checkBox.setMovementMethod(LinkMovementMethod.getInstance()); //此行代码一定不能少，否则无效
        checkBox.setText(spb);
    }


    /**
     * The dialog and captcha view are built on first use and reused afterward, so the listener is
     * attached only once and reads edIdNo at the moment verification passes, not when the dialog
     * opened.
     */
    private void showCaptchaDialog() {
        if (captchaDialog == null) {
            View captchaView = View.inflate(this, R.layout.dialog_captcha, null);
            captcha = captchaView.findViewById(R.id.captCha);
            captcha.setMaxFailedCount(-1);
            //设置自定义手势验证码背景图片
            captcha.setBitmap(R.drawable.ic_main_top_banner_bg);
            captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onMaxFailed() {
                    // Failures reset the puzzle so the user can retry in place.
                    captcha.reset(true);
                    return "验证失败";
                }

                @Override
                public String onAccess(long time) {
                    //滑动验证码验证成功后，获取短信验证码
                    captchaDialog.dismiss();
                    viewModel.generateSms(edIdNo.getText().toString().trim());
                    return "验证通过,耗时" + time + "毫秒";
                }

                @Override
                public String onFailed(int failedCount) {
                    captcha.reset(true);
                    return "验证失败";
                }
            });
            captchaDialog = new AlertDialog.Builder(this)
                    .setView(captchaView)
                    .setCancelable(true)
                    .create();
            captchaDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                }
            });
        }
        captchaDialog.show();
    }

    private void showMessage(String text) {
        // edPhone serves only as the anchor view for the Snackbar.
        Snackbar.make(edPhone, text, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Checks run in the order ID number, code, agreement, then the password in password mode only;
     * the first failing check shows its message and stops. The saved cityCode is cleared before
     * the request, so a stale value is not left in place if the login fails.
     */
    public void login() {
        String idNo = edIdNo.getText().toString().trim();
        if (idNo.length() == 0) {
            showMessage("请输入正确的证件号码");
            return;
        }
        String code = edCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMessage("请输入验证码");
            return;
        }

        if (!cbAgreement.isChecked()) {
            showMessage("您需要同意服务协议和隐私协议才能登录");
            return;
        }
        SpUtils.getInstance().putString("cityCode", "");
        if (currentType) {
            viewModel.smsLogin(idNo, code);
        } else {
            String psw = edPassword.getText().toString().trim();
            if (TextUtils.isEmpty(psw)) {
                showMessage("请输入登录密码");
                return;
            }
            // Password mode sends the ID number, the password and the image code typed into
            // edCode.
            viewModel.faceLogin(idNo, psw, code);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void onCaptchaClick(View view) {
        viewModel.generateQrCode();
    }

    /**
     * The ID number must be present before the captcha opens, because a passed captcha requests
     * the SMS for it straight away.
     */
    private void onGetCodeClick(View view) {
        String username = edIdNo.getText().toString().trim();
        if (username.length() == 0) {
            Toast.makeText(LoginActivity.this, R.string.login_input_id, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard();
        showCaptchaDialog();
    }

    private void onSubmitClick(View view) {
        login();
    }

    private void onRegisterClick(View view) {
        LRouter.build("/systemjx/reg", null).navigation(this, null);
    }
}
