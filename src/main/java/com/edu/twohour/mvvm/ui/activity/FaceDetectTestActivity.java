/*
 * Runs a timed face capture and verification flow on the front or back camera. After the camera
 * and storage permissions are granted, startCamera obtains the CameraX provider and
 * bindCameraUseCases binds preview, analysis and capture under one cropped viewport. An ML Kit
 * analyzer keeps the shared faceDetected flag current. The countdown calls takePhoto, which waits
 * for a face and then saves three JPEGs that go to the view model. The view model's LiveData
 * results are observed in initView and drive a loop of spoken prompts, recounts, status polling,
 * playback reporting or exit, with failCount and stateZeroCount shared across those handlers.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.Image;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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

import b9.AudioIds;
import b9.ColorIds;
import b9.LayoutIds;
import b9.MenuRes;
import b9.StringIds;
import b9.ViewIds;

import logging.LogUtils;
import com.google.mlkit.vision.face.FaceDetection;
import utils.ToastUtils;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.model.entity.MyAudio;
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
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;

@Deprecated
public class FaceDetectTestActivity extends AppCompatActivity {

    /**
     * Holds the countdown text, which is hidden when the countdown ends; the countdown task does
     * nothing while this is null.
     */
    private TextView countdownView;
    /**
     * Set asynchronously in startCamera. While it is null, both camera checks return false and
     * bindCameraUseCases throws.
     */
    private ProcessCameraProvider cameraProvider;
    private PreviewView previewView;
    private Camera camera;
    /**
     * Single-thread executor that receives takePicture callbacks, so capture callbacks do not run
     * on the main thread; it is shut down in onDestroy.
     */
    private ExecutorService analysisExecutor;
    private Preview preview;
    private ImageCapture imageCapture;
    private WebSocketClient webSocketClient;
    /**
     * Created in onCreate and bound to the main looper; it carries the repeating 200 ms brightness
     * task, and all of its callbacks are removed in onDestroy.
     */
    private Handler brightnessHandler;
    /**
     * Front camera by default; startCamera overwrites it with whichever lens exists, and the
     * switch menu item toggles it before rebinding.
     */
    private int cameraLensFacing = CameraSelector.LENS_FACING_FRONT;
    private VideoInfo videoInfo;
    private TextView tipView;
    /**
     * Main-thread handler that runs countdownTask; it is created while the activity object is
     * built, which happens on the UI thread.
     */
    private Handler timerHandler = new Handler();
    /**
     * Counts responses with state code "0". showPromptAndPlay uses it to choose the prompt: 0 or 4
     * and above gives no prompt, 1 and 2 give the fixed prompts, and 3 gives a random one.
     */
    private int stateZeroCount = 0;
    /**
     * Failure counter shared by the verify, recognition, submit and status handlers; several of
     * them end the flow once it exceeds 3.
     */
    private int failCount;
    /**
     * Only assigned from a successful upload result, then passed to reportVideoPlay; it stays null
     * until then.
     */
    private String resultData;
    /**
     * Controls whether the switch-camera menu item is enabled; updateCameraAvailability recomputes
     * it.
     */
    private boolean cameraAvailable;
    /**
     * Indexed by stateZeroCount - 1, so only counts 1 and 2 read it; count 1 selects index 0.
     */
    private MyAudio []promptAudios = {
            new MyAudio(AudioIds.firstPrompt, StringIds.firstPrompt),
            new MyAudio(AudioIds.secondPrompt, StringIds.secondPrompt),
    };

    /**
     * One entry is picked at random when stateZeroCount is 3; nextInt(3) covers exactly these
     * three entries.
     */
    private MyAudio []randomAudios = {
            new MyAudio(AudioIds.firstRandomPrompt, StringIds.firstRandomPrompt),
            new MyAudio(AudioIds.secondRandomPrompt, StringIds.secondRandomPrompt),
            new MyAudio(AudioIds.thirdRandomPrompt, StringIds.thirdRandomPrompt)
    };

    /**
     * Remains -1 until a random prompt has been chosen.
     */
    private int selectedAudioIndex = -1;
    /**
     * Each prompt loads a new sample into this pool; up to 20 streams can play at once.
     */
    private SoundPool soundPool = new SoundPool.Builder()
            .setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            .setMaxStreams(20)
            .build();
    /**
     * Photos saved in the current round; at three they go to detectFromFiles, and
     * onFaceImageResult clears the list before the next round.
     */
    private ArrayList<File> capturedFiles = new ArrayList<>();
    private FaceDetectViewModel viewModel;
    private FaceDetector faceDetector;
    /**
     * Written by the detector's success listener, which Play Services Tasks run on the main thread
     * by default; takePhoto polls it before capturing.
     */
    private boolean faceDetected = false;
    /**
     * Identifier sent when polling the detect status; without video info it falls back to the
     * current time in milliseconds as a string.
     */
    private String courseWareId;
    private CountdownTask countdownTask = new CountdownTask();
    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * reaches STARTED. A result map with no false entries, including an empty map, counts as
     * granted and starts the camera.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        Boolean granted = true;
                        for (Boolean isAccept: result.values()) {
                            if (!isAccept) {
                                granted = false;
                            }
                        }
                        if (granted) {
                            startCamera();
                        } else {
                            ToastUtils.show("请打开相机、以及文件读写权限");
                        }
                    }
            );

    /**
     * Handles the camera-only request; a grant goes back through requestPermissions so that the
     * storage check runs next.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult
            );

    /**
     * Granted only if every returned value is true. Re-entering requestPermissions instead of
     * starting the camera directly keeps the pre-Android 11 storage check in the path.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        Boolean granted = true;
        for (Boolean isAccept: result.values()) {
            if (!isAccept) {
                granted = false;
            }
        }
        if (granted) {
            requestPermissions();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    private ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                }
            });

    // Counts down one tick per second, then starts capturing photos.
    private class CountdownTask implements Runnable {
        /**
         * With reset to 1, the first run decrements to 0 and posts itself again after one second,
         * and the second run reaches -1 and captures. Together with scheduleCountdown's initial
         * one-second delay, capture starts about two seconds after scheduling.
         */
        private int remainingTicks = 1;

        public CountdownTask() {
        }

        /**
         * Must be called before each new post; otherwise the tick count is already negative and
         * the next run captures immediately.
         */
        public void reset() {
            this.remainingTicks = 1;
        }

        @Override
        public void run() {
            // If the view is null the chain stops, because nothing is posted again and no photo is
            // taken.
            if (countdownView != null) {
                remainingTicks -= 1;
                if (remainingTicks >= 0) {
                    timerHandler.postDelayed(countdownTask, 1000);
                } else {
                    countdownView.setVisibility(View.GONE);
                    takePhoto();
                }
            }
        }
    }

    /**
     * Used before showing a dialog from a background callback, since a finishing or destroyed
     * activity cannot show one.
     */
    private boolean isActivityAlive(FragmentActivity activity) {
        return !(activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * hasCamera may throw CameraInfoUnavailableException; callers either catch it or treat it as
     * no camera.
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
     * nextInt(6) returns 0..5, so the chosen id is one of firstBackground through
     * firstBackground+5, and those six ids must be consecutive color resources. The same color is
     * applied to both the background view and the mask.
     */
    private void randomizeBackground() {
        backgroundColorRes = ColorIds.firstBackground + random.nextInt(6);
        backgroundView.setBackgroundResource(backgroundColorRes);
        maskView.setBackgroundColor(getResources().getColor(backgroundColorRes));
    }

    /**
     * Created lazily by getLoadingDialog, then dismissed and cleared in onDestroy.
     */
    private AlertDialog loadingDialog;
    
    /**
     * Observer for the view model's loading flag. It hides rather than dismisses so the single
     * dialog instance is reused.
     */
    private void toggleLoading(Boolean isShow) {
        if (isShow) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().hide();
        }
    }

    /**
     * Builds the non-cancelable transparent dialog once. Its window width is set to half the
     * display width; for example, a 1080-pixel display gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            int view = LayoutIds.dialogLoading;
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(view)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            lp.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", lp.width);
            loadingDialog.getWindow().setAttributes(lp);
        }
        return loadingDialog;
    }
    
    /**
     * Must run after viewModel is assigned in onCreate, because it registers the observers. All
     * observers are tied to this activity's lifecycle.
     */
    private void initView() {
        backgroundView = findViewById(ViewIds.background);
        maskView = findViewById(ViewIds.maskView);
        tipView = findViewById(ViewIds.tipText);
        countdownView = findViewById(ViewIds.countdownText);

        setSupportActionBar(findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        previewView = findViewById(ViewIds.previewView);

        analysisExecutor = Executors.newSingleThreadExecutor();
        // Posting defers the permission request, and so the camera start, until the preview view's
        // message queue runs after it is attached.
        previewView.post(this::onPreviewPosted);
        
        viewModel.getLoading().observe(this, this::toggleLoading);
        viewModel.getCaptureResult().observe(this, this::onVerifyResult);
        viewModel.getSaveResult().observe(this, this::onRecognitionResult);
        viewModel.getUploadResult().observe(this, this::onSubmitResult);
        viewModel.getAoboDetectResult().observe(this, this::onFaceImageResult);
        viewModel.getFaceDetectResult().observe(this, this::onStatusResult);
        viewModel.getPlayResult().observe(this, this::onFaceCompareResult);
    }

    /**
     * Handles the playback report result. On success, the dialog sets RESULT_OK and finishes. On
     * failure, retry reports again with the same resultData and exit closes the activity.
     */
    private void onFaceCompareResult(Resp resp) {
        if (resp.success) {
            showTipDialog("人脸对比成功，继续播放", this::onSuccessDialogClicked);
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage(resp.message)
                    .setCancelable(false)
                    .setNegativeButton("退出", (dialog, which) -> {
                        finish();
                    })
                    .setPositiveButton("重试", (dialog, which) -> {
                        viewModel.reportVideoPlay(videoInfo, resultData);
                    })
                    .create().show();
        }
    }

    private void onPreviewPosted() {
        requestPermissions();
    }

    /**
     * Called from startCamera and from the lens switch. Unbinding everything first lets the same
     * use cases be rebound to the new lens. Grouping preview, analysis and capture under one
     * 358:441 viewport gives all three the same crop. A binding failure shows a dialog whose
     * button finishes the activity.
     */
    private void bindCameraUseCases() {
        LogUtils.debug("Preview aspect ratio: %d", 0);

        if (cameraProvider == null) {
            throw new IllegalStateException("Camera initialization failed.");
        }

        // Create the Preview use case to get a viewfinder,
        CameraSelector cameraSelector =
                new CameraSelector.Builder().requireLensFacing(cameraLensFacing).build();
        preview = new Preview.Builder().build();
        imageCapture =
                new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .build();

        // Must unbind the use-cases before rebinding them.
        cameraProvider.unbindAll();

        try {
            ImageAnalysis imageAnalysis =
                    new ImageAnalysis.Builder()
                            // Set the resolution for image analysis
                            .setTargetResolution(new Size(358, 441))
                            .build();
            // Each bind creates a fresh single-thread executor for frames; it is separate from
            // analysisExecutor.
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy image) {
                    Image mediaImage = image.getImage();
                    InputImage inputImage = null;
                    if (mediaImage != null) {
                        // The frame's rotation is passed along so the detector sees the face
                        // upright.
                        inputImage = InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
                    }
                    if (inputImage != null) {
                        faceDetector.process(inputImage).addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                // After each processed frame the flag tells whether that frame
                                // held at least one face.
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
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                            }
                        }).addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                            @Override
                            public void onComplete(@NonNull Task<List<Face>> task) {
                                // Closing the proxy after detection completes, whether it
                                // succeeded or failed, lets CameraX deliver the next frame.
                                image.close();
                            }
                        });
                    }
                }
            });

            // Set the view finder's view port to a 358:441 (cropped) region.
            ViewPort viewPort =
                    new ViewPort.Builder(new Rational(358, 441), Surface.ROTATION_0)
                            .build();
            UseCaseGroup useCaseGroup =
                    new UseCaseGroup.Builder()
                            .addUseCase(preview)
                            .addUseCase(imageAnalysis)
                            .addUseCase(imageCapture)
                            .setViewPort(viewPort)
                            .build();

            // Binding to this activity starts and stops the camera with its lifecycle.
            camera =
                    cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);

            if (preview != null) {
                // The surface provider is attached after binding, so the preview renders from the
                // newly bound camera.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        } catch (Exception exc) {
            LogUtils.errorMessage(exc, "Use case binding failed");
            showTipDialog("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::onCaptureErrorClicked);
        }
    }

    private Random random = new Random();
    int backgroundColorRes = ColorIds.firstBackground;
    private View backgroundView;
    private MaskView maskView;

    /**
     * Maps a value from 0 to 255 onto the window's 0..1 brightness; 255 gives 1.0 and 128 gives
     * about 0.502.
     */
    public void setScreenBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = (float)brightness / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * Order matters here. The detector is built before the analyzer can use it, the view model and
     * video info are ready before initView registers observers, and showPromptAndPlay runs last
     * because it needs tipView. With stateZeroCount at 0, it only schedules the first countdown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityFaceDetectTest);
        // Fast mode with contours, classification and landmarks, although this activity only
        // checks how many faces were found.
        faceDetector = FaceDetection.getClient(
                new FaceDetectorOptions.Builder()
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST).build()
        );
        stateZeroCount = 0;
        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        // Video info is optional; when it is absent, success paths finish with RESULT_OK instead
        // of reporting playback.
        videoInfo = getIntent().getParcelableExtra("info");
        if (videoInfo != null) {
            courseWareId = videoInfo.courseWareId;
        } else {
            courseWareId = "" + System.currentTimeMillis();
        }
        brightnessHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i("WebSocketWssDemo", msg.toString());
            }
        };

        // Re-posts itself, so every 200 ms it forces full brightness and a new random background
        // until onDestroy removes it.
        Runnable brightnessTask = new Runnable() {
            @Override
            public void run() {
                setScreenBrightness(255);
                randomizeBackground();
                brightnessHandler.postDelayed(this, 200);
            }
        };
        brightnessHandler.postDelayed(brightnessTask, 200);
        
        initView();
        showPromptAndPlay();
    }

    /**
     * Reads cameraAvailable; updateCameraAvailability calls invalidateOptionsMenu so this runs
     * again with the new value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.faceDetectMenu, menu);
        menu.findItem(ViewIds.switchCamera).setEnabled(cameraAvailable);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The handlers are cleared after super so no countdown, polling photo or brightness task
        // runs on a destroyed activity.
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        timerHandler.removeCallbacks(countdownTask);
        brightnessHandler.removeCallbacksAndMessages(null);

        // Shuts down the capture callback executor; the analyzer's own executor is not covered by
        // this call.
        analysisExecutor.shutdown();

        if (webSocketClient != null) {
            webSocketClient.close();
        }
    }

    /**
     * Only reachable when both lenses exist, since the item is otherwise disabled. It flips the
     * lens and rebinds immediately.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.switchCamera) {
            if (cameraLensFacing == CameraSelector.LENS_FACING_FRONT) {
                cameraLensFacing = CameraSelector.LENS_FACING_BACK;
            } else {
                cameraLensFacing = CameraSelector.LENS_FACING_FRONT;
            }
            bindCameraUseCases();
            return true;
        }

        return false;
    }

    /**
     * The camera permission is checked first. Below Android 11 the storage permissions follow;
     * from Android 11 onward the camera starts once camera access is granted. Each system request
     * is preceded by an explanatory dialog whose button launches it.
     */
    public void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraPermissionLauncher.launch(
                                    new String[] {
                                            Manifest.permission.CAMERA
                                    });
                        }
                    })
                    .show();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("请允许App使用存储权限").setMessage("用于获取相册图片等场景")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                storagePermissionLauncher.launch(
                                        new String[] {
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        });
                            }
                        })
                        .show();
            } else {
                startCamera();
            }
        } else {
            startCamera();
        }
    }

    /**
     * The provider future completes on the main executor. The code prefers the front lens, falls
     * back to the back lens, and keeps the previous value if neither exists. It then refreshes the
     * menu state and binds the use cases.
     */
    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(
                () -> {
                    // Used to bind the lifecycle of cameras to the lifecycle owner
                    try {
                        cameraProvider = cameraProviderFuture.get();

                        // Select the default front facing camera.
                        if (hasFrontCamera()) {
                            cameraLensFacing = CameraSelector.LENS_FACING_FRONT;
                        } else if (hasBackCamera()) {
                            // If front facing camera is not available, use the first back facing camera.
                            cameraLensFacing = CameraSelector.LENS_FACING_BACK;
                        }
                    } catch (InterruptedException|ExecutionException|CameraInfoUnavailableException e) {
                        LogUtils.error(e);
                        // A provider or camera-query failure shows a dialog that closes the
                        // activity, and returns before any binding.
                        showTipDialog("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::onCameraErrorClicked);
                        return;
                    }

                    updateCameraAvailability();
                    bindCameraUseCases();
                },
                ContextCompat.getMainExecutor(this));
    }

    // Camera switching is only enabled when both front and back cameras exist.
    private void updateCameraAvailability() {
        try {
            // Both lenses must exist; a query error disables switching.
            cameraAvailable = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            cameraAvailable = false;
        }
        invalidateOptionsMenu();
    }

    private void onCameraErrorClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Returns when no client exists. Otherwise it reads the bundled asset into memory in 1024-byte
     * chunks and sends it as a single binary WebSocket message.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void sendMessageClick(View view) {
        if (webSocketClient == null) return;

        InputStream is = null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            is = this.getAssets().open("test2.txt");
            byte[] b = new byte[1024];
            int n;
            while ((n = is.read(b)) != -1) {
                out.write(b, 0, n);
            }

            byte[] zip_str = out.toByteArray();

            webSocketClient.send(zip_str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released on both the success and the
            // IOException paths.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used after a successful face comparison; it reports RESULT_OK to the caller before closing.
     */
    private void onSuccessDialogClicked(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
    }

    private void onErrorDialogClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Shows a non-cancelable dialog with a single button. A null listener makes the button simply
     * dismiss it.
     */
    private void showTipDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", onClickListener)
                .create().show();
    }

    private void onCaptureErrorClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Worked cases: a count of 2 shows and plays promptAudios[1], and a count of 3 plays a random
     * entry. Every call ends by scheduling the countdown. Setting the load listener on each call
     * replaces the previous one, so only the sample just loaded plays, and only when its status is
     * 0.
     */
    private void showPromptAndPlay() {
        if (stateZeroCount == 0 || stateZeroCount >= 4) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            if (stateZeroCount < 3) {
                tipView.setText(promptAudios[stateZeroCount - 1].descId);
                // SoundPool loads asynchronously, so playback waits for the load-complete
                // callback.
                int loadedId = soundPool.load(this, promptAudios[stateZeroCount - 1].audioId, 1);
                soundPool.setOnLoadCompleteListener(
                        new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                if (sampleId == loadedId && status == 0) {
                                    pool.play(sampleId, 1f, 1f, 0, 0, 1f);
                                }
                            }
                        }
                );
            } else {
                // Picks 0, 1 or 2, matching the three random prompts.
                selectedAudioIndex = new Random().nextInt(3);
                tipView.setText(randomAudios[selectedAudioIndex].descId);
                // 1、通过Local方式加载raw文件夹下的音效
                int loadedId = soundPool.load(this, randomAudios[selectedAudioIndex].audioId, 1);
                // 2、设置setOnLoadCompleteListener监听器
                soundPool.setOnLoadCompleteListener(
                        new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                // 3、当音效加载成功后返回status为0，然后我们就进行播放该音效文件
                                if (sampleId == loadedId && status == 0) {
                                    // 4、播放音效
                                    pool.play(sampleId, 1f, 1f, 0, 0, 1f);
                                }
                            }
                        });
            }
            scheduleCountdown();
            return;
        }
        scheduleCountdown();
    }

    /**
     * Reset must come first so the task starts from one tick; the first tick fires after one
     * second.
     */
    private void scheduleCountdown() {
        countdownTask.reset();
        timerHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * A finishing choice closes the activity; otherwise the prompt and countdown start again.
     */
    private void onVerifyFailureClicked(boolean isFinish, DialogInterface dialog, int which) {
        if (isFinish) {
            finish();
        } else {
            showPromptAndPlay();
        }
    }

    /**
     * A successful capture result starts status polling for courseWareId. Each failure increments
     * failCount; for example, failCount going from 3 to 4 makes isFinish true, replaces the server
     * message, and the button then exits.
     */
    private void onVerifyResult(BaseResp resp) {
        if (resp.success) {
            viewModel.fetchFaceDetect(courseWareId);
        } else {
            failCount += 1;
            boolean isFinish = failCount > 3;
            LogUtils.info("fail->%d\tisFail->%s", failCount, isFinish);
            String message = resp.message;
            if (isFinish) {
                message = "您已经连续三次未通过人脸在线检测，点击退出";
            }
            showTipDialog(message, (dialog, which) -> onVerifyFailureClicked(isFinish, dialog, which));
        }
    }

    /**
     * Reached when stateZeroCount hits 4; it asks the view model to upload the detect image.
     */
    private void onTooManyFailures() {
        viewModel.uploadDetectImage();
    }

    private ArrayList<String> pendingStates = new ArrayList<>();

    /**
     * State "0" counts up and either re-prompts or uploads at the fourth. State "1" before any "0"
     * counts a failure and exits once failCount exceeds 3; otherwise it prompts again. State "1"
     * after a "0" simply recounts, as does state "2". Other codes do nothing.
     */
    private void onRecognitionResult(BaseResp resp) {
        pendingStates.clear();
        if ("0".equals(resp.stateCode)) {
            stateZeroCount += 1;
            if (stateZeroCount >= 4) {
                // LiveData observers run on the main thread, so runOnUiThread executes this
                // immediately.
                runOnUiThread(this::onTooManyFailures);
            } else {
                showPromptAndPlay();
            }
        } else if ("1".equals(resp.stateCode)) {
            boolean isFinish = true;
            if (stateZeroCount == 0) {
                failCount += 1;
                isFinish = failCount > 3;
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(isFinish ? "您识别不通过，请核验本人证件照"
                        : "识别不通过");
                if (isFinish) {
                    finish();
                } else {
                    showPromptAndPlay();
                    // With stateZeroCount still 0, showPromptAndPlay has just hidden the tip, so
                    // it is shown again to keep the failure text visible.
                    tipView.setVisibility(View.VISIBLE);
                }
            } else {
                scheduleCountdown();
            }
        } else if ("2".equals(resp.stateCode)) {
            scheduleCountdown();
        }
    }

    /**
     * A success with video info stores the returned data and reports playback, whose result
     * reaches onFaceCompareResult. Without video info it finishes with RESULT_OK. A failure counts
     * and shows a dialog that only closes.
     */
    private void onSubmitResult(Resp resp) {
        if (resp.success) {
            if (videoInfo != null) {
                resultData = (String) resp.data;
                viewModel.reportVideoPlay(videoInfo, resultData);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            failCount += 1;
            showTipDialog(resp.message, null);
        }
    }

    /**
     * Prepends the returned text so the newest result is on top. It then clears the round's files
     * and starts the next batch of photos without a countdown.
     */
    private void onFaceImageResult(Resp resp) {
        TextView resultView = findViewById(ViewIds.resultText);
        resultView.setVisibility(View.VISIBLE);
        resultView.setText(((String) resp.data) + "\n" + resultView.getText().toString());
        capturedFiles.clear();
        takePhoto();
    }

    /**
     * A finishing choice closes the activity; otherwise the prompt and countdown restart.
     */
    private void onRetryFailureClicked(boolean isFinish, DialogInterface dialog, int which) {
        if (isFinish) {
            finish();
        } else {
            showPromptAndPlay();
        }
    }

    /**
     * Status 0 means not ready yet, so the status is requested again after a delay, forming a
     * polling loop. Status 1 reports playback or finishes with RESULT_OK. Status 2 counts a
     * failure and exits after the fourth. Other statuses do nothing, and a failed request shows a
     * dialog that closes the activity.
     */
    private void onStatusResult(Resp resp) {
        if (resp.success) {
            FaceDetect faceDetect = (FaceDetect) resp.data;
            int detectStatus = faceDetect.status;
            switch (detectStatus) {
                case 0:
                    viewModel.fetchFaceDetectDelayed(courseWareId);
                    break;
                case 1:
                    if (videoInfo != null) {
                        viewModel.reportVideoPlay(videoInfo, resultData);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 2:
                    failCount += 1;
                    boolean isFinish = failCount > 3;
                    showTipDialog(isFinish ? "您已经连续三次未通过人脸在线检测，点击退出" : "识别不通过",
                            (dialog, which) -> onRetryFailureClicked(isFinish, dialog, which));
                    break;
            }
        } else {
            failCount += 1;
            showTipDialog(resp.message, this::onErrorDialogClicked);
        }
    }

    /**
     * Returns until the capture use case is bound. Without a detected face it tries again every
     * 100 ms. Each photo is saved in the cache directory under a random UUID name, and its
     * callbacks run on analysisExecutor.
     */
    public void takePhoto() {
        if (imageCapture == null) {
            return;
        }
        if (!faceDetected) {
            tipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    takePhoto();
                }
            }, 100);
            // Polling continues through tipView's queue, so capture resumes as soon as the
            // analyzer reports a face.
            return;
        }

        // Create a uniquely named output file to hold the image
        File photoFile =
                new File(
                        getCacheDir(),
                        UUID.randomUUID().toString() + ".jpg");

        // Setup image capture metadata
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();

        // Create output options object which contains file + metadata
        ImageCapture.OutputFileOptions outputOptions =
                new ImageCapture.OutputFileOptions.Builder(photoFile)
                        .setMetadata(metadata)
                        .build();

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
                outputOptions, analysisExecutor, new ImageCapture.OnImageSavedCallback() {
                    // The failure dialog lets the user restart the countdown or leave.
                    @Override
                    public void onError(@NonNull ImageCaptureException exc) {
                        LogUtils.info("Photo capture failed: %s", exc.getMessage());

                        FragmentActivity activity = FaceDetectTestActivity.this;
                        // Skips the dialog once the activity is finishing or destroyed, since it
                        // can no longer be shown. The callback runs on analysisExecutor, so the
                        // dialog is built and shown on the UI thread.
                        if (isActivityAlive(activity)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Locale.CHINA fixes the message format; the error code is
                                    // CameraX's capture error constant.
                                    AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                                            .setTitle("温馨提示")
                                            .setMessage(String.format(Locale.CHINA,
                                                    "抓拍异常，错误描述：%s，错误码：%d", exc.getMessage(), exc.getImageCaptureError()))
                                            .setCancelable(false)
                                            .setPositiveButton("确定", (dialog1, which) -> scheduleCountdown())
                                            .setNegativeButton("退出", (dialog1, which) -> finish())
                                            .create();
                                    dialog.show();
                                }
                            });
                        }
                    }

                    // Runs on analysisExecutor; View.postDelayed and runOnUiThread move the
                    // follow-up work to the main thread.
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                        capturedFiles.add(photoFile);
                        // A round ends at three saved photos, each roughly 100 ms apart plus
                        // capture time; the full list then goes to detectFromFiles on the UI
                        // thread.
                        if (capturedFiles.size() >= 3) {
                            runOnUiThread(() -> viewModel.detectFromFiles(capturedFiles));
                        } else {
                            tipView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takePhoto();
                                }
                            }, 100);
                        }
                    }
                });
    }
}
