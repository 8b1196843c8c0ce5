/*
 * Runs a timed face capture for sign-in. Once the preview is laid out, it checks camera permission
 * and, below Android 11, storage permission, then obtains the CameraX provider and binds preview,
 * ML Kit analysis and still capture, using the front lens when one is reported. A Handler-driven
 * countdown calls takePhoto, which saves a JPEG to the cache directory. When the analyzer's shared
 * faceDetected flag is set, the image is Base64-encoded and checked on a background thread by the
 * comparer chosen in SpUtils, or else uploaded through FaceDetectViewModel. LiveData results then
 * poll for a verdict, return signResourceUrl with RESULT_OK, or show a dialog that restarts the
 * countdown or finishes.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.AspectRatio;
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

import com.google.android.gms.tasks.Task;

import logging.LogUtils;

import app.verify.BaiduFaceComparer;
import app.verify.FaceCompareClient;
import app.verify.VivoFaceLiveness;

import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.mvvm.ui.widget.MaskView;
import com.edu.twohour.mvvm.viewmodel.FaceDetectViewModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.mlkit.vision.face.FaceDetection;

import util.SpUtils;
import utils.ToastUtils;

/**
 * 刷脸签到
 */
@Deprecated
public class FaceDetectSignInActivity extends AppCompatActivity {


    int themeColor = ColorIds.theme_color;

    private PreviewView previewView;

    private ProcessCameraProvider cameraProvider; // CameraX 相机提供者
    /**
     * Used by bindCameraUseCases to build the selector. bindCameraProvider sets it to front when a
     * front camera exists, otherwise to back, and leaves this default when neither is reported.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT; // 默认使用前摄

    /**
     * Single thread shared by ImageCapture callbacks, so onImageSaved and onError run off the main
     * thread; onDestroy shuts it down.
     */
    private ExecutorService executor; // 拍照回调执行器
    private Preview preview;
    private View faceFrame;
    private MaskView maskView;
    private TextView countdownText;

    /**
     * Counts failures from the upload, polling and sign responses and is never reset. The fourth
     * failure seen by onFaceCheckResult or onFaceDetectResult (4 > 3) switches the dialog to its
     * exit message.
     */
    private int failCount;
    /**
     * Key passed to the ViewModel for upload and polling. It comes from the "id" extra, or is the
     * current millisecond time as a string when that extra is absent.
     */
    private String recordId;
    /**
     * Created during field initialization on the main thread, so countdown ticks run on the UI
     * thread, where they touch countdownText and start captures.
     */
    private Handler handler = new Handler();
    /**
     * Written by the ML Kit success listener for each analyzed frame and read by onImageSaved on
     * the capture executor, so it reflects only the latest frame whose detection finished.
     */
    private boolean faceDetected = false;
    private FaceDetector faceDetector;
    private FaceDetectViewModel viewModel;
    /**
     * Built lazily by getLoadingDialog and reused; onDestroy dismisses it and clears the
     * reference.
     */
    private AlertDialog loadingDialog;
    private android.app.AlertDialog pendingDialog;

    private boolean dualCameraAvailable; // 双摄可用性
    private Camera camera;

    /**
     * Needs cameraProvider first, because both checks return false while it is null. A
     * CameraInfoUnavailableException counts as unavailable, and the options menu is invalidated so
     * it can reflect the new value.
     */
    private void updateCameraAvailability() {
        try {
            dualCameraAvailable = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            dualCameraAvailable = false;
        }
        invalidateOptionsMenu(); // 更新菜单状态
    }


    /**
     * Null until bindCameraUseCases runs; takePhoto checks for that and reschedules the countdown
     * instead of capturing.
     */
    private ImageCapture imageCapture;

    Random random = new Random();

    /**
     * Reached through previewView.post in initView, so permission checks and camera binding start
     * only after the preview view is attached and laid out.
     */
    private void onPreviewReady() {
        checkPermissions();
    }

