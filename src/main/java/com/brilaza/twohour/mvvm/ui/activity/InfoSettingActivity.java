/*
 * Lets the user capture an avatar with the camera and submit it before leaving this screen.
 * Tapping the avatar runs checkPermissionsAndOpenCamera, which requests camera permission, plus
 * storage permissions below Android 11, through ActivityResult launchers whose callbacks re-enter
 * the same check until the camera can start. The capture result's file path opens a
 * PhotoPopupWindow. Its AvatarSubmitListener, like the view model's photoBytes observer, sets the
 * shared base64Avatar field. Tapping submit sends that string through InfoSettingViewModel, and a
 * successful response sets RESULT_OK and finishes the activity.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.ui.widget.PhotoPopupWindow;
import com.brilaza.twohour.mvvm.viewmodel.InfoSettingViewModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Map;

import res.ViewIds;
import res.LayoutIds;

import utils.ToastUtils;

public class InfoSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private InfoSettingViewModel viewModel;
    private ImageView avatarView;
    private TextView uploadView;

    /**
     * Single-line Base64 text of the current avatar. It stays null until a photo arrives through
     * onPhotoLoaded or AvatarSubmitListener, and uploadAvatar refuses to submit while it is null.
     */
    private String base64Avatar;

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; it
        // runs once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static accessors give AvatarSubmitListener, a separate class, access to these private
     * fields. avatarView is only set in initView, so they are meaningful only after onCreate.
     */
    static ImageView getAvatarView(InfoSettingActivity activity) {
        return activity.avatarView;
    }

    static void setBase64Avatar(InfoSettingActivity activity, String base64Avatar) {
        activity.base64Avatar = base64Avatar;
    }

    private void observeViewModel() {
        // Both observers follow this activity's lifecycle and write into avatarView, which is why
        // onCreate calls this after initView.
        viewModel.photoBytes.observe(this, this::onPhotoLoaded);
        viewModel.submitResult.observe(this, this::handleSubmitResult);
    }

    private void onPhotoLoaded(byte[] bytes) {
        if (bytes != null) {
            Glide.with(this).load(bytes).into(avatarView);
            // Overwrites any earlier avatar, so the last photo delivered from either source is the
            // one submitted.
            base64Avatar = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } else {
            ToastUtils.show("读取图片失败");
        }
    }

    private void handleSubmitResult(BaseResp baseResp) {
        // A null response does nothing. Otherwise the message is always toasted, and only success
        // reports RESULT_OK and closes the screen, because onBackPressed does not close it.
        if (baseResp != null) {
            Toast.makeText(getApplication(), baseResp.resMsg, Toast.LENGTH_SHORT).show();
            if (baseResp.isSuccess()) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Launchers are registered in field initializers, during construction, which meets the
     * AndroidX rule that registerForActivityResult be called before the activity starts.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    private void onPermissionsResult(Map<String, Boolean> result) {
        // Every requested permission must be granted. For example, {READ: true, WRITE: false} ends
        // false and shows the toast, while an all-true map re-runs the check, which now finds the
        // grants and opens the camera.
        Boolean condition = true;
        for (Boolean value : result.values()) {
            if (!value) condition = false;
        }
        if (condition) {
            checkPermissionsAndOpenCamera();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    private void onSettingsResult(ActivityResult result) {
        // Only a RESULT_OK return re-runs the permission check; any other result code leaves the
        // screen unchanged.
        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
            checkPermissionsAndOpenCamera();
        }
    }

    private final ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraPermissionResult);

    private void onCameraPermissionResult(Map<String, Boolean> result) {
        // Same all-granted rule as onPermissionsResult, applied to the camera-only request.
        // Re-running the check then moves to the storage step on older versions, or straight to
        // the camera.
        Boolean condition = true;
        for (Boolean value : result.values()) {
            if (!value) {
                condition = false;
            }
        }
        if (condition) {
            checkPermissionsAndOpenCamera();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTakePhotoResult);

    private void onTakePhotoResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            // The camera screen is expected to return the captured file's path in the "path"
            // extra. Without it the user gets a read-failure toast and no popup.
            String avatar = activityResult.getData().getStringExtra("path");
            LogUtils.debug("TAKE_AVATAR->%s", avatar);
            if (avatar != null) {
                PhotoPopupWindow photoPopupWindow = new PhotoPopupWindow(this, new File(avatar));
                photoPopupWindow.setOnSubmitListener(new AvatarSubmitListener(this));
                photoPopupWindow.show();
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    }

    private void uploadAvatar() {
        if (base64Avatar == null) {
            Toast.makeText(this, "上传证照不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server's reply comes back through the submitResult observer into handleSubmitResult.
        viewModel.submitUserInfo(base64Avatar);
    }

    private void launchCamera() {
        cameraLauncher.launch(new Intent(this, CheckCameraActivity.class));
    }

    private void initView() {
        avatarView = findViewById(ViewIds.imgHead);
        uploadView = findViewById(ViewIds.txtSubmit);
        avatarView.setOnClickListener(this);
        uploadView.setOnClickListener(this);
    }

    public void checkPermissionsAndOpenCamera() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // When camera permission is missing, only the dialog's confirm button launches the system
        // request, whose answer arrives in onCameraPermissionResult.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this).setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                }
            }).show();
        } else {
            // From API 30 onward storage permissions are skipped. Below that, both read and write
            // must be granted; for example, read granted with write denied still shows the storage
            // dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // SDK 版本大于等于30的时候的处理逻辑
                launchCamera();
            } else {
                int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (storagePermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this).setTitle("请允许App使用存储权限").setMessage("用于获取相册图片等场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    }).show();
                } else {
                    launchCamera();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed without calling super, so the user only sees this reminder and stays on
        // the screen.
        ToastUtils.show("请完善个人信息");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.imgHead) {
            checkPermissionsAndOpenCamera();
        } else if (id == ViewIds.txtSubmit) {
            uploadAvatar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_info_setting);
        // The view model must exist before observeViewModel, which in turn must follow initView
        // because its callbacks write to avatarView.
        viewModel = new ViewModelProvider(this).get(InfoSettingViewModel.class);
        initView();
        observeViewModel();
    }
}
