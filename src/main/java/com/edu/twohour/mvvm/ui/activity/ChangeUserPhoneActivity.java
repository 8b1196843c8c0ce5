/*
 * Lets the user replace their linked phone number. A phone field and a code field feed two buttons
 * that call the view model, and two observed results drive the screen. Sending an SMS code for an
 * 11-character number starts, on success, a 180-second countdown that keeps the send button
 * unclickable until it ends. A successful update returns RESULT_OK to the caller and closes the
 * screen. The timer is cancelled in onDestroy so no tick touches the button afterwards.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import res.LayoutIds;
import res.ViewIds;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.viewmodel.ChangePhoneViewModel;

public class ChangeUserPhoneActivity extends AppCompatActivity {

    TextView phoneInput;
    TextView codeInput;
    TextView sendCodeButton;
    View submitButton;

    private CodeCountDownTimer codeTimer;
    private ChangePhoneViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityChangeUserPhone);

        viewModel = new ViewModelProvider(this).get(ChangePhoneViewModel.class);

        // 绑定UI组件
        phoneInput = findViewById(res.ViewIds.phoneInput);
        codeInput = findViewById(res.ViewIds.codeInput);
        sendCodeButton = findViewById(res.ViewIds.sendCodeButton);
        submitButton = findViewById(res.ViewIds.submitButton);

        // 初始化倒计时与输入校验
        codeTimer = new CodeCountDownTimer(180000L, 1000L);
        codeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits to the code field re-evaluate this, so submit tracks code length
                // alone: five characters disable it, six or more enable it.
                submitButton.setEnabled(s.length() >= 6);
            }
        });

        // 设置点击事件
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String phone = phoneInput.getText().toString().trim();
                // Only emptiness and an exact trimmed length of 11 are checked, not whether the
                // characters are digits.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    viewModel.sendPhoneSms(phone);
                } else {
                    ChangeUserPhoneActivity.this.showMessage("请填写正确的手机号");
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String phone = phoneInput.getText().toString().trim();
                // The same 11-character rule is repeated because submit can be pressed without a
                // code ever having been requested.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    ChangeUserPhoneActivity.this.showMessage("请填写正确的手机号");
                    return;
                }
                String code = codeInput.getText().toString().trim();
                // Only emptiness is checked here; the six-character minimum is enforced through
                // the button's enabled state instead.
                if (TextUtils.isEmpty(code)) {
                    ChangeUserPhoneActivity.this.showMessage("请填写正确的验证码");
                } else {
                    viewModel.updateLinkPhone(phone, code);
                }
            }
        });

        // Both observers use this activity as lifecycle owner, so results are delivered only while
        // it is at least started.
        viewModel.getSmsResult().observe(this, resp -> handleSendCodeResult(resp));
        viewModel.getUpdatePhoneResult().observe(this, resp -> handleChangeResult(resp));

    }

    /**
     * 验证码发送结果
     *
     * */
    private void handleSendCodeResult(Resp resp) {
        // A null response is ignored. On success, resp.data is cast to CharSequence for the toast,
        // so a success reply must carry text there or the cast throws.
        if (resp != null){
            if (resp.success){
                // 开始倒计时
                codeTimer.start();
                Toast.makeText(this, (CharSequence) resp.data, Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 绑定结果
     *
     * */
    private void handleChangeResult(BaseResp resp) {
        // A null result does nothing. Success hands RESULT_OK back to the launching activity and
        // closes this one. Failure shows the server message and leaves the form as it was for
        // another attempt.
        if(resp != null){
            if (resp.success){
                setResult(RESULT_OK);
                finish();
            }
            else{
                Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops pending ticks from updating a view of a
        // destroyed activity. Nulling the field makes a repeated call harmless.
        if (codeTimer != null){
            codeTimer.cancel();
            codeTimer = null;
        }

        super.onDestroy();
    }

    private void showMessage(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 验证码读秒
     */
    private class CodeCountDownTimer extends CountDownTimer {
        /**
         * millisInFuture is the total duration and countDownInterval the tick interval, both in
         * milliseconds.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            // When the countdown ends, the button becomes clickable again so another code can be
            // requested.
            if (sendCodeButton != null) {
                sendCodeButton.setText("重新获取");
                sendCodeButton.setClickable(true);
                sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        public void onTick(long millisUntilFinished) {
            if (sendCodeButton != null) {
                sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
                // Each tick re-applies setClickable(false), which keeps the button locked for the
                // whole countdown.
                sendCodeButton.setClickable(false);
                // Integer division truncates, so 2500 ms left shows "(2s)".
                sendCodeButton.setText(String.format("(%ss)", millisUntilFinished / 1000));
            }
        }
    }
}