    /**
     * Observer for the ViewModel loading flag. hide keeps the dialog for reuse rather than
     * dismissing it.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().hide();
        }
    }

    /**
     * Receives the result of uploadCapture. On success it starts polling fetchFaceDetect with
     * recordId. On failure it counts a failure and shows the server message, or the exit text once
     * failCount exceeds 3.
     */
    private void onFaceCheckResult(BaseResp baseResp) {
        if (baseResp.success) {
            viewModel.fetchFaceDetect(this.recordId);
        } else {
            failCount = failCount + 1;
            boolean isFail = failCount > 3;
            LogUtils.debug("fail->%d\tisFail->%s", failCount, isFail);
            showMessageDialog(isFail ? "您已经连续三次未通过人脸在线检测，点击退出" : baseResp.message, (dialog, which) -> onRetryOrExit(isFail, dialog, which));
        }
    }

    /**
     * Dialog button action: finish when the limit was passed, otherwise run another countdown and
     * capture.
     */
    private void onRetryOrExit(boolean isFail, DialogInterface dialog, int which) {
        if (isFail) {
            finish();
        } else {
            restartCountdown();
        }
    }

    /**
     * Handles polling results by status. Status 0 is still pending and schedules another delayed
     * fetch. Status 1 returns resourceUrl to the caller with RESULT_OK. Status 2 counts a failure
     * and offers retry or exit. Any other status is ignored, with no dialog and no new countdown.
     */
    private void onFaceDetectResult(Resp resp) {
        if (resp.success) {
            FaceDetect faceDetect = ((FaceDetect) resp.data);
            switch (faceDetect.status) {
                case 0:
                    viewModel.fetchFaceDetectDelayed(recordId);
                    break;
                case 1:
                    setResult(RESULT_OK, new Intent().putExtra("signResourceUrl", faceDetect.resourceUrl));
                    finish();
                    break;
                case 2:
                    failCount = failCount + 1;
                    boolean isFail = failCount > 3;
                    showMessageDialog(isFail ? "您已经连续三次未通过人脸在线检测，点击退出" : "识别不通过", (dialog, which) -> onRecognitionFailedResult(isFail, dialog, which));
                    break;
            }
        } else {
            // A failed request is counted, but its dialog always finishes the activity, whatever
            // failCount is.
            failCount = failCount + 1;
            showMessageDialog(resp.message, (dialog, which) -> onDialogFinish(dialog, which));
        }
    }

    /**
     * Same retry-or-exit rule as onRetryOrExit, applied to status 2 verdicts.
     */
    private void onRecognitionFailedResult(boolean isFail, DialogInterface dialog, int which) {
        if (isFail) {
            finish();
        } else {
            restartCountdown();
        }
    }

