/*
 * Signs a user in with an ID-card number and phone number, offers a verification-code request with
 * a resend countdown, and skips the form when a stored user already exists. onCreate injects
 * routed userId and phone values, requests a notice, wires the views, then observes
 * LoginViewModel. A non-null current user opens MainActivity, a successful login result goes to
 * saveUser, and a successful code request starts a 60-second countdown. Injected id and phone
 * trigger an immediate login, and a later intent's "login" extra refills the form. Each request
 * shows the loading dialog, and its result handler dismisses it.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import dialog.LoadingDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.viewmodel.LoginViewModel;
import com.edu.common.model.entity.OldUser;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import res.ColorIds;
import res.DrawableIds;
import res.ViewIds;
import res.LayoutIds;

public class LoginActivity extends AppCompatActivity {

    private Button sendCodeButton;
    private EditText phoneEdit;
    private EditText idCardEdit;
    private EditText extraInputView;
    private Button loginButton;
    private Button registerButton;
    private LoadingDialog loadingDialog;
    private LoginViewModel viewModel;
    private CountDownTimer countDownTimer;

    /**
     * Read after LRouter.inject runs in onCreate; when both values are non-empty, observeViewModel
     * logs in with them at once.
     */
    String userId;

    String phone;

    private void observeViewModel() {
        viewModel.getCurrentUser().observe(this, this::onUserLoaded);
        // A non-null stored user sends the user straight to MainActivity and closes this screen.
        viewModel.loadCurrentUser();

        viewModel.getLoginResult().observe(this, this::onLoginResult);
        // Auto-login passes userId as the ID-card argument. It runs after the login observer is
        // attached, so its result reaches onLoginResult.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(phone)) {
            viewModel.login(userId, phone);
        }

        viewModel.getVerificationCodeResult().observe(this, this::onSendCodeResult);
        // A 60 s window ticking every second. Each tick shows whole seconds left by integer
        // division (45500 ms shows 45) and keeps the button unclickable until onFinish restores it
        // with a resend label.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setClickable(false);
                sendCodeButton.setText(String.format(Locale.CHINA, "%d%s", millisUntilFinished / 1000, "秒后可重发"));
                sendCodeButton.setTextColor(getResources().getColor(ColorIds.text_gray));
                sendCodeButton.setBackgroundResource(DrawableIds.border_white_radius);
            }

            @Override
            public void onFinish() {
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("重新发送");
                sendCodeButton.setTextColor(getResources().getColor(ColorIds.btn_green));
                sendCodeButton.setBackgroundResource(DrawableIds.border_white_radius_border);
            }
        };
    }


    private void loadNotice() {
        viewModel.fetchNotice();
    }

    /**
     * 当获取到用户信息之后，直接跳转到APP入口页
     *
     * @param oldUser 用户信息
     */
    private void onUserLoaded(OldUser oldUser) {
        if (oldUser != null) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * 当登录验证完毕时
     *
     * @param userResp 身份信息
     */
    private void onLoginResult(Resp<OldUser> userResp) {
        dismissLoading();
        LogUtils.debug("observer->%s", userResp);
        if (userResp != null) {
            final boolean isSuccess = userResp.isSuccess();
            if (isSuccess) {
                // Success only hands the user to saveUser; leaving this screen happens in
                // onUserLoaded once a non-null user is observed.
                viewModel.saveUser(userResp.result);
            } else {
                showMessage(userResp.resMsg);
            }
        }
    }

    /**
     * 当验证码发送完毕时的处理,开始倒计时读秒
     *
     * @param baseResp 底层请求结果
     */
    private void onSendCodeResult(BaseResp baseResp) {
        dismissLoading();
        if (baseResp != null) {
            if (baseResp.isSuccess()) {
                // The countdown starts only on success, but the server message is shown in both
                // cases.
                countDownTimer.start();
            }
            showMessage(baseResp.resMsg);
        }
    }

    private void onSendCodeClicked(View v) {
        sendCode();
    }

    private void onLoginClicked(View v) {
        login();
    }

    private void onRegisterConfirmed(DialogInterface dialog, int which) {
        startActivity(new Intent(LoginActivity.this, RegActivity.class));
    }

    private void onRegisterClicked(View v) {
        // The dialog can't be dismissed from outside; only the confirm button opens RegActivity,
        // and cancel just closes the dialog.
        new MaterialAlertDialogBuilder(LoginActivity.this).setCancelable(false).setTitle("注册须知").setMessage("交通安全警示教育仅限科目一学员注册学习").setPositiveButton("确定", this::onRegisterConfirmed).setNegativeButton("取消", null).create().show();
    }

    private void showMessage(String text) {
        // Snackbars anchor to the ID-card field, so initView must have run before any message is
        // shown.
        Snackbar.make(idCardEdit, text, Snackbar.LENGTH_SHORT).show();
    }

    private void initView() {
        sendCodeButton = findViewById(ViewIds.btnGetcode);
        phoneEdit = findViewById(ViewIds.editTel);
        idCardEdit = findViewById(ViewIds.editCardId);
        extraInputView = findViewById(ViewIds.editPsd);
        loginButton = findViewById(ViewIds.btnSubmit);
        registerButton = findViewById(ViewIds.btnReg);

        //构建加载对话框
        loadingDialog = new LoadingDialog(LoginActivity.this, "数据加载中……");
        //绑定控件事件
        sendCodeButton.setOnClickListener(this::onSendCodeClicked);
        loginButton.setOnClickListener(this::onLoginClicked);
        registerButton.setOnClickListener(this::onRegisterClicked);
    }

    /**
     * 发送验证码
     */
    public void sendCode() {
        //检查证件号码
        String idEdit = idCardEdit.getText().toString().trim();
        // Code requests reject only an empty ID number, unlike login, which also rejects 16- and
        // 17-character values.
        if (idEdit.length() == 0) {
            showMessage("请输入正确的证件号码");
            return;
        }
        //检查手机号码
        String telEdit = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(telEdit)) {
            showMessage("请输入手机号码");
            return;
        }
        //显示加载对话框
        showLoading("正在获取，请稍后...");
        //请求后台数据
        viewModel.getVerificationCode(idEdit, telEdit);
    }

    public void dismissLoading() {
        // The guards make both methods callable in any dialog state. A result arriving with no
        // dialog showing does nothing, and showLoading keeps the current message if the dialog is
        // already up.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public void showLoading(String msg) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    public void login() {
        String idEdit = idCardEdit.getText().toString().trim();
        int len = idEdit.length();
        // 空的以及16、17位的证件号码视为无效
        if (len == 0 || len == 16 || len == 17) {
            showMessage("请输入正确的证件号码");
            return;
        }
        String telEdit = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(telEdit)) {
            showMessage("请输入手机号码");
            return;
        }
        showLoading("正在登录中..");
        viewModel.login(idEdit, telEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);
        //init viewModel
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        //init Autowired
        LRouter.inject(this);
        LogUtils.info("id:%s\ttel:%s", userId, phone);
        loadNotice();
        initView();
        // Runs after initView because the countdown it creates updates sendCodeButton, and
        // onSendCodeResult relies on that timer existing.
        observeViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops pending ticks so the button isn't updated after the activity is destroyed.
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String data = intent.getStringExtra("login");
        LogUtils.info(data);
        if (data != null) {
            // The extra has the form id#phone. "A#B" fills both fields, while "A" or "A#" fills
            // only the ID field, because split drops trailing empty parts.
            String[] chars = data.split("#");
            idCardEdit.setText(chars[0]);
            if (chars.length > 1) {
                phoneEdit.setText(chars[1]);
            }
        }
    }

}
