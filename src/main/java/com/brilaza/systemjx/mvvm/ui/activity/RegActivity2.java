/*
 * Runs a registration screen where the user enters a name, ID type and number, phone, gender and a
 * verification code, photographs an ID card, and submits everything through RegViewModel. The
 * activity pushes user actions into the view model and reacts to its LiveData outputs (ID type
 * list, loading state, ID photo text, code request result and registration result) through
 * observer methods registered in initView and setupObservers. Photo capture goes through activity
 * result launchers: a returned path is turned into a full address and shown with Glide, and for
 * one ID type code the photo is also uploaded so the view model can return recognised text. Values
 * read at submit time are kept in fields such as realName and idNumber. onCreate must obtain the
 * view model before initView and setupObservers, since both register observers on it.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.AppInstallUtils;
import app.config.StatusBarUtil;

import utils.ToastUtils;

public class RegActivity2 extends AppCompatActivity {
    /**
     * Backing list for spinnerAdapter. The adapter is built over this same list, so addAll in
     * onIdTypesLoaded appends to it and the spinner shows the new items.
     */
    private List<Item> idTypes = new ArrayList<>();
    private List<Item> pendingItems = new ArrayList<>();
    private int defaultIdTypeIndex = -1;
    private int defaultGenderIndex = -1;
    private int defaultCountIndex = -1;
    private ImageView idCardImage;
    private EditText nameEdit;
    private EditText idNoEdit;
    private EditText phoneEdit;
    private Spinner idTypeSpinner;
    private RadioButton manRadio;
    private RadioButton womanRadio;
    private EditText verifyCodeEdit;
    private View submitButton;
    private TextView wechatBindText;
    private ArrayAdapter<Item> spinnerAdapter;
    private RegViewModel viewModel;
    private String idCardPhotoPath;
    private AlertDialog loadingDialog;
    /**
     * Each launcher is registered during field initialisation, before the activity starts, as the
     * Activity Result API requires. Each one forwards its result to a single handler method below.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> this.onCameraAndStorageResult(map));
    private ActivityResultLauncher<Intent> cameraPermissionSettingsLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.onPermissionSettingsResult(result));
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> this.onCameraPermissionResult(map));
    private ActivityResultLauncher<Intent> idCardCaptureLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.onIdCardCaptured(result));
    private ActivityResultLauncher<String[]> mapPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> this.onMapPermissionResult(map));
    private ActivityResultLauncher<Intent> cameraCheckLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> this.onCameraCheckResult(result));
    private String idNumber;
    private CodeCountdownTimer countdownTimer;
    private Item selectedIdType;
    private String phoneNumber;
    private AlertDialog confirmDialog;
    private Handler countdownHandler = new Handler();
    private Runnable countdownRunnable;
    private TextView sendCodeButton;
    private TextView confirmButton;
    /**
     * Seconds left for the confirm countdown driven by countdownRunnable. It starts at 10.
     */
    private int countdownSeconds = 10;
    private String realName;

    public RegActivity2() {
        // Each run takes off one second. While the count is above zero it updates the confirm
        // label and reposts itself one second later. At zero it stops reposting and restores and
        // enables the button, guarded by confirmDialog. Starting from 10, runs label 9 down to 1,
        // and the tenth run enables the button.
        this.countdownRunnable = new Runnable() {
            public void run() {
                RegActivity2.this.countdownSeconds--;
                if (RegActivity2.this.countdownSeconds > 0) {
                    if (RegActivity2.this.confirmButton != null) {
                        RegActivity2.this.confirmButton.setText("(" + RegActivity2.this.countdownSeconds + "秒)确认");
                    }

                    RegActivity2.this.countdownHandler.postDelayed(RegActivity2.this.countdownRunnable, 1000L);
                } else if (RegActivity2.this.confirmDialog != null) {
                    RegActivity2.this.confirmButton.setText("确认");
                    RegActivity2.this.confirmButton.setEnabled(true);
                }
            }
        };
        // 180000 ms in total with a 1000 ms interval, so once started the send-code button stays
        // locked for up to three minutes.
        this.countdownTimer = new RegActivity2.CodeCountdownTimer(180000L, 1000L);
    }

    /**
     * Handles the result of the camera check route started by launchCameraCheck. The image path
     * arrives in the "path" extra. Missing data or a missing extra shows a read-failure toast.
     */
    private void onCameraCheckResult(ActivityResult result) {
        // Cancelled captures are ignored without a message.
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                String tokenImgPath = result.getData().getStringExtra("path");
                LogUtils.debug("TAKE_AVATAR->%s", tokenImgPath);
                if (tokenImgPath == null) {
                    ToastUtils.show("读取图片失败");
                    return;
                }

                this.idCardPhotoPath = tokenImgPath;
                // A relative path such as "a/b.jpg" gets a fixed base address put in front, so
                // Glide and the later registration call receive a full address. Values that
                // already start with "http" are kept as they are.
                if (!this.idCardPhotoPath.startsWith("http")) {
                    this.idCardPhotoPath = "https://oss.example/" + this.idCardPhotoPath;
                }

                Glide.with(this).load(this.idCardPhotoPath).into(this.idCardImage);
            } else {
                ToastUtils.show("读取图片失败");
            }
        }

    }

    /**
     * Result of the camera-only request. The flag starts true and any false entry clears it, so an
     * empty map counts as granted. On success the chain is entered again; it now passes the camera
     * check and may go on to storage or the camera screen.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        Boolean allGranted = true;

        for (Boolean value : result.values()) {
            if (!value) {
                allGranted = false;
            }
        }

        if (allGranted) {
            this.requestCameraPermissions();
        } else {
            ToastUtils.show("请打开相机权限");
        }

    }

    /**
     * Handles the ID card camera screen started from the image click. Besides "path" it reads
     * "file", a local file used for the upload below.
     */
    private void onIdCardCaptured(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                String tokenImgPath = result.getData().getStringExtra("path");
                String tokenImgFile = result.getData().getStringExtra("file");
                result.getData().getStringExtra("base64");
                LogUtils.debug("TAKE_AVATAR->%s", tokenImgPath);
                if (tokenImgPath == null) {
                    ToastUtils.show("读取图片失败");
                    return;
                }

                this.idCardPhotoPath = tokenImgPath;
                // Same normalisation as in onCameraCheckResult. idCardPhotoPath becomes the value
                // sent in onSubmitClick.
                if (!this.idCardPhotoPath.startsWith("http")) {
                    this.idCardPhotoPath = "https://oss.example/" + this.idCardPhotoPath;
                }

                Glide.with(this).load(this.idCardPhotoPath).into(this.idCardImage);
                // Only an ID type whose code is "1" has its photo uploaded. The view model's
                // answer comes back through getIdPhotoText, and onIdPhotoInfo then fills the name,
                // number and gender fields. The type is read from the spinner at this moment, not
                // from selectedIdType.
                if ("1".equals(((Item) this.idTypeSpinner.getSelectedItem()).code)) {
                    this.viewModel.uploadIdPhoto(((Item) this.idTypeSpinner.getSelectedItem()).id, new File(tokenImgFile));
                }
            } else {
                ToastUtils.show("读取图片失败");
            }
        }

    }

    /**
     * Opens the place chooser route whatever the grant map holds.
     */
    private void onMapPermissionResult(Map<String, Boolean> result) {
        LRouter.build("/host/MapPlaceChoose", null).navigation(this, null);
    }

    private void onNavigationClick(View v) {
        this.finish();
    }

    /**
     * Anchored on the ID number field, which gives the Snackbar a view in this layout to attach
     * to.
     */
    private void showSnackbar(String message) {
        Snackbar.make(this.idNoEdit, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * withActivityLaunch sends the screen's result through cameraCheckLauncher, so it ends in
     * onCameraCheckResult.
     */
    private void launchCameraCheck() {
        LRouter.build("/2h/CheckCamera", null).withActivityLaunch(this.cameraCheckLauncher).navigation(this, null);
    }

    /**
     * Shown after a code request succeeds. It cannot be dismissed by tapping outside, so the user
     * must choose go, which copies the account name and opens the chat app, or cancel.
     */
    private void showVerifyDialog(String message) {
        (new AlertDialog.Builder(this)).setCancelable(false).setTitle(R.string.tip).setMessage(message).setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RegActivity2.this.openWechat();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds one shared loading dialog on first use and hands it to showLoading.
     */
    private AlertDialog getLoadingDialog() {
        if (this.loadingDialog == null) {
            // Created once and reused. The transparent background leaves only the loading layout
            // visible.
            this.loadingDialog = (new MaterialAlertDialogBuilder(this)).setView(R.layout.loading).setBackground(new ColorDrawable(Color.TRANSPARENT)).setCancelable(false).create();
            Display display = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = this.loadingDialog.getWindow().getAttributes();
            // Half the display width: a 1080 px display gives 540. The attributes are written back
            // before the first show.
            lp.width = (int)(display.getWidth() * 0.5);
            LogUtils.info("width->%d", lp.width);
            this.loadingDialog.getWindow().setAttributes(lp);
        }

        return this.loadingDialog;
    }

    /**
     * Binds views and wires the click handlers. It also observes getWxResult, so viewModel must
     * already be set.
     */
    private void initView() {
        this.idCardImage = this.findViewById(R.id.iv_idcard);
        this.nameEdit = this.findViewById(R.id.ed_name);
        this.idNoEdit = this.findViewById(R.id.edIdNo);
        this.phoneEdit = this.findViewById(R.id.edPhoneNo);
        this.idTypeSpinner = this.findViewById(R.id.sp_id_type);
        this.manRadio = this.findViewById(R.id.rb_man);
        this.womanRadio = this.findViewById(R.id.rb_woman);
        this.verifyCodeEdit = this.findViewById(R.id.edCode);
        this.submitButton = this.findViewById(R.id.btn_submit);
        this.wechatBindText = this.findViewById(R.id.tv_server);
        this.sendCodeButton = this.findViewById(R.id.btnCode);
        this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The code request needs only the ID number. Phone and name are not checked here.
                String idNo = RegActivity2.this.idNoEdit.getText().toString().trim();
                if (idNo.length() == 0) {
                    Toast.makeText(RegActivity2.this, R.string.login_input_id, Toast.LENGTH_SHORT).show();
                } else {
                    RegActivity2.this.hideKeyboard();
                    // The timer starts before the request is sent, so the button locks even if the
                    // request later fails.
                    RegActivity2.this.countdownTimer.start();
                    RegActivity2.this.viewModel.loadWxQrCode(idNo);
                }

            }
        });
        this.idCardImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saved in selectedIdType, which onSubmitClick overwrites with the spinner value
                // at submit time.
                RegActivity2.this.selectedIdType = (Item)RegActivity2.this.idTypeSpinner.getSelectedItem();
                if (RegActivity2.this.selectedIdType == null) {
                    ToastUtils.show("证件类型不能为空");
                } else {
                    // Opens the ID card camera screen directly. Its result goes to
                    // onIdCardCaptured.
                    RegActivity2.this.idCardCaptureLauncher.launch(new Intent(RegActivity2.this, CheckIdCardCameraActivity.class));
                }

            }
        });
        // Male is the default, so submit sends gender 1 unless the woman button is picked or photo
        // recognition changes it.
        this.manRadio.setChecked(true);
        this.submitButton.setOnClickListener(view -> this.onSubmitClick(view));
        this.wechatBindText.setText((new SpanUtils()).append("请绑定").append("【浙江交通365】").setForegroundColor(-15433473).append("微信公众号").create());
        this.wechatBindText.setOnClickListener(v -> this.onWechatBindClick(v));
        // Results of code requests are handled by onSendCodeResult.
        this.viewModel.getWxResult().observe(this, resp -> this.onSendCodeResult(resp));
    }

    private void hideKeyboard() {
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
            // Nothing happens when no view has focus.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * The adapter must be attached before loadIdTypes is called, because onIdTypesLoaded adds into
     * spinnerAdapter and would hit a null adapter if the result came first.
     */
    private void setupObservers() {
        this.spinnerAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, this.idTypes);
        this.spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.idTypeSpinner.setAdapter(this.spinnerAdapter);
        this.viewModel.getIdPhotoText().observe(this, resp -> this.onIdPhotoInfo(resp));
        this.viewModel.getLoadingState().observe(this, loading -> this.showLoading(loading));
        this.viewModel.getIdTypeList().observe(this, resp -> this.onIdTypesLoaded(resp));
        this.viewModel.getRegisterResult().observe(this, result -> this.onRegisterResult(result));
        this.viewModel.loadIdTypes();
    }

    private void openWechat() {
        // Copies a fixed account name to the clipboard before launching, so the user can paste it
        // in the chat app.
        ClipboardManager cmb = (ClipboardManager)this.getSystemService("clipboard");
        cmb.setPrimaryClip(ClipData.newPlainText("text", "zjjt-365"));

        try {
            // Targets the chat app's launcher activity by component name, and NEW_TASK starts it
            // in its own task. If that component is missing, startActivity throws
            // ActivityNotFoundException and a warning toast is shown.
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.login_no_wechat_warn, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * first holds the server response, and second holds the ID and phone pair that goes to the
     * login route on success. A null response shows a generic failure toast.
     */
    private void onRegisterResult(Pair<Resp<Object>, Pair<String, String>> result) {
        Resp<Object> resp = result.first;
        if (resp != null) {
            Dialog dialog;
            if (resp.success) {
                // The dialog cannot be cancelled, so the user must tap it to go to login.
                dialog = (new MaterialAlertDialogBuilder(this)).setCancelable(false).setMessage("注册成功").setTitle(R.string.tip).setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    Pair<String, String> user = result.second;
                    LRouter.build("/host/login", null).withString("id", user.first).withString("phone", user.second).navigation(this, null);
                    this.finish();
                }).create();
            } else {
                // On failure the server message is shown and OK only closes the dialog, so the
                // form stays filled in.
                dialog = (new MaterialAlertDialogBuilder(this)).setCancelable(false).setMessage(resp.message).setTitle(R.string.tip).setPositiveButton(android.R.string.ok, null).create();
            }

            dialog.show();
        } else {
            Toast.makeText(this.getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fills the form from recognised ID photo text. Any sex value other than the exact male
     * string, null included, checks the woman button. A null response is ignored.
     */
    private void onIdPhotoInfo(Resp<IdPhotoTextBean> resp) {
        if (resp != null) {
            if (resp.success) {
                this.idNoEdit.setText(resp.data.idNumber);
                this.nameEdit.setText(resp.data.userRealName);
                if ("男".equals(resp.data.sex)) {
                    this.manRadio.setChecked(true);
                } else {
                    this.womanRadio.setChecked(true);
                }
            } else {
                ToastUtils.show(resp.message);
            }

        }
    }

    /**
     * The Boolean is unboxed, so the view model must post true or false, not null.
     */
    private void showLoading(Boolean loading) {
        if (loading) {
            this.getLoadingDialog().show();
        } else {
            this.getLoadingDialog().dismiss();
        }

    }

    /**
     * Appends the server list to the adapter. Each successful emission adds items instead of
     * replacing them, and a null response is ignored.
     */
    private void onIdTypesLoaded(Resp<List<Item>> resp) {
        if (resp != null) {
            if (resp.success) {
                this.spinnerAdapter.addAll(resp.data);
            } else {
                ToastUtils.show(resp.message);
            }

        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast: name, ID
     * type, ID number, phone, then photo. The values read are kept in fields for the request.
     */
    private void onSubmitClick(View view) {
        this.realName = this.nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(this.realName)) {
            ToastUtils.show("请输入姓名");
        } else {
            this.selectedIdType = (Item)this.idTypeSpinner.getSelectedItem();
            if (this.selectedIdType == null) {
                ToastUtils.show("证件类型不能为空");
            } else {
                this.idNumber = this.idNoEdit.getText().toString().trim();
                if (this.idNumber.length() == 0) {
                    ToastUtils.show("请输入正确的证件号码");
                } else {
                    this.phoneNumber = this.phoneEdit.getText().toString().trim();
                    // The phone must be exactly 11 characters after trimming, so a 10-character
                    // entry is rejected. The characters themselves are not checked to be digits.
                    if (!TextUtils.isEmpty(this.phoneNumber) && this.phoneNumber.length() == 11) {
                        if (this.idCardPhotoPath == null) {
                            ToastUtils.show("请拍摄身份证证件正面图片");
                        } else {
                            // The ID type id string goes through Integer.parseInt, so a
                            // non-numeric id throws NumberFormatException. Gender is 1 for man and
                            // 2 otherwise. The verification code is sent untrimmed and may be
                            // empty, and the fixed "0573" and null arguments are passed unchanged.
                            this.viewModel.registerWithIdCard(Integer.parseInt(this.selectedIdType.id), this.idNumber, this.phoneNumber, null, "0573", this.realName, null, this.manRadio.isChecked() ? 1 : 2, this.verifyCodeEdit.getText().toString(), this.idCardPhotoPath);
                        }
                    } else {
                        ToastUtils.show("请输入手机号码");
                    }

                }
            }
        }
    }

    private void onWechatBindClick(View view) {
        // Installation is checked first, so the launch below normally succeeds. The catch still
        // covers a missing launcher component.
        if (AppInstallUtils.isWechatInstalled(this)) {
            try {
                ClipboardManager cm = (ClipboardManager)this.getSystemService("clipboard");
                // ClipboardManager.setText puts the account name on the clipboard before the app
                // opens, and the toast after the launch tells the user it was copied.
                cm.setText("浙江交通365");
                Intent intent = new Intent("android.intent.action.MAIN");
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                this.startActivity(intent);
                Toast.makeText(this, "微信号已复制到粘贴板，请使用", Toast.LENGTH_LONG).show();
            } catch (ActivityNotFoundException e) {

                e.printStackTrace();
                Toast.makeText(this, "您还没有安装微信，请安装后使用", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "检测到手机未安装微信，请先下载微信", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A success with null data falls back to a default sent-code text before the dialog opens.
     * Failures show the server message in a Snackbar.
     */
    private void onSendCodeResult(Resp<String> resp) {
        if (resp != null) {
            if (resp.success) {
                String message = resp.data != null ? resp.data : "已发送验证码";
                this.showVerifyDialog(message);
            } else {
                this.showSnackbar(resp.message);
            }

        }
    }

    /**
     * Result of the storage request, the last step of the chain before the camera check. As in the
     * camera handler, an empty map counts as granted.
     */
    private void onCameraAndStorageResult(Map<String, Boolean> result) {
        Boolean allGranted = true;

        for (Boolean value : result.values()) {
            if (!value) {
                allGranted = false;
            }
        }

        if (allGranted) {
            this.launchCameraCheck();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }

    }

    /**
     * Runs the permission chain again only when the settings screen returns RESULT_OK.
     */
    private void onPermissionSettingsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            this.requestCameraPermissions();
        }

    }

    /**
     * Starts a chain that ends in launchCameraCheck once every needed permission is held. Each
     * request's result handler calls back into this method to check again.
     */
    public void requestCameraPermissions() {
        // Camera is checked first. Storage is asked for only below API 30, and only after camera
        // is held.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            (new android.app.AlertDialog.Builder(this)).setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The rationale dialog comes first, and the system prompt appears only after
                    // the user taps confirm. The answer arrives in onCameraPermissionResult.
                    RegActivity2.this.cameraPermissionLauncher.launch(new String[]{"android.permission.CAMERA"});
                }
            }).show();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
            (new android.app.AlertDialog.Builder(this)).setTitle("请允许App使用存储权限").setMessage("用于获取相册图片等场景").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Read and write are requested together, and the answer arrives in
                    // onCameraAndStorageResult.
                    RegActivity2.this.storagePermissionLauncher.launch(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
                }
            }).show();
        } else {
            // Reached when the camera permission is held and, below API 30, both storage
            // permissions are held too. From API 30 on, storage is not checked.
            this.launchCameraCheck();
        }

    }

    /**
     * Result path for request code 2. It handles the image path the same way as the launcher
     * callbacks, and ignores non-OK results and other codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case 2:
                    if (data != null) {
                        String tokenImgPath = data.getStringExtra("path");
                        LogUtils.debug("TAKE_AVATAR->%s", tokenImgPath);
                        if (tokenImgPath == null) {
                            ToastUtils.show("读取图片失败");
                            return;
                        }

                        this.idCardPhotoPath = tokenImgPath;
                        if (!this.idCardPhotoPath.startsWith("http")) {
                            this.idCardPhotoPath = "https://oss.example/" + this.idCardPhotoPath;
                        }

                        Glide.with(this).load(this.idCardPhotoPath).into(this.idCardImage);
                    } else {
                        ToastUtils.show("读取图片失败");
                    }
            }
        }

    }

    /**
     * Order matters here. The view model is obtained before initView and setupObservers, since
     * both register observers on it, and setupObservers also starts the ID type load.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reg2);
        ((Toolbar)this.findViewById(R.id.toolbar)).setNavigationOnClickListener(view -> this.onNavigationClick(view));
        this.viewModel = new ViewModelProvider(this).get(RegViewModel.class);
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, 0, 0);
        // The layout draws under a status bar with dark icons.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.initView();
        this.setupObservers();
    }

    /**
     * Controls the send-code button during the lockout started by the code click.
     */
    private class CodeCountdownTimer extends CountDownTimer {
        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the time runs out, the button shows the retry text and accepts clicks again.
         */
        public void onFinish() {
            RegActivity2.this.sendCodeButton.setText("重新获取");
            RegActivity2.this.sendCodeButton.setClickable(true);
        }

        /**
         * Each tick disables clicks and shows whole seconds left. Integer division drops the
         * remainder, so 179600 ms shows as 179.
         */
        public void onTick(long millisUntilFinished) {
            RegActivity2.this.sendCodeButton.setClickable(false);
            RegActivity2.this.sendCodeButton.setText(String.format("(%s)秒", millisUntilFinished / 1000L));
        }
    }
}
