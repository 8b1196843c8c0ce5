/*
 * Verifies the user's current phone number with an SMS code before it can be changed. onCreate
 * validates and masks the phone extra, sends resend taps to viewModel.sendPhoneSms and submit taps
 * to viewModel.checkOriginLinkPhone. The results return through onSendCodeResult and
 * onVerifyCodeResult. A successful send starts a three-minute CodeCountDownTimer that keeps the
 * resend view unclickable until it ends. A successful check launches ChangeUserPhoneActivity, and
 * its RESULT_OK closes this screen too.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import res.LayoutIds;
import res.ViewIds;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.viewmodel.ChangePhoneViewModel;

/**
 * 编辑手机号验证码
 */
public class CheckUserPhoneActivity extends AppCompatActivity {
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; registering later throws.
     */
    private ActivityResultLauncher<Intent> changePhoneLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onChangePhoneResult);
    TextView messageView;
    TextView codeInput;
    View submitView;
    private ChangePhoneViewModel viewModel;
    private String phone;
    TextView resendView;
    private CodeCountDownTimer codeTimer;

    /**
     * Only RESULT_OK closes this screen; any other result leaves the user on the verification
     * step.
     */
    private void onChangePhoneResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK)
            finish();
    }

    /**
     * A null value is ignored. The countdown starts only on success, so a failed send leaves
     * resend clickable. The success toast text is result.data cast to CharSequence.
     */
    private void onSendCodeResult(Resp result) {
        if (result != null) {
            if (result.success) {
                codeTimer.start();
                Toast.makeText(this, (CharSequence) result.data, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onVerifyCodeResult(BaseResp result) {
        if (result != null) {
            if (result.success)
                changePhoneLauncher.launch(new Intent(this, ChangeUserPhoneActivity.class));
            else
                Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.check_user_phone_layout);
        viewModel = new ViewModelProvider(this).get(ChangePhoneViewModel.class);
        messageView = findViewById(ViewIds.messageId);
        codeInput = findViewById(ViewIds.codeInputId);
        resendView = findViewById(ViewIds.resendId);
        submitView = findViewById(ViewIds.submitId);
        phone = getIntent().getStringExtra("phone");
        // Anything other than exactly 11 characters aborts. The return is needed because finish()
        // does not stop onCreate, and the rest would use phone and leave codeTimer unset.
        if (phone == null || phone.length() != 11) {
            showToast("当前账号未查到手机号，无法进行验证手机号操作");
            finish();
            return;
        }
        // The regex keeps the first three and last four digits, e.g. 12345678901 becomes
        // 123****8901.
        messageView.setText(String.format("为了确认您的身份,请用%s进行短信验证", phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
        codeTimer = new CodeCountDownTimer(3 * 60 * 1000, 1000);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables submit at six or more characters. The click handler still trims, so six
                // spaces pass here but are then rejected as empty.
                submitView.setEnabled(s.length() >= 6);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        resendView.setOnClickListener(view -> viewModel.sendPhoneSms(phone));
        submitView.setOnClickListener(view -> {
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code))
                showToast("请填写正确的验证码");
            else
                viewModel.checkOriginLinkPhone(code);
        });
        viewModel.getSmsResult().observe(this, this::onSendCodeResult);
        viewModel.getUpdatePhoneResult().observe(this, this::onVerifyCodeResult);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate bailed out on an invalid phone. Cancelling stops ticks from reaching
        // views of a destroyed activity.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        super.onDestroy();
    }

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (resendView == null) return;
            resendView.setText("重新获取");
            resendView.setClickable(true);
            resendView.setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (resendView == null) return;
            resendView.setTextColor(Color.parseColor("#ffffff"));
            resendView.setClickable(false);
            // Whole seconds remaining, rounded down, e.g. 179500 ms shows 179(s).
            resendView.setText(String.format("%s(s)", millisUntilFinished / 1000));
        }
    }
}
