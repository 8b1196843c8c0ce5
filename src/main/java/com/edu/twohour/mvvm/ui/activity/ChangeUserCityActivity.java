/*
 * Lets the user pick a new registration city from a spinner and submit it only after permission
 * checks and a face-detection screen succeed. onCreate gets the ViewModel, finds the views and
 * fills the spinner from an asynchronously loaded city list whose first row is a prompt. Submit
 * validates the selection; then checkPermissionsAndStartFaceDetect checks camera and then storage,
 * each through an explanation dialog and a launcher whose callback re-enters the check or starts
 * face detection. A successful face-detect result re-validates and opens a confirm dialog whose
 * button sends the area code through the ViewModel, and a successful update returns RESULT_OK and
 * finishes.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import res.R;

import logging.LogUtils;

import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.City;
import com.edu.twohour.mvvm.viewmodel.ChangeUserCityViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.ToastUtils;

/**
 * @desc : 切换城市
 */
public class ChangeUserCityActivity extends AppCompatActivity {

    private Spinner spinner;
    private ArrayAdapter<City> adapter;
    /**
     * Built lazily on the first confirm and reused on every later one.
     */
    private AlertDialog dialog;
    private ChangeUserCityViewModel viewModel;
    /**
     * Passed to the ArrayAdapter as its backing list, so adapter.add/addAll append here and a
     * spinner position indexes straight into this list during validation and update.
     */
    private List<City> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_city);

        viewModel = new ViewModelProvider(this).get(ChangeUserCityViewModel.class);
        initView();
        setupCitySpinner();
    }

    private void setupCitySpinner() {
        adapter = new ArrayAdapter<City>(this, android.R.layout.simple_spinner_item, cities) {

            @Override
            public int getCount() {
                int count = super.getCount();
                return count == 0 ? 0 : super.getCount();
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // 第0项是提示项，在下拉列表中以0高度隐藏
                if (position == 0) {
                    // Only the dropdown gets the collapsed hint; getView still binds position 0
                    // normally, so the closed spinner shows the prompt text until a real city is
                    // chosen.
                    TextView tv = createHintView(true);
                    return tv;
                }
                return bindItemView(position, convertView, parent);
            }

            @Override
            public @NonNull
            View getView(int position, View convertView, @NonNull ViewGroup parent) {
                return bindItemView(position, convertView, parent);
            }

            private TextView createHintView(boolean collapsed) {
                TextView tv = new TextView(getContext());
                tv.setText("请选择报名所属地");
                if (collapsed) {
                    tv.setHeight(0);
                }
                return tv;
            }

            @NonNull
            private View bindItemView(int position, View convertView, ViewGroup parent) {
                // Any recycled TextView, including the zero-height hint view from position 0, is
                // replaced by a fresh inflate, so a collapsed view is never reused for a real row.
                if (convertView == null || convertView instanceof TextView) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                }
                City item = getItem(position);
                TextView tv = convertView.findViewById(android.R.id.text1);
                tv.setText(item.areaName);
                convertView.setVisibility(View.VISIBLE);
                return convertView;
            }
        };

        spinner.setAdapter(adapter);

        // Observers are registered before loadCityList so the first result is not missed.
        viewModel.getCityListResult().observe(this, this::onCitiesLoaded);
        viewModel.getUpdateCityResult().observe(this, this::onSubmitResult);

        viewModel.loadCityList();

    }

    private void onCitiesLoaded(Resp<List<City>> resp) {
        if (resp == null) return;
        if (resp.success) {
            // The prompt row is added first, at index 0, and only its areaName is set; validation
            // later refuses a selection whose areaCode is null.
            City city = new City();
            city.areaName = "请选择报名所属地";
            adapter.add(city);
            adapter.addAll(resp.data);
        } else {
            ToastUtils.show(resp.message);
        }
    }

    private void onSubmitResult(Resp<String> resp) {
        if (resp == null) return;
        if (resp.success) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(resp.message);
        }
    }

    private void onSubmitClick(View v) {
        validateAndSubmit();
    }

    private void initView() {
        spinner = findViewById(R.id.spinner);

        findViewById(R.id.submit).setOnClickListener(this::onSubmitClick);
    }


    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> faceDetectLauncher
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFaceDetectResult);

    private ActivityResultLauncher<String[]> storagePermissionLauncher
            = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onStoragePermissionResult);

    private ActivityResultLauncher<Intent> cameraSettingsLauncher
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraSettingsResult);

    private ActivityResultLauncher<String[]> cameraPermissionLauncher
            = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraPermissionResult);

    private void onFaceDetectResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            validateAndConfirm();
        }
    }

    private void onStoragePermissionResult(Map<String, Boolean> result) {
        // Starts true and flips to false on any denied entry, e.g. {READ: true, WRITE: false}
        // gives false and shows the toast; an empty result map stays true and launches face
        // detection.
        Boolean aBoolean = true;
        for (Boolean value : result.values()) {
            if (!value) {
                aBoolean = false;
            }
        }
        if (aBoolean) {
            faceDetectLauncher.launch(new Intent(this, FaceDetectActivity3.class));
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    private void onCameraSettingsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            checkPermissionsAndStartFaceDetect(this);
        }
    }

    private void onCameraPermissionResult(Map<String, Boolean> result) {
        Boolean aBoolean = true;
        for (Boolean value : result.values()) {
            if (!value) {
                aBoolean = false;
            }
        }
        // A camera grant re-runs the whole check instead of launching directly, so the storage
        // check below API 30 still happens next.
        if (aBoolean) {
            checkPermissionsAndStartFaceDetect(this);
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    /**
     * 检测相机及存储权限，通过后进入人脸检测
     *
     * @param context 上下文
     */
    public void checkPermissionsAndStartFaceDetect(Context context) {

        // Each missing permission shows a dialog and returns; the flow resumes only from the
        // matching launcher callback, so a dismissed request simply stops here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this).setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    }).show();
            return;
        }
        // Storage is only checked below API 30, and a missing read or write permission alone is
        // enough to ask for both.
        if (Build.VERSION.SDK_INT < 30 && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)) {
            new AlertDialog.Builder(this).setTitle("请允许App使用存储权限")
                    .setMessage("用于获取相册图片等场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    }).show();
            return;
        }
        // Reached only when every required permission is already granted; the result comes back
        // through onFaceDetectResult.
        faceDetectLauncher.launch(new Intent(this, FaceDetectActivity3.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also handles results delivered through the older request-code path; any RESULT_OK leads
        // to the same confirmation step as the face-detect launcher.
        LogUtils.d("requestCode->%d, resultCode->%d", requestCode, resultCode);
        if (resultCode == RESULT_OK) {
            validateAndConfirm();
        }
    }

    private void validateAndConfirm() {
        // Re-validates after returning from face detection, since confirming reads the current
        // spinner position again; -1 means nothing is selected.
        if (spinner.getSelectedItemPosition() == -1 || cities.get(spinner.getSelectedItemPosition()).areaCode == null) {
            ToastUtils.show("请先选择报名城市");
            return;
        }
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        // The view and listeners are created only once; later calls just show the cached dialog.
        if (dialog == null) {
            View v = View.inflate(this, R.layout.dialog_confirm, null);

            TextView tvTitle = v.findViewById(R.id.tv_title);
            tvTitle.setText("安全警示教育需要重新学习，请确认！");

            View.OnClickListener onClickListener = view -> dialog.dismiss();
            v.findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);

            // Reads the spinner selection at click time, not when the dialog was built, so a
            // changed selection is what gets sent; the dialog stays open until onSubmitResult
            // finishes the activity on success.
            v.findViewById(R.id.btn_change).setOnClickListener(view -> viewModel.updateCity(cities.get(spinner.getSelectedItemPosition()).areaCode));
            // Not cancelable, so it can be closed only through the cancel button, or by a
            // successful update finishing the activity.
            dialog = new AlertDialog.Builder(this, R.style.CustomDialog).setView(v)
                    .setCancelable(false)
                    .create();
        }
        dialog.show();
    }

    /**
     * 验证所选城市后进入权限检测及人脸检测
     */
    private void validateAndSubmit() {
        if (spinner.getSelectedItemPosition() == -1 || cities.get(spinner.getSelectedItemPosition()).areaCode == null) {
            ToastUtils.show("请先选择报名城市");
            return;
        }
        // The city is checked before any permission prompt so the user is not sent through face
        // detection without a choice.
        checkPermissionsAndStartFaceDetect(this);
    }
}
