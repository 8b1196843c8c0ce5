/*
 * Login screen where the user picks an ID type, enters an ID number and a code, and is routed to a
 * main screen once the ViewModel reports a stored user. onCreate builds the views in initView
 * before bindViewModel, which observes each LiveData and starts the matching loads (stored new and
 * old user, update check, ID types). Tapping the send-code view starts a three-minute countdown
 * and asks the ViewModel for a code; a successful reply offers to open an external app after
 * copying text to the clipboard. Submitting validates the inputs, clears the cached cityCode and
 * calls registLogin. A successful login writes values to SpUtils and saves a new or old user,
 * whose observers navigate away and finish this activity.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.LoginViewModel;
import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.OldUser;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.Update;
import com.edu.common.model.entity.UserInfo;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import app.config.StatusBarUtil;

import util.SpUtils;
import utils.ToastUtils;

/**
 * Deprecated login activity that keeps its view references, its ViewModel and a single countdown
 * timer in fields shared by the click handlers and the LiveData observers.
 */
@Deprecated
public class LoginActivity2 extends AppCompatActivity {

    private TextView sendCodeView;
    private EditText idInput;
    private EditText codeInput;
    private Button submitButton;
    private TextView registerView;
    private LoginViewModel viewModel;
    private ArrayAdapter<Item> typeAdapter;

    private Spinner idTypeSpinner;

