/*
 * Verifies the user's current phone number by SMS before opening the change-phone screen. The
 * number comes from the "phone" intent extra. The send button asks the view model to text a code,
 * and a successful send starts a 180-second countdown that blocks resending. The confirm button
 * sends the typed code for checking; a successful check launches ChangeUserPhoneActivity, and this
 * screen closes when that one returns RESULT_OK.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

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

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.ChangePhoneViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;

/**
 * 验证原手机号的页面
 */
public class CheckUserPhoneActivity extends AppCompatActivity {

    /**
     * Null when the phone extra was rejected, and reset to null in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    private String phone;
    TextView phoneText;
    TextView codeInput;
    TextView sendCodeButton;
    View confirmButton;

    private ChangePhoneViewModel viewModel;

    /**
     * Closes this page only when the change screen reports RESULT_OK; any other result leaves it
     * open for another attempt.
     */
    private ActivityResultLauncher<Intent> changePhoneLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onChangePhoneResult);

    private void onChangePhoneResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_user_phone);

        viewModel = new ViewModelProvider(this).get(ChangePhoneViewModel.class);

        phoneText = findViewById(R.id.tv_phone);
        codeInput = findViewById(R.id.et_code);
        sendCodeButton = findViewById(R.id.btn_code);
        confirmButton = findViewById(R.id.btn_ok);

        phone = getIntent().getStringExtra("phone");
        // Only an 11-character number continues; otherwise a toast is shown, the page finishes,
        // and no listeners, observers or timer are set up. The mask keeps the first three and last
        // four digits, e.g. "13812345678" becomes "138****5678"; a string with non-digits stays
        // unmasked.
        if (phone != null && phone.length() == 11) {
            phoneText.setText(String.format("为了确认您的身份,请用%s进行短信验证", phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));

            // 180000 ms total with 1000 ms steps, so the button counts down from about 180
            // seconds.
            countDownTimer = new CodeCountDownTimer(180000, 1000);

            //监听验证码输入框
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Confirm is enabled once six or more characters are typed; its state before
                    // any typing comes from the layout.
                    confirmButton.setEnabled(charSequence.length() >= 6);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //向原有手机号发送验证码
                    viewModel.requestPhoneSms(phone);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed so whitespace-only input counts as empty.
                    String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToast("请填写正确的验证码");
                        return;
                    }
                    //校验验证码
                    viewModel.checkOriginLinkPhone(code);
                }
            });

            viewModel.getSmsResult().observe(this, this::onSendCodeResult);
            viewModel.getUpdateResult().observe(this, this::onCheckCodeResult);

        } else {
            showToast("当前账号未查到手机号，无法进行验证手机号操作");
            finish();
        }
    }

    /**
     * A null resp is ignored. resp.data is cast to CharSequence, so a successful send must carry
     * text.
     */
    private void onSendCodeResult(Resp resp) {
        if (resp != null) {
            if (resp.success) {
                countDownTimer.start();
                //重置倒计时
                Toast.makeText(this, (CharSequence) resp.data, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A passed check opens the change screen through changePhoneLauncher; a failed one only shows
     * the server message.
     */
    private void onCheckCodeResult(BaseResp resp) {
        if (resp != null) {
            if (resp.success) {
                Intent intent = new Intent(this, ChangeUserPhoneActivity.class);
                changePhoneLauncher.launch(intent);
            } else {
                Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks so the timer no longer touches the button after the page
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 发送验证码倒计时
     */
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sendCodeButton == null) return;
            // The remaining time is shown in whole seconds, e.g. 179500 ms / 1000 gives "179(s)".
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
            //限制倒计时过程中不能被点击
            sendCodeButton.setClickable(false);
            //显示计时的文字
            sendCodeButton.setText(String.format("%s(s)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the button so a new code can be requested.
            if (sendCodeButton == null) return;
            //恢复成默认状态
            sendCodeButton.setText("重新获取");
            //重新设置可点击
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }
}
