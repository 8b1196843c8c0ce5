/*
 * Collects a student's name, gender and an avatar photo, submits them through the view model, and
 * blocks the back button until a save succeeds. The avatar flow runs through
 * checkPermissionsAndOpenCamera. It asks for the camera permission, then below API 30 for storage
 * permissions, each behind an explanatory dialog. The permission callbacks re-enter the same
 * check, so any remaining missing permission is requested next before the capture screen opens.
 * The capture screen returns a path that becomes avatarPath and is previewed. submitInfo validates
 * all three fields, and a successful save finishes with RESULT_OK.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import res.LayoutIds;
import res.ViewIds;

import logging.LogUtils;

import com.bumptech.glide.Glide;
import com.edu.common.model.entity.BaseResp;
import com.edu.twohour.model.entity.Data;
import com.edu.twohour.mvvm.viewmodel.InfoSettingViewModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import utils.ToastUtils;

@Deprecated
public class InfoSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText nameInput;
    private AutoCompleteTextView genderInput;
    private Button avatarButton;
    private ImageView avatarView;
    private Button submitButton;
    private ArrayAdapter<Data> genderAdapter;
    private String avatarPath;
    private InfoSettingViewModel viewModel;
    /**
     * Index into genderOptions; it stays -1 until the user picks from the dropdown, and submitInfo
     * rejects -1.
     */
    private int selectedGender = -1;
    /**
     * The key field of the chosen entry is what submitInfo sends, not its position in this list.
     */
    private List<Data> genderOptions = Arrays.asList(new Data("1", "男"), new Data("2", "女"));
    private ActivityResultLauncher<String[]> storagePermissionLauncher;
    private ActivityResultLauncher<Intent> settingsLauncher;
    private ActivityResultLauncher<String[]> cameraPermissionLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;

    /**
     * Launchers are registered during construction because registerForActivityResult must run
     * before the activity reaches STARTED; registering later, for example in a click handler,
     * would throw.
     */
    public InfoSettingActivity() {
        InfoSettingActivity activity = this;
        storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> activity.onStoragePermissionResult(map));
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> activity.onSettingsResult(result));
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> activity.onCameraPermissionResult(map));
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> activity.onCameraCaptured(result));
    }

    private void observeViewModel() {
        InfoSettingActivity activity = this;
        viewModel.infoResult.observe(this, resp -> activity.onSaveResult(resp));
    }

    /**
     * A null response is ignored, and a failure only shows a toast, leaving the form open for
     * another try. Toast length 0 is LENGTH_SHORT, and result -1 is RESULT_OK for the caller.
     */
    private void onSaveResult(BaseResp resp) {
        if (resp != null) {
            Toast.makeText(getApplication(), resp.message, 0).show();
            if (resp.success) {
                setResult(-1);
                finish();
            }
        }
    }

    private void onGenderSelected(AdapterView parent, View itemView, int position, long id) {
        // The position is within the possibly filtered dropdown, so the picked item is looked up in genderOptions.
        selectedGender = genderOptions.indexOf(parent.getItemAtPosition(position));
    }

    /**
     * A single denial in the map marks the whole request as denied, while an empty map counts as
     * granted. When all are granted, the full check reruns, and it opens the camera once nothing
     * else is missing.
     */
    private void onStoragePermissionResult(Map map) {
        Boolean allGranted = Boolean.TRUE;
        for (Boolean granted : (Collection<Boolean>) map.values()) {
            if (!granted) {
                allGranted = Boolean.FALSE;
            }
        }
        if (allGranted) {
            checkPermissionsAndOpenCamera();
            return;
        }
        ToastUtils.show("请打开相机、以及文件读写权限");
    }

    /**
     * A RESULT_OK from the settings screen reruns the permission check, and any other result is
     * ignored.
     */
    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == -1) {
            checkPermissionsAndOpenCamera();
        }
    }

    private void onCameraPermissionResult(Map map) {
        Boolean allGranted = Boolean.TRUE;
        for (Boolean granted : (Collection<Boolean>) map.values()) {
            if (!granted) {
                allGranted = Boolean.FALSE;
            }
        }
        if (allGranted) {
            checkPermissionsAndOpenCamera();
            return;
        }
        ToastUtils.show("请打开相机权限");
    }

    /**
     * Only RESULT_OK is handled; a cancel returns silently. A missing intent and a missing path
     * extra both show the same failure toast and keep any earlier avatarPath.
     */
    private void onCameraCaptured(ActivityResult result) {
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            if (data != null) {
                Object[] args = new Object[1];
                String path = data.getStringExtra("path");
                args[0] = path;
                LogUtils.log("TAKE_AVATAR->%s", args);
                if (path != null) {
                    avatarPath = path;
                    // Relative paths are resolved against the storage host.
                    if (!path.startsWith("http")) {
                        // For example, a returned path of "a/b.jpg" gets the fixed host prefix in
                        // front, while a path already starting with "http" is kept as given.
                        avatarPath = "https://avatar-storage.example/" + path;
                    }
                    // The preview loads the same resolved address that submitInfo later sends.
                    Glide.with(this).load(avatarPath).into(avatarView);
                    return;
                }
                ToastUtils.show("读取图片失败");
                return;
            }
            ToastUtils.show("读取图片失败");
        }
    }

    /**
     * Checks run in the order name, gender, avatar and stop at the first gap, each with its own
     * toast. Trimming makes a name of only spaces count as empty.
     */
    private void submitInfo() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("学员姓名不能为空");
            return;
        }
        int gender = selectedGender;
        if (gender == -1) {
            ToastUtils.show("学员性别不能为空");
            return;
        }
        if (avatarPath == null) {
            ToastUtils.show("上传证照不能为空");
            return;
        }
        viewModel.savePersonalInfo(name, genderOptions.get(gender).key, avatarPath);
    }

    private void openCamera() {
        cameraLauncher.launch(new Intent(this, CheckCameraActivity.class));
    }

    private void initView() {
        nameInput = findViewById(ViewIds.nameInput);
        genderInput = findViewById(ViewIds.genderInput);
        avatarButton = findViewById(ViewIds.avatarButton);
        avatarView = findViewById(ViewIds.avatarImage);
        submitButton = findViewById(ViewIds.submitButton);
        avatarButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The dropdown draws straight from genderOptions, so a picked item can be found in that
        // list again by indexOf.
        genderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, genderOptions);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderInput.setAdapter(genderAdapter);
        InfoSettingActivity activity = this;
        genderInput.setOnItemClickListener((parent, itemView, position, id) -> activity.onGenderSelected(parent, itemView, position, id));
    }

    /**
     * Permission value 0 is PERMISSION_GRANTED. The camera is checked first, and storage
     * permissions are considered only once the camera is granted, and only below API 30. Each
     * missing case shows a dialog and returns; dismissing a dialog without its button requests
     * nothing, and the user must tap the avatar button again.
     */
    public void checkPermissionsAndOpenCamera() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
            new AlertDialog.Builder(this).setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cameraPermissionLauncher.launch(new String[]{"android.permission.CAMERA"});
                }
            }).show();
            return;
        }
        if (Build.VERSION.SDK_INT < 30 && (ContextCompat.checkSelfPermission(this,
                "android.permission.READ_EXTERNAL_STORAGE") != 0
                || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)) {
            new AlertDialog.Builder(this).setTitle("请允许App使用存储权限")
                    .setMessage("用于获取相册图片等场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    storagePermissionLauncher
                            .launch(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"});
                }
            }).show();
            return;
        }
        openCamera();
    }

    @Override
    public void onBackPressed() {
        ToastUtils.show("请完善个人信息");
    }

    /**
     * One listener serves both buttons and dispatches on the view id; other ids do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.avatarButton) {
            checkPermissionsAndOpenCamera();
            return;
        }
        if (id == ViewIds.submitButton) {
            submitInfo();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activityInfoSetting);
        viewModel = new ViewModelProvider(this).get(InfoSettingViewModel.class);
        initView();
        observeViewModel();
    }
}
