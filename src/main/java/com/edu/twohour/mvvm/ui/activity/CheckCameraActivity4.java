/*
 * Takes a face photo with CameraX, has a WebSocket server judge it, and hands an accepted result
 * to CheckCameraViewModel for upload. onCreate opens the socket, builds the ML Kit face detector
 * and asks for permissions. Once previewView is laid out, the capture button is wired and the
 * camera provider requested, after which preview, frame analysis and still capture are bound
 * together. Analysis keeps faceDetected current, and capture is refused while it is false. A saved
 * photo goes through PhotoSaveCallback to compressPhoto and uploadPhoto, which sends it
 * Base64-encoded, and handleResult turns the reply into a view-model upload or hint toasts.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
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

import res.StringIds;

import res.ViewIds;

import com.google.android.gms.tasks.Task;

import logging.LogUtils;

import top.zibin.luban.Luban;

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
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collection;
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
import top.zibin.luban.OnCompressListener;

import util.SpUtils;
import utils.ToastUtils;

import com.google.mlkit.vision.face.FaceDetection;

@Deprecated
public class CheckCameraActivity4 extends AppCompatActivity {

    private ProcessCameraProvider cameraProvider;
    /**
     * Starts as the front lens. onCameraProviderReady replaces it with the back lens whenever the
     * provider reports one, and bindCameraUseCases requires whichever value is set here.
     */
    private int cameraFacing = CameraSelector.LENS_FACING_FRONT;    // front lens default.
    private boolean hasBothCameras;

    private Preview preview;
    /**
     * Stays null until bindCameraUseCases runs, so onCaptureClick ignores clicks made before the
     * camera is bound.
     */
    private ImageCapture imageCapture;

    /**
     * Single thread that receives takePicture callbacks, so PhotoSaveCallback and the
     * compressPhoto call it makes run off the main thread; shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Last file handed to uploadPhoto. It is kept even when the socket is not open, so onOpen can
     * send it once a new connection is up.
     */
    private File photoFile;

    private CheckCameraViewModel viewModel;
    private AlertDialog loadingDialog;
    private Camera camera;
    // ----- bizz -----
    private View captureButton;
    private PreviewView previewView;

    // ====== websocket =====
    private String face64;
    private Handler handler;
    /**
     * Set to null by onClose and onDestroy; uploadPhoto reconnects only when it finds null here.
     */
    private WebSocketClient webSocket;

    /**
     * Package-level bridge so ShowDialogRunnable, a separate class, can reach the private, lazily
     * built loading dialog.
     */
    static AlertDialog accessLoadingDialog(CheckCameraActivity4 activity) {
        return activity.getLoadingDialog();
    }

    /**
     * Package-level bridge through which PhotoSaveCallback starts compression of a saved capture.
     */
    static void accessCompressPhoto(CheckCameraActivity4 activity, File file) {
        activity.compressPhoto(file);
    }

    /**
     * Runs on the main executor when the provider future completes. The lens choice prefers back
     * over front, and if neither is reported the front default stands. If get() itself threw,
     * cameraProvider stays null, so after the dialog bindCameraUseCases shows a toast and
     * finishes.
     */
    private void onCameraProviderReady(final ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        //Camera provider is now guaranteed to be available
        try {
            cameraProvider = cameraProviderFuture.get();
            if (hasBackCamera()) {
                cameraFacing = CameraSelector.LENS_FACING_BACK;
            } else if (hasFrontCamera()) {
                cameraFacing = CameraSelector.LENS_FACING_FRONT;
            }
        } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
            LogUtils.error(e);
            // Not cancelable, so the only way out is the button, which finishes the activity.
            new MaterialAlertDialogBuilder(this).setTitle("温馨提示").setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出").setCancelable(false).setPositiveButton("确定", (dialog, which) -> {
                this.finish();
            }).create().show();
        }
        // Build and bind the camera use cases
        updateCameraAvailability();
        bindCameraUseCases();
    }

    /**
     * 将相机变化 bind 到 Activity 的生命周期 LifeCycle 中；
     */
    @SuppressLint("UnsafeOptInUsageError")
    private void bindCameraUseCases() {
        // Preview and capture both ask for 4:3; the view port below then crops every use case in
        // the group to the same 358:441 window.
        int aspectRatio = AspectRatio.RATIO_4_3;
        LogUtils.info("Preview aspect ratio: %d", aspectRatio);

        if (cameraProvider == null) {
            Toast.makeText(getApplicationContext(), "摄像头无法初始化", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(cameraFacing).build();

        // Preview
        preview = new Preview.Builder().setTargetAspectRatio(aspectRatio).build();
        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetAspectRatio(aspectRatio).build();
        // Clears anything bound earlier, so calling this again replaces the previous use cases
        // instead of adding to them.
        cameraProvider.unbindAll();
        int width = 358, height = 441;
        try {
            // Frames for face detection are requested at 358x441, matching the view port ratio
            // used below.
            ImageAnalysis analysis = new ImageAnalysis.Builder().setTargetResolution(new Size(358, 441)).build();
            // Analysis runs on its own thread, and each frame is handed to the detector
            // asynchronously. The ImageProxy is closed only in onComplete, after success or
            // failure, because CameraX delivers no further frames to the analyzer until the
            // current one is closed.
            analysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    @SuppressLint("UnsafeOptInUsageError")
                    Image image = imageProxy.getImage();
                    InputImage inputImage = null;
                    if (image != null) {
                        // Rotation from the frame metadata lets ML Kit find upright faces whatever
                        // the sensor orientation.
                        inputImage = InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());
                    }
                    if (inputImage != null) {
                        faceDetector.process(inputImage).addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                // Task listeners added without an executor run on the main thread,
                                // so faceDetected is written on the same thread where
                                // onCaptureClick reads it. Any face count above zero sets the
                                // flag, and an empty list clears it.
                                if (faces.size() != 0) {
                                    if (!faceDetected) faceDetected = true;
                                } else {
                                    if (faceDetected) faceDetected = false;
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                            }
                        }).addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                            @Override
                            public void onComplete(@NonNull Task<List<Face>> task) {
                                imageProxy.close();
                            }
                        });
                    }
                }
            });

            // 定义 用例组【UseCaseGroup】
            ViewPort viewPort = new ViewPort.Builder(new Rational(width, height), 0).build();
            // One view port with rotation 0 and a 358:441 rational covers preview, analysis and
            // capture, giving all three the same crop rectangle.
            UseCaseGroup.Builder usecaseGroupBuilder = new UseCaseGroup.Builder().addUseCase(preview).addUseCase(analysis).addUseCase(imageCapture).setViewPort(viewPort);

            // 绑定生命周期
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, usecaseGroupBuilder.build());
            // Binding to this activity's lifecycle lets CameraX open and close the camera as the
            // activity starts and stops. The surface is attached afterwards; previewView was set
            // in onCreate before the posted setup could run.
            if (preview != null) preview.setSurfaceProvider(previewView.getSurfaceProvider());
        } catch (Exception exc) {
            // Any binding failure is only logged, and the activity stays open without a running
            // camera.
            LogUtils.error(exc, "Use case binding failed");
        }
    }

    /**
     * 数据压缩
     */
    private void compressPhoto(File photoFil) {
        String path = getCacheDir().getAbsolutePath();

        System.out.println("_Path->" + path);

        try {
            // Luban leaves images under 100 KB uncompressed, and the filter rejects empty and .gif
            // paths. On success the result is uploaded with the idphoto# prefix; on error only a
            // stack trace is printed and nothing is uploaded.
            Luban.with(CheckCameraActivity4.this).load(photoFil)
                    .ignoreBy(100)
                    .setTargetDir(path) // Set the storage path after compression
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onSuccess(File file) { // Compression success callback
                            uploadPhoto("idphoto#", file);
                            System.out.println("压缩后图片大小->" + file.length() / 1024 + "k");
                            System.out.println("getAbsolutePath->" + file.getAbsolutePath());
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Compression failed callback
                            throwable.printStackTrace();
                        }
                    }).launch();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Returns false rather than throwing while the provider is not yet set, and passes through the
     * provider's CameraInfoUnavailableException.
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
     * 连接 WebSocket 服务，连接成功后上传证件照
     */
    private void connectWebSocket() {
        try {
            Log.i("WebSocketWssDemo", "init");
            // The server address comes from the photoCheckUrl preference, with a built-in
            // fallback. The client is anonymous so its callbacks can reach activity state, and
            // connect() returns at once while the handshake completes on the client's own thread.
            webSocket = new WebSocketClient(URI.create(SpUtils.getInstance().getString("photoCheckUrl", "wss://photo-check.example:8662")), new Draft_6455()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i("WebSocketWssDemo", "onOpen\n" + handshakedata);
                    // Each callback also posts its payload to handler, which only logs it on the
                    // looper it was built with.
                    handler.obtainMessage(0, handshakedata).sendToTarget();

                    // Sends any photo stored by an earlier uploadPhoto call that found the socket
                    // closed. On the first connection photoFile is still null, so uploadPhoto
                    // returns at once.
                    uploadPhoto("idphoto#", photoFile);
                }

                @Override
                public void onMessage(String text) {
                    Log.i("WebSocketWssDemo", "onMessage\n" + text);
                    handler.obtainMessage(0, text).sendToTarget();
                    // Replies are handled on the UI thread because they show toasts and touch the
                    // dialog.
                    runOnUiThread(() -> handleResult(text));
                }

                private void handleResult(String text) {
                    // A reply containing 0# counts as a pass and takes priority over 1#. The text
                    // between the first and second 0# is forwarded; for example, 0#abc gives abc.
                    if (text != null && text.contains("0#")) {  //验证成功
                        viewModel.uploadBase64String(text.split("0#")[1]);
                    } else if (text != null && text.contains("1#")) {   //不合格验证失败
                        // Rejection replies are split on #; for example, 1#eye#angle gives [1,
                        // eye, angle]. The leading 1 matches no case, so the toast joins the eye
                        // and head-angle hints with 、, and an unknown token adds no hint, though
                        // after a hint it still appends the separator.
                        String[] arr = text.split("#");
                        StringBuffer msg = new StringBuffer();
                        for (String s : arr) {
                            if (msg.length() > 0) msg.append("、");
                            switch (s) {
                                case "eye":
                                    msg.append("请睁大眼睛");
                                    break;
                                case "ear":
                                    msg.append("请露出耳朵");
                                    break;
                                case "angle":
                                    msg.append("请摆正头部");
                                    break;
                                case "color":
                                    msg.append("请着深色衣服");
                                    break;
                            }
                        }
                        Toast.makeText(getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "证件照不合格", Toast.LENGTH_SHORT).show();
                    }
                    // Every branch ends by dismissing the loading dialog shown by uploadPhoto.
                    getLoadingDialog().dismiss();
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i("WebSocketWssDemo", "onClose\n" + reason);
                    handler.obtainMessage(0, reason).sendToTarget();
                    // Dropping the reference lets the next uploadPhoto call see null and open a
                    // fresh connection.
                    if (webSocket != null) {
                        webSocket.close();
                        webSocket = null;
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
                    // Errors are only logged here; the dialog is dismissed only if onClose
                    // follows.
                    Log.i("WebSocketWssDemo", "onError\n" + ex);
                }
            };
            //注意使用addHeader添加请求头
            webSocket.addHeader("Upgrade", "websocket");
            webSocket.addHeader("Connection", "Upgrade");
            webSocket.connect();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private AlertDialog getLoadingDialog() {
        // Built once on first use and then reused. It is not cancelable, has a transparent
        // background, and its window width is set to half the display width before it is first
        // shown; for example, 540 px on a 1080 px display.
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this).setView(LayoutIds.loadingDialog).setBackground(new ColorDrawable(Color.TRANSPARENT)).setCancelable(false).create();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            //设置dialog的宽度为当前手机屏幕的50%
            LogUtils.log("width->%d", lp.width = (int) (display.getWidth() * 0.5));        //宽度
            loadingDialog.getWindow().setAttributes(lp);
        }
        return loadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.checkCameraActivity);
        face64 = this.getIntent().getStringExtra("face64");

        /**
         * wss配置
         */
        connectWebSocket();
        // Built on the main thread, so it takes the main looper; the socket opened just above
        // reports into it from the client's thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i("WebSocketWssDemo", msg.toString());
            }
        };

        FaceDetectorOptions
                options = new FaceDetectorOptions.Builder().setPerformanceMode(2)
                .setLandmarkMode(2)
                .setClassificationMode(2)
                .setContourMode(1)
                .build();
        faceDetector = FaceDetection.getClient(options);// 获取MLKit人脸检测实例


        // Only prompts; the camera setup posted below does not wait for the outcome.
        requestPermissions(CheckCameraActivity4.this);
        viewModel = new ViewModelProvider(this).get(CheckCameraViewModel.class);
        previewView = findViewById(ViewIds.previewViewC);
        captureButton = findViewById(ViewIds.cameraCaptureButton);
        captureButton.setVisibility(View.VISIBLE);
        // Initialize our background executor
        executor = Executors.newSingleThreadExecutor();

        // Posting to previewView delays click binding and camera setup until the view is attached
        // and laid out.
        previewView.post(this::initCameraAndViews);

        // The loading flag drives the shared dialog, upload results end the screen, and failed
        // head-photo loads only show a toast.
        viewModel.getLoading().observe(this, CheckCameraActivity4.this::onLoadingChanged);
        viewModel.getUploadResult().observe(this, CheckCameraActivity4.this::onSubmitResult);
        viewModel.getHeadPhotoResult().observe(this, CheckCameraActivity4.this::onErrorResult);
        viewModel.loadUserCertificates();
    }

    private void initCameraAndViews() {
        bindClickListeners();
        requestCameraProvider();
    }

    private void onLoadingChanged(Boolean loading) {
        if (loading) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    private void onCaptureClick(View v) {
        // A capture is allowed only after the analyzer has seen at least one face in its latest
        // processed frame.
        if (!faceDetected) {
            Toast.makeText(getApplicationContext(), "未检测到人脸", Toast.LENGTH_SHORT).show();
            return;
        }
        if (imageCapture == null) {
            return;
        }
        // Each capture gets a fresh UUID-named file in the cache directory, so earlier captures
        // are not overwritten.
        File photoFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();

        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build();
        // The result arrives on executor, where PhotoSaveCallback shows the loading dialog and
        // starts compression.
        imageCapture.takePicture(outputOptions, executor, new PhotoSaveCallback(this, photoFile));
    }

    private void requestCameraProvider() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor because CameraX binding must happen on the main
        // thread.
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    private void updateCameraAvailability() {
        try {
            // The check short-circuits, so the front lens is queried only when a back lens exists;
            // an exception counts as not having both.
            this.hasBothCameras = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            this.hasBothCameras = false;
        }
        invalidateOptionsMenu();
    }

    private void bindClickListeners() {
        captureButton.setOnClickListener(CheckCameraActivity4.this::onCaptureClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the capture callback thread and closes the socket.
        executor.shutdown();
        if (webSocket != null) {
            webSocket.close();
            webSocket = null;
        }
    }

    /**
     * Called from compression and from onOpen, possibly off the main thread, so the dialog is
     * shown via runOnUiThread. With no socket it reconnects, and onOpen then sends the stored
     * file; with a socket that exists but is not open, the file is only stored.
     */
    public void uploadPhoto(String filePrefix, File file) {
        this.photoFile = file;
        if (file == null) return;
        if (webSocket != null && webSocket.isOpen()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoadingDialog().show();

                }
            });

            // If reading fails, the array stays empty and the message sent is the prefix alone.
            byte[] fileContent = new byte[0];
            try {
                fileContent = Files.readAllBytes(Paths.get(file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // byte[] to BASE64
            String encodedString = Base64.getEncoder().encodeToString(fileContent);

            // The server receives the prefix followed directly by the Base64 text, with no
            // separator beyond the prefix's own #.
            String tokenStr = filePrefix + encodedString;
            webSocket.send(tokenStr);
            Log.i("WebSocketWssDemo", "发送消息\n" + tokenStr);
        } else if (webSocket == null) {
            connectWebSocket();
        }
    }

    private void onSubmitResult(Resp<String> resp) {
        // On success, the path from the response is returned to the caller under the path extra
        // and the screen closes; otherwise a dialog shows the server message.
        if (resp.success) {
            Intent intent = new Intent();
            intent.putExtra("path", resp.data);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            new MaterialAlertDialogBuilder(this).setTitle(StringIds.alertTitle).setMessage(resp.message).setCancelable(false).setPositiveButton(android.R.string.ok, null).create().show();
        }
    }

    private void onErrorResult(Resp<HeadPhotoBean> resp) {
        // Successful head-photo loads are ignored here; only failures reach the user, as a toast.
        if (resp.success) {
            return;
        }
        Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Written only by the analysis success listener. It starts false, so capture is blocked until
     * a face is found.
     */
    private boolean faceDetected = false;
    private FaceDetector faceDetector;
    boolean enabled = true;
    boolean pending = false;

    /**
     * Camera permission comes first; storage is checked only once camera is granted, and only
     * below API 30. The camera grant callback re-enters here, so a granted camera leads straight
     * on to the storage check.
     */
    public void requestPermissions(Context context) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this).setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                }
            }).show();
        } else if (android.os.Build.VERSION.SDK_INT < 30) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new android.app.AlertDialog.Builder(this).setTitle("请允许App使用存储权限").setMessage("用于获取相册图片等场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                }).show();
            }
        }
    }

    /**
     * Launchers are registered in field initializers because registration must happen before the
     * activity is started.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            // isGranted 集合
            Boolean granted = true;
            // Any denial triggers the toast; an empty result map, as from a cancelled request,
            // leaves granted true and shows nothing.
            for (boolean grant : result.values()) {
                if (!grant) granted = false;
            }
            if (granted) {
                return;
            }
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    });
    private ActivityResultLauncher<Intent> intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onCameraPermissionResult(result));

    /**
     * Re-runs the permission flow when the launched screen returns RESULT_OK.
     */
    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            requestPermissions(CheckCameraActivity4.this);
        }
    }

    private void onCameraPermissionResult(Map result) {
        // isGranted 集合
        Boolean granted = true;
        Collection<Boolean> values = result.values();
        // Uses the same all-granted check as for storage. On grant the flow restarts so storage
        // can be asked next, and an empty result also counts as granted.
        for (boolean grant : values) {
            if (!grant) granted = false;
        }
        if (granted) {
            requestPermissions(CheckCameraActivity4.this);
            return;
        }
        ToastUtils.show("请打开相机权限");
    }
}
