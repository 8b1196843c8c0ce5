/*
 * Shows a CameraX preview, checks each analysis frame with ML Kit face detection, and lets the
 * capture button save a photo only while the latest analysed frame held a face. onCreate asks for
 * camera permission and defers camera setup until the preview view is laid out. The provider
 * future then completes on the main thread, picks a lens, and binds preview, analysis and capture
 * together under one 1000:1400 viewport. A saved file goes to PhotoSavedCallback, which asks the
 * view model to upload it. The view model's loading flag toggles a dialog, and its upload result
 * either returns the file path to the caller or shows an error dialog.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Image;
import android.os.Bundle;
import android.util.Rational;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import res.ViewIds;

import com.google.android.gms.tasks.Task;

import logging.LogUtils;

import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.viewmodel.CheckCameraViewModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.ToastUtils;

public class CheckCameraActivity extends AppCompatActivity {
    private CheckCameraViewModel viewModel;
    private PreviewView previewView;
    private View captureButton;
    private Camera camera;
    private Preview preview;
    private ImageCapture imageCapture;
    private ExecutorService cameraExecutor;
    /**
     * Starts front-facing. onCameraProviderReady switches it to back only when no front camera
     * exists, and the menu item toggles it.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private AlertDialog loadingDialog;
    private ProcessCameraProvider cameraProvider;
    /**
     * Read by onCreateOptionsMenu to enable the switch item. It is set after the provider resolves
     * and is followed by invalidateOptionsMenu so the menu is rebuilt.
     */
    private boolean hasBothCameras;
    private FaceDetector faceDetector;
    /**
     * Shared between the detector's success listener, which writes it, and takePhoto, which reads
     * it. It reflects only the most recent frame whose detection succeeded; failed detections
     * leave it unchanged.
     */
    private boolean faceDetected = false;

    /**
     * Static package-level accessor so PhotoSavedCallback, a separate class, can reach the private
     * view model.
     */
    static CheckCameraViewModel getViewModel(CheckCameraActivity activity) {
        return activity.viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityCheckCamera);

        // 创建实时脸部分析
        FaceDetectorOptions realTimeOpts = new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(2)
                .setClassificationMode(2)
                .setContourMode(1).build();
        // One detector instance is shared by every analysis frame across rebinds.
        faceDetector = FaceDetection.getClient(realTimeOpts);

        // 请求相机权限
        requestCameraPermission(this);

        viewModel = new ViewModelProvider(this).get(CheckCameraViewModel.class);
        previewView =  findViewById(res.ViewIds.previewView);
        captureButton =  findViewById(res.ViewIds.captureButton);
        // 显示拍照按钮
        captureButton.setVisibility(View.VISIBLE);
        cameraExecutor = Executors.newSingleThreadExecutor();
        // Posting to the preview view delays binding until the view is attached. Setup runs even
        // before permission is granted; onPermissionResult rebinds once the provider exists.
        previewView.post(this::setupCamera);
        viewModel.getLoading().observe(this, this::toggleLoading);
        viewModel.getUploadResult().observe(this, this::handlePhotoResult);

    }

    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                // Every value must be true for a full grant; an empty map also counts as granted.
                var allGranted = true;
                for (var isGranted : permissions.values()) {
                    allGranted = allGranted && isGranted;
                }
                if (allGranted) {
                    return;
                }
                ToastUtils.show("请打开相机权限");
            });
    /**
     * Launchers are registered in field initializers so registration happens before the activity
     * starts, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String[]> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
    /**
     * Results of activities started through this launcher go to onSettingsResult, which re-checks
     * permission only on RESULT_OK.
     */
    private final ActivityResultLauncher<Intent> intentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            requestCameraPermission(this);
        }
    }
    /**
     * On a full grant it calls requestCameraPermission, which does nothing once granted, and
     * rebinds only if the provider has already resolved; otherwise onCameraProviderReady binds
     * later. Any denial shows a toast and leaves the camera as it was.
     */
    private void onPermissionResult(Map<String, Boolean> map) {
        Boolean all = true;
        for (Boolean b : map.values()) {
            all = all && b;
        }

        if (all) {
            requestCameraPermission(this);
            if (cameraProvider != null) {
                bindCameraUseCases();
            }
            return;
        }

        ToastUtils.show("请打开相机权限");
    }

    // 设置相机
    private void setupCamera() {
        // The click listener is set before the provider resolves. Early taps hit the face check
        // first, and takePhoto also skips capture while imageCapture is null.
        bindCaptureClick();
        initCameraProvider();
    }
    private void toggleLoading(Boolean isShow) {
        // Both branches go through getLoadingDialog, so the dialog is built lazily on first use,
        // even for a dismiss.
        if (isShow)
            getLoadingDialog().show();
        else
            getLoadingDialog().dismiss();
    }
    // 处理图片结果
    private void handlePhotoResult(Resp resp) {
        // On success, resp.data is cast to String and returned to the caller under the "path"
        // extra with RESULT_OK.
        if (resp.success) {
            Intent i = new Intent();
            i.putExtra("path", (String) resp.data);
            setResult(RESULT_OK, i);
            finish();
        } else {
            // On failure the activity stays open behind a non-cancelable dialog whose OK only
            // dismisses it, so the user can capture again.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(StringIds.errorDialogTitle)
                    .setMessage(resp.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void bindCameraUseCases() {
        // Preview and capture both target 4:3; the log prints the constant's int value.
        int aspectRatio = AspectRatio.RATIO_4_3;
        LogUtils.debug("Preview aspect ratio: %d", aspectRatio);

        // When the provider future failed, onCameraProviderReady still calls here, so this branch
        // shows a toast and closes the activity.
        if (cameraProvider == null) {
            Toast.makeText(getApplicationContext(), "摄像头无法初始化", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();
        preview = new Preview.Builder().setTargetAspectRatio(aspectRatio)
                .build();
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(aspectRatio)
                .build();

        // Unbinding first lets this method run again for a lens switch or a permission grant
        // without stacking use cases on the lifecycle.
        cameraProvider.unbindAll();
        try {
            // Analysis frames target 1000x1400, matching the viewport rational below.
            ImageAnalysis analysis = new ImageAnalysis.Builder().setTargetResolution(new Size(1000, 1400)).build();
            // The analyzer runs on its own background thread. The Task listeners below are added
            // without an executor and so run on the main thread, the same thread takePhoto reads
            // faceDetected on.
            analysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    Image mediaImage = imageProxy.getImage();

                    InputImage image = null;
                    if (mediaImage != null) {
                        int rotation = imageProxy.getImageInfo().getRotationDegrees();
                        image = InputImage.fromMediaImage(mediaImage, rotation);
                    }

                    if (image != null){
                        faceDetector.process(image)
                                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                                    @Override
                                    public void onSuccess(List<Face> faces) {

                                        // Any number of faces counts as detected; zero faces
                                        // clears the flag.
                                        if (faces.size() != 0) {
                                            if (!faceDetected){
                                                faceDetected = true;
                                            }
                                        } else {
                                            // Task completed successfully
                                            if (faceDetected){
                                                faceDetected = false;
                                            }
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Task failed with an exception
                                    }
                                })
                                .addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<List<Face>> task) {
                                        // Closing in the complete listener releases the frame only
                                        // after detection finishes, whether it succeeded or
                                        // failed. ImageAnalysis delivers no new frame until the
                                        // current proxy is closed.
                                        imageProxy.close();
                                    }
                                });
                    }
                }
            });

            // The viewport crops preview, analysis and capture to the same 1000:1400 (5:7) region
            // with rotation 0, so what the user sees matches what is analysed and saved.
            ViewPort viewPort = new ViewPort.Builder(new Rational(1000, 1400), 0).build();

            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(analysis)
                    .addUseCase(imageCapture)
                    .setViewPort(viewPort)
                    .build();

            // Binding to this activity's lifecycle makes CameraX start and stop the camera along
            // with it.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);
            if (preview != null) {
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        } catch (Exception ex) {
            // Any binding error is only logged, and the screen stays without a live preview.
            LogUtils.logError(ex, "Use case binding failed");
        }
    }

    private void onErrorDialogConfirmed(@NonNull DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Runs on the main executor. It prefers the front lens and falls back to back; if neither
     * exists, lensFacing keeps its value. After a failure it shows an exit dialog but still goes
     * on to update availability and bind.
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraFuture) {
        try {
            cameraProvider = cameraFuture.get();
            if (hasFrontCamera()) {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            } else if (hasBackCamera()) {
                lensFacing = CameraSelector.LENS_FACING_BACK;
            }
        } catch (InterruptedException | ExecutionException | CameraInfoUnavailableException e) {
            LogUtils.logException(e);
            var error = "相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出";
            new MaterialAlertDialogBuilder(this).setTitle("温馨提示")
                    .setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton("确定", this::onErrorDialogConfirmed)
                    .create()
                    .show();

        }
        updateCameraAvailability();
        bindCameraUseCases();
    }

    private void takePhoto(View view) {

        if (!faceDetected){
            Toast.makeText(getApplicationContext(), "未检测到人脸", Toast.LENGTH_SHORT).show();
            return;
        }

        if (imageCapture != null) {
            // A random UUID name in the app cache directory keeps captures from overwriting one
            // another.
            File photoFile = new File(getCacheDir(), java.util.UUID.randomUUID().toString() + ".jpg");

            // 设置图片元数据
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();

            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile)
                    .setMetadata(metadata)
                    .build();

            // The file is written on cameraExecutor, so PhotoSavedCallback runs on that background
            // thread, not on the main thread.
            imageCapture.takePicture(
                    outputFileOptions,
                    cameraExecutor,
                    new PhotoSavedCallback(CheckCameraActivity.this, photoFile)
            );
        }
    }

    private void initCameraProvider() {
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(CheckCameraActivity.this);
        // The listener runs on the main thread, so cameraProvider and lensFacing are only written
        // there.
        future.addListener(() -> onCameraProviderReady(future), ContextCompat.getMainExecutor(CheckCameraActivity.this));
    }

    private AlertDialog getLoadingDialog() {
        // Built once and reused. Its width is set to half the display width; for example, a 1080
        // px display gives 540.
        if (this.loadingDialog == null) {
            this.loadingDialog = new MaterialAlertDialogBuilder(this).setView(LayoutIds.dialogLoading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            var display = getWindowManager().getDefaultDisplay();
            var params = this.loadingDialog.getWindow().getAttributes();
            params.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", params.width);
            this.loadingDialog.getWindow().setAttributes(params);
        }
        return this.loadingDialog;
    }

    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        // Returns false until the provider future has resolved.
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    private void updateCameraAvailability() {
        try{
            // The check short-circuits: the front camera is queried only when a back camera
            // exists, and any query error counts as not having both.
            hasBothCameras = hasBackCamera() && hasFrontCamera();
        }
        catch (CameraInfoUnavailableException e){
            hasBothCameras = false;
        }

        // Forces onCreateOptionsMenu to run again so the switch item's enabled state follows
        // hasBothCameras.
        invalidateOptionsMenu();
    }

    private void bindCaptureClick() {
        captureButton.setOnClickListener(this::takePhoto);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.checkCamera, menu);

        MenuItem switchItem = menu.findItem(ViewIds.switchCamera);
        switchItem.setEnabled(hasBothCameras);

        return true;
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks but lets a queued save finish, so PhotoSavedCallback can still
        // run after destroy.
        super.onDestroy();

        // 关闭 Executor
        cameraExecutor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == ViewIds.switchCamera) {
            // Flips between the two lenses and rebinds every use case; the menu item is enabled
            // only when both cameras exist.
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                lensFacing = CameraSelector.LENS_FACING_BACK;
            } else {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            }

            bindCameraUseCases();
            return true;
        }

        return false;
    }

    /**
     * 请求摄像头权限，没有权限时先弹窗说明再申请
     */
    public void requestCameraPermission(Context context) {

        // Nothing happens when permission is already granted. Otherwise the system request is
        // launched only from the dialog's confirm button.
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
        }
    }
}
