/*
 * Captures a photo with CameraX, compresses it, Base64-encodes it, uploads it through the view
 * model and returns the results to the caller. onCreate checks permissions, then, once the view is
 * laid out, wires the shutter button and asks for the camera provider asynchronously. When the
 * provider arrives, a lens is chosen and the preview, analysis and capture use cases are bound to
 * this activity's lifecycle. A tap writes a JPEG to the cache directory on a single background
 * thread, and PhotoCaptureCallback hands the file back to onImageCaptured. Luban then shrinks it,
 * and the upload is started on the main thread. Loading state and upload outcome come back through
 * the view model's LiveData.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;


import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.CheckCameraViewModel;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.Resp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import utils.ToastUtils;

public class CheckIdCardCameraActivity extends AppCompatActivity {
    private PreviewView viewFinder;
    private View takeButton;
    private ExecutorService executor;
    private ProcessCameraProvider cameraProvider;
    /**
     * True only when both a back and a front camera are reported; set after the provider loads,
     * and false if the query throws.
     */
    private boolean hasBothCameras;
    /**
     * Starts as front; onCameraProviderReady switches it to back when one exists, so front is kept
     * if no lens is found or the provider lookup fails.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private Preview preview;
    private Camera camera;
    /**
     * Null until bindCameraUseCases runs, so shutter taps before binding do nothing.
     */
    private ImageCapture imageCapture;
    /**
     * Absolute path of the compressed file; set together with base64 in Luban's success callback,
     * and both go into the result intent.
     */
    private String imagePath;
    private String base64;
    private CheckCameraViewModel viewModel;

    private AlertDialog loadingDialog;

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity is started. For storage, a toast appears only when a permission
     * was denied; an empty result counts as granted.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        boolean isOk = true;
        for (boolean b : result.values()) {
            if (!b) {
                isOk = false;
            }
        }

        if (isOk) {
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    });

    /**
     * Reruns the permission check when the launched activity returns RESULT_OK.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            checkPermissions(this);
        }
    }

    private ActivityResultLauncher<String[]> cameraPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * isOk stays true only if every requested permission was granted. On success the check is
     * rerun, which below SDK 30 can go on to ask for storage. The use cases are rebound only if
     * the provider has already arrived; otherwise onCameraProviderReady binds them when it does.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        boolean isOk = true;
        for (boolean b : result.values()) {
            if (!b) {
                isOk = false;
            }
        }

        if (isOk) {
            checkPermissions(this);
            if (cameraProvider != null) {
                bindCameraUseCases();
            }
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_idcard_camera);

        // Permission dialogs are shown without waiting for an answer; camera setup below goes
        // ahead either way.
        checkPermissions(this);
        viewModel = new ViewModelProvider(this).get(CheckCameraViewModel.class);

        viewFinder = findViewById(R.id.view_finder);
        takeButton = findViewById(R.id.take_btn);

        takeButton.setVisibility(View.VISIBLE);

        // 创建一个专门处理后台任务的单线程执行器
        executor = Executors.newSingleThreadExecutor();

        // 保证这一段代码执行的时候，视图已经渲染完成
        viewFinder.post(this::setupCamera);

        // The loading flag toggles one cached dialog; the upload result either finishes with data
        // or shows the server message.
        viewModel.getLoadingState().observe(this, this::showLoading);
        viewModel.getUploadResult().observe(this, this::onUploadResult);
    }

    /**
     * isLoading is unboxed, so the LiveData must not carry null.
     */
    private void showLoading(Boolean isLoading) {
        if (isLoading) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * On success, returns RESULT_OK with extras "file" (compressed path), "base64" (encoded image)
     * and "path" (resp.data cast to String, so it must be a String or null). On failure, the
     * activity stays open under a non-cancelable dialog showing resp.message.
     */
    private void onUploadResult(Resp resp) {
        if (resp.success) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("file", imagePath);
            returnIntent.putExtra("base64",base64);
            returnIntent.putExtra("path", (String) resp.data);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage(resp.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * Runs through viewFinder.post so the PreviewView is laid out first; the button is wired
     * before the provider is requested, but taps do nothing until imageCapture exists.
     */
    private void setupCamera() {
        // 初始化拍照按钮
        setupTakeButton();
        // 初始化相机
        initCameraProvider();
    }

    /**
     * 初始化拍照按钮
     */
    private void setupTakeButton() {
        takeButton.setOnClickListener(this::onTakePhotoClick);
    }

    /**
     * 初始化相机
     */
    private void initCameraProvider() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        //这样它就能在主线程中被安全地执行，确保后续的相机操作（如绑定用例到生命周期）可以顺畅进行。
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    /**
     * 相机初始化回调
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {

        // If get() or the camera queries fail, the error dialog is shown but execution still falls
        // through to the availability update and binding. There, a null provider shows a toast and
        // finishes.
        try {
            // 获取 ProcessCameraProvider 实例
            cameraProvider = cameraProviderFuture.get();

            // 优先检查是否有后置摄像头
            if (hasBackCamera()) {
                lensFacing = CameraSelector.LENS_FACING_BACK;
            } else if (hasFrontCamera()) {
                // 如果没有找到后置摄像头，则检查是否有前置摄像头
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            }
        } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
            LogUtils.error(e);
            new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出")
                    .setCancelable(false)
                    .setPositiveButton("确定", this::onDialogExit)
                    .create()
                    .show();
        }

        // 更新前后摄像头是否都可用
        updateCameraAvailability();

        // 绑定相机用例
        bindCameraUseCases();
    }

    /**
     * Positive-button handler of the camera error dialog; it finishes without setting a result, so
     * the caller receives RESULT_CANCELED.
     */
    private void onDialogExit(DialogInterface dialog, int which){
        finish();
    }

    /**
     * Returns false instead of querying while the provider is not loaded; hasCamera can throw when
     * camera info cannot be read.
     */
    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        if (cameraProvider == null) return false;
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        if (cameraProvider == null) return false;
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    private void updateCameraAvailability() {
        try {
            // Short-circuits, so the front lens is queried only when a back lens exists.
            hasBothCameras = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            hasBothCameras = false;
        }
        // Asks the framework to rebuild the options menu so it can reflect hasBothCameras.
        invalidateOptionsMenu(); // 强制菜单重绘
    }

    /**
     * Rebuilds the whole camera pipeline for the current lensFacing and can run again after a
     * permission grant. Without a provider it shows a toast and finishes instead of binding.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private void bindCameraUseCases() {
        // 默认采用4:3的显示
        int aspectRatio = AspectRatio.RATIO_4_3;
        LogUtils.debug("Preview aspect ratio: %d", aspectRatio);
        if (cameraProvider == null) {
            Toast.makeText(getApplicationContext(), "摄像头无法初始化", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 使用 CameraSelector 选择摄像头,lensFacing是当前的摄像头
        CameraSelector selector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        // 预览
        preview = new Preview.Builder()
                .setTargetAspectRatio(aspectRatio)
                .build();
        // Image capture
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(aspectRatio)
                .build();

        // Must unbind the use-cases before rebinding them
        // 首先调用 cameraProvider.unbindAll() 清除之前的所有配置。
        cameraProvider.unbindAll();

        try {
            // 设置分析器的目标分辨率
            ImageAnalysis analysis = new ImageAnalysis.Builder()
                    .setTargetResolution(new Size(5000, 3000))
                    .build();
            // The viewport crops all three use cases to the same 5000:3000 field (5:3, about 1.67)
            // at rotation 0. This is wider than the 4:3 (about 1.33) requested for preview and
            // capture, and keeps the preview's framing in line with the captured image.
            ViewPort viewPort = new ViewPort.Builder(new Rational(5000, 3000), Surface.ROTATION_0)
                    .build();
            UseCaseGroup build = new UseCaseGroup.Builder()
                    .addUseCase(preview)  // 预览用例
                    .addUseCase(analysis) // 分析用例
                    .addUseCase(imageCapture)
                    .setViewPort(viewPort)
                    .build();

            // 将用例组绑定到生命周期
            camera = cameraProvider.bindToLifecycle(this, selector, build);

            // Frames reach the PreviewView only after its surface provider is attached to the
            // bound preview.
            if (preview != null) {
                preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
            }

        } catch (Exception exc) {
            // A binding failure is only logged; because unbindAll already ran, nothing stays bound
            // and camera keeps its earlier value.
            LogUtils.errorWithMessage(exc, "Use case binding failed");
            // Cannot bind use case to camera
        }
    }

    /**
     * 监听拍摄
     */
    private void onTakePhotoClick(View view) {
        // Each capture writes to a new cache file named by a random UUID, so earlier shots are not
        // overwritten. takePicture runs its callback on the single-thread executor created in
        // onCreate.
        if (imageCapture != null) {
            // Create output file to hold the image
            File photoFile = new File(getCacheDir(),UUID.randomUUID().toString() + ".jpg");

            // Default metadata, so no mirroring or location is requested for the saved file.
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();

            // Create output options object which contains file + metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build();

            // Setup image capture listener which is triggered after photo has
            // been taken
            imageCapture.takePicture(
                    outputOptions,
                    executor,
                    new PhotoCaptureCallback(this, photoFile));
        }
    }

    // 拍照保存后压缩并上传
    static void onImageCaptured(CheckIdCardCameraActivity activity, File file) {
        // Called from PhotoCaptureCallback on the capture executor's thread, not the main thread;
        // it only forwards the file to compression.
        activity.compressImage(file);
    }

    private void compressImage(File file) {
        // Compressed output goes to the same cache directory as the raw capture.
        String filePath = this.getCacheDir().getAbsolutePath();
        System.out.println("_Path->" + filePath);
        try {
            // Luban compresses after launch(); ignoreBy(100) leaves files of 100 KB or less
            // uncompressed. The filter rejects empty paths and GIFs case-insensitively, e.g.
            // "IMG.GIF" lowercases to "img.gif" and returns false. Exceptions thrown while setting
            // this up are only printed.
            Luban.with(this)
                    .load(file)
                    .ignoreBy(100)
                    .setTargetDir(filePath)
                    .filter(new CompressionPredicate() {

                        @Override
                        public boolean apply(String filePath) {
                            return !TextUtils.isEmpty(filePath) &&
                                    !filePath.toLowerCase().endsWith(".gif");

                        }
                    }).setCompressListener(new OnCompressListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File compressedImageFile) {
                            // imagePath and base64 are set before the upload is posted, so
                            // onUploadResult later reads both from these fields.
                            imagePath = compressedImageFile.getAbsolutePath();

                            Compressor compressor = new Compressor(compressedImageFile, false);
                            // The bytes from Compressor are Base64-encoded with NO_WRAP, giving a
                            // single string without newline characters.
                            base64 = Base64.encodeToString(compressor.compressToBytes(), Base64.NO_WRAP);

                            // runOnUiThread posts the work to the main thread, or runs it at once
                            // if already there, so the view model call starts on the main thread.
                            runOnUiThread(()->{
                                uploadImage();
                            });

                            // Size is logged in whole kilobytes, e.g. 250000 bytes / 1024 gives
                            // 244 "k".
                            System.out.println("压缩后图片大小->" + compressedImageFile.length() / 1024 + "k");
                            System.out.println("getAbsolutePath->" + compressedImageFile.getAbsolutePath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed compression is only printed: no upload starts and no
                            // message is shown.
                            e.printStackTrace();
                        }

                    }).launch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadImage(){
        // Sends the current base64 field; the outcome arrives through getLoadingState and
        // getUploadResult, observed in onCreate.
        viewModel.uploadBase64(base64);
    }

    /**
     * 获取可展示弹窗
     */
    private AlertDialog getLoadingDialog() {
        // Built once and reused for every loading toggle. Its width is half the default display
        // width, e.g. 1080 px gives 540. The user cannot cancel it; only showLoading(false)
        // dismisses it.
        if (loadingDialog == null) {
            int dialogView = R.layout.loading;
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(dialogView)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();

            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
            layoutParams.width = (int) (display.getWidth() * 0.5); //宽度为屏幕0.5
            LogUtils.info("width->%d", layoutParams.width);
            loadingDialog.getWindow().setAttributes(layoutParams);

        }

        return loadingDialog;
    }

    /**
     * At most one dialog is shown per call. If the camera is not granted, the dialog offers the
     * camera request and returns, so storage is checked only after the camera is granted. Below
     * SDK 30, both read and write storage must be granted; otherwise a second dialog offers that
     * request.
     */
    public void checkPermissions(Context context) {
        //判断相机权限
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
        } else {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    // 点击确定按钮监听事件
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //拿到Activity里面的requestPermission发请求就行了
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    })
                    .show();
            return;
        }

        //低于sdk30的文件存储权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

            //判断读取写入权限
            int checkReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (checkReadPermission == PackageManager.PERMISSION_GRANTED && checkWritePermission == PackageManager.PERMISSION_GRANTED) {
            } else {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("请允许App使用存储权限")
                        .setMessage("用于获取相册图片等场景")
                        // 点击确定按钮监听事件
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //拿到Activity里面的requestPermission发请求就行了
                                storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * shutdown lets a capture already queued on the executor finish but accepts no new tasks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭线程池
        executor.shutdown();
    }
}
