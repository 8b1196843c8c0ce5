/*
 * Collects a feedback submission: a category from a spinner filled by the view model, content text
 * limited by a weighted length filter, and a contact prefilled from the view model. Pictures are
 * picked one at a time and uploaded, and only the returned paths are shown in a three-column grid.
 * Picking passes through a chain of permission checks in openImagePicker, each grant callback
 * either re-entering the chain or opening the picker, whose result returns in onActivityResult
 * under request code 10. Submit validates every field and sends the category id, texts and
 * uploaded paths; a success dialog then closes the screen.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.StyleRes;
import res.ViewIds;
import res.StringIds;

import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.ui.adapter.PicAdapter;
import com.edu.twohour.mvvm.viewmodel.SuggestionViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import picker.ImagePicker;
import picker.MimeType;

import engine.ImageEngine;

import logging.LogUtils;

import utils.ToastUtils;

public class SuggestionActivity extends AppCompatActivity {
    private Spinner categorySpinner;
    private EditText contentInput;
    private EditText contactInput;
    private RecyclerView picRecyclerView;
    private Button submitButton;
    private PicAdapter picAdapter;
    private ArrayAdapter<Item> categoryAdapter;
    private SuggestionViewModel viewModel;
    /**
     * The three launchers are registered in field initializers, before onCreate, because
     * registerForActivityResult must be called before the activity reaches the started state.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onStoragePermissionResult);
    private ActivityResultLauncher<Intent> allFilesAccessLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAllFilesAccessResult);
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraPermissionResult);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_suggestion);
        // The view model is obtained before initView because initView reads the contact phone from
        // it.
        viewModel = new ViewModelProvider(this).get(SuggestionViewModel.class);
        initView();
        observeViewModel();
    }

    private void observeViewModel() {
        viewModel.getItemsResult().observe(this, this::onCategoriesLoaded);
        viewModel.getUploadResult().observe(this, this::onPicUploaded);
        viewModel.getSubmitResult().observe(this, this::onSubmitResult);
        // Loading items after the three observe calls means the observers are already attached
        // when results arrive.
        viewModel.loadItems();
    }

    /**
     * Categories are appended to the adapter and never replaced, so each delivery adds to the
     * spinner's list; a successful response with a null list gets its own toast.
     */
    private void onCategoriesLoaded(Resp<List<Item>> resp) {
        if (resp.success) {
            List<Item> list = resp.data;
            if (null != list) {
                categoryAdapter.addAll(list);
            } else {
                ToastUtils.show("无法获取问题类型");
            }
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * A picture appears in the grid only after the server returns a non-empty path; a successful
     * response with an empty path adds nothing and shows nothing.
     */
    private void onPicUploaded(Resp<String> resp) {
        if (resp.success) {
            String path = resp.data;
            if (!TextUtils.isEmpty(path)) {
                picAdapter.addPath(path);
            }
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Success opens a non-cancelable dialog whose OK button finishes the activity, so the screen
     * closes only through that button.
     */
    private void onSubmitResult(Resp resp) {
        if (resp.success) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(StringIds.dialog_title)
                    .setMessage("反馈成功")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, this::onFeedbackDialogConfirmed)
                    .create().show();
        } else {
            ToastUtils.show(resp.message);
        }
    }

    private void onFeedbackDialogConfirmed(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void initView() {
        categorySpinner = findViewById(ViewIds.spinner_category);
        contentInput = findViewById(ViewIds.et_content);
        contactInput = findViewById(ViewIds.et_contact);
        picRecyclerView = findViewById(ViewIds.rv_pics);
        submitButton = findViewById(ViewIds.btn_submit);

        // Starts with an empty list that onCategoriesLoaded fills, so the spinner has no selection
        // until categories arrive.
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<>());
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);

        contactInput.setText(viewModel.getContactPhone());

        // The add tile asks the adapter whether another picture fits before opening the picker;
        // the refusal toast states a limit of three.
        picAdapter = new PicAdapter(new ArrayList<>(), new PicAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                if (picAdapter.canAddMore()) {
                    openImagePicker();
                } else {
                    ToastUtils.show("您只能添加3张图片");
                }
            }
        });
        picRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        picRecyclerView.setHasFixedSize(true);
        picRecyclerView.setAdapter(picAdapter);


        // 设置内容 EditText 的过滤器
        contentInput.setFilters(new InputFilter[]{new ChineseCharLengthFilter(600)});
        // The submit button is enabled only while the trimmed content is non-empty, so
        // whitespace-only text keeps it disabled; the two empty callbacks are required by the
        // TextWatcher interface.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                submitButton.setEnabled(!TextUtils.isEmpty(content));
            }
        });
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Checks run in order and stop at the first failure with a toast: no category selected
     * (position -1, e.g. before categories load), empty content, empty contact, then no uploaded
     * picture. Content here is checked and sent untrimmed.
     */
    private void onSubmitClicked(View view) {
        if (categorySpinner.getSelectedItemPosition() == -1) {
            ToastUtils.show("问题类型不能为空");
            return;
        }
        String content = contentInput.getText().toString();
        if (content.isEmpty()) {
            ToastUtils.show("反馈内容不能为空");
            return;
        }
        String contact = contactInput.getText().toString();
        if (contact.isEmpty()) {
            ToastUtils.show("联系方式不能为空");
            return;
        }
        if (picAdapter.isEmpty()) {
            ToastUtils.show("照片不能为空");
            return;
        }

        // Sends the selected Item's id, not its label, together with the paths the adapter
        // collected from uploads.
        viewModel.submitSuggestion(categoryAdapter.getItem(categorySpinner.getSelectedItemPosition()).id, content, contact, picAdapter.getPaths());
    }

    /**
     * Runs one check per call in a fixed order: camera first, then all-files access on Android 11
     * (R) and later or legacy read and write storage below it; the picker opens only when every
     * check passes. Each dialog button starts the matching request, and the camera and all-files
     * callbacks call this method again to reach the next check.
     */
    public void openImagePicker() {
        // 检查相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    })
                    .show();
        }
        // 检查存储权限
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            // Android 11 及以上版本
            new AlertDialog.Builder(this)
                    .setMessage("本程序需要您同意允许访问所有文件权限，用于获取相册照片")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package URI opens this app's own all-files access page; its
                            // result arrives in onAllFilesAccessResult.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            allFilesAccessLauncher.launch(intent);
                        }
                    })
                    .show();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Android 11 以下版本
            new AlertDialog.Builder(this)
                    .setTitle("请允许App使用存储权限")
                    .setMessage("用于获取相册图片等场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    })
                    .show();
        } else {
            // 已经获取到权限，直接调用 ImagePicker 选择图片
            ImagePicker.from(this)
                    .choose(MimeType.all())
                    .capture(true)
                    .maxSelectable(1)
                    .theme(StyleRes.picker_theme)
                    .restrictOrientation(-1)
                    .thumbnailScale(0.85f)
                    .imageEngine(new ImageEngine())
                    .crop(true)
                    .forResult(10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 10 with RESULT_OK are handled, so a canceled pick does
        // nothing.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            List<Uri> mSelected = ImagePicker.obtainResult(data);
            LogUtils.tag("Matisse").log("mSelected: %s", mSelected);
            if (mSelected != null) {
                // Since maxSelectable is 1, only the first Uri is uploaded; the grid updates later
                // through onPicUploaded.
                if (!mSelected.isEmpty()) {
                    viewModel.uploadImage(mSelected.get(0));
                }
            }
        }
    }

    private static class ChineseCharLengthFilter implements InputFilter {
        String chinesePattern = "[\\u4e00-\\u9fa5]";
        int maxLength;

        public ChineseCharLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destCount = dest.toString().length() + countChineseChars(dest.toString());
            int sourceCount = source.toString().length() + countChineseChars(source.toString());

            // An edit that is too long is dropped entirely, not truncated: at current weight 599,
            // pasting two such characters (weight 4) gives 603 > 600 and returns an empty string.
            // Dest "ab" plus the same paste gives 2 + 4 = 6, so it is accepted.
            if (destCount + sourceCount > maxLength) {
                return "";
            } else {
                return source;
            }
        }

        private int countChineseChars(String str) {
            // The pattern has no groups, so groupCount() is 0 and the inner loop adds exactly one
            // per match; the result is the number of characters in the range.
            Pattern pattern = Pattern.compile(chinesePattern);
            Matcher matcher = pattern.matcher(str);
            int count = 0;
            while (matcher.find()) {
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Counts as granted only when every entry is true; an empty result map also counts as granted.
     * Unlike the camera path, success opens the picker directly instead of re-running
     * openImagePicker.
     */
    private void onStoragePermissionResult(Map<String, Boolean> result) {
        boolean hasAllPermissions = true;
        for (boolean permissionGranted : result.values()) {
            if (!permissionGranted) {
                hasAllPermissions = false;
                break;
            }
        }

        if (hasAllPermissions) {
            // 已经获取到所有权限，直接调用 ImagePicker 选择图片
            ImagePicker.from(this)
                    .choose(MimeType.all())
                    .capture(true)
                    .maxSelectable(1)
                    .theme(StyleRes.picker_theme)
                    .restrictOrientation(-1)
                    .thumbnailScale(0.85f)
                    .imageEngine(new ImageEngine())
                    .crop(true)
                    .forResult(10);
        } else {
            // 权限被拒绝
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    /**
     * Re-runs openImagePicker only when the settings screen returns RESULT_OK; that call re-checks
     * isExternalStorageManager rather than trusting the result.
     */
    private void onAllFilesAccessResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            openImagePicker();
        }
    }

    /**
     * Uses the same all-true check as the storage callback; on success openImagePicker runs again,
     * so the storage checks that follow the camera check come next.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        // 检查权限请求结果
        boolean hasAllPermissions = true;
        for (boolean permissionGranted : result.values()) {
            if (!permissionGranted) {
                hasAllPermissions = false;
                break;
            }
        }

        if (hasAllPermissions) {
            // 权限获取成功，重新调用 openImagePicker
            openImagePicker();
        } else {
            // 权限被拒绝
            ToastUtils.show("请打开相机权限");
        }
    }
}
