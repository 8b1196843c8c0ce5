/*
 * Runs a camera screen that shows a CameraX preview, runs ML Kit face detection on live frames,
 * and allows a still capture only while the latest analyzed frame holds a face. onCreate builds
 * the detector, asks for permissions and wires the ViewModel observers. Once the preview view is
 * laid out, initViews attaches the capture click and requests the camera provider asynchronously;
 * onCameraProviderReady then picks the lens and calls startCamera. The analyzer's detection
 * callback writes the shared faceFound flag, and onCaptureClick reads it. A capture is written to
 * a cache file and handed to ImageSavedCallback; the ViewModel's upload result either returns the
 * path to the caller or shows an error.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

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

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.CheckCameraViewModel;
import com.edu.common.model.entity.Resp;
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
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.LogUtils;

import utils.ToastUtils;

public class CheckCameraActivity3 extends AppCompatActivity {

    boolean enabled = true;
    boolean paused = false;
    /**
     * Holds whether the most recent successfully processed frame contained at least one face;
     * starts false, so capture is refused until detection has succeeded at least once.
     */
    private boolean faceFound = false;

    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;


    private Preview preview;
    /**
     * Single-thread executor on which takePicture delivers ImageSavedCallback, so saving and
     * compression run off the main thread; created in onCreate and shut down in onDestroy.
     */
    private ExecutorService executor ;

    // selector of current camera
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    // cameras
    private boolean hasDualCamera;
    private CheckCameraViewModel viewModel;
    private PreviewView previewView;
    private View takeButton;
    /**
     * Built in onCreate before the provider can be ready, because the analyzer created in
     * startCamera dereferences it for every frame.
     */
    private FaceDetector faceDetector;
    private Camera camera;
    private AlertDialog loadingDialog;

    /**
     * The result map goes from permission name to granted; flag stays true only if every entry is
     * true, so an empty map also counts as granted. Only a denial produces a toast.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map->{
        boolean flag = true;
        for (Boolean value : map.values()) {
            if (!value) {
                flag = false;
            }
        }
        if (flag);else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    });
    /**
     * When the launched activity returns RESULT_OK, the permission checks are re-run from the
     * start.
     */
    private ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            requestPermissions(this);
        }
    });
    /**
     * If every requested permission was granted, requestPermissions runs again so the storage
     * check can follow below Android 11. The camera starts here only if the provider already
     * exists; otherwise onCameraProviderReady starts it once the provider arrives.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        boolean flag = true;
        for (Boolean value : result.values()) {
            if (!value) {
                flag = false;
            }
        }
        if (flag) {
            requestPermissions(this);
            if (cameraProvider != null) {
                startCamera();
            }
        } else {
            ToastUtils.show("请打开相机权限");
        }
    });

    //初始化输出格式
    @SuppressLint("UnsafeOptInUsageError")
    private void startCamera() {
        // aspect ratio of camera preview
        int previewAspectRatio = AspectRatio.RATIO_4_3;

        // Preview and capture both target 4:3, so the captured photo has the same shape as the
        // preview.
        LogUtils.debug("Preview aspect ratio: %d", previewAspectRatio);

        // startCamera also runs from the provider-ready path after a failed provider lookup;
        // without this early return, the calls below would dereference a null provider.
        if (cameraProvider == null) {
            Toast.makeText(getApplicationContext(), "摄像头无法初始化", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // lensFacing is decided in onCameraProviderReady, so the selector only matches a camera
        // that was seen to exist.
        CameraSelector cameraSelector = new CameraSelector.Builder().
                requireLensFacing(lensFacing).
                build();

        //目标分辨率:指定一个最接近的分辨率给拍摄用例
        //目标纵横比:根据设备功能和目标分辨率选择最接近的
        //支持的分辨率.

        preview = new Preview.Builder().
                setTargetAspectRatio(previewAspectRatio).
                build();

        imageCapture = new ImageCapture.Builder().
                setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).
                setTargetAspectRatio(previewAspectRatio).
                build();


        // do unbinding before rebinding
        cameraProvider.unbindAll();
        // Any binding failure, for example no camera with the chosen facing, is only logged, and
        // the screen stays open without a bound camera.
        try {
            // CameraX treats 1000x1400 as a target and picks the nearest resolution the device
            // supports.
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                    .setTargetResolution(new Size(1000,1400))
                    .build();

            // Frames are analyzed on a single-thread executor created here, separate from the
            // capture executor, so detection never blocks the capture callback.
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    InputImage inputimage = null;
                    android.media.Image mediaimage = imageProxy.getImage();
                    if (mediaimage != null) {
                        // The frame's rotation is passed on so the detector sees the image
                        // upright; without it, faces in a sideways frame may not be found.
                        inputimage = InputImage.fromMediaImage(mediaimage, imageProxy.getImageInfo().getRotationDegrees());
                    }
                    if (inputimage != null) {
                        faceDetector.process(inputimage)
                                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                                    @Override
                                    public void onSuccess(@NonNull List<Face> faces) {
                                        // The net effect is faceFound = !faces.isEmpty(); the
                                        // inner checks only skip rewriting an unchanged value.
                                        if (faces.size() != 0) {
                                            if (!faceFound) {
                                                    faceFound = true;
                                            }
                                        } else {
                                            if (faceFound) {
                                                    faceFound = false;
                                            }
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            // A failed detection leaves faceFound as the previous frame left it.
                            @Override
                            public void onFailure(@NonNull Exception e) {

                            }
                        }).addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                            @Override
                            public void onComplete(@NonNull Task<List<Face>> task) {
                                // The complete listener runs after both success and failure, so
                                // every processed frame is closed exactly here; CameraX delivers
                                // no further frames to the analyzer until the current ImageProxy
                                // is closed.
                                imageProxy.close();
                            }
                        });

                    }
                }
            });

            // A 1000:1400 (5:7) viewport with rotation 0, shared through the group, makes preview,
            // analysis and capture crop to the same field of view, so a face seen in analysis lies
            // inside the captured photo.
            ViewPort vp = new ViewPort.Builder(new Rational(1000, 1400), 0).build();
            UseCaseGroup usecaseGroup = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageAnalysis)
                    .addUseCase(imageCapture)
                    .setViewPort(vp).build();
            // Binding to this activity's lifecycle lets CameraX open and close the camera as the
            // activity starts and stops.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, usecaseGroup);
            if (preview != null) {
                // The surface provider is attached after binding; preview frames appear only once
                // it is set.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }

        } catch (Exception exc) {
            LogUtils.logError(exc, "Use case binding failed");
        }

    }

    /**
     * Returns false while the provider is not yet available; hasCamera can throw
     * CameraInfoUnavailableException, which every caller catches.
     */
    private boolean hasBackCamera() throws CameraInfoUnavailableException {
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

    /**
     * Shows at most one rationale dialog per call: camera first, and only once camera is granted,
     * read/write storage on devices below Android 11. The launcher callbacks call this again, so
     * the checks run one after another.
     */
    public void requestPermissions(Context context) {
        //校验Camera权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The dialog has only a positive button; if it is dismissed any other way, no
            // permission request is launched.
            new android.app.AlertDialog.Builder(this).setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    }).show();
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        ) {// 30以前 需要检测读写权限
            new android.app.AlertDialog.Builder(this).setTitle("请允许App使用存储权限")
                    .setMessage("用于获取相册图片等场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_camera);
        // The client is created once per activity and reused for every analyzed frame.
        faceDetector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(2)
                .setClassificationMode(2)
                .setContourMode(1)
                .build());
        requestPermissions(this);
        viewModel = new ViewModelProvider(this).get(CheckCameraViewModel.class);
        previewView = findViewById(R.id.view_finder);
        takeButton = findViewById(R.id.take_btn);
        takeButton.setVisibility(View.VISIBLE);
        executor = Executors.newSingleThreadExecutor();

        // Deferring through post lets the preview view finish layout before the capture button is
        // bound and the camera provider is requested.
        previewView.post(() -> {
            initViews();
        });
        // Observers are registered before loadUserCertificates so that its result reaches
        // showError.
        viewModel.getLoadingState().observe(this, this::showLoading);
        viewModel.getUploadResult().observe(this, this::handleCaptureResult);
        viewModel.getCertificateResult().observe(this, this::showError);
        viewModel.loadUserCertificates();

    }

    private void initViews() {
        bindCaptureButton();
        initCameraProvider();
    }

    /**
     * The loading dialog is created lazily by getLoadingDialog and reused across show and dismiss
     * calls.
     */
    private void showLoading(Boolean isLoading) {
        if (isLoading) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * On success, resp.data is cast to String and returned as the "path" extra with RESULT_OK
     * before the activity finishes. On failure, a non-cancelable dialog shows resp.message and the
     * activity stays open so another photo can be taken.
     */
    private void handleCaptureResult(Resp resp) {
        if (resp.success) {
            // Return result to originating activity
            Intent intent = new Intent();
            intent.putExtra("path", (String)resp.data);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            new MaterialAlertDialogBuilder(CheckCameraActivity3.this)
                    .setTitle(R.string.tip)
                    .setMessage(resp.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null).create().show();
        }
    }

    /**
     * Only failed certificate results are shown; successful ones are ignored.
     */
    private void showError(Resp resp) {
        if (resp.success) {
            return;
        }
        Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
    }

    private void onExitClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Runs on the main executor once the provider future completes. The back camera is preferred,
     * then the front; if neither exists, lensFacing keeps its front default. After an exception
     * the exit dialog shows, but the calls below still run, and startCamera finishes the activity
     * because the provider is still null.
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> future) {
        try {
            cameraProvider = future.get();
            if (hasBackCamera()) {
                lensFacing = CameraSelector.LENS_FACING_BACK;
            } else if (hasFrontCamera()) {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            }
        } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
            LogUtils.logException(e);
            new MaterialAlertDialogBuilder(CheckCameraActivity3.this).setTitle("温馨提示").setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出").setCancelable(false).setPositiveButton("确定", (dialog, which) -> {
                onExitClick(dialog, which);
            }).create().show();
        }
        updateCameraState();
        startCamera();
    }

    /**
     * Built once and cached in loadingDialog. Its width is half the display width; for example, a
     * 1080 px wide display gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(CheckCameraActivity3.this)
                    .setView(R.layout.loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display mDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
            int width = (int) (mDisplay.getWidth() * 0.5);
            layoutParams.width = width;
            LogUtils.info("width->%d", width);
            loadingDialog.getWindow().setAttributes(layoutParams);
        }
        return loadingDialog;
    }

    /**
     * Capture is allowed only while faceFound is true. imageCapture stays null until startCamera
     * has run, so an early tap does nothing. A random UUID gives each photo its own cache file
     * name.
     */
    private void onCaptureClick(View v) {
        if (!faceFound) {
            Toast.makeText(getApplicationContext(), "未检测到人脸", Toast.LENGTH_SHORT).show();
            return;
        }
        if (imageCapture != null) {
            File captureFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            // Create output options object which contains file + metadata
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions outputOptions =
                    new ImageCapture.OutputFileOptions.Builder(captureFile)
                            .setMetadata(metadata)
                            .build();


            imageCapture.takePicture(
                    outputOptions,
                    executor,
                    new ImageSavedCallback(this, captureFile)
            );

        }

    }

    /**
     * The listener runs on the main executor, so onCameraProviderReady can show dialogs and bind
     * use cases directly.
     */
    private void initCameraProvider() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            onCameraProviderReady(cameraProviderFuture);
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * hasDualCamera is true only when both a back and a front camera exist; if camera info is
     * unavailable it becomes false. The options menu is then rebuilt to reflect the new state.
     */
    private void updateCameraState() {
        try {
            hasDualCamera = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            hasDualCamera = false;
        }
        // rebuild options if state changed
        invalidateOptionsMenu();
    }

    private void bindCaptureButton() {
        takeButton.setOnClickListener(this::onCaptureClick);
    }

    /**
     * Package-private so RecognizeTask can reach the ViewModel through the callback's activity
     * reference.
     */
    CheckCameraViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new capture callbacks but lets one already submitted finish.
        executor.shutdown();
    }
}
