/*
 * Runs a camera check: it shows a live CameraX preview, saves one photo to the cache directory and
 * hands that file to CheckCameraViewModel for submission. Setup is asynchronous: onCreate defers
 * setupCamera until the preview view is attached, and the provider future then picks a lens,
 * refreshes the menu and binds the preview and capture use cases. A capture is saved on a
 * single-thread executor, and PhotoSaveCallback passes the file to the view model. The view
 * model's loading and file-result LiveData drive the loading dialog and the result returned to the
 * caller.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.viewmodel.CheckCameraViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import v2.LayoutIds;
import v2.MenuIds;
import v2.ViewIds;

import utils.ToastUtils;

/**
 * Description: 检测相机 <br/>
 */
public class CheckCameraActivity extends AppCompatActivity {
    private CheckCameraViewModel viewModel;
    private AlertDialog loadingDialog;
    private PreviewView previewView;
    private ImageButton captureButton;
    /**
     * CameraX runs the photo-save callback on this executor; it is shut down in onDestroy.
     */
    private ExecutorService executor; //回调执行者
    private File cacheDir;

    /**
     * Starts on the front lens; onCameraProviderReady keeps front if it exists, otherwise switches
     * to back, and leaves the value unchanged when neither is reported.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;

    private Camera camera;
    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    private Preview preview;

    /**
     * Stays false until both lenses are confirmed, so the switch-camera item is disabled before
     * the provider is ready and the menu cannot reach bindCamera with a null provider.
     */
    private boolean canSwitchCamera;

    //供拍照回调获取 ViewModel
    static CheckCameraViewModel getViewModel(CheckCameraActivity activity) {
        // Returns the view model that onCreate assigned, which is set before any capture can
        // start.
        return activity.viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_camera);
        // Scoping the view model to this activity lets it survive configuration changes while its
        // results arrive through the observers registered below.
        viewModel = new ViewModelProvider(this).get(CheckCameraViewModel.class);

        //1.初始化视图、对象
        Toolbar mToolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        previewView = findViewById(ViewIds.preview_view);
        captureButton = findViewById(ViewIds.ib_capture);

        executor = Executors.newSingleThreadExecutor();
        // Each photo is written to cacheDir. Camera setup is posted to the preview view so that it
        // runs after the view is attached, because bindCamera reads previewView.getDisplay().
        cacheDir = getCacheDir();

        //2.设置相机
        previewView.post(this::setupCamera);

