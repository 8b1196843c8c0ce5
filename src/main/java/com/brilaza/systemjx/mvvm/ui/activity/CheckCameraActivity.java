/*
 * Shows a CameraX preview, takes one photo into the cache directory, and hands it to the view
 * model to compress and upload. When the upload result arrives, the activity either returns the
 * stored path to its caller or shows the error. Startup runs in stages: onCreate asks for
 * permissions and wires the view-model observers. It then posts initCamera, which requests the
 * camera provider asynchronously. Once the provider is ready, a lens is chosen and
 * bindCameraUseCases binds preview, analysis and capture as one group. A tap on the button
 * captures on a single-thread executor, and PhotoSaveCallback routes the saved file back through
 * getViewModel.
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
import com.edu.common.model.entity.Resp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.ToastUtils;

public class CheckCameraActivity extends AppCompatActivity {

    /**
     * Created lazily by getLoadingDialog and then reused, so every show and dismiss acts on the
     * same dialog instance.
     */
    private AlertDialog loadingDialog;
    private boolean hasBothCameras;
    /**
     * Runs the takePicture callbacks off the main thread and is shut down in onDestroy.
     */
    private ExecutorService executor;
    private PreviewView previewView;
    private View takePhotoButton;
    private CheckCameraViewModel viewModel;

    /**
     * Starts as front and is replaced by back in onCameraProviderReady when a back camera exists.
     * bindCameraUseCases reads it to build the selector.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;

    /**
     * Null until the provider future resolves. bindCameraUseCases, hasBackCamera and
     * hasFrontCamera all check it before use.
     */
    private ProcessCameraProvider cameraProvider;

    private Preview preview;

    private ImageCapture imageCapture;

    private Camera camera;

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> cameraSettingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onCameraSettingsResult(result)
            );

    private final ActivityResultLauncher<String[]> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> onPermissionsResult(result)
            );
    private final ActivityResultLauncher<String[]> storagePermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                        result -> {
                            // Stays true only if every requested permission was granted, and an
                            // empty result map also counts as granted. A denial only shows a
                            // toast; the camera flow carries on either way.
                            Boolean resultAll = true;
                            for (Boolean success : result.values()) {
                                if (!success) resultAll = false;
                            }
                            if (!resultAll) {
                                ToastUtils.show("请打开相机、以及文件读写权限");
                            }
                        }
                );


    /**
     * Checks the camera permission first. Storage is checked only once the camera is granted, and
     * only below Android R; on R and above nothing more is asked. The context argument is not
     * read, because the checks use this activity.
     */
    public void requestRequiredPermissions(Context context) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(CheckCameraActivity.this).setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The system request is sent only after the user confirms the
                            // rationale dialog. Its result reaches onPermissionsResult, which
                            // calls this method again so storage is checked in a second round.
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    }).show();
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if ((ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED)) {
                    new android.app.AlertDialog.Builder(CheckCameraActivity.this).setTitle("请允许App使用存储权限").setMessage("用于获取相册图片等场景")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                }
                            }).show();
                }

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_camera);
        // Runs before the camera is set up, but the posted initCamera does not wait for the
        // permission outcome.
        requestRequiredPermissions(this);
        viewModel = new ViewModelProvider(this).get(CheckCameraViewModel.class);

        previewView = findViewById(R.id.view_finder);
        takePhotoButton = findViewById(R.id.take_btn);
        takePhotoButton.setVisibility(View.VISIBLE);
        // Initialize our background executor
        executor = Executors.newSingleThreadExecutor();
        // post defers camera setup until the PreviewView has been attached and laid out, after
        // onCreate returns.
        previewView.post(() -> initCamera());

        viewModel.getLoadingState().observe(this, lo -> {
            setLoadingVisible(lo);
        });

        // Upload outcomes decide whether the activity finishes with a result or stays open for
        // another try.
        viewModel.getUploadResult().observe(this, r -> {
            handleSaveResult(r);
        });
        // Certificate results are observed only so that failures can be shown.
        viewModel.getCertificateResult().observe(this, r -> {
            showErrorToast(r);
        });

        viewModel.loadUserCertificates();
    }


    @Override
    protected void onDestroy() {
        // shutdown lets already queued capture callbacks finish but accepts no new tasks.
        super.onDestroy();
        // Shut down our background executor
        executor.shutdown();
    }


    /**
     * The dialog cannot be cancelled, so only setLoadingVisible(false) removes it. Its width is
     * half the display width; for example, a 1080-pixel display gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this).setView(R.layout.loading).setBackground(new ColorDrawable(Color.TRANSPARENT)).setCancelable(false).create();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            lp.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", lp.width);
            loadingDialog.getWindow().setAttributes(lp);
        }
        return loadingDialog;
    }

    private void setLoadingVisible(Boolean visible) {
        // visible is a boxed Boolean, so a null value from the loading LiveData would throw a
        // NullPointerException when unboxed here.
        if (visible) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * On success the caller receives RESULT_OK with result.data under the "path" extra. On failure
     * a modal dialog shows result.message and the user stays on the camera screen.
     */
    private void handleSaveResult(Resp<String> result) {
        if (result.success) {
            Intent it = new Intent();
            it.putExtra("path", result.data);
            setResult(Activity.RESULT_OK, it);
            finish();
        } else {
            new MaterialAlertDialogBuilder(this).setTitle(R.string.tip).setMessage(result.message).setCancelable(false).setPositiveButton(android.R.string.ok, null).create().show();
        }
    }

    /**
     * Successful responses are ignored, so only failure messages reach the user.
     */
    private void showErrorToast(Resp<?> r) {
        if (r.success) {
            return;
        }
        Toast.makeText(this, r.message, Toast.LENGTH_SHORT).show();
    }

    private void exitOnDialogConfirm(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Runs on the main executor. The back lens is preferred, the front lens is the fallback, and
     * if neither reports present lensFacing keeps its front default. If future.get throws,
     * cameraProvider stays null and the bindCameraUseCases call below finishes the activity. If
     * only hasCamera throws, the provider is set and binding goes ahead with the current lens.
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
            new MaterialAlertDialogBuilder(this).setTitle("温馨提示").setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出").setCancelable(false).setPositiveButton("确定", (d, w) -> exitOnDialogConfirm(d, w)).create().show();
        }
        // Runs whether or not the try block succeeded, so the menu refresh and binding happen in
        // every case.
        updateCameraAvailability();
        bindCameraUseCases();
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void bindCameraUseCases() {
        // A fixed 4:3 ratio is given to both preview and capture so their framing requests match.
        int aspectRatio = AspectRatio.RATIO_4_3;
        LogUtils.debug("Preview aspect ratio: %d", aspectRatio);

        // Reached when the provider could not be obtained. The activity closes instead of binding
        // to a null provider.
        if (cameraProvider == null) {
            Toast.makeText(getApplicationContext(), "摄像头无法初始化", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();


        preview = new Preview.Builder().setTargetAspectRatio(aspectRatio)
                .build();


        imageCapture = new ImageCapture.Builder()
                // We request aspect ratio but no resolution to match preview config, but letting
                // CameraX optimize for whatever specific resolution best fits requested capture mode
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(aspectRatio)
                .build();

        // Clears earlier bindings so that a second call, for example from onPermissionsResult,
        // rebinds cleanly instead of stacking use cases.
        cameraProvider.unbindAll();

        try {
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setTargetResolution(new Size(1000, 1400)).build();


            // The shared ViewPort ratio of 1000:1400 (5:7) at rotation 0 makes preview, analysis
            // and capture crop to the same field of view.
            ViewPort viewPort = new ViewPort.Builder(new Rational(1000, 1400), Surface.ROTATION_0).build();
            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder().addUseCase(preview).addUseCase(imageAnalysis).addUseCase(imageCapture).setViewPort(viewPort) // 传入统一的 ViewPort.
                    .build();
            // Binding to this activity's lifecycle opens and closes the camera along with it.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);

            if (preview != null) {
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        } catch (Exception exc) {
            LogUtils.error(exc, "Use case binding failed");
        }
    }

    /**
     * imageCapture is null until binding has run, so a tap before that does nothing. Each shot
     * gets a UUID file name in the cache directory, so successive photos do not overwrite each
     * other.
     */
    private void onTakePhotoClicked(View v) {
        if (imageCapture != null) {
            // Create output file to hold the image
            File photoFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");

            // Setup image capture metadata
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();

            // Create output options object which contains file + metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build();
            // The file is handed to the callback directly so it knows which path to upload once
            // the save completes.
            imageCapture.takePicture(outputOptions, executor, new PhotoSaveCallback(this, photoFile));

        }
    }

    private void requestCameraProvider() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The main executor lets onCameraProviderReady show dialogs and touch views safely.
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    /**
     * Returns false while the provider is null, so early callers get no camera instead of a crash.
     * hasFrontCamera follows the same rule.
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
     * If all are granted, the method re-enters requestRequiredPermissions so storage is checked
     * next. It rebinds only when the provider already exists; otherwise onCameraProviderReady
     * binds later.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {
        Boolean resultAll = true;
        for (Boolean success : result.values()) {
            if (!success) {
                resultAll = false;
            }
        }
        if (resultAll) {
            requestRequiredPermissions(this);
            if (cameraProvider != null) {
                bindCameraUseCases();
            }
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    /**
     * On RESULT_OK the permission checks run again from the start.
     */
    private void onCameraSettingsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            requestRequiredPermissions(this);
        }
    }

    /**
     * The click listener is attached before the provider is requested. Taps before binding are
     * harmless because onTakePhotoClicked checks imageCapture.
     */
    private void initCamera() {
        bindClickListeners();
        requestCameraProvider();
    }

    /**
     * An unavailable camera-info exception counts as not having both cameras.
     * invalidateOptionsMenu then rebuilds the options menu from the new value.
     */
    private void updateCameraAvailability() {
        try {
            hasBothCameras = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            hasBothCameras = false;
        }
        invalidateOptionsMenu();
    }

    private void bindClickListeners() {
        takePhotoButton.setOnClickListener(v -> onTakePhotoClicked(v));
    }

    /**
     * Package-private so that PhotoSaveCallback can reach the view model without holding its own
     * reference.
     */
    CheckCameraViewModel getViewModel() {
        return viewModel;
    }
}
