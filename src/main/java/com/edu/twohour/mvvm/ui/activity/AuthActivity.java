/*
 * Shows the user's identity verification record and lets them photograph or pick an ID document
 * image, upload it and submit it for review. onResume asks AuthViewModel for the current record,
 * and showAuthInfo fills the fields and uses authResult to decide whether the photo can be tapped
 * and what the bottom button does. Tapping the photo runs the camera check and, below Android 11,
 * the storage checks before opening the Matisse picker. The chosen file goes to uploadIdPhoto, and
 * onPhotoUploaded keeps the returned location in photoUrl. The submit handlers send photoUrl to
 * submitAuth, and a successful submit reloads the record.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import res.ViewIds;
import res.LayoutIds;
import res.StyleIds;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.bumptech.glide.Glide;
import com.edu.common.app.utils.SizeUtils;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;
import com.edu.twohour.mvvm.viewmodel.AuthViewModel;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.ToastUtils;
import util.StatusBarUtils;

public class AuthActivity extends AppCompatActivity {
    /**
     * Passed to Matisse.forResult and matched in onActivityResult, so the picker result arrives
     * through the older onActivityResult path, not through an ActivityResultLauncher.
     */
    private static final int REQUEST_CODE_CHOOSE = 1;

    private TextView authResultText;//认证结果
    private ImageView photoView;//点击拍照
    private TextView userNameText;//姓名
    private TextView idNumberText;//身份证号
    private TextView applyDescText;//申请描述
    private TextView actionButton;//底部操作按钮
    private View infoLayout;//显示布局
    /**
     * Filled from a successful upload response and read by both submit handlers; while it is null,
     * submitting only shows a hint.
     */
    private String photoUrl;//照片地址
    private String selectedPath;//已选择图片的地址
    private AuthViewModel viewModel;//认证ViewModel

    private List<String> pendingPaths = new ArrayList<>();//待选图片地址列表
    private List<String> selectedPaths = new ArrayList<>();//已选图片地址列表

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; it is launched with the storage read/write pair and its result map
     * goes to onCameraAndStoragePermissions.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraAndStoragePermissions
    );
    private ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult
    );
    /**
     * Launched with the camera permission alone; its result map goes to onCameraPermissionResult.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraPermissionResult
    );
    private ActivityResultLauncher<Intent> takePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPhotoPicked
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAuth);
        ((Toolbar) findViewById(ViewIds.toolbar)).setNavigationOnClickListener(this::onBackClick);
        // The provider scoped to this activity returns the same AuthViewModel across configuration
        // changes, and it must exist before observeViewModel registers observers.
        viewModel = new ViewModelProvider(this).get(AuthViewModel.class);
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setColor(AuthActivity.this, 0, 0);
        // Lays the content out behind the now transparent status bar and asks for dark status-bar
        // icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // initView has to run before observeViewModel because the observers write into the views
        // it looks up.
        initView();
        observeViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the record every time the screen returns to the foreground, including after the
        // picker or the customer service screen closes, so the shown status is refreshed.
        viewModel.loadIdentityAuth();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker runs are ignored, which leaves the previous selection and
        // photo unchanged.
        if (resultCode != RESULT_OK) // 响应结果失败
            return;
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE:
                selectedPaths.clear();
                // Matisse returns a list of file paths; because openPhotoPicker sets
                // maxSelectable(1), only the first entry is used.
                selectedPaths.addAll(Matisse.obtainPathResult(data));
                if (selectedPaths.size() > 0) {//如果已选图片不为空
                    selectedPath = selectedPaths.get(0);
                }
                // The upload answer comes back through the observed imageUploadResult to
                // onPhotoUploaded.
                viewModel.uploadIdPhoto(new File(selectedPath));
                break;
        }
    }

    private void initView() {
        infoLayout = findViewById(ViewIds.infoLayout);
        photoView = findViewById(ViewIds.authPhoto);
        userNameText = findViewById(ViewIds.realName);
        idNumberText = findViewById(ViewIds.idNumber);
        authResultText = findViewById(ViewIds.authResultDesc);
        applyDescText = findViewById(ViewIds.applyDesc);
        actionButton = findViewById(ViewIds.actionButton);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsThenCapture();
            }
        });
        // This is the default action before any record arrives; showAuthInfo later replaces or
        // clears this listener once the status is known.
        actionButton.setOnClickListener(this::submitAuthInfo);
    }

    /**
     * 检查权限
     */
    public void checkPermissionsThenCapture() {
        //检查是否有相机权限
        if (ContextCompat.checkSelfPermission(AuthActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without camera permission a rationale dialog appears first, and only its OK button
            // starts the system request; that callback calls this method again, so the storage
            // check runs only after the camera is granted.
            new AlertDialog.Builder(AuthActivity.this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraPermissionLauncher.launch(new String[]{android.Manifest.permission.CAMERA});
                        }
                    })
                    .show();
            return;
        }
        //检查是否有存储权限, 系统版本为android11，则跳过判断，系统版本低于android11则进行权限判断
        if ((Build.VERSION.SDK_INT < 30)) {
            if ((ContextCompat.checkSelfPermission(AuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(AuthActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                new AlertDialog.Builder(AuthActivity.this)
                        .setTitle("请允许App使用存储权限")
                        .setMessage("用于获取相册图片等场景")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        })
                        .show();
                return;
            }
        }
        // Reached only once every permission needed on this API level is granted.
        openPhotoPicker();
    }

    //打开相册选择图片
    private void openPhotoPicker() {
        // The picker offers images only, allows one selection and has an in-picker camera whose
        // files are shared through the FileProvider authority packageName + ".fileProvider" under
        // "pic"; the grid cell size is 120dp converted to pixels, and the result returns with
        // REQUEST_CODE_CHOOSE.
        Matisse.from(AuthActivity.this)
                .choose(MimeType.ofImage())
                .countable(true)
                .showSingleMediaType(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".fileProvider", "pic"))
                .maxSelectable(1)
                .gridExpectedSize(SizeUtils.dpToPx(120f))
                .restrictOrientation(0xFFFFFFFF)
                .theme(StyleIds.pickerTheme)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .originalEnable(true)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * LiveData注册
     */
    private void observeViewModel() {
        // Observers are bound to this activity's lifecycle, so callbacks reach the views only
        // while it is at least started and are removed on destroy.
        viewModel.getAuthSubmitResult().observe(this, this::onSubmitResult);
        viewModel.getImageUploadResult().observe(this, this::onPhotoUploaded);
        // showAuthInfo serves both the onResume load and the reload after a successful submit.
        viewModel.getIdentityAuthResult().observe(this, this::showAuthInfo);
    }

    //返回按钮事件
    private void onBackClick(View view) {
        finish();
    }

    /**
     * The request counts as granted only when every value in the map is true. On success the whole
     * check runs again so any permission still missing is handled; on denial it only shows a hint,
     * so a refusal never loops into another request.
     */
    private void onCameraAndStoragePermissions(Map<String, Boolean> result) {
        boolean allGranted = true;
        for (Boolean granted : result.values()) {
            if (!granted) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            checkPermissionsThenCapture();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    private void onSettingsResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            checkPermissionsThenCapture();
        }
    }

    /**
     * Same all-true rule as the combined callback, applied to the camera-only request; a grant
     * re-enters the full check so storage is checked next.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        boolean allGranted = true;
        for (Boolean granted : result.values()) {
            if (!granted) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            checkPermissionsThenCapture();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    private void onPhotoPicked(ActivityResult activityResult) {
        //选取照片
        if (activityResult.getResultCode() == RESULT_OK) {
            if (activityResult.getData() != null) {
                String path = activityResult.getData().getStringExtra("path"); // 图片路径
                String file = activityResult.getData().getStringExtra("file"); // 图片文件名
                String base64 = activityResult.getData().getStringExtra("base64"); // 图片 BASE64
                LogUtils.debug("TAKE_AVATAR->%s", path);
                if (path != null) {
                    photoUrl = path;
                    if (!path.startsWith("http")) {
                        photoUrl = "https://images.example/" + path;
                    }
                    Glide.with(AuthActivity.this).load(photoUrl).into(photoView);
                } else {
                    ToastUtils.show("读取图片失败");
                }
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    }

    /**
     * Same body as submitIdPhoto; the null check stops a submit until an upload has succeeded.
     */
    private void submitAuthInfo(View view) {
        if (photoUrl == null) {
            ToastUtils.show("请点击拍摄有效证件例如身份证");
            return;
        }
        // The answer arrives through getAuthSubmitResult at onSubmitResult.
        viewModel.submitAuth(photoUrl);
    }

    private void onPhotoUploaded(Resp response) {
        if (response.success) {
            // On success, data carries the uploaded file location as a String; a value not
            // starting with "http" is treated as relative and prefixed with the fixed image base,
            // e.g. "id/1.jpg" becomes base + "id/1.jpg", while a value already starting with
            // "http" is kept.
            photoUrl = (String) response.data;
            if (!photoUrl.startsWith("http")) {
                photoUrl = "https://images.example/" + response.data;
            }
            // Shows the uploaded image so the user sees what will be submitted.
            Glide.with(this).load(photoUrl).into(photoView);
        } else {
            ToastUtils.show(response.message);
        }
    }

    private void onSubmitResult(Resp response) {
        if (response.success) {
            ToastUtils.show("请联系客服进行实人认证");
            // After a successful submit the record is fetched again, so showAuthInfo can switch
            // the photo and button to the new status.
            viewModel.loadIdentityAuth();
        } else {
            ToastUtils.show(response.message);
        }
    }

    /**
     * On success, data is cast to UserAuthBean, so the identity-auth LiveData must carry that
     * type.
     */
    private void showAuthInfo(Resp resp) {
        if (resp.success) {
            userNameText.setText(((UserAuthBean) resp.data).userRealName);
            idNumberText.setText(((UserAuthBean) resp.data).idNumber);
            authResultText.setText(((UserAuthBean) resp.data).authResultDesc);
            applyDescText.setText(((UserAuthBean) resp.data).applyDesc);
            Glide.with(this).load(((UserAuthBean) resp.data).authenticationUrl).into(photoView);
            infoLayout.setVisibility(View.VISIBLE);
            // An exact string match on authResult picks one of four states. "1" locks the photo
            // and turns the button into a customer service link. "2" locks the photo and hides the
            // button. "5" also hides the whole info block. Any other value, including null, keeps
            // the photo tappable and makes the button resubmit.
            if ("1".equals(((UserAuthBean) resp.data).authResult)) {
                // A disabled view delivers no clicks, so this also blocks the permission and
                // picker flow.
                photoView.setEnabled(false);
                actionButton.setText("联系客服");
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(this::openCustomerService);
            } else if ("2".equals(((UserAuthBean) resp.data).authResult)) {
                photoView.setEnabled(false);
                actionButton.setVisibility(View.GONE);
                // Clearing the listener as well keeps a hidden button from carrying over an
                // earlier action.
                actionButton.setOnClickListener(null);
            } else if ("5".equals(((UserAuthBean) resp.data).authResult)) {
                photoView.setEnabled(false);
                actionButton.setVisibility(View.GONE);
                actionButton.setOnClickListener(null);
                infoLayout.setVisibility(View.GONE);
            } else {
                photoView.setEnabled(true);
                actionButton.setText("补充认证资料");
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(this::submitIdPhoto);
            }
        } else {
            // A failed load shows the server message and leaves the views as they were.
            ToastUtils.show(resp.message);
        }

    }

    private void submitIdPhoto(View view) {
        if (photoUrl == null) {
            ToastUtils.show("请点击拍摄有效证件例如身份证");
            return;
        }
        viewModel.submitAuth(photoUrl);
    }

    private void openCustomerService(View view) {
        // Opens the route "/2h/server" through LRouter with no extras and no callback.
        LRouter.build("/2h/server", null).navigation(AuthActivity.this, null);
    }

}
