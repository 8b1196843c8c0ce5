/*
 * Logs a user in with an ID number, a phone number and an image captcha, then moves to the main
 * screen once a user record is stored. observeViewModel subscribes to three view model streams:
 * the stored user, the captcha image bytes and the login response. It then loads any stored user
 * and requests the first captcha. A successful login response is wrapped in a NewUser and saved.
 * Whenever the stored-user stream delivers a non-null user, MainActivity starts and this screen
 * finishes.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import res.LayoutIds;
import res.ViewIds;

import logging.LogUtils;

import com.bumptech.glide.Glide;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.viewmodel.LoginViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import device.DeviceUtils;

@Deprecated
public class LoginActivity extends AppCompatActivity {
    private EditText phoneInput;
    private EditText idNumberInput;
    private EditText codeInput;
    private ImageView captchaView;
    private Button loginButton;
    private Button registerButton;
    private LoginViewModel viewModel;

    /**
     * The device id and device info go with every captcha request; tapping the image calls this
     * again to get a fresh one.
     */
    private void requestCaptcha() {
        viewModel.loadCaptcha(DeviceUtils.getDeviceId(getApplication()), DeviceUtils.getDeviceInfo(getApplicationContext()));
    }

    /**
     * Each observer is attached before its matching load call, so the results reach the handlers.
     */
    private void observeViewModel() {
        LoginActivity activity = this;
        viewModel.getNewUser().observe(this, user -> activity.onLoginSuccess(user));
        viewModel.loadNewUser();
        viewModel.getImageData().observe(this, bs -> activity.showCaptcha(bs));
        viewModel.getLoginResult().observe(this, resp -> activity.onLoginResult(resp));
        requestCaptcha();
    }

    /**
     * Null means no stored user, so the login form stays on screen.
     */
    private void onLoginSuccess(NewUser user) {
        if (user != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Glide decodes the raw captcha bytes straight into the image view.
     */
    private void showCaptcha(byte[] bs) {
        Glide.with(this).load(bs).into(captchaView);
    }

    /**
     * A null response is ignored, and a failure shows the server message in a snackbar. On
     * success, data is cast to Login, so a successful response must carry one.
     */
    private void onLoginResult(Resp resp) {
        LogUtils.log("observer->%s", resp);
        if (resp != null) {
            if (resp.success) {
                viewModel.saveNewUser(new NewUser((Login) resp.data));
                return;
            }
            showMessage(resp.message);
        }
    }

    private void onCaptchaClicked(View view) {
        requestCaptcha();
    }

    private void onLoginClicked(View view) {
        login();
    }

    private void openRegister(DialogInterface di, int which) {
        startActivity(new Intent(this, RegActivity.class));
    }

    /**
     * The dialog can't be cancelled by back or an outside tap. Only the confirm button opens
     * registration, and the null listener makes the cancel button just dismiss.
     */
    private void showRegisterNotice(View view) {
        LoginActivity activity = this;
        new MaterialAlertDialogBuilder(this).setCancelable(false).setTitle("注册须知")
                .setMessage("交通安全警示教育仅限科目一学员注册学习")
                .setPositiveButton("确定", (di, which) -> activity.openRegister(di, which)).setNegativeButton("取消", null)
                .create().show();
    }

    private void showMessage(String message) {
        // The snackbar uses idNumberInput only to find a parent view, and -1 is LENGTH_SHORT.
        Snackbar.make(idNumberInput, message, -1).show();
    }

    private void initView() {
        captchaView = findViewById(ViewIds.captchaImage);
        phoneInput = findViewById(ViewIds.phoneInput);
        idNumberInput = findViewById(ViewIds.idNumberInput);
        codeInput = findViewById(ViewIds.codeInput);
        loginButton = findViewById(ViewIds.loginButton);
        registerButton = findViewById(ViewIds.registerButton);
        LoginActivity activity = this;
        captchaView.setOnClickListener(view -> activity.onCaptchaClicked(view));
        loginButton.setOnClickListener(view -> activity.onLoginClicked(view));
        registerButton.setOnClickListener(view -> activity.showRegisterNotice(view));
    }

    /**
     * Fields are checked in the order ID number, phone, code, and the first empty one stops with
     * its message. Each field is checked only for emptiness after trimming, not for format.
     */
    public void login() {
        String idNumber = idNumberInput.getText().toString().trim();
        if (idNumber.length() == 0) {
            showMessage("请输入正确的证件号码");
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showMessage("请输入手机号码");
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMessage("请输入验证码");
            return;
        }
        viewModel.login(idNumber, phone, code);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activityLogin);
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        initView();
        observeViewModel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String idNumber = intent.getStringExtra("id");
        idNumberInput.setText(idNumber);
        String phone = intent.getStringExtra("phone");
        phoneInput.setText(phone);
    }
}
