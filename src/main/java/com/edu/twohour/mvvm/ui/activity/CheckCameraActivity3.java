/*
 * Shows a camera preview with live face detection and lets the user take a photo only while a face
 * is in view, then passes the saved JPEG to the view model and finishes with the resulting path.
 * onCreate builds the face detector, checks permissions, registers view-model observers and posts
 * setupCamera. The camera provider arrives asynchronously on the main executor, which picks a lens
 * and binds preview, analysis and capture under one shared viewport. Face-detection results set
 * the faceDetected flag, which the capture click reads. Capture callbacks run on a single-thread
 * executor and move to the UI thread before calling the view model.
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
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import androidx.lifecycle.ViewModelProvider;

import resources.ViewIds;
import resources.StringIds;
import resources.LayoutIds;

import com.google.android.gms.tasks.Task;

import logging.LogUtils;

import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.edu.twohour.mvvm.viewmodel.CheckCameraViewModel;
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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.ToastUtils;

import com.google.mlkit.vision.face.FaceDetection;

public class CheckCameraActivity3 extends AppCompatActivity {

    private CheckCameraViewModel viewModel;
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private Preview preview;
    private ImageCapture imageCapture;
    /**
     * Starts as front, but onCameraProviderReady switches it to back whenever a back camera
     * exists, so the back lens is preferred.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    /**
     * Receives the takePicture callbacks; it is shut down in onDestroy and is separate from the
     * analyzer's executor.
     */
    private ExecutorService executor;
    /**
     * Set by updateCameraAvailability; it is also false when camera info cannot be read.
     */
    private boolean hasBothCameras;
    private PreviewView previewView;
    private View captureButton;

    /**
     * Created lazily by getLoadingDialog and then reused for every show and dismiss.
     */
    private AlertDialog loadingDialog;
    boolean initialized = true;
    boolean shouldRestart = false;
    private FaceDetector faceDetector;

    /**
     * Holds the result of the most recent successfully processed analysis frame: true if it had at
     * least one face. onCaptureClick refuses to capture while this is false.
     */
    private boolean faceDetected = false;

    // Activity结果处理 - 现代方式
    private final ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                // Storage counts as granted only if every returned value is true; an empty result
                // map counts as granted.
                boolean granted = true;
                for (Boolean v : result.values()) {
                    granted = granted && v;
                }
                if (!granted) {
                    ToastUtils.show("请打开相机、以及文件读写权限");
                }
            }
    );

    /**
     * When the launched activity returns RESULT_OK, permissions are checked again through
     * checkAndRequestPermissions.
     */
    private final ActivityResultLauncher<Intent> startActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onStartActivityResult
    );

    /**
     * The camera permission request started from checkAndRequestPermissions reports back to
     * onPermissionsResult.
     */
    private final ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionsResult
    );

    @SuppressLint("UnsafeOptInUsageError")
    private void bindCameraUseCases() {
        // Preview and capture share the same 4:3 target so the captured photo frames like the
        // preview.
        final int PreviewSize_Aspect = AspectRatio.RATIO_4_3;

        LogUtils.debug("Preview aspect ratio: %d", PreviewSize_Aspect);

        // Without a provider nothing can be bound, so the activity tells the user and closes.
        if (cameraProvider == null) {
            Toast.makeText(getApplicationContext(), "摄像头无法初始化", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        // Preview
        preview = new Preview.Builder()
                .setTargetAspectRatio(PreviewSize_Aspect)
                .build();

        // Capture
        imageCapture =
                new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetAspectRatio(PreviewSize_Aspect)
                        .build();

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll();


        // Any exception while building the analyzer or binding is only logged; the activity stays
        // open with no camera bound.
        try {
            // The 1000x1400 target keeps the same 10:14 proportion as the viewport below.
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                    .setTargetResolution(new Size(100 * 10, 140 * 10))
                    .build();

            // The analyzer gets its own new single-thread executor, distinct from the field used
            // for capture callbacks.
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    // ML Kit is given the frame's rotation so it can detect faces as if the frame
                    // were upright.
                    int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                    Image mediaImage = imageProxy.getImage();
                    InputImage image = null;
                    // When the proxy has no backing Image, no InputImage is built and no detection
                    // runs for that frame.
                    if (mediaImage != null) {
                        image = InputImage.fromMediaImage(mediaImage, rotationDegrees);
                    }
                    if (image != null) {
                        // Detection is asynchronous; the listeners below are attached to the
                        // returned Task rather than run inline.
                        faceDetector.process(image).addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                // Remember whether a face is currently in view
                                if (faces.size() != 0) {
                                    // A non-empty face list sets the flag and an empty one clears
                                    // it; a failed detection leaves it unchanged.
                                    if (!faceDetected) {
                                        faceDetected = true;
                                    }
                                } else {
                                    if (faceDetected) {
                                        faceDetected = false;
                                    }
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                            }
                        }).addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                            @Override
                            public void onComplete(@NonNull Task<List<Face>> task) {
                                // Closing in onComplete releases the frame after success or
                                // failure alike; CameraX delivers no further frames to the
                                // analyzer until the current one is closed.
                                imageProxy.close();
                            }
                        });
                    }
                }
            });

            // With ROTATION_0 and a 1000:1400 ratio, every use case in the group is cropped to the
            // same portrait 10:14 region, so analyzed and captured images match what the preview
            // shows.
            ViewPort viewPort = new ViewPort.Builder(new Rational(1000, 1400), Surface.ROTATION_0)
                    .build();

            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageAnalysis)
                    .addUseCase(imageCapture)
                    .setViewPort(viewPort)
                    .build();

            // Binding to this activity's lifecycle lets CameraX open and close the camera with it;
            // unbindAll above clears earlier bindings first, so repeated calls don't add
            // duplicates.
            camera = cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    useCaseGroup);
            // Attach the viewfinder's surface provider to preview use case
            if (preview != null) {
                // The preview surface is attached after binding, using the view found in onCreate.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }

        } catch (Exception ex) {
            LogUtils.error(ex, "Use case binding failed");
        }
    }

    /**
     * Returns false while the provider is not yet ready; otherwise asks CameraX, which may throw
     * if camera info is unavailable.
     */
    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    /**
     * Same as hasBackCamera, but for the default front camera.
     */
    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    /**
     * Any result other than RESULT_OK is ignored.
     */
    private void onStartActivityResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            checkAndRequestPermissions(this);
        }
    }

    /**
     * Camera access counts as granted only when every value is true. On success the check runs
     * again so the storage request can follow below API R, and the camera is rebound if the
     * provider is already available.
     */
    private void onPermissionsResult(Map<String, Boolean> permissions) {
        boolean allGranted = true;
        for (boolean granted : permissions.values()) {
            allGranted = allGranted && granted;
        }
        if (allGranted) {
            // Check again after switching permissions
            checkAndRequestPermissions(this);
            if (cameraProvider != null) {
                bindCameraUseCases();
            }
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    private void setupCamera() {
        bindCaptureButton();
        requestCameraProvider();
    }

    /**
     * Driven by the view model's loading LiveData; both branches reuse the single lazily created
     * dialog.
     */
    private void showLoading(Boolean show) {
        if (show) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * On success the uploaded path is returned under the "path" extra with RESULT_OK. On failure a
     * modal dialog shows the message and the activity stays open, so the user can capture again.
     */
    private void finishWithResult(Resp<String> resp) {
        if (resp.success) {
            Intent data = new Intent();
            data.putExtra("path", resp.data);
            setResult(RESULT_OK, data);
            finish();
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(StringIds.error)
                    .setMessage(resp.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * Successful head-photo results are ignored here; only failures show a toast.
     */
    private void showErrorMessage(Resp<HeadPhotoBean> resp) {
        if (resp.success) {
            return;
        }
        Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the activity whichever button or dialog triggered it.
     */
    private void onDialogConfirm(DialogInterface dialog, int which) {
        this.finish();
    }

    /**
     * Called from the future's listener, so get() returns at once instead of blocking the main
     * thread. If neither lens is found, lensFacing keeps its previous value. After a failure the
     * dialog is shown, but the availability update and binding below still run, and binding
     * finishes the activity when the provider is null.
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
            LogUtils.error(e);
            // Process the exception and prompt users to update permissions.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出")
                    .setCancelable(false)
                    .setPositiveButton("确定", this::onDialogConfirm)
                    .create()
                    .show();
        }
        updateCameraAvailability();
        bindCameraUseCases();
    }

    @NonNull
    private AlertDialog getLoadingDialog() {
        // The dialog is built once. Its width is half the display width, e.g. a 1080-pixel-wide
        // display gives 540.
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
            params.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", params.width);
            loadingDialog.getWindow().setAttributes(params);
        }
        return loadingDialog;
    }

    private void onCaptureClick(View view) {
        // Capture is refused until the analyzer has seen a face in the latest successfully
        // processed frame.
        if (!faceDetected) {
            Toast.makeText(getApplicationContext(), "未检测到人脸", Toast.LENGTH_SHORT).show();
            return;
        }
        if (imageCapture != null) {
            // A random UUID gives each capture its own file in the app cache directory, so earlier
            // photos are not overwritten.
            File file = new File(getCacheDir(), UUID.randomUUID() + ".jpg");
            // Calling the image capture function here
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(file)
                    .setMetadata(metadata)
                    .build();
            // The save result is delivered on the single-thread executor, not on the UI thread.
            imageCapture.takePicture(options, executor, new PhotoSaveCallback(this, file));
        }
    }

    private void requestCameraProvider() {
        // The provider is obtained asynchronously, and the listener runs onCameraProviderReady on
        // the main thread once it is available.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    private void updateCameraAvailability() {
        try {
            // True only when both lenses exist; if camera info is unavailable it is false. The
            // options menu is then rebuilt.
            hasBothCameras = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            hasBothCameras = false;
        }
        invalidateOptionsMenu();
    }

    private void bindCaptureButton() {
        // captureButton is assigned in onCreate before setupCamera is posted, so it is already set
        // here.
        captureButton.setOnClickListener(this::onCaptureClick);
    }

    /**
     * The camera is checked first. Storage is checked only once the camera is granted and only
     * below Android R. Each missing group shows an explanation dialog whose confirm button
     * launches the matching permission request.
     */
    public void checkAndRequestPermissions(Context context) {
        // 检查相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 请求相机权限
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    }).show();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // 请求文件读取/写入权限
                new android.app.AlertDialog.Builder(this)
                        .setTitle("请允许App使用存储权限")
                        .setMessage("用于获取相册图片等场景")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The face detector is created before any camera binding, because the analyzer calls it
        // for every frame.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_check_camera3_view);

        //初始化
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(2)
                        .setLandmarkMode(2)
                        .setClassificationMode(2)
                        .setContourMode(1)
                        .build();
        this.faceDetector = FaceDetection.getClient(options);

        // This runs before the views are looked up; the permission dialogs only ask, and camera
        // setup continues independently below.
        checkAndRequestPermissions(this);

        viewModel = new ViewModelProvider(this).get(CheckCameraViewModel.class);
        previewView = findViewById(ViewIds.viewFinder);
        captureButton = findViewById(ViewIds.camera_capture_button);
        captureButton.setVisibility(View.VISIBLE);
        executor = Executors.newSingleThreadExecutor();
        // setupCamera runs later on the UI thread, after onCreate returns and the preview view is
        // attached.
        previewView.post(this::setupCamera);

        // The three observers tie the view model's loading state, upload result and head-photo
        // result to the dialog, the finish path and the toast.
        viewModel.getLoading().observe(this, this::showLoading);
        viewModel.getUploadResult().observe(this, this::finishWithResult);
        viewModel.getHeadPhotoResult().observe(this, this::showErrorMessage);
        viewModel.loadUserCertificates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the capture-callback thread; the analyzer's own executor is not touched here.
        executor.shutdown();
    }

    /**
     * A static nested class that holds the activity and target file explicitly, one instance per
     * capture.
     */
    static class PhotoSaveCallback implements ImageCapture.OnImageSavedCallback {

        final File file;
        final CheckCameraActivity3 activity;

        PhotoSaveCallback(CheckCameraActivity3 activity, File file) {
            this.activity = activity;
            this.file = file;
        }

        /**
         * The file is registered before compression and upload. The upload outcome comes back
         * through the upload-result observer into finishWithResult.
         */
        private void uploadPhoto(File file) {
            activity.viewModel.registerFaceFile(file);
            activity.viewModel.compressAndUploadFile(file);
        }

        @Override
        public void onError(@NonNull ImageCaptureException exception) {
            // A failed capture is only logged; the user sees no message and can press capture
            // again.
            LogUtils.info("Photo capture failed: %s",exception.getMessage());
        }

        @Override
        public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
            // 播放拍照声音
            final MediaActionSound sound = new MediaActionSound();
            // The shutter sound plays only after the file has been saved successfully.
            sound.play(MediaActionSound.SHUTTER_CLICK);
            // The callback runs on the executor thread, so the view-model calls are moved onto the
            // UI thread.
            activity.runOnUiThread(() -> uploadPhoto(file));
        }
    }
}
