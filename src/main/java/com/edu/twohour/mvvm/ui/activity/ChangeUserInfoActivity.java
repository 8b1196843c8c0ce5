/*
 * Collects a student's name, phone, city, vehicle type, gender, photo and agreement consent, then
 * submits them through RegViewModel. onCreate inflates the layout, binds the views, wires the two
 * spinners to adapters, subscribes to the view model's LiveData and asks it to load vehicle types
 * and cities. Submission is gated twice: onSubmitClick validates the fields in a fixed order, then
 * a confirmation dialog keeps its confirm button disabled for a ten-second countdown before it
 * calls signStudent. The photo comes from CheckCameraActivity, and only after a chain of camera
 * and, below API 30, storage permission checks. The location text is filled from a routed
 * map-picker screen.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import b9.LayoutIds;
import b9.ViewIds;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.bumptech.glide.Glide;
import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.common.ui.activity.ContractActivity;
import com.edu.common.ui.activity.PrivacyActivity;
import com.edu.twohour.model.entity.City;
import com.edu.twohour.model.entity.Data;
import com.edu.twohour.mvvm.viewmodel.RegViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class ChangeUserInfoActivity extends AppCompatActivity {

    private Spinner vehicleSpinner, citySpinner;
    private EditText nameInput, phoneInput;
    private RadioGroup genderGroup;
    private TextView locationView;
    CheckBox agreementCheckBox;
    private AlertDialog loadingDialog;

    private ImageView avatarView;

    // 数据
    private List<Item> vehicleList = new ArrayList<>();
    private List<City> cityList = new ArrayList<>();
    /**
     * Gender choices held as "1" and "2" ids, the same codes onSubmitClick stores in gender.
     */
    private List<Data> genderOptions = Arrays.asList(new Data("1", "男"), new Data("2", "女"));

    private ArrayAdapter<Item> itemAdapter;
    private ArrayAdapter<City> cityAdapter;

    /**
     * The selected* fields, phoneNumber, userName and gender are filled by onSubmitClick and read
     * later by the confirm button, so the dialog always submits the values that passed validation.
     */
    private City selectedCity;
    private String phoneNumber;
    private int gender;
    private Item selectedVehicle;
    private String userName;
    private String avatarUrl;
    private String idNumber;
    private Button submitButton;
    private AlertDialog confirmDialog;
    private TextView confirmButton;

    private ActivityResultLauncher<Intent> mapPlaceLauncher;
    private ActivityResultLauncher<Intent> avatarPickLauncher;

    private ActivityResultLauncher<String[]> locationPermissionLauncher;

    private ActivityResultLauncher<String[]> storagePermissionLauncher;

    private ActivityResultLauncher<Intent> cameraResultLauncher;
    private ActivityResultLauncher<String[]> cameraPermissionLauncher;

    /**
     * Shared by the confirm dialog's show listener, its two buttons and the task itself; any path
     * that closes the dialog must remove countdownTask so it stops rescheduling.
     */
    private Handler countdownHandler;
    private Runnable countdownTask;
    /**
     * Seconds left before confirm is enabled; reset to 10 each time the dialog is shown.
     */
    private int countdownSeconds = 10;

    {
        // Launchers are registered in an instance initializer because registerForActivityResult
        // must run before the activity reaches STARTED; registering later would throw.
        avatarPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onAvatarResult);
        mapPlaceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), it -> {
            if (it.getResultCode() == RESULT_OK && it.getData() != null) {
                locationView.setText(it.getData().getStringExtra("address"));
            }
        });
        // Each permission launcher forwards its map of permission to granted flag to a handler
        // that decides whether to continue the flow.
        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), it -> {
            openMapPlaceChoose(it);
        });

        storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), it -> {
            onStoragePermissionResult(it);
        });

        cameraResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), it -> {
            onCameraCheckResult(it);
        });

        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), it -> {
            onCameraPermissionResult(it);
        });

        // The no-argument Handler binds to the Looper of the thread constructing the activity, so
        // ticks run on that thread.
        countdownHandler=new Handler();
        // One tick per second: decrements, updates the label and reposts itself while time
        // remains. Starting at 10, the first tick shows "(9秒)确认" and the tenth reaches 0, restores
        // "确认" and enables the button, so confirm unlocks about ten seconds after showing.
        countdownTask=new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                if(countdownSeconds > 0) {
                    if(confirmButton!=null) confirmButton.setText("("+countdownSeconds+"秒)确认");
                    countdownHandler.postDelayed(countdownTask, 1000);
                }else{
                    if(confirmDialog!=null){
                        confirmButton.setText("确认");
                        confirmButton.setEnabled(true);
                    }
                }
            }
        };
    }

    /**
     * Builds the confirmation dialog lazily, the first time only, and reuses it afterwards;
     * content is refreshed in the show listener rather than here, so each showing reflects the
     * current inputs.
     */
    private void showConfirmDialog() {
        if(confirmDialog == null){
            View viewRoot = View.inflate(this, LayoutIds.dialog_confirm, null);
            viewRoot.findViewById(ViewIds.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countdownHandler.removeCallbacks(countdownTask);
                    confirmDialog.dismiss();
                }
            });

            viewRoot.findViewById(ViewIds.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown before submitting so no tick touches the button after
                    // dismissal; the result arrives through the signResult observer set up in
                    // initData.
                    countdownHandler.removeCallbacks(countdownTask);
                    //提交
                    viewModel.signStudent(phoneNumber, selectedVehicle.id, selectedCity.areaCode,
                            userName, avatarUrl, gender);
                    confirmDialog.dismiss();
                }
            });

            ImageView ivAvatar = viewRoot.findViewById(ViewIds.iv_user_img);

            TextView tvInfo = viewRoot.findViewById(ViewIds.tv_info);
            confirmButton = viewRoot.findViewById(ViewIds.btn_confirm);

            // Not cancelable, so the user can leave only through the cancel or confirm buttons,
            // both of which clear the countdown.
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(viewRoot)
                    .setCancelable(false)
                    .create();
            // Runs on every show: rebuilds the summary with red warnings under city, name and
            // phone, reloads the avatar, and restarts the ten-second lock.
            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    SpannableStringBuilder ssb = new SpanUtils()
                            .append("报名地：" + selectedCity.areaName)
                            .append("\n影响警示教育学时上报").setForegroundColor(Color.RED)
                            .append("\n\n姓名：" + nameInput.getText().toString().trim())
                            .append("\n请确认姓名").setForegroundColor(Color.RED)
                            .append("\n\n手机号：" + phoneInput.getText().toString().trim())
                            .append("\n请确认手机号").setForegroundColor(Color.RED)
                            .create();
                    tvInfo.setText(ssb);
                    //头像
                    Glide.with(ChangeUserInfoActivity.this).load(avatarUrl)
                            .into(ivAvatar);

                    // Reset before posting so a second showing counts down from 10 again instead
                    // of continuing from 0.
                    countdownSeconds=10;
                    confirmButton.setEnabled(false);
                    confirmButton.setText(String.format("(%d秒)确认",countdownSeconds));
                    countdownHandler.postDelayed(countdownTask, 1000);
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Opens the camera-check screen; its result comes back through avatarPickLauncher into
     * onAvatarResult as a "path" extra.
     */
    private void launchCamera() {
        avatarPickLauncher.launch(new Intent(this, CheckCameraActivity.class));
    }

    /**
     * Creates the loading dialog once and reuses it. The window width is set to half the display
     * width, for example 1080 pixels gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.dialog_loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false).create();
            //设置dialog的宽度
            Display display = getWindowManager().getDefaultDisplay();
            Window window = loadingDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (display.getWidth() * 0.5);//宽度
            LogUtils.info("width->%d", lp.width);
            window.setAttributes(lp);
        }
        return loadingDialog;
    }

    private RegViewModel viewModel;

    /**
     * Must run before initData, which attaches adapters to the spinners found here.
     */
    private void initView() {
        nameInput = findViewById(ViewIds.et_name);
        phoneInput = findViewById(ViewIds.et_phone);
        vehicleSpinner = findViewById(ViewIds.spinner_vehicle);
        citySpinner = findViewById(ViewIds.spinner_city);
        genderGroup = findViewById(ViewIds.rg_gender);
        locationView = findViewById(ViewIds.tv_location);
        avatarView = findViewById(ViewIds.iv_avatar);
        submitButton = findViewById(ViewIds.btn_submit);

        // 事件监听
        locationView.setOnClickListener(this::onLocationClick);
        avatarView.setOnClickListener(this::onAvatarClick);
        submitButton.setOnClickListener(this::onSubmitClick);

        agreementCheckBox = findViewById(ViewIds.cb_agreement);

        setAgreementText(agreementCheckBox);
    }

    /**
     * Observers are attached before loadDriveTypes and loadCityList are called, so results posted
     * by those loads reach the adapters.
     */
    private void initData() {
        itemAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, vehicleList);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehicleSpinner.setAdapter(itemAdapter);

        cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        viewModel.getLoading().observe(this, this::toggleLoading);
        viewModel.getDriveTypes().observe(this, this::onVehiclesLoaded);
        viewModel.getCities().observe(this, this::onCitiesLoaded);
        viewModel.getSignResult().observe(this, this::onRegisterResult);

        viewModel.loadDriveTypes();
        viewModel.loadCityList();
    }

    /**
     * Driven by the view model's loading LiveData; show and dismiss act on the single cached
     * dialog.
     */
    private void toggleLoading(Boolean it) {
        if (it) getLoadingDialog().show();
        else getLoadingDialog().dismiss();
    }

    /**
     * Null responses are ignored; on success the items are appended to the adapter, which
     * refreshes the vehicle spinner; on failure the server message is shown as a toast.
     */
    private void onVehiclesLoaded(Resp<List<Item>> resp) {
        if (resp == null) {
            return;
        }
        if (resp.success) {
            // addAll appends, so a repeated delivery would add the list again beside the existing
            // entries.
            itemAdapter.addAll(resp.data);
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Same handling as onVehiclesLoaded, applied to the city spinner.
     */
    private void onCitiesLoaded(Resp<List<City>> it) {
        if (it == null) {
            return;
        }
        if (it.success) {
            cityAdapter.addAll(it.data);
        } else {
            ToastUtils.show(it.message);
        }
    }

    /**
     * A successful registration closes the screen; otherwise the returned message is toasted.
     */
    private void onRegisterResult(Resp<Object> it) {
        if (it.success) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), it.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests network, Wi-Fi and both location permissions together; openMapPlaceChoose decides
     * from the result map whether to open the picker.
     */
    private void onLocationClick(View v) {
        // 地址选择
        locationPermissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE});
    }

    private void onAvatarClick(View v) {
        checkCameraPermission(this);
    }

    /**
     * Validates in this order and stops at the first failure with its toast: name, phone, city,
     * vehicle, gender, photo, agreement. Only when every check passes does the confirmation dialog
     * appear.
     */
    private void onSubmitClick(View v) {
        userName = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show("请输入姓名");
            return;
        }
        phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        // getSelectedItem returns null while the spinner's adapter is still empty, for example
        // before the city list has loaded.
        selectedCity = (City) citySpinner.getSelectedItem();
        if (selectedCity == null) {
            ToastUtils.show("请选择城市");
            return;
        }
        selectedVehicle = (Item) vehicleSpinner.getSelectedItem();
        if (selectedVehicle == null) {
            ToastUtils.show("请选择车型");
            return;
        }
        // -1 means no radio button in the group is checked.
        if (genderGroup.getCheckedRadioButtonId() == -1) {
            ToastUtils.show("请选择性别");
            return;
        }
        // Maps the male button to 1 and any other checked button to 2.
        gender = genderGroup.getCheckedRadioButtonId() == ViewIds.rb_male ? 1 : 2;

        // avatarUrl is set only by a successful onAvatarResult, so this requires a photo taken in
        // this session.
        if (this.avatarUrl == null) {
            ToastUtils.show("上传个人照片不能为空");
            return;
        }

        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show("您需要同意服务协议和隐私协议才能注册");
            return;
        }
        // 提交逻辑
        showConfirmDialog();
    }

    /**
     * Accepts only RESULT_OK; a missing intent or a missing "path" extra both report that the
     * image could not be read.
     */
    private void onAvatarResult(ActivityResult it) {
        if (it.getResultCode() == RESULT_OK) {
            Intent data = it.getData();
            if(data==null){
                ToastUtils.show("读取图片失败");
                return;
            }
            String path = data.getStringExtra("path");

            LogUtils.debug("TAKE_AVATAR->%s", path);
            if (path != null) {
                this.avatarUrl = path;
                // Paths not starting with "http" are treated as relative and prefixed with the
                // file host, so "a/b.jpg" becomes that base plus "a/b.jpg", while a full URL is
                // kept unchanged.
                if(!this.avatarUrl.startsWith("http"))
                    this.avatarUrl = "https://files.example/" + path;
                Glide.with(this).load(this.avatarUrl)
                        .into(avatarView);
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    }

    /**
     * Continues if either fine or coarse location was granted; the picker's result is delivered to
     * mapPlaceLauncher, which copies its "address" extra into the location view.
     */
    private void openMapPlaceChoose(Map<String, Boolean> permissionResults) {
        if (!Boolean.TRUE.equals(permissionResults.get(Manifest.permission.ACCESS_FINE_LOCATION))
                && !Boolean.TRUE.equals(permissionResults.get(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            ToastUtils.show("请打开定位权限");
            return;
        }
        LRouter.build("/host/MapPlaceChoose", null)
                .withActivityLaunch(mapPlaceLauncher)
                .navigation(this, null);
    }

    /**
     * Proceeds only if every requested permission in the map was granted; then it launches the
     * camera screen directly without re-running checkCameraPermission.
     */
    private void onStoragePermissionResult(Map<String, Boolean> permissionResults) {
        Boolean allGranted = true;
        for (Boolean isGranted : permissionResults.values()) {
            allGranted = allGranted && isGranted;
        }
        if (allGranted) {
            launchCamera();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    /**
     * On RESULT_OK the permission check is run again from the start.
     */
    private void onCameraCheckResult(ActivityResult it) {
        if (it.getResultCode() == RESULT_OK) {
            checkCameraPermission(this);
        }
    }

    /**
     * After a camera grant the whole check is re-run, so the storage step is reached next where it
     * applies.
     */
    private void onCameraPermissionResult(Map<String, Boolean> permissionResults) {
        Boolean allGranted = true;
        for (Boolean isGranted : permissionResults.values()) {
            allGranted = allGranted && isGranted;
        }
        if (allGranted) {
            checkCameraPermission(this);
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }


    private void onBackClick(View v) {
        finish();
    }

    /**
     * Makes the two bracketed titles in the consent sentence tappable, each opening its own
     * agreement screen.
     */
    private void setAgreementText(TextView tvAgreement) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String text = "我已阅读并同意《服务协议》和《隐私政策》";
        ssb.append(text);

        // 设置点击服务协议链接
        ClickableSpan serviceAgreementSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);  // 设置为默认链接颜色
                ds.setUnderlineText(false);  // 移除下划线
            }

            @Override
            public void onClick(@NotNull View widget) {
                // 点击服务协议跳转的逻辑
                Intent contractIntent = new Intent(ChangeUserInfoActivity.this, ContractActivity.class);
                startActivity(contractIntent);
            }
        };
        // 设置点击隐私政策链接
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);  // 设置为默认链接颜色
                ds.setUnderlineText(false);  // 移除下划线
            }

            @Override
            public void onClick(@NotNull View widget) {
                Intent policyIntent = new Intent(ChangeUserInfoActivity.this, PrivacyActivity.class);
                startActivity(policyIntent);
            }
        };

        // In the sentence, 《服务协议》 occupies indices 7 to 12 and 《隐私政策》 14 to 19; end offsets are
        // exclusive, hence 13 and 20. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Changing the sentence
        // text requires updating these offsets.
        ssb.setSpan(serviceAgreementSpan, 7, 13, 33); // 服务协议的范围
        ssb.setSpan(privacyPolicySpan, 14, 20, 33); // 隐私政策的范围
        tvAgreement.setText(ssb);

        // Without LinkMovementMethod the ClickableSpans render but do not receive taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());  // 使链接可点击
        tvAgreement.setText(ssb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * idNumber is read from the "idNum" intent extra; the toolbar's navigation icon finishes the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_change_user_info);

        idNumber = getIntent().getStringExtra("idNum");

        Toolbar toolbar = findViewById(ViewIds.toolbar);

        toolbar.setNavigationOnClickListener(this::onBackClick);

        // ViewModelProvider scoped to this activity returns the same RegViewModel across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(RegViewModel.class);

        initView();
        initData();
    }

    /**
     * Gatekeeper for taking a photo, checked in steps: camera permission first, then, below API 30
     * only, read and write storage. Each missing step shows an explanation dialog whose button
     * requests that permission; the result handlers re-enter this method or launch the camera.
     * Only when all required permissions are held does it call launchCamera.
     */
    public void checkCameraPermission(Context mContext) {
        // The explanation dialogs have no negative button, so declining happens in the system
        // permission prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    })
                    .show();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用存储权限")
                    .setMessage("用于获取相册图片等场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    }).show();
        } else {
            // Reached when camera is granted and either the API level is 30 or higher or both
            // storage permissions are held.
            launchCamera();
        }
    }
}