        //3.注册viewModel监听
        viewModel.getLoading().observe(this, this::toggleLoading);
        // Both observers follow this activity's lifecycle, so a result posted while the activity
        // is stopped is delivered when it becomes active again.
        viewModel.getFileResult().observe(this, this::onUploadResult);
    }

    //loading
    private void toggleLoading(Boolean loading) {
        // Both showing and hiding go through getLoadingDialog, so whichever call comes first
        // builds the dialog.
        if (loading)
            getLoadingDialog().show();
        else
            getLoadingDialog().dismiss();
    }

    //上传结果回调
    private void onUploadResult(Resp<File> resp) {
        // On success the photo's absolute path goes back to the caller under the "path" extra with
        // RESULT_OK, and the screen closes. On failure the message is shown as a toast and the
        // screen stays open for another capture.
        if (resp.isSuccess()) {
            Intent data = new Intent();
            data.putExtra("path", resp.result.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        } else
            ToastUtils.show(resp.resMsg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs at creation and again after invalidateOptionsMenu in updateCameraAvailability, so
        // the switch item's enabled state follows canSwitchCamera.
        getMenuInflater().inflate(MenuIds.menu_camera, menu);

        menu.findItem(ViewIds.menu_switch_camera).setEnabled(canSwitchCamera);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Toggles between the two lenses and rebinds every use case; the item is enabled only when
        // both lenses exist.
        if (id == ViewIds.menu_switch_camera) {
            // Flip camera lens that is used
            if (lensFacing == CameraSelector.LENS_FACING_FRONT)
                lensFacing = CameraSelector.LENS_FACING_BACK;
            else
                lensFacing = CameraSelector.LENS_FACING_FRONT;

            bindCamera();

            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already queued finish but accepts no new ones.
        executor.shutdown();
    }

    /**
     * 异步设置相机访问后续步骤
     * Phase 2: 设置快门事件，异步获取相机提供者
     */
    private void setupCamera() {
        // 1.绑定拍照键点击事件
        bindCaptureButton();
        // 2.异步获取相机提供者
        requestCameraProvider();
    }

    private void requestCameraProvider() {
        // The listener runs on the main thread after the future completes, so
        // onCameraProviderReady can touch views and the menu directly.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    //3.相机提供者可用回调
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            // get() returns at once here because the listener runs only after the future has
            // completed. A failure here, or an error while querying lenses, shows a non-cancelable
            // dialog whose only button finishes the activity, and binding is skipped.
            cameraProvider = cameraProviderFuture.get();
            if (hasFrontCamera())
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            else if (hasBackCamera())
                lensFacing = CameraSelector.LENS_FACING_BACK;
        } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
            LogUtils.error(e);

            new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出")
                    .setCancelable(false)
                    .setPositiveButton("确定", this::onCameraErrorConfirm)
                    .create()
                    .show();
            return;
        }
        updateCameraAvailability();
        bindCamera();
    }

    //4.更新相机可用性，前置、后置均可用才行
    private void updateCameraAvailability() {
        try {
            // Switching needs both lenses. With a single lens, or if the query throws, it stays
            // disabled, and invalidateOptionsMenu re-runs onCreateOptionsMenu to apply the flag.
            canSwitchCamera = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            canSwitchCamera = false;
        }
        invalidateOptionsMenu();
    }

    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        // Before the provider is stored, both checks report no camera instead of querying it.
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    /**
     * 绑定相机到生命周期
     * Phase 3: 配置并绑定预览和图像捕获用例到生命周期
     */
    private void bindCamera() {
        // 1.通过显示器获取宽高
        DisplayMetrics metrics = new DisplayMetrics();
        // The real display metrics are used only in the debug log; they do not affect the aspect
        // ratio chosen below.
        previewView.getDisplay().getRealMetrics(metrics);
        LogUtils.debug("Screen metrics: %d x %d", metrics.widthPixels, metrics.heightPixels);
        // 2.预览宽高比固定为 4:3
        int screenAspectRatio = AspectRatio.RATIO_4_3;
        LogUtils.debug("Preview aspect ratio: %d", screenAspectRatio);

        // Throws instead of binding when no provider has been stored yet; nothing in this method
        // catches it.
        if (cameraProvider == null)
            throw new IllegalStateException("Camera initialization failed.");

        // New Preview and ImageCapture instances are built on every bind, so a lens switch also
        // replaces the imageCapture that takePhoto uses.
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        // 3.预览构建器
        preview = new Preview.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .build();
        // 4.拍摄构建器
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)// 设置拍摄模式，可以减少延迟
                .setTargetAspectRatio(screenAspectRatio)
                .build();

        // 5.将其他绑定在生命周期内的用例解除绑定
        cameraProvider.unbindAll();
        // unbindAll first releases the use cases from any earlier bind, including those on the
        // other lens, before the new set is bound. A binding failure is logged and the screen
        // stays open.
        try {
            // 6.绑定到生命周期
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            // 7.设置预览SurfaceProvider
            if (preview != null)
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
        } catch (Exception e) {
            LogUtils.error(e, "Use case binding failed");
        }
    }

    private void bindCaptureButton() {
        // Wired in setupCamera before the provider is ready, so taps can arrive before
        // imageCapture exists.
        captureButton.setOnClickListener(this::takePhoto);
    }

    private void takePhoto(View v) {
        // A tap is ignored until bindCamera assigns imageCapture. Each capture goes to a new file
        // in the cache directory named by a random UUID plus .jpg, so repeated captures do not
        // overwrite one another.
        if (imageCapture != null) {
            // 1.设置输出文件
            File photoFile = new File(cacheDir, UUID.randomUUID().toString() + ".jpg");

            // 2.设置输出配置
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            // The save result is delivered on the single-thread executor to a PhotoSaveCallback
            // that holds this activity and the target file.
            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile)
                    .setMetadata(metadata)
                    .build();

            // 3.拍摄
            imageCapture.takePicture(outputFileOptions, executor, new PhotoSaveCallback(this, photoFile));
        }
    }

    private void onCameraErrorConfirm(DialogInterface dialog, int which) {
        finish();
    }

    //获取加载框
    private AlertDialog getLoadingDialog() {
        // Built once on first use and then reused. It cannot be dismissed by the user, and its
        // width is half the display width, for example 540 px on a 1080 px display.
        if (null == loadingDialog) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.loading_dialog)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            int width = getWindowManager().getDefaultDisplay().getWidth();

            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
            params.width = (int) (width * 0.5);

            LogUtils.warn("width->%d", params.width);

            // The changed attributes take effect only after they are written back to the window.
            loadingDialog.getWindow().setAttributes(params);
        }
        return loadingDialog;
    }
}