    private void onDialogFinish(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Receives the uploadDetectImage result after a passed local comparison. Success returns data
     * as signResourceUrl. Failure is counted and shown with a null listener, so closing that
     * dialog starts no new countdown.
     */
    private void onSignResponse(Resp resp) {
        if (resp.success) {
            setResult(RESULT_OK, new Intent().putExtra("signResourceUrl", (String) (resp.data)));
            finish();
        } else {
            failCount = failCount + 1;
            showMessageDialog(resp.message, null);
        }
    }

    /**
     * Built once on first use. The window width is set to half the default display width; for
     * example, a 1080 px wide display gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.dialog_loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
            params.width = (int) (display.getWidth() * 0.5);
            LogUtils.debug("width->%d", params.width);
            loadingDialog.getWindow().setAttributes(params);
        }
        return loadingDialog;
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. When every requested permission is granted, it re-runs
     * checkPermissions, which then moves on to the storage check or binds the camera. Any denial
     * only shows a toast.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        boolean all = true;
        for (Boolean item : result.values()) {
            if (!item) {
                all = false;
            }
        }
        if (all) {
            checkPermissions();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    });

    /**
     * Same all-granted test as the camera launcher, applied to the two storage permissions.
     * dismissPendingDialog runs after either outcome.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        boolean all = true;
        for (Boolean item : result.values()) {
            if (!item) {
                all = false;
            }
        }
        if (!all) {
            ToastUtils.show("请打开相机、以及文件读写权限");
        } else {
            checkPermissions();
        }

        dismissPendingDialog();
    });

    private ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> result.getResultCode());

    /**
     * The detector is built first because the analyzer bound later uses it. The first countdown
     * can fire before the camera is bound; in that case takePhoto just reschedules.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(LayoutIds.activity_face_detect_sign_in);

        // Only whether the returned face list is empty is read later; landmark and classification
        // output is not used.
        faceDetector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL) // 启用脸部标志点（可选）
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL) // 启用表情分类（可选）
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE) // 精确模式
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE) // 关闭轮廓检测
                .build());

        recordId = getIntent().getStringExtra("id");
        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        // Fallback key, for example "1700000000000", so the upload and polling calls always
        // receive a non-null id.
        if (recordId == null) {
            recordId = (System.currentTimeMillis() + "");
        }
        initView();
        restartCountdown();
    }

    /**
     * Observers use this activity as lifecycle owner, so they get values only while it is at least
     * started and stop after it is destroyed.
     */
    private void initView() {
        // 核心组件初始化
        faceFrame = findViewById(ViewIds.face_frame);
        maskView = findViewById(ViewIds.mask_view);
        countdownText = findViewById(ViewIds.tv_countdown);
        Toolbar toolbar = findViewById(ViewIds.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // 1. 获取组件引用
        previewView = findViewById(ViewIds.preview_view);
        // This single-thread executor is passed to takePicture.
        executor = Executors.newSingleThreadExecutor();
        // Deferred until the view is laid out; see onPreviewReady.
        previewView.post(this::onPreviewReady);
        viewModel.getLoading().observe(this, this::onLoadingChanged);
        viewModel.getCaptureResult().observe(this, this::onFaceCheckResult);
        viewModel.getFaceDetectResult().observe(this, this::onFaceDetectResult);
        viewModel.getUploadResult().observe(this, this::onSignResponse);
    }

    /**
     * Removing countdownTask cancels a pending tick, so no capture is started after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        handler.removeCallbacks(countdownTask);
        executor.shutdown();
    }

    /**
     * Runs on the main executor after the provider future completes. It binds preview, analysis
     * and capture together as one group under a shared viewport, so all three use the same crop. A
     * binding error shows a dialog whose button finishes the activity.
     */
    private void bindCameraUseCases() {
        // 1. 配置宽高比
        int previewAspectRatio = AspectRatio.RATIO_4_3;
        LogUtils.info("Preview aspect ratio: %d", previewAspectRatio);

        // 2. 检查 CameraProvider 是否就绪
        if (cameraProvider == null) {
            // cameraProvider is set only by bindCameraProvider, which calls this method
            // afterwards.
            throw new IllegalStateException("Camera initialization failed.");
        }

        // 3. 根据 lensFacing 选择摄像头
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        // 5. 实例化 UseCase
        preview = new Preview.Builder().build();
        // Minimize-latency mode favours a quick shutter over image quality, which suits a
        // countdown-triggered snapshot.
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY) // 低延迟模式
                .build();

        // 6. 解绑旧 UseCase，避免重复绑定
        cameraProvider.unbindAll();
        // 创建 ImageAnalysis UseCase
        try {
            // The target resolution is a request; CameraX selects the closest size the device
            // supports.
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                    .setTargetResolution(new Size(1000, 1400))
                    .build();
            // The analyzer runs on its own single-thread executor. Each ImageProxy must be closed
            // before CameraX delivers the next frame, so closing waits for ML Kit's completion
            // listener rather than happening at the end of analyze.
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {

                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    InputImage inputImage = null;

                    Image mediaImage = imageProxy.getImage();
                    if (mediaImage != null) {
                        // Passing the frame's rotation lets ML Kit find upright faces whatever the
                        // sensor orientation.
                        inputImage  = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                    }
                    if (inputImage != null) {
                        faceDetector.process(inputImage)
                                .addOnSuccessListener(new OnSuccessListener<List<com.google.mlkit.vision.face.Face>>() {
                                    @Override
                                    public void onSuccess(List<com.google.mlkit.vision.face.Face> faces) {
                                        // Any non-empty list counts as detected, so two faces in
                                        // frame pass this check just like one.
                                        if (faces.size() != 0) {
                                            if (!faceDetected) {
                                                faceDetected = true;
                                            }
                                        } else {  //没有检测到人脸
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
                                        // The completion listener fires after success and after
                                        // failure, so the frame is released either way once
                                        // detection ran.
                                        imageProxy.close();
                                    }
                                });

                    }


                    // 将image解析完成之后，使用imageProxy.close()关闭资源
                }
            });

            // 7. 创建 UseCaseGroup
            ViewPort viewPort = new ViewPort.Builder(new Rational(1000, 1400), 0).build();
            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageAnalysis)
                    .addUseCase(imageCapture)
                    .setViewPort(viewPort) // 设置自定义ViewPort
                    .build();

            // Binding to this lifecycle makes CameraX open and close the camera as the activity
            // starts and stops.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);

            // 8. 绑定 PreviewView 的 SurfaceProvider（关键！）
            if (preview != null) {
                // Attaching the PreviewView's surface provider gives the preview stream a surface
                // to draw on.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        } catch (Exception e) {
            LogUtils.error(e, "Use case binding failed");
            showMessageDialog("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::finishOnClick);
            return;
        }

    }

    // 检查相机是否可用
    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        // Returns false instead of querying when the provider has not been obtained yet.
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    // 检查相机是否可用
    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        // Same null guard as hasBackCamera.
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    /**
     * Guards UI work posted from background callbacks, which may arrive after the activity is
     * finishing or destroyed.
     */
    private boolean isActivityAlive(FragmentActivity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Runnable posted on handler. Each run decrements timeLeft and either reposts itself one
     * second later or, once timeLeft drops below zero, calls takePhoto. Because reset sets
     * timeLeft to 0, the first run after restartCountdown takes it to -1, so the capture comes one
     * second after the restart.
     */
    private class CaptureCountdown implements Runnable {
        private int timeLeft = 0; // 倒计时秒数

        public CaptureCountdown() {
        }

        public void reset() {
            timeLeft = 0;
        }

        @Override
        public void run() {
            // While countdownText is null, a run neither captures nor reposts itself.
            if (countdownText != null) {
                timeLeft--;
                if (timeLeft >= 0) {
                    countdownText.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", timeLeft));
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                    handler.postDelayed(this, 1000);
                } else { //0秒，执行抓拍
                    // The countdown stops here; it resumes only through restartCountdown from a
                    // retry path.
                    takePhoto();
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A single shared instance, so removeCallbacks in onDestroy cancels whichever tick is pending.
     */
    private CaptureCountdown countdownTask = new CaptureCountdown();

    /**
     * Every retry path comes back through here: dialog buttons, a missing imageCapture, a frame
     * with no face, and capture errors.
     */
    private void restartCountdown() {
        countdownTask.reset();
        handler.postDelayed(countdownTask, 1000);
    }

    private void finishOnClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Not cancelable, so the positive button is the only way out; with a null listener the button
     * just closes the dialog.
     */
    private void showMessageDialog(String resError, DialogInterface.OnClickListener clickListener) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage(resError)
                .setCancelable(false)
                .setPositiveButton("确定", clickListener);

        builder.create().show();
    }

    /**
     * The permission launchers call this again after a grant, so the checks run in order. Camera
     * comes first, then, only below Android 11 (API 30), both read and write external storage. The
     * camera is bound only when all required permissions are held, and each missing one is
     * explained in a dialog whose button launches the request.
     */
    public void checkPermissions() {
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
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // On API 30 and above this storage branch is skipped entirely.
            new android.app.AlertDialog.Builder(this)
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
            bindCameraProvider();
        }
    }

    /**
     * The listener runs on the main executor, so cameraProvider and lensFacing are set on the UI
     * thread before updateCameraAvailability and bindCameraUseCases read them.
     */
    private void bindCameraProvider() {
        // 1. get CameraProvider
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // ProcessCameraProvider.getInstance completes asynchronously, and get inside the listener
        // does not block because the future is already done.
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                // 2. pick an available camera, front first
                if (hasFrontCamera()) {
                    // The front lens is preferred; back is used only when no front camera is
                    // reported.
                    lensFacing = CameraSelector.LENS_FACING_FRONT;
                } else if (hasBackCamera()) {
                    lensFacing = CameraSelector.LENS_FACING_BACK;
                }
            } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
                // The early return skips binding, so the dialog's finish is the only exit.
                LogUtils.error(e);
                showMessageDialog("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::finishOnClick);
                return;
            }

            // 检查双摄可用性
            updateCameraAvailability();

            // 相机初始化成功后绑定用例
            bindCameraUseCases();
        }, ContextCompat.getMainExecutor(this));
    }

    public void dismissPendingDialog() {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }

    /**
     * Called when the countdown ends. It saves a uniquely named JPEG in the cache directory and
     * waits for the result on executor. If the latest analyzed frame had no face, the countdown
     * restarts; otherwise the image is compressed to Base64 and verified on a new thread.
     */
    public void takePhoto() {
        if (imageCapture == null) {
            restartCountdown();
            return;
        }
        // A random UUID name keeps each capture from overwriting an earlier file.
        File outputDir = new File(getCacheDir(), UUID.randomUUID() + ".jpg");
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();
        ImageCapture.OutputFileOptions outputOptions =
                new ImageCapture.OutputFileOptions
                        .Builder(outputDir)
                        .setMetadata(metadata)
                        .build();
        // Both callbacks run on executor, not on the main thread.
        imageCapture.takePicture(outputOptions, executor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                // 图片保存结果回调
                if (!faceDetected) { //说明没有检测到人脸
                    // Reads the flag at save time, so the face check and the saved photo can come
                    // from different frames.
                    restartCountdown();
                } else {

                    // This Base64 string is what every comparison, saveFaceCheck call and upload
                    // below receives.
                    String base64 = new Compressor(outputDir, false).compressToBase64();
                    // 激活脸部检测程序
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Comparisons run on a separate thread; every UI change goes back
                            // through runOnUiThread.
                            try {
                                // 虹软人脸对比
                                String val = SpUtils.getInstance().getString("faceType");
                                // The "arcSoft" comparison is tried first. If it returns null, the
                                // flow falls through to the isVivo liveness check, then the
                                // "baidu" comparison, and finally an online upload.
                                if ("arcSoft".equals(val)) {
                                    // Compares the stored "faceBase64" reference with the new
                                    // capture.
                                    FaceCompareClient.FaceCompareResult checkResult = FaceCompareClient.compareFaces(SpUtils.getInstance().getString("faceBase64", ""), base64);
                                    if (checkResult != null) {
                                        viewModel.saveFaceCheck("arcSoft", checkResult.similarity, checkResult.code, "face", base64);
                                        // Code "1" counts as a match. The capture is saved as
                                        // curDetectBase64 before uploadDetectImage runs.
                                        if ("1".equals(checkResult.code)) {
                                            SpUtils.getInstance().putString("curDetectBase64", base64);
                                            runOnUiThread(this::onPass);
                                        } else {
                                            // Appends the similarity when present; for example,
                                            // message "low" with similarity "0.4" gives "low,0.4".
                                            String msg = checkResult.similarity != null ? checkResult.message + "," + checkResult.similarity : checkResult.message;
                                            runOnUiThread(() -> showFailWithExtra(msg));
                                        }
                                        return;
                                    }
                                }

                                // vivo 活体检测
                                if (1 == SpUtils.getInstance().getInt("isVivo")) {
                                    // When isVivo is 1, a null score or a score below
                                    // baiduVivoValue (default 0.9) fails. For example, "0.85"
                                    // fails, while "0.93" passes and continues to the comparison.
                                    String vivoValue = VivoFaceLiveness.checkLiveness(base64);
                                    // A failing image is saved with its record, while a passing
                                    // one is recorded with a null image.
                                    if (vivoValue == null || Float.parseFloat(vivoValue) < SpUtils.getInstance().getFloat("baiduVivoValue", 0.9f)) {
                                        viewModel.saveFaceCheck("baidu", vivoValue, "0", "vivo", base64);
                                        runOnUiThread(this::showFailVivo);
                                        return;
                                    }
                                    viewModel.saveFaceCheck("baidu", vivoValue, "1", "vivo", null);
                                }

                                // 百度人脸对比
                                if ("baidu".equals(SpUtils.getInstance().getString("faceType"))) {
                                    // The similarity threshold baiduSimilarity defaults to 80, so
                                    // "79.5" fails and "80" passes.
                                    String score = BaiduFaceComparer.compareFaceImages(SpUtils.getInstance().getString("faceBase64", ""), base64);
                                    if (score == null || Float.parseFloat(score) < SpUtils.getInstance().getFloat("baiduSimilarity", 80)) {
                                        viewModel.saveFaceCheck("baidu", score, "0", "face", base64);
                                        runOnUiThread(this::showFailBaidu);
                                        return;
                                    } else {
                                        viewModel.saveFaceCheck("baidu", score, "1", "face", null);
                                    }
                                    SpUtils.getInstance().putString("curDetectBase64", base64);
                                    runOnUiThread(this::onFacePass);
                                    return;
                                }

                                // 未使用线下识别
                                runOnUiThread(() -> uploadFaceBase64(base64));
                            } catch (Exception ex) {
                                // Any exception, including a NumberFormatException from a
                                // non-numeric score, falls back to the online upload.
                                runOnUiThread(() -> uploadFaceBase64(base64));
                            }
                        }

                        // 虹软比对通过
                        private void onPass() {
                            // Its result reaches onSignResponse through getUploadResult.
                            viewModel.uploadDetectImage();
                        }

                        // 虹软比对不通过
                        private void showFailWithExtra(String msg) {
                            showMessageDialog("识别不通过" + msg, (dialog, which) -> retryOnClick(dialog, which));
                        }

                        private void retryOnClick(DialogInterface dialog, int which) {
                            restartCountdown();
                        }

                        // 百度比对通过
                        private void onFacePass() {
                            viewModel.uploadDetectImage();
                        }

                        // 识别失败 vivo
                        private void showFailVivo() {
                            showMessageDialog("识别不通过", (dialog, which) -> retryOnClickVivo(dialog, which));
                        }

                        private void retryOnClickVivo(DialogInterface dialog, int which) {
                            restartCountdown();
                        }

                        // 识别失败 baidu
                        private void showFailBaidu() {
                            showMessageDialog("识别不通过", (dialog, which) -> retryOnClickBaidu(dialog, which));
                        }

                        private void retryOnClickBaidu(DialogInterface dialog, int which) {
                            restartCountdown();
                        }

                        // 上传人脸图片在线识别
                        private void uploadFaceBase64(String base64) {
                            // The online path; its result reaches onFaceCheckResult through
                            // getCaptureResult.
                            viewModel.uploadCapture(recordId, base64);
                        }
                    }).start();
                }


            }

            // Runs on executor. The dialog is built on the UI thread and only while the activity
            // is neither finishing nor destroyed. It offers a retry through a new countdown, or
            // exit.
            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                LogUtils.debug("Photo capture failed: %s", exception.getMessage());
                if (isActivityAlive(FaceDetectSignInActivity.this)) {
                    FaceDetectSignInActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog dialog = new MaterialAlertDialogBuilder(FaceDetectSignInActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage(String.format(Locale.CHINA, "抓拍异常，错误描述：%s，错误码：%d", exception.getMessage(), exception.getImageCaptureError()))
                                    .setCancelable(false)
                                    .setPositiveButton("确定", (dialogInterface, which) -> restartCountdown())
                                    .setNegativeButton("退出", (dialogInterface, which) -> finishOnClick(dialogInterface, which))
                                    .create();
                            dialog.show();
                        }
                    });
                }

            }
        });
    }

}
