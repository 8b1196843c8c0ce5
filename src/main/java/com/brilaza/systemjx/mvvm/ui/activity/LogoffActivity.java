/*
 * Drives an account cancellation screen. The user must scroll the notice text to its end before
 * the start button can hide the notice, and the screen loads the user's info to learn the phone
 * number. That number is needed for both the SMS code request and the final cancellation call. A
 * successful code request starts a 180-second countdown that blocks the send button. The
 * cancellation call runs only after a confirmation dialog, and on success the user is logged out
 * and routed to the login screen. Each network result comes back through a view model observer.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.mvvm.viewmodel.ChangePhoneViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;

import util.SpUtils;
import utils.ToastUtils;

public class LogoffActivity extends AppCompatActivity {

    /**
     * Supplies the user info, SMS and cancellation requests, each with a result stream that this
     * screen observes.
     */
    private ChangePhoneViewModel viewModel;
    TextView phoneText;
    View logoffMessageLayout;
    TextView codeInput;
    View okButton;
    TextView sendCodeButton;
    /**
     * Created once in onCreate and restarted on each successful code request; cancelled and
     * cleared in onDestroy.
     */
    private ResendCodeTimer resendTimer;
    private boolean termsRead = false;

    /**
     * Stays null until onUserInfoLoaded fills it, so the send and cancel actions must not run
     * before then.
     */
    private String phone; //当前登录手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff);

        viewModel = new ViewModelProvider(this).get(ChangePhoneViewModel.class);
        phoneText = findViewById(R.id.tv_phone);
        codeInput = findViewById(R.id.et_code);
        sendCodeButton = findViewById(R.id.btn_code);
        logoffMessageLayout = findViewById(R.id.ll_logoff_message);
        okButton = findViewById(R.id.btn_ok);
        // Hiding the notice layout shows the form beneath it; this code enables the button only
        // from the scroll listener below.
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoffMessageLayout.setVisibility(View.GONE);
            }
        });
        ((TextView)findViewById(R.id.tv_logoff_message)).setText(Html.fromHtml(getResources().getString(R.string.logoffMessage)));
        NestedScrollView scrollView = findViewById(R.id.sv_logoff_message);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View child = scrollView.getChildAt(0);
                // 滚动到底部后才允许继续
                if (scrollView.getHeight() + scrollView.getScrollY() == child.getHeight()) {
                    findViewById(R.id.btn_start).setEnabled(true);
                }
            }
        });
        // 180000 ms with 1000 ms ticks gives a countdown of 180 one-second steps.
        resendTimer = new ResendCodeTimer(180000, 1000);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables confirming only at 6 or more characters; "12345" keeps it disabled.
                okButton.setEnabled(s.length() >= 6);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取手机号
                if (null == phone || phone.isEmpty()) {
                    showMessage("还未获取到当前账号手机号，请稍后再试");
                    return;
                }
                viewModel.requestPhoneSms(phone);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed check rejects input made only of spaces, which still passes the
                // six-character enable rule.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    showMessage("请填写正确的验证码");
                    return;
                }

                promptLogoff();
            }
        });

        // Observers are tied to this activity's lifecycle, so results are handled only while it is
        // active.
        viewModel.getSmsResult().observe(this, this::onSendCodeResult);
        viewModel.getUpdateResult().observe(this, this::onLogoffResult);
        viewModel.getUserInfoResult().observe(this, this::onUserInfoLoaded);

        viewModel.fetchUserInfo();
    }

    /**
     * A null result is ignored and a failed one shows its message and closes the screen. On
     * success the ID type is saved and the phone is taken, and a bound driving school blocks
     * cancellation.
     */
    private void onUserInfoLoaded(Resp<MyUserInfo> resp) {
        if (resp != null) {
            if (resp.success) {
                {
                    SpUtils.getInstance().put("idNumberType", resp.data.idNumberType);
                }
                if (resp.data.linkPhone != null) {
                    // The phone is stored before its length is checked, but a wrong length
                    // finishes the screen anyway.
                    phone = resp.data.linkPhone;
                    if (resp.data.linkPhone.length() != 11) {
                        showMessage("当前账号未查到手机号，无法进行验证手机号操作");
                        finish();
                        return ;
                    }
                    // Masks the middle four digits, e.g. "13812345678" becomes "138****5678".
                    String dotPhone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    phoneText.setText(String.format("为了确认您的身份,请用%s进行短信验证", dotPhone));
                }

                // The button only dismisses, but any dismissal finishes the screen through
                // DismissFinishListener.
                if (null != resp.data.driverSchool && !resp.data.driverSchool.isEmpty()) {
                    new AlertDialog.Builder(this)
                            .setTitle("温馨提示")
                            .setMessage("请先退学后再来注销！")
                            .setPositiveButton("确定", new DismissDialogListener(LogoffActivity.this))
                            .setOnDismissListener(new DismissFinishListener(this))
                            .create().show();
                }
            } else {
                showMessage(resp.message);
                finish();
            }
        }
    }

    /**
     * 发送验证码结果
     */
    private void onSendCodeResult(Resp<String> result) {
        if (result != null) {
            if (result.success) {
                // The countdown starts only after a successful send; the server's data text is
                // shown as the toast.
                resendTimer.start();
                Toast.makeText(this, result.data, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 验证信息结果
     */
    private void onLogoffResult(BaseResp result) {
        if (result != null) {
            if (result.success) {
                // Logs out, clears pending toasts and routes to the login path; this activity does
                // not finish itself here.
                viewModel.logout();
                ToastUtils.cancelAll();
                LRouter.build("/host/login", null).navigation(null, null);
            } else {
                Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showMessage(String content) {
        Toast.makeText(LogoffActivity.this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the positive button sends the cancellation request, using the stored phone and the
     * trimmed code; its result reaches onLogoffResult.
     */
    private void promptLogoff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage("账号注销后所有信息（特别是学时）将被清除，并无法找回，请谨慎操作！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.signOutSelf(phone, codeInput.getText().toString().trim());
                    }
                })
                .show();
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks so the timer no longer updates the button after the
        // screen is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroy();
    }

    /**
     * An inner class, so each tick and the finish update this activity's send button directly.
     */
    private class ResendCodeTimer extends CountDownTimer {
        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (sendCodeButton == null) return;
            sendCodeButton.setText("重新获取");
            // Makes the button usable again once the full countdown has run out.
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sendCodeButton == null) return;
            sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
            sendCodeButton.setClickable(false);
            // Integer division drops the fraction, e.g. 179500 ms shows as 179 seconds.
            sendCodeButton.setText(String.format("(%s)秒", millisUntilFinished / 1000));
        }
    }
}
