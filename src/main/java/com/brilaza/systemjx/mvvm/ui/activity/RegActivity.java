/*
 * Runs a sign-up screen: the user fills in name, ID type and number, phone, password and SMS code,
 * and submits them through RegViewModel. onCreate creates the view model before initView and
 * loadData, because both start observing its LiveData, and loadData installs the spinner adapter
 * before ID types arrive. Requesting a code goes through a slide captcha; a successful send starts
 * a three-minute resend countdown. Photographing an ID card loads the image and, for one ID type,
 * uploads it so that the recognised number, name and sex fill the form. A successful registration
 * routes to the login screen with the returned id and phone.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.IdPhotoTextBean;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.mvvm.viewmodel.RegViewModel;
import com.bumptech.glide.Glide;
import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Resp;
import com.edu.common.ui.activity.ContractActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.luozm.captcha.Captcha;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import app.config.AppInstallUtils;
import app.config.StatusBarUtil;

import utils.ToastUtils;

public class RegActivity extends AppCompatActivity {

    private CheckBox agreementCheck;
    private EditText codeEdit, passwordCheckEdit, passwordEdit, phoneEdit, idNumberEdit, nameEdit;
    private RadioButton maleRadio, femaleRadio;
    private Spinner idTypeSpinner;
    private TextView codeButton;
    private View submitButton;
    private AlertDialog loadingDialog;
    private ImageView idCardImage;
    private TextView confirmButton;
    private TextView serverText;
    // 证件类型列表
    private List<Item> idTypeItems = new ArrayList<>();
    private List<Item> spareItems = new ArrayList<>();
    private ArrayAdapter<Item> idTypeAdapter;
    private RegViewModel viewModel;
    private String phone, idNumber, name;
    private Item selectedIdType;
    /**
     * Set from the camera result; a path that does not start with "http" gets a fixed base prefix
     * before Glide loads it.
     */
    private String photoPath;//拍摄的证件照
    private Dialog captchaDialog;
    private Captcha captchaView;
    private int lastIdTypeIndex = -1, lastSexIndex = -1, lastOptionIndex = -1;
    /**
     * Grants the combined permissions only when every entry in the result map is true; one denial
     * shows the toast instead of opening the camera screen.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            map -> {
                boolean mB = true;
                for (Boolean b : map.values())
                    mB = mB && b;
                if (mB) {
                    openCheckCamera();
                } else {
                    ToastUtils.show("请打开相机、以及文件读写权限");
                }
            });
    private ActivityResultLauncher<Intent> permissionSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    checkCameraPermission();
                }
            });

    /**
     * After the single CAMERA request, a grant re-runs checkCameraPermission, which now finds the
     * permission and opens the camera route.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            map -> {
                boolean mB = true;
                for (Boolean b : map.values()) {
                    mB = mB && b;
                }
                if (mB) {
                    checkCameraPermission();
                } else {
                    ToastUtils.show("请打开相机权限");
                }
            });

    /**
     * Explains the need in a dialog and requests CAMERA only on its positive button; if the
     * permission is already held, it goes straight to openCheckCamera.
     */
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this).setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                }
            }).show();
        } else {
            openCheckCamera();
        }
    }

    /**
     * Handles the ID-card camera result and needs both a non-null result Intent and a "path"
     * extra, otherwise it shows the read-failure toast. The "file" extra is used only for the
     * upload, which runs when the selected ID type's code is "1"; recognition results come back
     * through getIdPhotoText into onIdCardInfoLoaded.
     */
    private ActivityResultLauncher<Intent> idCardCameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String filePath = result.getData().getStringExtra("path");
                String file = result.getData().getStringExtra("file");
                result.getData().getStringExtra("base64");
                LogUtils.debug("TAKE_AVATAR->%s", filePath);
                if (filePath == null) {
                    ToastUtils.show("读取图片失败");
                    return;
                }
                photoPath = filePath;
                if (!photoPath.startsWith("http"))
                    photoPath = "https://storage.example/" + filePath;
                Glide.with(this).load(photoPath).into(idCardImage);
                if ("1".equals(((Item) idTypeSpinner.getSelectedItem()).code)) {
                    viewModel.uploadIdPhoto(((Item) idTypeSpinner.getSelectedItem()).id, new File(file));
                }
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    });
    private Handler countdownHandler = new Handler();
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                if (confirmButton != null)
                    confirmButton.setText("(" + RegActivity.this.countdownSeconds + "秒)确认");
                countdownHandler.postDelayed(countdownTask, 1000);
            } else {
                if (resultDialog != null) {
                    confirmButton.setText("确认");
                    confirmButton.setEnabled(true);
                }
            }
        }
    };
    private int countdownSeconds = 10;
    private AlertDialog resultDialog;
    // 验证码倒计时
    private ResendCountdownTimer resendTimer = new ResendCountdownTimer(3 * 60 * 1000, 1000);

    private void onBackClicked(View v) {
        // 实现返回逻辑
        finish();
    }

    /**
     * Makes the two bracketed titles in the agreement sentence clickable. Counting characters,
     * 《服务协议》 occupies indices 13 to 18, so the span is [13, 19), and 《隐私政策》 occupies 20 to 25, so
     * the span is [20, 26); editing the sentence means recomputing these offsets.
     */
    private void setupAgreementText(TextView v) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append("我已阅读并同意学驾考一件事《服务协议》和《隐私政策》 ");
        ClickableSpan contractSpan = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View view) {
                startActivity(new Intent(RegActivity.this, ContractActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Colours the span with the paint's link colour and drops the default underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(contractSpan, 13 + 0, 19 + 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View view) {
                // The web screen takes a Serializable map with "title" and "data", where data is
                // the privacy URL from resources.
                Map<String, Object> jump = new HashMap<>();
                jump.put("title", "隐私协议");
                jump.put("data", getResources().getString(R.string.privacy_url));
                Intent intent = new Intent(RegActivity.this, MyWebActivity.class);
                intent.putExtra("data", (Serializable) jump);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(privacySpan, 20 + 0, 26 + 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(spannable);
        // MovementMethod
        v.setMovementMethod(LinkMovementMethod.getInstance());
        v.setText(spannable);
    }

    /**
     * Builds the captcha dialog once and reuses it on later taps. Each failure resets the puzzle.
     * A pass dismisses the dialog and asks the view model to send the SMS, re-reading the phone
     * text at that moment rather than the checked phone field.
     */
    private void showCaptchaDialog() {
        if (captchaDialog == null) {
            View view = View.inflate(this, R.layout.dialog_captcha, null);
            captchaView = view.findViewById(R.id.captCha);
            captchaView.setMaxFailedCount(-1);// 设置滑动验证失败次数
            captchaView.setBitmap(R.drawable.ic_main_top_banner_bg);
            captchaView.setCaptchaListener(new Captcha.CaptchaListener() {

                @Override
                public String onMaxFailed() {
                    captchaView.reset(true);
                    return "验证失败";
                }

                @Override
                public String onAccess(long times) {
                    captchaDialog.dismiss();
                    viewModel.sendSms(phoneEdit.getText().toString().trim(), "yes");
                    return "验证通过,耗时" + times + "毫秒";
                }

                @Override
                public String onFailed(int num) {
                    captchaView.reset(true);
                    return "验证失败";
                }
            });
            captchaDialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        }
        captchaDialog.show();
    }

    private void openCheckCamera() {
        LRouter.build("/2h/CheckCamera", null).navigation(RegActivity.this, null);
    }

    /**
     * Binds the views and wires all listeners. It must run after viewModel is assigned, because it
     * observes getSmsResult.
     */
    private void initView() {
        idCardImage = findViewById(R.id.iv_idcard);
        nameEdit = findViewById(R.id.ed_name);
        idNumberEdit = findViewById(R.id.edIdNo);
        phoneEdit = findViewById(R.id.edPhoneNo);
        idTypeSpinner = findViewById(R.id.sp_id_type);
        maleRadio = findViewById(R.id.rb_man);
        femaleRadio = findViewById(R.id.rb_woman);
        passwordEdit = findViewById(R.id.edPassword);
        passwordCheckEdit = findViewById(R.id.edPasswordCheck);
        codeEdit = findViewById(R.id.edCode);
        submitButton = findViewById(R.id.btn_submit);
        serverText = findViewById(R.id.tv_server);
        agreementCheck = findViewById(R.id.cb_agreement);
        setupAgreementText(agreementCheck);
        codeButton = findViewById(R.id.btnCode);
        codeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phone = phoneEdit.getText().toString().trim();
                // Only an 11-character non-empty phone opens the captcha; anything else shows the
                // phone prompt.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    hideSoftKeyboard();
                    showCaptchaDialog();
                } else {
                    ToastUtils.show("请输入手机号码");
                }
            }
        });
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((View) idCardImage.getParent().getParent()).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        idCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a selected ID type before opening the card camera, because the result
                // handler reads the selected item again to decide on upload.
                selectedIdType = (Item) idTypeSpinner.getSelectedItem();
                if (selectedIdType == null) {
                    ToastUtils.show("证件类型不能为空");
                    return;
                }
                idCardCameraLauncher.launch(new Intent(RegActivity.this, CheckIdCardCameraActivity.class));
            }
        });
        // Defaults sex to male, so submit always sends 1 or 2.
        maleRadio.setChecked(true);
        submitButton.setOnClickListener(this::onSubmitClicked);
        CharSequence span = new SpanUtils().append("请绑定").append("【出行助手】").setForegroundColor(0xFF1480FF).append("微信公众号").create();
        serverText.setText(span);
        serverText.setOnClickListener(this::onWechatClicked);
        viewModel.getSmsResult().observe(this, this::onSendCodeResult);
    }

    private void hideSoftKeyboard() {
        // 获取当前获得焦点的视图
        View view = getCurrentFocus();
        if (view != null) {
            // 获取输入法管理器实例
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void loadData() {
        // The adapter is set before the observers are registered so that onIdTypesLoaded always
        // has an adapter to add to; loadIdTypes then starts the request.
        idTypeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, idTypeItems);
        idTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idTypeSpinner.setAdapter(idTypeAdapter);
        this.viewModel.getIdPhotoText().observe(this, this::onIdCardInfoLoaded);
        this.viewModel.getLoadingState().observe(this, this::onLoadingChanged);
        this.viewModel.getIdTypeList().observe(this, this::onIdTypesLoaded);
        this.viewModel.getRegisterResult().observe(this, this::onRegisterResult);

        // 开始加载数据
        this.viewModel.loadIdTypes();
    }

    /**
     * Created lazily and reused, non-cancelable with a transparent background. Its window width is
     * half the display width, for example 1080 px gives 540 px.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽高
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            lp.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", lp.width);
            loadingDialog.getWindow().setAttributes(lp);
        }
        return loadingDialog;
    }

    // region === UI 事件处理 ===    回调事件
    private void onIdCardInfoLoaded(Resp<IdPhotoTextBean> resp) {
        // 证件照识别结果回调，填入证件号、姓名和性别
        if (resp != null) {
            if (resp.success) {
                // Overwrites whatever the user typed with the recognised ID number and name; any
                // sex value other than "女" selects male.
                idNumberEdit.setText(resp.data.idNumber);
                nameEdit.setText(resp.data.userRealName);
                if ("女".equals(resp.data.sex)) {
                    femaleRadio.setChecked(true);
                } else {
                    maleRadio.setChecked(true);
                }
            } else {
                ToastUtils.show(resp.message);
            }
        }
    }

    /**
     * A single lazily created dialog backs every loading change, so repeated shows and dismisses
     * act on the same instance.
     */
    private void onLoadingChanged(Boolean isLoading) {
        // 可以显示或隐藏加载指示器
        if (isLoading) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    private void onIdTypesLoaded(Resp<List<Item>> resp) {
        // 证件列表加载完成后设置父窗体的证件类型列表
        if (resp != null) {
            if (resp.success) {
                // addAll appends, so a second successful response would duplicate the entries
                // rather than replace them.
                idTypeAdapter.addAll(resp.data);
                // 处理成功情况
            } else {
                ToastUtils.show(resp.message);
                // 处理错误情况
            }
        }
    }

    /**
     * pair.first is the server response and pair.second holds the id and phone passed on to login.
     * A null response gives a generic failure toast, and failure messages appear in a plain
     * dialog.
     */
    private void onRegisterResult(Pair<Resp<Object>, Pair<String, String>> pair) {
        // 注册结果回调
        Resp<Object> result = pair.first;
        if (result != null) {
            AlertDialog dialog;
            if (result.success) {
                dialog = new MaterialAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setMessage("注册成功")
                        .setTitle(R.string.tip)
                        .setPositiveButton(android.R.string.ok, ((dialog1, which) -> {
                            // Respond to positive button press
                            Pair<String, String> param = pair.second;
                            // Navigates to login with the id and phone, then finishes so back does
                            // not return to the form.
                            LRouter.build("/host/login", null).withString("id", param.first).withString("phone", param.second).navigation(RegActivity.this, null);
                            finish();
                        }))
                        .create();
            } else {
                dialog = new MaterialAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setMessage(result.message)
                        .setTitle(R.string.tip)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
            }
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the fields in this order and stops at the first failure, showing a toast: name,
     * selected type, ID number, 11-character phone, non-empty password, matching confirmation,
     * agreement ticked.
     */
    private void onSubmitClicked(View v) {
        name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入姓名");
            return;
        }
        selectedIdType = (Item) idTypeSpinner.getSelectedItem();
        if (selectedIdType == null) {
            ToastUtils.show("证件类型不能为空");
            return;
        }
        idNumber = idNumberEdit.getText().toString().trim();
        if (idNumber.length() == 0) {
            ToastUtils.show("请输入正确的证件号码");
            return;
        }
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            ToastUtils.show("请输入密码");
            return;
        }
        if (!passwordEdit.getText().toString().trim().equals(passwordCheckEdit.getText().toString().trim())) {
            ToastUtils.show("两次密码不一致！");
            return;
        }
        if (!agreementCheck.isChecked()) {
            ToastUtils.show("您需要同意服务协议和隐私协议才能注册");
            return;
        }
        // Integer.parseInt throws NumberFormatException if the selected item's id is not numeric.
        // Sex is encoded 1 for male and 2 for female.
        viewModel.register(
                Integer.parseInt(this.selectedIdType.id),
                idNumber,
                phone,
                null,
                "0573",
                name,
                null,
                maleRadio.isChecked() ? 1 : 2,
                passwordEdit.getText().toString(),
                passwordCheckEdit.getText().toString(),
                codeEdit.getText().toString()
        );
    }

    private void onWechatClicked(View v) {
        // Copies the account name to the clipboard and then launches the external app's launcher
        // activity in a new task. An ActivityNotFoundException, even after the install check, is
        // caught and reported.
        if (AppInstallUtils.isWechatInstalled(RegActivity.this)) {
            try {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText("出行助手");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
                Toast.makeText(this, "微信号已复制到粘贴板，请使用", Toast.LENGTH_LONG).show();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "您还没有安装微信，请安装后使用", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "检测到手机未安装微信，请先下载微信", Toast.LENGTH_SHORT).show();
        }
    }

    private void onSendCodeResult(Resp<String> result) {
        // 发送验证码结果回调
        if (result != null) {
            if (result.success) {
                // The timer starts only after a successful send, so a failed send leaves the
                // button usable for an immediate retry.
                resendTimer.start();
                Toast.makeText(RegActivity.this, result.data, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegActivity.this, result.message, Toast.LENGTH_SHORT).show();
                // 处理错误情况
            }
        }
    }

    /**
     * Inner class bound to this activity's codeButton: each tick disables it and shows whole
     * seconds left, e.g. 65000 ms shows "(65)秒", and onFinish re-enables it.
     */
    private class ResendCountdownTimer extends CountDownTimer {
        public ResendCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            codeButton.setText(String.format("(%s)秒", millisUntilFinished / 1000));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        viewModel = new ViewModelProvider(this).get(RegViewModel.class);
        StatusBarUtil.setLightStatusBar(RegActivity.this);
        StatusBarUtil.setStatusBarColor2(RegActivity.this, 0x00000000, Color.TRANSPARENT);
        // The fullscreen-layout and light-status-bar flags let content draw under the transparent
        // status bar while keeping its icons dark.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//如果为全透明状态栏，需要设置状态栏内容为黑色
        initView();
        loadData();
    }
}
