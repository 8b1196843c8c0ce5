/*
 * Password-reset screen: the user enters an ID number, a phone number, the new password twice and
 * an SMS code, and the activity checks these locally before calling RegViewModel.updatePwd. To
 * request a code, the phone number is checked first, then a slider captcha is shown, and a
 * successful captcha calls sendSms. A successful SMS result starts a 180-second countdown that
 * locks the code button. The view model's loading state drives a loading dialog that is built on
 * first use and cannot be cancelled, and a successful update finishes the activity.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import app.config.StatusBarUtil;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.mvvm.viewmodel.RegViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.luozm.captcha.Captcha;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.ToastUtils;

public class ChangePasswordActivity extends AppCompatActivity {
    private View submitButton;
    private RegViewModel viewModel;
    private EditText idNoInput;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText passwordCheckInput;
    private EditText codeInput;
    private TextView serverText;
    private TextView codeButton;
    /**
     * Created in the constructor with 180000 ms in total and 1000 ms ticks, which is a 180-second
     * lockout. It writes to codeButton, which is assigned only in initView, but it starts only
     * when an SMS result arrives, so the button exists by then.
     */
    private SendCodeTimer sendCodeTimer;
    private String phone, idNo;
    private Dialog captchaDialog;
    private Captcha captcha;
    private List<Item> items = new ArrayList<>();
    /**
     * The launchers are registered as field initializers, so registration runs during
     * construction, before the activity starts, as registerForActivityResult requires.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onCameraPermissionResult
    );
    private AlertDialog loadingDialog;

    public ChangePasswordActivity() {
        sendCodeTimer = new SendCodeTimer(180000, 1000);
    }

    private ActivityResultLauncher<String[]> mapPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onMapPermissionResult
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        //finish the activity on click the back button
        viewModel = new ViewModelProvider(this).get(RegViewModel.class);
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, 0, 0);
        // Lets the content draw under the status bar and requests dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        observeViewModel();
    }

    private void hideKeyboard() {
        //try to hide the keyboard
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void observeViewModel() {
        viewModel.getLoadingState().observe(this, this::showLoading);
        viewModel.getUpdatePwdResult().observe(this, this::onChangeResult);
    }

    /**
     * Shows or hides the same cached dialog. Because the dialog cannot be cancelled, only a false
     * loading state closes it.
     */
    private void showLoading(Boolean isShow) {
        if (isShow) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * A null response counts as failure and shows a fixed message. A failed response shows the
     * server's message. Success closes the screen.
     */
    private void onChangeResult(BaseResp resp) {
        if (resp != null) {
            if (resp.success) {
                finish();
            } else {
                Toast.makeText(getApplicationContext(), resp.message, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order and stop at the first failure: a non-empty ID number, a phone of exactly
     * 11 characters (a 10-character entry is rejected), a non-empty new password, and matching
     * trimmed passwords. The SMS code is not checked here. Every attempt overwrites the idNo and
     * phone fields.
     */
    private void onSubmit(View view) {
        idNo = idNoInput.getText().toString().trim();
        if (idNo.length() == 0) {
            ToastUtils.show("请输入正确的证件号码");
            return;
        }
        phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            ToastUtils.show("请输入新密码");
            return;
        }
        if (!passwordInput.getText().toString().trim().equals(passwordCheckInput.getText().toString().trim())) {
            ToastUtils.show("两次密码不一致！");
            return;
        }
        // The match check compared trimmed text, but the passwords are sent as typed, so " abc"
        // and "abc" pass the check and each goes out unchanged.
        viewModel.updatePwd(idNo, phone, passwordInput.getText().toString(), passwordCheckInput.getText().toString(), codeInput.getText().toString());
    }

    /**
     * Only a successful response starts the countdown, and its data is cast to CharSequence and
     * shown as the toast text. A null response is ignored.
     */
    private void onSendCodeResult(Resp resp) {
        if (resp != null) {
            if (resp.success) {
                sendCodeTimer.start();
                Toast.makeText(this, (CharSequence) resp.data, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * All grant values are ANDed together, so {camera: true, storage: false} gives false and shows
     * a toast. An empty result map leaves pass true and still opens the camera check.
     */
    private void onCameraPermissionResult(Map map) {
        boolean pass = true;
        for (Object o : map.values()) {
            pass &= (boolean) o;
        }
        if (pass) {
            openCameraCheck();
        } else {
            ToastUtils.show("请打开相机权限、和文件读写权限");
        }
    }

    private void onMapPermissionResult(Map map) {
        // Navigates whether or not the permissions were granted; the result map is never read.
        LRouter.build("/host/MapPlaceChoose", null).navigation(this, null);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled again on each tick, and onFinish enables it again with a
            // retry label.
            codeButton.setClickable(false);
            // Integer division drops the remainder, so 179500 ms left shows (179), and the display
            // starts at about 179.
            codeButton.setText(String.format("(%s)秒", millisUntilFinished / 1000));
        }
    }

    /**
     * Built on the first call and reused after that; later calls only show the cached dialog and
     * captcha. Failures are unlimited (a max count of -1), and each failure resets the puzzle.
     */
    private void showCaptchaDialog() {
        if (captchaDialog == null) {
            View captchaView = View.inflate(this, R.layout.dialog_captcha, null);
            captcha = captchaView.findViewById(R.id.captCha);
            captcha.setMaxFailedCount(-1);
            captcha.setBitmap(R.drawable.ic_main_top_banner_bg);
            captcha.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onMaxFailed() {
                    captcha.reset(true);
                    return "验证失败";
                }

                @Override
                public String onAccess(long passTime) {
                    //验证成功
                    captchaDialog.dismiss();
                    // On success the dialog closes and the SMS request is sent with the trimmed
                    // phone text. The result comes back through onSendCodeResult.
                    viewModel.sendSms(phoneInput.getText().toString().trim(), null);
                    return "验证通过,耗时" + passTime + "毫秒";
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

    private void openCameraCheck() {
        LRouter.build("/2h/CheckCamera", null).navigation(this, null);
    }

    /**
     * Created on first use. Its width is half the display width in pixels, so a 1080-pixel display
     * gives 540; the height keeps the dialog's default.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display d = getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
            WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes();//获取对话框当前的参数值
            p.width = (int) (d.getWidth() * 0.5);//宽度设置为屏幕的0.5
            LogUtils.log("width->%d", p.width);
            loadingDialog.getWindow().setAttributes(p);
        }
        return loadingDialog;
    }

    /**
     * Binds the views and wires both buttons. The code button repeats onSubmit's phone check
     * before it hides the keyboard and opens the captcha, so an invalid phone never reaches the
     * captcha.
     */
    private void initView() {
        idNoInput = findViewById(R.id.edIdNo);
        phoneInput = findViewById(R.id.edPhoneNo);
        passwordInput = findViewById(R.id.edPassword);
        passwordCheckInput = findViewById(R.id.edPasswordCheck);
        codeInput = findViewById(R.id.edCode);
        submitButton = findViewById(R.id.btn_submit);
        serverText = findViewById(R.id.tv_server);
        codeButton = findViewById(R.id.btnCode);

        codeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phone = phoneInput.getText().toString().trim();
                        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                            ToastUtils.show("请输入手机号码");
                            return;
                        }
                        hideKeyboard();
                        showCaptchaDialog();
                    }
                });

        submitButton.setOnClickListener(this::onSubmit);

        viewModel.getSmsResult().observe(this, this::onSendCodeResult);
    }
}