    /**
     * Backing list of the spinner adapter; it starts empty, so the spinner has no selection until
     * handleIdTypes adds items through the adapter.
     */
    private List<Item> idTypes = new ArrayList<>();


    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity is started; when a launched activity returns RESULT_OK the login is submitted again
     * using whatever the inputs hold at that moment.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        //登录
                        submitLogin();
                    }
                }
            });

    /**
     * Locks the send-code view while the countdown runs and unlocks it with a retry label ("重新获取")
     * when it ends.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clicks are blocked on every tick, so taps during the countdown never reach
            // onSendCodeClick and the timer cannot be started twice.
            sendCodeView.setClickable(false);
            // The remaining milliseconds are truncated to whole seconds, e.g. 179500 shows (179)秒.
            sendCodeView.setText(String.format("(%s)秒", millisUntilFinished / 1000));
        }
    }

    /**
     * 3 * 60 * 1000 = 180000 ms, ticking once per second, so the label counts down from about
     * (180)秒 to (1)秒.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(3 * 60 * 1000, 1000);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, Color.TRANSPARENT);
        // Lets the layout extend under the transparent status bar and asks for dark status bar
        // icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Activity-scoped, so the same LoginViewModel and its LiveData survive configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        initView();
        // Runs after initView because the observers use typeAdapter and idInput, which must
        // already exist when LiveData delivers.
        bindViewModel();

    }

    /**
     * Uses the focused view's window token to close the soft keyboard; does nothing when no view
     * has focus.
     */
    private void hideKeyboard(LoginActivity2 activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void bindViewModel() {
        // Every observer is registered before its load call, so each result has a handler waiting
        // for it.
        viewModel.getUserInfoLiveData().observe(this, this::handleUserInfo);
        viewModel.getNewUserLiveData().observe(this, this::handleNewUser);
        viewModel.refreshNewUser();
        viewModel.getOldUserLiveData().observe(this, this::handleOldUser);
        viewModel.refreshOldUser();
        viewModel.getLoginLiveData().observe(this, this::handleLoginResponse);
        viewModel.getWxCodeLiveData().observe(this, this::handleSmsCodeResponse);
        viewModel.getUpdateLiveData().observe(this, this::showUpdateDialog);
        viewModel.checkUpdate();
        viewModel.getIdTypeLiveData().observe(this, this::handleIdTypes);
        viewModel.loadIdTypes();
    }

    /**
     * Puts a fixed plain-text string on the clipboard, then launches a specific external app's
     * launcher activity by explicit component; if that app is not installed, the
     * ActivityNotFoundException becomes a long toast.
     */
    private void openWeChat() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", "example-account");
        clipboardManager.setPrimaryClip(clipData);
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Required to start the external app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.login_no_wechat_warn, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success it caches idNumber, linkPhone and cityCode, then routes by cityCode: "0573" goes
     * to /systemjx/main, any other value to /2h/main. finish() removes the login screen from the
     * back stack.
     */
    private void handleUserInfo(Resp<UserInfo> resp) {
        if (resp != null) {
            if (resp.success) {
                SpUtils.getInstance().putString("idNumber", resp.data.idNumber);
                SpUtils.getInstance().putString("linkPhone", resp.data.linkPhone);
                SpUtils.getInstance().putString("cityCode", resp.data.cityCode);
                if ("0573".equals(resp.data.cityCode)) {
                    LRouter.build("/systemjx/main", null).navigation(this, null);
                } else {
                    LRouter.build("/2h/main", null).navigation(this, null);
                }
                finish();
            } else {
                ToastUtils.show(resp.message);
            }
        }
    }

    private void handleNewUser(NewUser newUser) {
        if (newUser != null) {
            // An empty cached cityCode means the student profile has not been loaded, so
            // loadStudent is called and handleUserInfo does the routing; otherwise routing happens
            // here using the same "0573" rule.
            String cityCode = SpUtils.getInstance().getString("cityCode");
            if (cityCode.length() == 0) {
                viewModel.loadStudent(newUser.token);
            } else {
                if ("0573".equals(cityCode)) {
                    LRouter.build("/systemjx/main", null).navigation(this, null);
                } else {
                    LRouter.build("/2h/main", null).navigation(this, null);
                }
                finish();
            }
        }
    }

    /**
     * Any stored old user goes straight to /twohour/main, regardless of cityCode.
     */
    private void handleOldUser(OldUser oldUser) {
        if (oldUser != null) {
            LRouter.build("/twohour/main", null).navigation(this, null);
            finish();
        }
    }

    /**
     * On success it stores the ID field text and sets cityCode to "0573" before saving the user,
     * so handleNewUser then routes directly without calling loadStudent. If the Login carries
     * neither user nor oldUser, nothing else happens and the screen stays open.
     */
    private void handleLoginResponse(Resp<Login> resp) {
        if (resp != null) {
            if (resp.success) {
                SpUtils.getInstance().putString("idNumber", idInput.getText().toString());
                SpUtils.getInstance().putString("cityCode", "0573");
                Login login = resp.data;
                if (login.user != null) {
                    SpUtils.getInstance().putString("linkPhone", login.user.linkPhone);
                    viewModel.saveNewUser(new NewUser(resp.data));
                } else if (login.oldUser != null) {
                    viewModel.saveOldUser(login.oldUser);
                }
            } else {
                showSnack(resp.message);
            }
        }
    }

    private void handleSmsCodeResponse(Resp<String> resp) {
        if (resp != null) {
            if (resp.success) {
                // Falls back to a fixed "code sent" message when the server returns no text.
                showCodeSentDialog(resp.data != null ? resp.data : "已发送验证码");
            } else {
                showSnack(resp.message);
            }
        }
    }

    private void showUpdateDialog(Update update) {
        long versionCode = 0;
        try {
            // The version arrives as a string; a value that is not a number is logged and no
            // dialog is shown.
            versionCode = Long.parseLong(update.versionCode);
        } catch (NumberFormatException e) {
            LogUtils.error(e);
            return;
        }
        // Only versions above 133 prompt: "134" shows the dialog, "133" or "120" does not.
        if (versionCode <= 133L) {
            return;
        }
        // Not cancelable and with only a positive button, so the dialog cannot be dismissed
        // without choosing update.
        new MaterialAlertDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage("发现新版本，请安装成功后使用")
                .setCancelable(false)
                .setPositiveButton("立即更新", new UpdateClickListener(this, update))
                .create()
                .show();
    }

    private void handleIdTypes(Resp<List<Item>> resp) {
        if (resp != null) {
            if (resp.success) {
                // addAll appends to idTypes through the adapter and refreshes the spinner.
                typeAdapter.addAll(resp.data);
            } else {
                ToastUtils.show(resp.message);
            }
        }
    }

    /**
     * Starts the countdown before the code request returns, so the view stays locked for the full
     * 180 s even if the request fails.
     */
    private void onSendCodeClick(View view) {
        String idNo = idInput.getText().toString().trim();
        if (idNo.length() == 0) {
            Toast.makeText(this, R.string.login_input_id, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard(LoginActivity2.this);
        countDownTimer.start();
        viewModel.fetchWxCode(idNo);
    }

    private void onSubmitClick(View view) {
        //提交
        submitLogin();
    }

    private void onRegisterClick(View view) {
        //注册
        LRouter.build("/systemjx/reg", null).navigation(this, null);
    }


    /**
     * Anchored to idInput so the Snackbar finds a parent layout to show in.
     */
    private void showSnack(String msg) {
        Snackbar.make(idInput, msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable: the user must pick "go", which calls openWeChat, or cancel.
     */
    private void showCodeSentDialog(String msg) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.tip)
                .setMessage(msg)
                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openWeChat();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void initView() {
        sendCodeView = findViewById(R.id.btnCode);
        idInput = findViewById(R.id.edIdNo);
        codeInput = findViewById(R.id.edCode);

        submitButton = findViewById(R.id.btn_submit);
        registerView = findViewById(R.id.btn_register);

        idTypeSpinner = findViewById(R.id.sp_id_type);
        // Bound to the idTypes list so later addAll calls show up in the spinner.
        typeAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, idTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idTypeSpinner.setAdapter(typeAdapter);

        sendCodeView.setOnClickListener(this::onSendCodeClick);
        submitButton.setOnClickListener(this::onSubmitClick);

        CharSequence info = new SpanUtils()
                .append("没有账号？").setForegroundColor(0xff2c7efc)
                .append("请关注微信公众号[示例服务] 并在公众号中绑定证件号码~")
                .create();
        registerView.setText(info);
        registerView.setOnClickListener(this::onRegisterClick);
        //帮助
        findViewById(R.id.tv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LRouter.build("/2h/server", null).navigation(LoginActivity2.this, null);
            }
        });
    }

    /**
     * Also called from resultLauncher. Checks run in order (ID type, ID number, code) and the
     * first failure stops the method; for example, an empty code field shows "请输入微信码" and sends no
     * request.
     */
    public void submitLogin() {
        Item itemType = (Item) idTypeSpinner.getSelectedItem();
        if (itemType == null) {
            ToastUtils.show("证件类型不能为空");
            return;
        }
        String idNo = idInput.getText().toString().trim();
        if (idNo.length() == 0) {
            showSnack("请输入正确的证件号码");
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showSnack("请输入微信码");
            return;
        }
        //进行验证
        SpUtils.getInstance().putString("cityCode", "");
        viewModel.registLogin(idNo, itemType.id, code);
    }
}
