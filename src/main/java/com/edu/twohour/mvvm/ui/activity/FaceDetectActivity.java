/*
 * Runs a timed camera capture that checks the user's face and returns RESULT_OK when the check
 * passes. Once the preview is laid out, it asks for camera permission and binds preview, frame
 * analysis and still capture to a lens, while an ML Kit analyzer keeps faceDetected current. A
 * one-second countdown on the main-thread handler calls capturePhoto, and the saved JPEG is passed
 * at once, compared, or uploaded. View model results then reach observers that either finish the
 * activity or reschedule the countdown, with failCount shared across them to cap retries.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import logging.LogUtils;

import app.verify.FaceCompareClient;

import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.ui.widget.MaskView;
import com.edu.twohour.mvvm.viewmodel.FaceDetectViewModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.SpUtils;
import utils.ToastUtils;

public class FaceDetectActivity extends AppCompatActivity {
    private FaceDetector faceDetector;
    private Preview preview;
    private ImageCapture imageCapture;
    private Camera camera;
    /**
     * Set by updateCameraState, and true only when the device has both a back and a front camera.
     */
    private boolean camerasReady;
    private View rootView;
    private ProcessCameraProvider cameraProvider;
    /**
     * onCameraProviderReady switches to the back lens only when no front camera is found, so this
     * default is kept when neither lens is reported.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private PreviewView previewView;
    /**
     * Runs the ImageCapture callbacks, so those callbacks must post UI work with runOnUiThread;
     * onDestroy shuts it down.
     */
    private ExecutorService executor;
    int defaultCode = ColorIds.JSWebView_menuActionShare;
    private AlertDialog loadingDialog;
    private String courseWareId;
    private MaskView maskView;
    /**
     * Counts failures from the capture check, detect status 2, detect errors and upload errors
     * alike; handleFaceCheck and status 2 treat any value above 3 as final.
     */
    private int failCount;
    Random random = new Random();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. Countdown runs therefore land on the main thread even when
     * scheduleCountdown is called from the capture executor.
     */
    private Handler handler = new Handler();
    /**
     * Written by the analyzer's success listener after every processed frame, and read in
     * onImageSaved to decide whether a captured photo is used at all.
     */
    private boolean faceDetected = false;
    /**
     * A single instance is reused. scheduleCountdown resets and reposts it, and onDestroy removes
     * its pending posts.
     */
    private CaptureCountdown countdownTask = new CaptureCountdown();
    private TextView countdownView;
    private FaceDetectViewModel viewModel;
    /**
     * Image reference returned by a successful upload, kept so retryOnMismatch can report playback
     * again with the same image.
     */
    private String faceImage;

    // 定义 ActivityResultLauncher
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionsResult
    );

    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> result.getResultCode()
    );

    private android.app.AlertDialog pendingDialog;

    private VideoInfo videoInfo;

    /**
     * Registered in a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onCameraPermissionResult
    );

    // 处理权限请求的结果
    private void onPermissionsResult(Map<String, Boolean> isGranted) {
        // Any single denial clears the flag; an empty result map leaves it true.
        boolean allGranted = true;
        for (boolean granted : isGranted.values()) {
            if (!granted) {
                allGranted = false;
            }
        }

        if (!allGranted) {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }

        // Runs whether or not the permissions were granted.
        dismissAlertDialog();
    }

    // 处理相机权限请求的结果
    private void onCameraPermissionResult(Map<String, Boolean> isGranted) {
        boolean allGranted = true;
        for (boolean granted : isGranted.values()) {
            if (!granted) {
                allGranted = false;
            }
        }
        // On grant this re-enters checkCameraPermission, which now sees the permission and calls
        // startCamera. A denial only shows a toast and leaves the camera unbound.
        if (allGranted) {
            checkCameraPermission();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_face_detect);
        faceDetector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(2)
                .setClassificationMode(2)
                .setContourMode(1)
                .build());
        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        // The "info" extra is optional. Without it, a passed check returns RESULT_OK directly
        // instead of reporting video playback.
        videoInfo = getIntent().getParcelableExtra("info");
        if (videoInfo != null) {
            courseWareId = videoInfo.courseWareId;
        } else {
            // Fallback id is the millisecond clock as a decimal string, so a clock value of
            // 1234567 gives "1234567".
            courseWareId = "" + System.currentTimeMillis();
        }
        initView();
        // The countdown starts before the camera is bound; capturePhoto keeps rescheduling itself
        // until imageCapture exists.
        scheduleCountdown();
    }

    private void initView() {
        rootView = findViewById(ViewIds.ll_root);
        maskView = findViewById(ViewIds.mask_view);
        countdownView = findViewById(ViewIds.tv_countdown);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        previewView = findViewById(ViewIds.preview_view);
        // Created before onPreviewReady is posted, so it exists by the time any capture callback
        // needs it.
        executor = Executors.newSingleThreadExecutor();
        // Posting delays the permission check and camera start until previewView has been attached
        // and laid out.
        previewView.post(this::onPreviewReady);
        // Each observer is tied to this activity's lifecycle, so results arriving after
        // destruction are not delivered to these handlers.
        viewModel.getLoading().observe(this, this::onLoadingChanged);
        viewModel.getCaptureResult().observe(this,this::handleFaceCheck);
        viewModel.getFaceDetectResult().observe(this,this::handleDetectResult);
        viewModel.getPlayResult().observe(this,this::handleFaceCompareResult);
        viewModel.getUploadResult().observe(this,this::handleFaceUploadResult);
    }

    /**
     * On success with a VideoInfo, the returned image string is kept and playback is reported, and
     * the outcome arrives in handleFaceCompareResult. Without a VideoInfo, the activity simply
     * returns RESULT_OK.
     */
    private void handleFaceUploadResult(Resp resp) {
        if (resp.success){
            if (videoInfo != null){
                faceImage = (String) resp.data;
                viewModel.reportVideoPlay(videoInfo,faceImage);
            }else {
                setResult(RESULT_OK);
                finish();
            }
        }else {
            failCount++;
            // With a null listener the button only closes the dialog, so this path schedules no
            // further capture.
            showAlert(resp.message,null);
        }
    }

    /**
     * Success shows a confirmation whose button returns RESULT_OK. Failure offers exit or a retry
     * that resends the saved faceImage without taking a new photo.
     */
    private void handleFaceCompareResult(Resp resp) {
        if (resp.success){
            showAlert("人脸对比成功，继续播放",this::confirmFaceMatch);
        }else {
            if (!isFinishing()){
                new MaterialAlertDialogBuilder(this)
                        .setTitle("温馨提示")
                        .setMessage(resp.message)
                        .setCancelable(false)
                        .setNegativeButton("退出",this::exitOnMismatch)
                        .setPositiveButton("重试",this::retryOnMismatch)
                        .create()
                        .show();
            }
        }
    }

    private void retryOnMismatch(DialogInterface dialog, int which) {
        viewModel.reportVideoPlay(videoInfo,faceImage);
    }

    private void exitOnMismatch(DialogInterface dialog, int which) {
        finish();
    }

    private void confirmFaceMatch(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Branches on the server's detect status. Status values other than 0, 1 and 2 fall through the
     * switch and do nothing.
     */
    private void handleDetectResult(Resp resp) {
        if (resp.success) {
            FaceDetect faceDetect = (FaceDetect) resp.data;
            switch(faceDetect.status) {
                case 0:
                    // Status 0 requests the same courseWareId again, so each status 0 response
                    // triggers another fetch until the status changes or the request fails.
                    viewModel.fetchFaceDetect(courseWareId);
                    break;
                case 1:
                    if (videoInfo != null){
                        // No image is passed here, so faceImage stays as it was for any later
                        // retryOnMismatch.
                        viewModel.reportVideoPlay(videoInfo,null);
                    }else {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 2:
                    failCount++;
                    // Example: after three earlier failures from any handler, this makes failCount
                    // 4, and 4 > 3 selects the exit message, whose button finishes the activity.
                    boolean isFail = failCount > 3;
                    showAlert(isFail?"您已经连续三次未通过人脸在线检测，点击退出":"识别不通过", (dialog, which) -> {
                        retryOrExit(isFail,dialog,which);
                    });
                    break;
            }
        } else {
            failCount++;
            // A failed response ends the activity after the alert, whatever failCount is.
            showAlert(resp.message,this::exitOnClick);
        }
    }

    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so binding use cases happens on the main thread
        // as CameraX requires.
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            // 关联相机资源
            cameraProvider = cameraProviderFuture.get();
            // If neither lens is reported, lensFacing keeps its front default; bindCameraUseCases
            // catches any exception its binding throws.
            if (hasFrontCamera()) {
                // 已经获取了前置摄像头
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            } else if (hasBackCamera()) {
                // 没有前置的，也可以用后置
                lensFacing = CameraSelector.LENS_FACING_BACK;
            }
        } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
            LogUtils.error(e);
            showAlert("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::exitOnCameraError);
            return;
        }
        // Camera state is refreshed before binding, and both run only after the provider was
        // obtained without error.
        updateCameraState();
        bindCameraUseCases();
    }

    public void checkCameraPermission() {
        // Without permission, an explanation dialog comes first, and only its positive button
        // launches the request. Cancelling the dialog leaves the camera unstarted.
        if (ContextCompat.checkSelfPermission(FaceDetectActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(FaceDetectActivity.this)
                    .setTitle( "请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    })
                    .show();
        } else {
            startCamera();
        }
    }

    /**
     * Treats a lookup error as "not ready" rather than propagating it.
     */
    private void updateCameraState() {
        boolean isCamerasReady;
        try {
            isCamerasReady = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            isCamerasReady = false;
        }
        camerasReady = isCamerasReady;
        // Asks the framework to rebuild the options menu after camerasReady has changed.
        invalidateOptionsMenu();
    }

    private void bindCameraUseCases() {
        LogUtils.debug("Preview aspect ratio: %d",
                0);
        if (cameraProvider == null) {
            // onCameraProviderReady calls this only after get() succeeded, so this is reached only
            // if that returned null.
            throw new IllegalStateException("Camera initialization failed.");
        }
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        preview = new Preview.Builder().build();
        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
        // Releases anything previously bound to this provider before the new group is bound.
        cameraProvider.unbindAll();
        try {
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setTargetResolution(new Size(1000, 1400)).build();
            // The analyzer gets its own single-thread executor, separate from the capture
            // executor.
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    InputImage image = null;
                    Image mediaImage = imageProxy.getImage();
                    if (mediaImage != null) {
                        // The rotation from the frame's metadata is passed along so the detector
                        // sees the image upright.
                        image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                    }
                    if (image != null) {
                        faceDetector
                                .process(image)
                                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                                    @Override
                                    public void onSuccess(List<Face> faces) {
                                        // The flag mirrors only the latest processed frame: one or
                                        // more faces sets it, none clears it.
                                        if (faces.size() != 0) {
                                            if (!faceDetected) {
                                                faceDetected = true;
                                            }
                                        } else {
                                            if (faceDetected) {
                                                faceDetected = false;
                                            }
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                    }
                                }).addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<List<Face>> task) {
                                        // Closing in the completion listener releases the frame
                                        // after both success and failure, so ImageAnalysis can
                                        // deliver the next one.
                                        imageProxy.close();
                                    }
                                });
                    }
                }
            });
            UseCaseGroup useCaseGroup =
                    new UseCaseGroup.Builder()
                            .addUseCase(preview)
                            .addUseCase(imageAnalysis)
                            .addUseCase(imageCapture)
                            .setViewPort(new ViewPort.Builder(new Rational(1000, 1400), Surface.ROTATION_0).build())
                            .build();
            // Binding to the activity lifecycle lets CameraX start and stop the camera along with
            // the activity.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);
            if (preview != null) {
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        } catch (Exception e) {
            LogUtils.error(e, "Use case binding failed");
            showAlert("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::exitOnCaptureError);
        }
    }

    /**
     * A provider that is not yet set reports no camera instead of throwing.
     */
    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        return cameraProvider == null ? false : cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        return cameraProvider == null ? false : cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    private void onLoadingChanged(Boolean isLoading) {
        if (isLoading) {
            getLoadingDialog().show();
        } else {
            // hide keeps the dialog for later show calls; only onDestroy dismisses it.
            getLoadingDialog().hide();
        }
    }

    /**
     * Created once and reused. Its width is half the display width, so a display 1080 pixels wide
     * gives a 540-pixel dialog.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.layout_loading_dialog)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false).create();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
            params.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", params.width);
            loadingDialog.getWindow().setAttributes(params);
        }
        return loadingDialog;
    }

    private void onPreviewReady() {
        checkCameraPermission();
    }

    /**
     * The flag is captured when the alert is built, so the button acts on the failCount value at
     * that moment.
     */
    private void retryOrExit(boolean exit,DialogInterface dialog,int which){
        if (exit){
            finish();
        }else{
            scheduleCountdown();
        }
    }

    private void handleFaceCheck(BaseResp resp) {
        if (resp.success) {
            viewModel.fetchFaceDetect(courseWareId);
        } else {
            // The pre-increment makes the log show the updated count; with failCount at 3 it
            // becomes 4 and isFail is true.
            boolean isFail = ++failCount > 3;
            LogUtils.info("fail->%d\tisFail->%s",failCount,isFail);
            showAlert(isFail?"您已经连续三次未通过人脸在线检测，点击退出":resp.message, (dialog, which) -> {
                exitOrCountdown(isFail,dialog,which);
            });
        }
    }

    private void exitOrCountdown(boolean exit,DialogInterface dialog,int which){
        if (exit){
            finish();
        }else{
            scheduleCountdown();
        }
    }

    /**
     * Skipped while the activity is finishing. The dialog is not cancelable, so only the button
     * closes it.
     */
    private void showAlert(String message, DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("确定", listener)
                    .create()
                    .show();
        }
    }

    public void capturePhoto() {
        // While the camera is not bound yet, this retries on the next countdown tick, about once
        // per second.
        if (imageCapture == null) {
            scheduleCountdown();
            return;
        }
        if (imageCapture != null) {
            // A random UUID name in the cache directory keeps successive captures from overwriting
            // each other.
            File photoFile = new File(
                    getCacheDir(),
                    java.util.UUID.randomUUID().toString() + ".jpg"
            );
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build();
            // Both callbacks run on executor, not on the main thread.
            imageCapture.takePicture(outputOptions, executor, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onError(@NonNull ImageCaptureException error) {
                    LogUtils.info("Photo capture failed: %s", error.getMessage());
                    // The activity is checked before posting, so no dialog is built for a
                    // finishing or destroyed activity.
                    boolean isShow = checkActivityAlive(FaceDetectActivity.this);
                    if (isShow) {
                        FaceDetectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog dialog = new MaterialAlertDialogBuilder(FaceDetectActivity.this)
                                        .setTitle("温馨提示")
                                        .setMessage(String.format(Locale.CHINA, "抓拍异常，错误描述：%s，错误码：%d", error.getMessage(), error.getImageCaptureError()))
                                        .setCancelable(false)
                                        .setPositiveButton("确定", (dialogInterface, which) -> scheduleCountdown())
                                        .setNegativeButton("退出", (dialogInterface, which) -> exitActivity(dialogInterface, which)).create();
                                dialog.show();
                            }
                        });
                    }
                }

                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    // If the analyzer's latest frame had no face, the photo is not used and the
                    // countdown is rescheduled, repeating capture about every second until a face
                    // is seen.
                    if (!faceDetected) {
                        scheduleCountdown();
                        return;
                    }
                    // Compression runs on the capture executor. The decision and any comparison
                    // then run on a new thread, which posts every view model call and dialog back
                    // with runOnUiThread.
                    String base64Str = new Compressor(photoFile, false).compressToBase64();
                    new Thread(new Runnable() {
                        private void passAfterCompare() {
                            viewModel.passFaceRecognize();
                        }

                        private void passWithoutUpload() {
                            viewModel.passFaceRecognize();
                        }

                        private void showMismatch(String message) {
                            showAlert("识别不通过" + message, (dialog, which) -> onFailDismiss(dialog, which));
                        }

                        private void onFailDismiss(DialogInterface dialog, int which) {
                            scheduleCountdown();
                        }

                        @Override
                        public void run() {
                            boolean local = "local".equals(SpUtils.getInstance().getString("faceType"));
                            // The window is 30 * 60 * 1000 = 1,800,000 ms. With detectAllowed true
                            // and lastDetectFailTime ten minutes ago, lastDetectFailTime is
                            // greater than now minus 1,800,000, so available is false and the
                            // photo passes without upload.
                            boolean available = !viewModel.detectAllowed || viewModel.lastDetectFailTime <= System.currentTimeMillis() - 30 * 60 * 1000;
                            // 本地模式，或 30 分钟内无需重新比对时直接通过
                            if (local || !available) {
                                // The accepted image is stored under curDetectBase64 for later
                                // readers of the preferences.
                                SpUtils.getInstance().putString("curDetectBase64", base64Str);
                                runOnUiThread(this::passWithoutUpload);
                                return;
                            }

                            if ("arcSoft".equals(SpUtils.getInstance().getString("faceType"))) {
                                // Compares the stored faceBase64 preference against the new image,
                                // using an empty default when none is stored.
                                FaceCompareClient.FaceCompareResult faceCompareResult = FaceCompareClient.compareFaces(SpUtils.getInstance().getString("faceBase64", ""), base64Str);
                                if (faceCompareResult != null) {
                                    // The outcome is saved through the view model whether or not
                                    // the faces matched.
                                    viewModel.saveFaceCheck("arcSoft", faceCompareResult.similarity, faceCompareResult.code, "face", base64Str);
                                    // Only code "1" counts as a match.
                                    if ("1".equals(faceCompareResult.code)) {
                                        SpUtils.getInstance().putString("curDetectBase64", base64Str);
                                        runOnUiThread(this::passAfterCompare);
                                    } else {
                                        // The similarity, when present, is appended after a comma;
                                        // with message "m" and similarity s the text becomes
                                        // "m,s".
                                        String message = faceCompareResult.similarity != null ? faceCompareResult.message + "," + faceCompareResult.similarity : faceCompareResult.message;
                                        runOnUiThread(() -> {
                                            showMismatch(message);
                                        });
                                    }
                                    return;
                                }
                                // A null comparison result shows a retry alert that reschedules
                                // the countdown.
                                runOnUiThread(() -> showAlert("人脸比对失败，请重试", this::onFailDismiss));
                                return;
                            }

                            // Any other faceType value, including a missing one, hands the image
                            // to uploadCapture on the main thread.
                            runOnUiThread(() -> viewModel.uploadCapture(courseWareId, base64Str));
                        }
                    }).start();
                }

                private void exitActivity(DialogInterface dialog, int which) {
                    FaceDetectActivity.this.finish();
                }
            });
        }
    }

    /**
     * Both checks are needed: isFinishing can be false while the activity is already destroyed,
     * and the reverse holds during teardown.
     */
    private boolean checkActivityAlive(FragmentActivity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Each call posts another run without removing a pending one, so overlapping calls can queue
     * more than one tick.
     */
    private void scheduleCountdown() {
        countdownTask.reset();
        handler.postDelayed(countdownTask, 1000L);
    }

    private void exitOnCameraError(DialogInterface dialog, int which) {
        finish();
    }

    private void exitOnCaptureError(DialogInterface dialog, int which) {
        finish();
    }

    private void exitOnClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Fires capturePhoto once a run finds count below zero after decrementing; it stops when
     * countdownView is null.
     */
    private class CaptureCountdown implements Runnable {
        private int count = 0;

        public CaptureCountdown() {

        }

        public void reset() {
            count = 0;
        }

        @Override
        public void run() {
            if (countdownView != null) {
                // Trace: reset sets count to 0, the first run makes it -1, and -1 < 0 takes the
                // capture branch one second after scheduling.
                count--;
                if (count >= 0) {
                    countdownView.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", count));
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.GONE);
                    handler.postDelayed(countdownTask, 1000L);
                } else {
                    capturePhoto();
                    countdownView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only acts when pendingDialog has been set.
     */
    public void dismissAlertDialog() {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Removing queued countdown runs keeps capturePhoto from firing after the activity is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        // shutdown lets an already submitted capture callback finish but accepts no new tasks.
        executor.shutdown();
    }

}
