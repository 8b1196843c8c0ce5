/*
 * Runs an identity-photo capture screen. Once the camera provider is ready it binds a preview, an
 * analysis stream and a still capture to this activity. An ML Kit face detector runs on each
 * analysis frame and sets a flag, and the shutter only works while that flag is set. Each captured
 * JPEG is compressed with Luban, Base64-encoded and sent over a WebSocket. The server's reply
 * either hands its payload to the view model for upload or shows hints for retaking the photo.
 * View model LiveData drives the loading dialog and returns the stored path to the caller.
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
import android.media.Image;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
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

import logging.LogUtils;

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
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import util.SpUtils;
import utils.ToastUtils;

public class CheckCameraActivity4 extends AppCompatActivity {

    /**
     * Starts as the front lens, but onCameraProviderReady overwrites it with the back lens
     * whenever the device has one.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private ImageCapture imageCapture;
    private Preview preview;
    private PreviewView previewView;
    /**
     * Written by updateCameraAvailability as "back and front both present"; false when camera info
     * can't be read.
     */
    private boolean hasBothCameras;
    private ExecutorService cameraExecutor;

    boolean active = true;
    boolean pending = false;
    /**
     * Written by the face-detection success callback for each analysed frame and read by takePhoto
     * to gate the shutter.
     */
    private boolean faceDetected = false;

    private CheckCameraViewModel viewModel;
    private String face64;
    private View takeButton;

    private WebSocketClient webSocketClient;
    /**
     * The last file handed to sendImageToServer, kept so that onOpen can send it once a new
     * connection opens.
     */
    private File photoFile;

    /**
     * Receives handshake data, server messages and close reasons from the socket thread and logs
     * them on the thread that created it.
     */
    private Handler messageHandler;

    private FaceDetector faceDetector;

    /**
     * Builds the preview, analysis and capture use cases at a 4:3 target ratio and binds them as
     * one group to this activity's lifecycle. It needs cameraProvider, so it is only reached
     * through onCameraProviderReady or, after a permission grant, once that provider exists.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private void startCamera() {
        // 这里统一使用 4:3 的比例
        int aspectRatio = AspectRatio.RATIO_4_3;
        LogUtils.debug("Preview aspect ratio: %d", aspectRatio);
        // CameraProvider
        if (cameraProvider == null) {
            // Without a provider no use case can be bound, so the screen tells the user and
            // closes.
            Toast.makeText(getApplicationContext(), "摄像头无法初始化", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // CameraSelector
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        // Preview
        preview = new Preview.Builder()
                .setTargetAspectRatio(aspectRatio)
                .build();

        // Latency-first capture mode; takePhoto reads this field to take the still picture.
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(aspectRatio)
                .build();

        // Clears earlier bindings so that a second call, such as the one after a permission grant,
        // replaces the use cases instead of stacking them.
        cameraProvider.unbindAll();

        try {

            ImageAnalysis.Builder builder = new ImageAnalysis.Builder();

            // The requested analysis size has the same 358:441 shape as the view port below.
            builder.setTargetResolution((new Size(358, 441)));

            ImageAnalysis imageAnalysis = builder.build();

            // The analyzer gets its own single-thread executor, separate from cameraExecutor,
            // which carries the capture callbacks.
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    InputImage image = null;
                    @SuppressLint("UnsafeOptInUsageError")
                    Image mediaImage = imageProxy.getImage();
                    if (mediaImage != null) {
                        // Passes the frame's rotation so the detector works on an upright image
                        // rather than the raw sensor orientation.
                        image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                    }
                    if (image != null) {
                        faceDetector.process(image)
                            .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                                @Override
                                public void onSuccess(List<Face> faces) {
                                    // An empty result clears the flag and any face at all sets it,
                                    // so the shutter follows only the most recent frame that
                                    // finished detection.
                                    if (faces.size() == 0) {
                                        // 未检测到人脸
                                        if (faceDetected) {
                                            faceDetected = false;
                                        }
                                    } else {
                                        // 检测到人脸
                                        if (!faceDetected) {
                                            faceDetected = true;
                                        }
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                                @Override
                                public void onComplete(@NonNull Task<List<Face>> task) {
                                    // The frame is closed when the detection task ends, whether it
                                    // succeeded or failed; CameraX delivers no further analysis
                                    // frames until the current ImageProxy is closed.
                                    imageProxy.close();
                                }
                            })
                        ;
                    }
                }
            });


            // A shared view port makes CameraX give every use case in the group the same 358:441
            // crop, so the saved photo matches the framing that was previewed and analysed.
            ViewPort viewPort = new ViewPort.Builder(new Rational(358, 441), 0).build();
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageAnalysis)
                    .addUseCase(imageCapture)
                    .setViewPort(viewPort)
                    .build();
            // Binding to the lifecycle lets CameraX open and close the camera as the activity
            // starts and stops.
            camera = cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    useCaseGroup
            );
            // Attach the viewfinder's surface provider to preview use case
            if (preview != null) {
                // The viewfinder is attached after binding; previewView was looked up in onCreate
                // before this method can run.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        } catch (Exception exc) {
            // A binding failure is only logged and the activity stays open.
            LogUtils.error(exc, "Use case binding failed");
        }
    }

    /**
     * Compresses a captured photo into the cache directory and, on success, sends the compressed
     * file to the server. On failure nothing is sent and the loading dialog is dismissed.
     */
    private void compressImage(File file) {
        // 指定图片压缩后的存储路径
        String savePath = getCacheDir().getAbsolutePath();
        System.out.println("_Path->" + savePath);
        try {
            // Luban leaves files of 100 KB or less uncompressed (ignoreBy is in kilobytes) and
            // writes its output into the app cache directory.
            Luban
                    .with(this)
                    .load(file)
                    .ignoreBy(100)
                    .setTargetDir(savePath)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // 不压缩gif文件
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        // The compressed file, not the original capture, goes to the server under
                        // the idphoto# prefix; sendImageToServer reconnects first if the socket is
                        // gone.
                        @Override
                        public void onSuccess(File file) {
                            // 压缩完成后的操作
                            sendImageToServer("idphoto#", file);
                            System.out.println("压缩后图片大小->" + (file.length() / 1024) + "k");
                            System.out.println("getAbsolutePath->" + file.getAbsolutePath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 压缩失败的操作
                            e.printStackTrace();
                            // The dismissal is posted to the UI thread, because the loading dialog
                            // shown in takePhoto must be closed from there whatever thread reports
                            // the error.
                            runOnUiThread(() -> getLoadingDialog().dismiss());
                        }
                    })
                    .launch();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null provider counts as "no camera" instead of throwing; hasFrontCamera below follows the
     * same rule.
     */
    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        return cameraProvider == null ? false : cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        return cameraProvider == null ? false : cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    /**
     * 连接websocket
     */
    private void connectWebSocket() {
        // The server address comes from the shared setting photoCheckUrl, with a built-in
        // fallback. Any exception while creating or connecting the client is only printed.
        try {
            Log.i("WebSocketWssDemo", "init");

            // 1、创建WebSocketClient的实例，
            webSocketClient = new WebSocketClient(URI.create(SpUtils.getInstance().getString("photoCheckUrl", "wss://photo-check.example:8662")), new Draft_6455()) {
                // On the first connection made from onCreate, photoFile is still null, so the send
                // below returns at once. After a reconnect triggered by sendImageToServer, it
                // sends the photo that was waiting.
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i("WebSocketWssDemo", "onOpen\n" + handshakedata);

                    messageHandler.obtainMessage(0, handshakedata).sendToTarget();

                    sendImageToServer("idphoto#", photoFile);
                }

                @Override
                public void onMessage(String message) {
                    Log.i("WebSocketWssDemo", "onMessage\n" + message);

                    messageHandler.obtainMessage(0, message).sendToTarget();

                    // Replies are handled on the UI thread. Text containing "0#" counts as a pass,
                    // text containing "1#" counts as a rejection with reasons, and anything else
                    // shows a generic failure.
                    runOnUiThread(() -> {
                        if (message != null && message.contains("0#")) {
                            // Takes the text between the first and second "0#"; for example
                            // "0#abc" passes "abc" to uploadBase64, whose result comes back
                            // through getUploadResult.
                            viewModel.uploadBase64(message.split("0#")[1]);
                        } else if (message != null && message.contains("1#")) {
                            //校验不通过，提示相应的问题
                            String[] msg = message.split("#");
                            // Collects one hint for each known reason code, joined by the "、"
                            // separator, into a single toast.
                            StringBuffer buffer = new StringBuffer();
                            // Example: "1#eye#ear" splits into "1", "eye" and "ear". The "1"
                            // matches no case and the buffer is still empty, so nothing is added;
                            // "eye" adds its hint without a separator; "ear" adds the separator
                            // and then its hint.
                            Arrays.stream(msg).forEach(part -> {
                                if (buffer.length() > 0) {
                                    buffer.append("、");
                                }
                                switch (part) {
                                    case "eye":
                                        buffer.append("请睁大眼睛");
                                        break;
                                    case "ear":
                                        buffer.append("请露出耳朵");
                                        break;
                                    case "color":
                                        buffer.append("请着深色衣服");
                                        break;
                                    case "angle":
                                        buffer.append("请摆正头部");
                                        break;
                                }
                            });
                            Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "证件照不合格", Toast.LENGTH_SHORT).show();
                        }
                        // The loading dialog is dismissed after every kind of reply.
                        getLoadingDialog().dismiss();
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i("WebSocketWssDemo", "onClose\n" + reason);

                    messageHandler.obtainMessage(0, reason).sendToTarget();
                    // Clearing the field makes the next sendImageToServer call open a new
                    // connection instead of waiting for a socket that has closed.
                    if (webSocketClient != null) {
                        webSocketClient.close();
                        webSocketClient = null;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLoadingDialog().dismiss();
                        }
                    });

                }

                @Override
                public void onError(Exception ex) {
                    Log.i("WebSocketWssDemo", "onError\n" + ex);
                }

            };

            // Explicit upgrade headers are added before connect so they go out with the opening
            // handshake.
            webSocketClient.addHeader("Upgrade", "websocket");
            webSocketClient.addHeader("Connection", "Upgrade");

            // 2、连接
            webSocketClient.connect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launchers are registered in the constructor because registerForActivityResult has to be
     * called before the activity reaches the STARTED state.
     */
    public CheckCameraActivity4() {
        cameraResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            onCameraResult(result);
        });
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
            onCameraPermissionResult(result);
        });
    }

    /**
     * A canceled or failed result is ignored; RESULT_OK only re-runs the camera permission check.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        requestCameraPermission(this);
    }

    private ActivityResultLauncher<Intent> cameraResultLauncher;

    private AlertDialog loadingDialog;

    /**
     * Built once and reused: a non-cancelable dialog with a transparent background whose width is
     * half the display, so a 1080-pixel-wide screen gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.loading1)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            WindowManager wm = this.getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
            params.width = (int) (width * 0.5);
            LogUtils.info("width->%d", params.width);
            loadingDialog.getWindow().setAttributes(params);
        }
        return loadingDialog;
    }

    private ActivityResultLauncher<String[]> cameraPermissionLauncher;
    /**
     * Counts as granted only when every requested permission came back true; an empty result map
     * therefore counts as granted. A refusal only shows a toast.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                var granted = Boolean.TRUE;
                for (var item : result.values()) {
                    if (!item) {
                        granted = Boolean.FALSE;
                        break;
                    }
                }
                if (!granted) {
                    ToastUtils.show("请打开相机、以及文件读写权限");
                }
            });

    /**
     * Uses the same all-granted rule as the storage launcher. On a grant it checks again, which
     * does nothing now that the camera is allowed, and rebinds the camera if the provider is
     * already available.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        var granted = Boolean.TRUE;
        for (var item : result.values()) {
            if (!item) {
                granted = Boolean.FALSE;
                break;
            }
        }
        if (granted) {
            requestCameraPermission(this);
            // If the provider isn't ready yet, onCameraProviderReady will call startCamera when it
            // arrives.
            if (cameraProvider != null) {
                startCamera();
            }
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    /**
     * Runs from previewView.post, after layout, and wires the shutter before the camera provider
     * is requested.
     */
    private void initCameraSetup() {
        setupTakeButton();
        initCameraProvider();
    }

    /**
     * Driven by the view model's loading state; it reuses the single dialog that the capture and
     * socket paths also show and dismiss.
     */
    private void showLoading(Boolean show) {
        if (show) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * A successful upload returns resp.data, which must be a String, to the caller as the "path"
     * extra and closes the screen. A failure keeps the screen open behind a dialog with the server
     * message.
     */
    private void handleUploadResult(Resp resp) {
        if (resp.success) {
            Intent intent = new Intent();
            intent.putExtra("path", (String) resp.data);
            setResult(RESULT_OK, intent);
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
     * Receives the certificate-loading result and shows only failures as a toast.
     */
    private void handleUploadError(Resp resp) {
        if (resp.success) {
            return;
        }
        Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Runs on the main executor once the provider future has completed, so get() returns straight
     * away with the provider or throws its failure.
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            cameraProvider = cameraProviderFuture.get();
            // The back lens wins whenever it exists: a phone with both cameras ends up with
            // LENS_FACING_BACK even though the field started as front.
            if (hasBackCamera()) {
                lensFacing = CameraSelector.LENS_FACING_BACK;
            } else if (hasFrontCamera()) {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            }
        } catch (InterruptedException
                | CameraInfoUnavailableException
                | ExecutionException e) {
            // Failures are logged and an exit dialog is shown, but the method still continues into
            // the two calls below.
            LogUtils.warn(e);
            var activity = this;
            new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出")
                    .setCancelable(false)
                    .setPositiveButton("确定", (DialogInterface dialog, int which) -> activity.onExitConfirmed(dialog, which))
                    .create()
                    .show();
        }
        // If get() failed, cameraProvider is still null; startCamera then shows its toast and
        // finishes the activity.
        updateCameraAvailability();
        startCamera();
    }

    /**
     * The shutter does nothing except show a toast unless the last finished detection found a
     * face.
     */
    private void takePhoto(View button) {
        if (!faceDetected) {
            Toast.makeText(getApplicationContext(), "未检测到人脸", Toast.LENGTH_SHORT).show();
            return;
        }
        // Get a stable reference of the modifiable image capture use case
        ImageCapture localImageCapture = imageCapture;
        // The capture goes to a new UUID-named .jpg file in the cache directory; this local
        // photoFile hides the field of the same name, which is only set later by
        // sendImageToServer.
        if (localImageCapture == null) {
            return;
        }

        // Create output file to hold the image
        File photoFile = new File(
                getCacheDir(),
                UUID.randomUUID().toString() + ".jpg"
        );

        // Configure ImageCapture metadata
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();

        // Create output options object which contains file + metadata
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build();

        // Setup image capture listener which is triggered after photo has been taken
        localImageCapture.takePicture(outputOptions, cameraExecutor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(@NonNull ImageCaptureException exc) {
                // A failed capture is only logged; no loading dialog has been shown at this point.
                LogUtils.info("Photo capture failed: %s", exc.getMessage());
            }

            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                // This callback runs on cameraExecutor, so the dialog is posted to the UI thread
                // while compression starts from this thread.
                new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoadingDialog().show();
                    }
                });

                compressImage(photoFile);
            }
        });
    }

    /**
     * The listener is attached to the main executor, so onCameraProviderReady runs on the UI
     * thread where it may show dialogs and bind use cases.
     */
    private void initCameraProvider() {
        var cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        var activity = this;
        cameraProviderFuture.addListener(() -> activity.onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    /**
     * invalidateOptionsMenu makes the options menu be rebuilt after hasBothCameras changes.
     */
    private void updateCameraAvailability() {
        try {
            hasBothCameras = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException ignored) {
            hasBothCameras = false;
        }

        invalidateOptionsMenu();
    }

    /**
     * Needs takeButton, which onCreate looks up before it posts initCameraSetup.
     */
    private void setupTakeButton() {
        var activity = this;
        takeButton.setOnClickListener((View button) -> activity.takePhoto(button));
    }


    /**
     * The order matters here. The handler must exist before connectWebSocket, because socket
     * callbacks post to it. The detector must exist before the analyzer runs. Views are looked up
     * before the post that sets up the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_camera);

        face64 = getIntent().getStringExtra("face64");

        // A Handler created with no Looper argument is tied to the current thread, which here is
        // the main thread running onCreate.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i("WebSocketWssDemo", msg.toString());
            }
        };

        // Connects early so the socket is usually open by the time a photo is ready; nothing is
        // sent yet because photoFile is null.
        connectWebSocket();

        //构造人脸探测器
        faceDetector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(2)
                .setClassificationMode(2)
                .setContourMode(1)
                .build());

        // Request camera permissions
        requestCameraPermission(this);

        // viewModel
        viewModel = new ViewModelProvider(this).get(CheckCameraViewModel.class);

        previewView = findViewById(R.id.view_finder);
        takeButton = findViewById(R.id.take_btn);
        takeButton.setVisibility(View.VISIBLE);

        // Executor for takePicture callbacks; onDestroy shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor();

        // Wait for the views to be properly laid out
        var activity = this;
        // Posting defers camera setup until the view finder has been laid out.
        previewView.post(() -> activity.initCameraSetup());

        // LiveData observers are tied to this activity, so their callbacks stop once it is
        // destroyed.
        viewModel.getLoadingState().observe(this, (Boolean b) -> activity.showLoading(b));
        viewModel.getUploadResult().observe(this, (Resp resp) -> activity.handleUploadResult(resp));
        viewModel.getCertificateResult().observe(this, (Resp resp) -> activity.handleUploadError(resp));

        // Its result arrives through getCertificateResult and reaches handleUploadError.
        viewModel.loadUserCertificates();
    }


    /**
     * Stops the capture executor and closes the socket; closing may still trigger the client's
     * onClose callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shut down our background executor
        cameraExecutor.shutdown();

        if (webSocketClient != null) {
            webSocketClient.close();
            webSocketClient = null;
        }
    }

    /**
     * 发送图片到服务端
     */
    public void sendImageToServer(String prefix, File file) {

        // The file is stored before the null check so that onOpen can send it later. If the socket
        // is open it is sent now. If the client is null a new connection is made and onOpen sends
        // the stored file. If the client exists but isn't open yet, nothing happens here.
        photoFile = file;

        if (file == null) {
            return;
        }

        // Without an open socket nothing is sent now; the photo goes out in onOpen once the
        // connection is open.
        if (webSocketClient != null && webSocketClient.isOpen()) {

            // The dialog is shown again here because this path is also reached from onOpen, not
            // only from takePhoto.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoadingDialog().show();
                }
            });

            //发送图片
            Path path = Paths.get(file.getAbsolutePath());
            byte[] data = {};
            try {
                data = Files.readAllBytes(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The message is the prefix followed by standard Base64 of the file bytes; every 3
            // input bytes become 4 characters, so "idphoto#" plus 3 bytes is 12 characters.
            String content = prefix + Base64.getEncoder().encodeToString(data);
            //发送消息
            webSocketClient.send(content);
            Log.i("WebSocketWssDemo", "发送消息\n" + content);


        } else if (webSocketClient == null) {

            //重连
            connectWebSocket();
        }
    }


    /**
     * Shows an explanation dialog only when CAMERA isn't granted; its OK button launches the
     * request, whose answer reaches onCameraPermissionResult.
     */
    public void requestCameraPermission(Context context) {
        // 检查相机权限的状态
        int cameraPermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // 根据权限状态采取相应的操作
        if (cameraPermissionStatus != PackageManager.PERMISSION_GRANTED) {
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
