/*
 * Changes the account's linked phone number in two steps. The send button asks
 * ChangePhoneViewModel for an SMS code for an 11-character phone number, and the confirm button
 * submits phone and code through updateLinkPhone. A successful SMS result starts a countdown that
 * locks the send button. The update result either closes the screen with RESULT_OK or toasts the
 * server message. The timer is created in onCreate, started only after a successful send and
 * cancelled in onDestroy.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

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

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.ChangePhoneViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;

public class ChangeUserPhoneActivity extends AppCompatActivity {
    TextView sendCodeButton;
    TextView phoneView;
    TextView codeView;
    View confirmButton;
    private ChangePhoneViewModel viewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_phone);
        viewModel = new ViewModelProvider(this).get(ChangePhoneViewModel.class);
        phoneView = findViewById(R.id.et_phone);
        codeView = findViewById(R.id.et_code);
        sendCodeButton = findViewById(R.id.btn_code);
        confirmButton = findViewById(R.id.btn_ok);

        // 180000 ms total with a tick every 1000 ms, giving a three-minute wait before another
        // code can be requested.
        countDownTimer = new CodeCountDownTimer(180000, 1000);
        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button turns on only once at least six characters are entered; its
                // click handler separately checks that the trimmed code is non-empty.
                confirmButton.setEnabled(s.length() >= 6);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneView.getText().toString().trim();
                // Only length is checked, so any trimmed input of exactly 11 characters passes.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    showMessage("请填写正确的手机号");
                    return;
                }

                viewModel.requestPhoneSms(phone);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneView.getText().toString().trim();
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    showMessage("请填写正确的手机号");
                    return;
                }
                String code = codeView.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showMessage("请填写正确的验证码");
                    return;
                }
                viewModel.updateLinkPhone(phone, code);
            }
        });

        viewModel.getSmsResult().observe(this, (resp) -> {
            onCodeSent(resp);

        });

        viewModel.getUpdateResult().observe(this, (resp) -> {
            onChangeResult(resp);
        });
    }

    private void onCodeSent(Resp resp) {
        if (resp == null) {
            return;
        }
        if (resp.success) {
            // The countdown starts only after the server accepts the request, so a failed send
            // leaves the button usable; the success payload is used as the toast text.
            countDownTimer.start();
            Toast.makeText(this, (CharSequence) resp.data, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
        }
    }

    private void onChangeResult(BaseResp resp) {
        if (resp == null) {
            return;
        }
        if (resp.success) {
            // RESULT_OK tells the launching screen that the number changed.
            setResult(RESULT_OK);
            finish();
        }else {
            Toast.makeText(this,resp.message,Toast.LENGTH_SHORT).show();
        }
    }


    private CodeCountDownTimer countDownTimer;

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sendCodeButton == null) return;
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
            sendCodeButton.setClickable(false);
            // Whole seconds come from integer division, so 179400 ms left shows as (179s); the
            // button stays unclickable for the whole countdown.
            sendCodeButton.setText(String.format("(%ss)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            if (sendCodeButton == null) return;
            sendCodeButton.setText("重新获取");
            // Restoring clickability lets the user request a new code.
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }



    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching this activity's views after it is
        // destroyed.
        if (countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    private void showMessage(String text){
        Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
    }
}
