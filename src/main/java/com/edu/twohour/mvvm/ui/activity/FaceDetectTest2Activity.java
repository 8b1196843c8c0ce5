/*
 * Runs a camera-based face liveness check: it shows a CameraX preview, runs ML Kit face detection
 * on each analysis frame, and after a countdown captures one or more stills, sends them as base64
 * strings through the view model, then polls for a verdict. onCreate fetches the list of liveness
 * modes, while a posted permission check binds the camera and starts the countdown. Each mode sets
 * the capture intervals and a spoken prompt; dispatchStep and showPrompt then restart the shared
 * countdown, which ends in captureImage. Upload and verdict results lead to the next queued mode
 * or a fresh mode fetch until remainingChecks passes have been counted, and then the activity
 * finishes with RESULT_OK. Prompt, mode and countdown fields change on the main thread, while
 * captured images are appended on the capture executor.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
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
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import b9.ViewIds;
import b9.LayoutIds;
import b9.MenuRes;
import b9.RawIds;
import b9.StringIds;

import com.google.android.gms.tasks.Task;

import logging.LogUtils;

import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.LivenessModeBean;
import com.edu.twohour.model.entity.MyAudio;
import com.edu.twohour.model.entity.RecognizeResultBean;
import com.edu.twohour.model.entity.VideoInfo;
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
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.mlkit.vision.face.FaceDetection;

import utils.ToastUtils;

/**
 * Keeps the camera use cases, the queue of liveness modes, the capture intervals and the collected
 * images in fields that the callbacks below read and reset; each new mode clears the images and,
 * when it carries capture times, the intervals.
 */
@Deprecated
public class FaceDetectTest2Activity extends AppCompatActivity {

    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private Preview preview;
    private PreviewView previewView;

    /**
     * 1 使用后置摄像头。
     * 0 使用前置摄像头。
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;


    /**
     * 捕获器
     */
    private ImageCapture imageCapture;

    /**
     * 捕获-截取的图片
     */
    private String capturedImage;

    //显示log信息的View
    private TextView logView;

    private MaskView maskView;

    //人形识别器

    private FaceDetector faceDetector;

    /**
     * Created while the activity is constructed on the main thread, so countdown ticks and their
     * view updates run there.
     */
    private Handler handler = new Handler();
    /**
     * One shared instance; scheduleCountdown removes it before posting it again, so only one
     * countdown chain runs at a time.
     */
    private CountdownTask countdownTask = new CountdownTask();

    /**
     * Read by showPrompt at index mode minus one, so only modes 1 and 2 use it.
     */
    private MyAudio[] promptAudios = new MyAudio[]{
            new MyAudio(RawIds.face_detect_prompt, StringIds.detect_voice_scann),
            new MyAudio(RawIds.face_static_prompt, StringIds.detect_voice_tips),
    };
    /**
     * Set by showPrompt: 1 and 2 use promptAudios, 3 uses modeAudios with an index, and 0 or 4 and
     * above hide the prompt.
     */
    private int currentMode = 0;
    /**
     * Read by showPrompt only for mode 3, at the index passed in; dispatchStep and the click
     * handlers pass 0, 1 or 2.
     */
    private MyAudio[] modeAudios = new MyAudio[]{
            new MyAudio(RawIds.face_left_prompt, StringIds.detect_voice_left),
            new MyAudio(RawIds.face_right_prompt, StringIds.detect_voice_right),
            new MyAudio(RawIds.face_smile_prompt, StringIds.detect_voice_smile),
    };
    private int selectedAudioIndex = -1;
    private ArrayList<Integer> recordedIndexes = new ArrayList<>();
    /**
     * One pool reused for every prompt; each load adds a new sample, and up to 20 streams can play
     * at once.
     */
    private SoundPool soundPool = new SoundPool.Builder()
            .setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
            .setMaxStreams(20)
            .build();

    private EditText countdownInput;
    private TextView countdownView;


    //临时文件
    private ArrayList<File> tempFiles = new ArrayList<>();
    //加载弹窗
    private AlertDialog loadingDialog;
    private int failureCount;


    private TextView promptView;
    private View overlayView;
    /**
     * Set from the face detection success listener and polled by captureImage, which waits until
     * it is true.
     */
    private boolean faceDetected = false;
    /**
     * Start time for the elapsed ms written to the on-screen log; reset when images are sent and
     * after each upload response.
     */
    private long captureStartTime = 0;
    //剩余需要识别的次数
    private int remainingChecks = -1;
    //待执行的活体检测模式
    private List<LivenessModeBean.LivenessModeVosDTO> livenessModes = new ArrayList<>();
    //截取得图片base64数组
    private List<String> capturedImages = new ArrayList<>();
    //定格时间间隔数组
    private List<Integer> captureIntervals = new ArrayList<>();
    //当前使用的间隔下标
    private int captureIndex = 0;
    /**
     * Number of images to collect before they are sent; stays 1 until a mode supplies capture
     * times, then equals the number of times.
     */
    private int captureCount = 1;
    //当前抓拍步骤
    private int currentStep = -1;
    private VideoInfo videoInfo;
    private FaceDetectViewModel viewModel;
    /**
     * Starts as the id from the "info" extra, or the current ms as text, then is replaced by the
     * data of each successful upload response and used for result polling.
     */
    private String courseWareId;


    private ExecutorService executor;

    private boolean mCameraAvailable;

    /**
     * Launched from checkPermissions with the read and write storage permissions; its callback
     * runs checkPermissions again when all are granted.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraPermissionResult);
    private ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> result.getResultCode());
    /**
     * Launched from checkPermissions with only the camera permission.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraOnlyPermissionResult);
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * True from API level 30 upward; storage permissions are checked and requested only below
     * that.
     */
    private static final boolean SDK_ABOVE_Q = Build.VERSION.SDK_INT >= 30;

    /**
     * The click handlers replay one prompt step by hand, with the same mode and index pairs that
     * dispatchStep uses for server codes.
     */
    private void onStepOneClicked(View view) {
        showPrompt(1, -1);
    }

    private void onStepTwoClicked(View view) {
        showPrompt(2, -1);
    }

    private void onStepThreeClicked(View view) {
        showPrompt(3, 0);
    }

    private void onStepThreeRightClicked(View view) {
        showPrompt(3, 1);
    }

    private void onStepThreeLeftClicked(View view) {
        showPrompt(3, 2);
    }


    private void onRetryPermissionCheckRequested() {
        checkPermissions();
    }

    /**
     * Success stores the returned id and starts polling for the verdict with it; failure applies
     * the next queued liveness mode, or fetches a new list when the queue is empty.
     */
    private void onRegisterResult(Resp<String> resp) {
        // Logs the ms since captureStartTime, which finishCapture set when the images were sent.
        logView.setText(logView.getText().toString() + "注册：" + (System.currentTimeMillis() - captureStartTime) + "\n");
        captureStartTime = System.currentTimeMillis();
        if (resp.success) {
            this.courseWareId = resp.data;
            viewModel.fetchRecognizeResult(courseWareId);
        } else if (!livenessModes.isEmpty()){
            applyLivenessMode(livenessModes.remove(0));
        }else{
            viewModel.fetchLivenessMode();
        }
    }

    /**
     * If any permission is denied, a toast is shown and the flow stops there; when all are granted
     * (or the map is empty), checkPermissions runs again and goes on to bind the camera.
     */
    private void onCameraPermissionResult(Map<String, Boolean> success) {
        Boolean allGranted = true;
        for (Boolean granted : success.values()) {
            if (!granted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            checkPermissions();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    /**
     * When all are granted, checkPermissions runs again and moves on to the storage check or to
     * binding the camera.
     */
    private void onCameraOnlyPermissionResult(Map<String, Boolean> success) {
        Boolean allGranted = true;
        for (Boolean granted : success.values()) {
            if (!granted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            checkPermissions();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    private void onExitDialogClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Runs on the main executor once the provider future completes. The front lens is preferred,
     * the back lens is used only when there is no front camera, and with neither, lensFacing keeps
     * its default. Any failure shows a dialog whose button closes the activity, and the camera is
     * not bound.
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            cameraProvider = cameraProviderFuture.get();
            if (hasFrontCamera()) {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            } else if (hasBackCamera()) {
                lensFacing = CameraSelector.LENS_FACING_BACK;
            }
        } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
            LogUtils.error(e);
            showErrorDialog("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::onExitDialogClicked);
            return;
        }
        // Runs after the provider and lensFacing are set, because the menu state and the binding
        // both read them.
        updateCameraState();
        bindCameraUseCases();
    }

    private void bindCameraProvider() {
        // getInstance returns a future; the listener on the main executor continues setup once it
        // completes.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    private void showErrorDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", onClickListener).create().show();
    }

    /**
     * Sets currentMode and then restarts the countdown on every path. Modes 1 and 2 show and play
     * promptAudios[mode - 1]; mode 3 shows and plays modeAudios[index]. For example, showPrompt(2,
     * -1) reads promptAudios[1] and ignores the index.
     */
    private void showPrompt(int mode, int index) {
        currentMode = mode;
        if (mode == 0 || mode >= 4) {
            promptView.setVisibility(View.GONE);
            scheduleCountdown();
            return;
        }
        promptView.setVisibility(View.VISIBLE);

        if (currentMode < 3) {
            promptView.setText(promptAudios[currentMode - 1].descId);
            int soundId = soundPool.load(this, promptAudios[currentMode - 1].audioId, 1);
            // Replaces any earlier load listener and plays only when the finished sample is the
            // one loaded here and status is 0, so an older load that finishes late stays silent.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (sampleId == soundId && status == 0) {
                        soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                }
            });
        } else {
            selectedAudioIndex = index;
            promptView.setText(modeAudios[index].descId);
            int soundId = soundPool.load(this, modeAudios[selectedAudioIndex].audioId, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (sampleId == soundId && status == 0) {
                        soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                }
            });
        }
        scheduleCountdown();
    }

    /**
     * Turns a mode's comma-separated capture times in seconds into ms delays between shots. For
     * "0.5,1.2,2" the offsets are 500, 1200 and 2000 ms, giving intervals [500, 700, 800] and
     * captureCount 3. Missing or empty times keep the previous intervals and count.
     */
    private void applyLivenessMode(LivenessModeBean.LivenessModeVosDTO modeVOS) {
        try {
            capturedImages.clear();
            String captureTime = modeVOS.captureTime;
            if (null != captureTime && !captureTime.isEmpty()) {
                captureIntervals.clear();
                final String[] split = captureTime.split(",");
                int lastOffset = 0;
                for (String offsetValue : split) {
                    final double offsetSeconds = Double.parseDouble(offsetValue);
                    final int nextOffset = (int) (offsetSeconds * 1000);
                    captureIntervals.add(nextOffset - lastOffset);
                    lastOffset = nextOffset;
                }
                captureCount = captureIntervals.size();
            }
        } catch (Exception e) {
            // A bad number stops parsing partway, leaving the intervals added so far and the old
            // captureCount; the finally block still dispatches the step, so the flow goes on.
            e.printStackTrace();
        } finally {
            dispatchStep(modeVOS.code);
        }
    }


    /**
     * Maps server step codes 1 to 5 to a showPrompt mode and index. Any other code sets
     * currentStep but starts no prompt and no countdown. currentStep is sent along with the
     * captured images.
     */
    private void dispatchStep(int code) {
        currentStep = code;
        switch (code) {
            case 1:
                showPrompt(3, 1);
                break;
            case 2:
                showPrompt(1, -1);
                break;
            case 3:
                showPrompt(2, -1);
                break;
            case 4:
                showPrompt(3, 0);
                break;
            case 5:
                showPrompt(3, 2);
                break;
        }
    }

    /**
     * Cancels a pending tick, resets the remaining time from the first interval or the input
     * field, and runs the first tick after one second.
     */
    private void scheduleCountdown() {
        handler.removeCallbacks(countdownTask);
        countdownTask.refreshRemaining();
        handler.postDelayed(countdownTask, 1000);
    }


    /**
     * 更新摄像头转换的状态。
     *
     * 此方法执行以下操作：
     * 1. 是否同时有前置摄像头和后置摄像头？
     * 2. 调用 invalidateOptionsMenu 强制 Android 再次调用 onCreateOptionsMenu。
     */
    private void updateCameraState() {
        try {
            // The camera toggle is enabled only when both a back and a front camera exist; a
            // lookup failure disables it.
            mCameraAvailable = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            mCameraAvailable = false;
        }
        invalidateOptionsMenu();
    }


    /**
     * Builds the face detector, takes the id from the passed VideoInfo, then hands over to
     * initView; the camera is bound only after the permission check posted there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_face_detect_test2);

        //人形识别配置
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(2)
                        .setLandmarkMode(2)
                        .setClassificationMode(2)
                        .setContourMode(1)
                        .build();
        faceDetector = FaceDetection.getClient(options);

        currentMode = 1;

        //初始化Viewmodel
        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);

        //获取上个页面设置的学习ID
        videoInfo = getIntent().getParcelableExtra("info");
        if (videoInfo != null) {
            this.courseWareId = videoInfo.courseWareId;
        } else {
            // With no VideoInfo extra, the current time in ms as text serves as the id until an
            // upload response replaces it.
            this.courseWareId = System.currentTimeMillis() + "";
        }
        initView();
    }

    /**
     * Finds the views, wires the click handlers and view model observers, and asks for the mode
     * list; camera setup is deferred to the posted permission check.
     */
    private void initView() {
        logView = findViewById(ViewIds.logView);
        countdownInput=findViewById(ViewIds.countdownInput);
        findViewById(ViewIds.t_modeText_Left).setOnClickListener(this::onStepThreeLeftClicked);
        findViewById(ViewIds.t_modeText_Right).setOnClickListener(this::onStepThreeRightClicked);
        findViewById(ViewIds.t_modeText_Smile).setOnClickListener(this::onStepThreeClicked);
        findViewById(ViewIds.t_modeText_Tip).setOnClickListener(this::onStepOneClicked);
        findViewById(ViewIds.t_modeText_Scz).setOnClickListener(this::onStepTwoClicked);

        //人脸取景框
        overlayView = findViewById(ViewIds.faceHint);
        maskView = findViewById(ViewIds.maskView);
        //识别指令
        promptView = findViewById(ViewIds.t_promptText);
        //识别倒计时
        countdownView = findViewById(ViewIds.t_countDownText);

        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        previewView = findViewById(ViewIds.previewView);
        executor = Executors.newSingleThreadExecutor();

        // Posting runs the permission check after the current setup has finished and the view is
        // attached.
        previewView.post(this::onRetryPermissionCheckRequested);
        //此处监听等待结果
        viewModel.getBase64Result().observe(this, this::onRegisterResult);
        viewModel.getRecognizeResult().observe(this,this::onRecognizeResult);
        viewModel.getLoading().observe(this, this::showLoading);
        viewModel.getLivenessResult().observe(this,this::onLivenessModesLoaded);
        //执行活体检测
        viewModel.fetchLivenessMode();
    }

    // The two usual camera positions provided by Android,
    // FRONT - front-facing
    // BACK - back-facing.
    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        // Both lens checks return false until the provider future has completed, and they can
        // throw when camera info cannot be read.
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
     *    Binds preview and analyzers to the activity.
     */
    private void bindCameraUseCases() {
        LogUtils.debug("Preview aspect ratio: %d", 0);
        // Reached only after onCameraProviderReady has set the provider.
        if (null == cameraProvider) {
            throw new IllegalStateException("Camera initialization failed.");
        }


        CameraSelector cameraSelector =new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        // Preview. only setting the surface provider.
        preview = new Preview.Builder().build();
        // Image capture use case
        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
        // Releases the use cases bound before, so calling this again after a lens toggle replaces
        // them instead of adding to them.
        cameraProvider.unbindAll();

        try {

            // ImageAnalysis.
            ImageAnalysis imageAnalysis =
                    new ImageAnalysis.Builder()
                            .setTargetResolution(new Size(358,441))
                            .build();


            // The analyzer can then be assigned to the instance.
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                // Runs once for each frame on its own single-thread executor. The frame is closed
                // only in the complete listener, so the next frame waits until detection ends;
                // frames that arrive meanwhile are dropped under the default keep-latest strategy.
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {

                    // 将图像传递到上面创建的探测器，
                    // 并加上监听器来查看任务何时成功、失败或完成。
                    InputImage image = null;
                    // 根据输入媒体创建一个 InputImage。
                    if (imageProxy.getImage() != null) {
                        // Passing the frame's rotation lets ML Kit find upright faces whatever the
                        // sensor orientation.
                        image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
                    }

                    if (image != null) {
                        // The listeners are added without an executor, so the Tasks library runs
                        // them on the main thread, the same thread that reads faceDetected.
                        faceDetector.process(image)
                                .addOnSuccessListener(new OnSuccessListener<List<Face>>(){
                                    @Override
                                    public void onSuccess(List<Face> faces) {
                                        // The flag follows the latest frame: any face sets it, and
                                        // an empty list clears it.
                                        if(faces.size()!=0){
                                            if(!faceDetected){
                                                faceDetected = true;
                                            }
                                        }else if(faceDetected){
                                            faceDetected = false;
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener(){
                                    @Override
                                    public void onFailure(@NonNull Exception e) {

                                    }
                                }).addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<List<Face>> task) {
                                        // Closing here frees the frame after both success and
                                        // failure.
                                        imageProxy.close();
                                    }
                                });
                    }
                }
            });

            //视口宽高比与分析分辨率一致
            ViewPort viewport = new ViewPort.Builder(new Rational(358, 441), 0).build();

            // Camera
            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageAnalysis)
                    .addUseCase(imageCapture)
                    .setViewPort(viewport)
                    .build();

            //绑定到此应用的活动生命周期。
            camera = cameraProvider.bindToLifecycle(/* lifecycleOwner= */this, cameraSelector, useCaseGroup);

            // Attaching the surface provider after binding starts the preview drawing in
            // previewView.
            if (preview != null) {
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }

        } catch (Exception illegalStateException) {
            // Any binding error, including an unavailable lens after a toggle, ends in a dialog
            // that closes the activity.
            LogUtils.warn(illegalStateException, "Use case binding failed");
            showErrorDialog("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::onCameraErrorExitClicked);
        }
    }

    private void onCameraErrorExitClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * In-memory captures from ImageCapture are JPEG, so the first plane holds the whole encoded
     * file. The file is decoded to a Bitmap and handed to Compressor, and its base64 text is
     * returned.
     */
    private String compressProxyImage(ImageProxy image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);


        Compressor compressor = new Compressor(bitmap,false);
        return compressor.compressToBase64();

    }

    /**
     * 抓拍图片
     */
    public void captureImage() {
        // Get a stable reference of the modifiable image capture use case
        if (imageCapture == null) return;
        // 未检测到人脸时稍后重试
        if (!faceDetected) {
            // Retries every 100 ms without advancing captureIndex, so the shot schedule moves on
            // only after a face has been seen.
            promptView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureImage();
                }
            }, 100);
            return;
        }
        File file = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
        // Create output options object which contains file + metadata
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(file)
                .setMetadata(metadata)
                .build();

        // The in-memory callback runs on a new single-thread executor, which keeps decoding and
        // compression off the main thread; finishCapture is posted back with runOnUiThread because
        // it touches views.
        imageCapture.takePicture(Executors.newSingleThreadExecutor(), new ImageCapture.OnImageCapturedCallback() {
            // Hides the prompt, marks the send time for the log and sends every collected image
            // with the current step code.
            private void finishCapture() {
                promptView.setVisibility(View.INVISIBLE);
                captureStartTime = System.currentTimeMillis();
                viewModel.requestBase64(courseWareId,capturedImages, currentStep);
            }

            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                super.onCaptureSuccess(image);
                capturedImage = compressProxyImage(image);
                image.close();

                capturedImages.add(capturedImage);
                // Sends only when the list reaches captureCount; with a count of 3, the first two
                // shots return here and the third starts the upload.
                if (captureCount > 0 && capturedImages.size() != captureCount) {
                    return;
                }
                runOnUiThread(() -> finishCapture());
            }

        });

        if (captureIntervals != null && ++captureIndex < captureIntervals.size()) {
            // The first interval is used by the countdown. Each call takes the following interval
            // as the delay before the next call, so the chain ends at the last interval. For
            // example, [500, 700, 800] schedules two more calls, 700 and 800 ms apart.
            promptView.postDelayed(this::captureImage, captureIntervals.get(captureIndex));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toggle item reflects mCameraAvailable, which updateCameraState refreshes before it
        // calls invalidateOptionsMenu.
        getMenuInflater().inflate(MenuRes.opencamera, menu);
        menu.findItem(ViewIds.menu_toggle_camera).setEnabled(mCameraAvailable);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so its window does not outlive the activity, and the countdown
        // is removed so no pending tick calls captureImage after destruction.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog=null;
        }
        handler.removeCallbacks(countdownTask);
        executor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Flips between front and back and rebinds at once; this relies on the item being enabled
        // only when both lenses exist.
        if (item.getItemId() == ViewIds.menu_toggle_camera) {
            if(lensFacing==CameraSelector.LENS_FACING_FRONT){
                lensFacing= CameraSelector.LENS_FACING_BACK;
            }else{
                lensFacing= CameraSelector.LENS_FACING_FRONT;
            }
            bindCameraUseCases();
            return true;
        }
        return false;
    }

    /**
     * 对识别结果集的处理
     *
     * 处理识别结果。
     * @param resp
     */
    private void onRecognizeResult(Resp<RecognizeResultBean> resp) {
        logView.setText(logView.getText().toString() + "查结果：" + (System.currentTimeMillis() - captureStartTime) + "\n");
        // Result 1 counts one pass; result 0 means still processing and polls again later; result
        // 2 means no match. Results 1 (while checks remain) and 2 go on to the next mode, and any
        // other value stops the flow. A failed response shows its message in a dialog that closes
        // the activity.
        if (resp.success) {
            switch (resp.data.result) {
                case 1:
                    promptView.setText("识别成功");
                    // With remainingChecks at 2, the first pass leaves 1 and the next mode runs;
                    // the second pass reaches 0, reports the pass and closes the activity.
                    if (--remainingChecks <= 0) {
                        viewModel.passFaceRecognize();
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                    break;
                case 0:
                    //识别中，则轮询等待
                    viewModel.fetchRecognizeResultDelayed(courseWareId);
                    return;
                case 2:
                    //比对不通过
                    break;
                default:
                    return;
            }
            if (livenessModes.size() > 0) {
                applyLivenessMode(livenessModes.remove(0));
            }else{
                viewModel.fetchLivenessMode();
            }
        } else {
            failureCount++;
            showErrorDialog(resp.message, this::onRecognizeErrorExitClicked);
        }
    }

    private void onRecognizeErrorExitClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Created once on first use and then reused; its window width is half the display width, for
     * example 540 px on a 1080 px screen.
     */
    private AlertDialog getLoadingDialog(){
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.dialog_loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            WindowManager wm = getWindowManager();
            Display defaultDisplay = wm.getDefaultDisplay();
            //从对话框生成窗口
            Window dialogWindow = loadingDialog.getWindow();
            WindowManager.LayoutParams attrs = dialogWindow.getAttributes();
            //宽度设为屏幕宽度的一半
            attrs.width = (int) (defaultDisplay.getWidth() * 0.5);
            LogUtils.info("width->%d", attrs.width);
            dialogWindow.setAttributes(attrs);
        }
        return  loadingDialog;
    }

    //显示加载效果
    private void showLoading(Boolean downLoading) {
        // hide keeps the dialog instance for the next show; onDestroy dismisses it.
        if(downLoading){
            getLoadingDialog().show();
        }else{
            getLoadingDialog().hide();
        }
    }
    //活体检测结果返回，执行
    private void onLivenessModesLoaded(Resp<LivenessModeBean> resultBean) {
        // Replaces the queue with the returned modes and starts the first. remainingChecks is
        // taken from checkMode only while it is still -1, so a later refetch keeps the passes
        // already counted. A failed response is ignored.
        if (resultBean.success) {
            livenessModes.clear();
            livenessModes.addAll(resultBean.data.livenessModeVos);
            //总共需要识别次数
            if (remainingChecks == -1) {
                remainingChecks = resultBean.data.checkMode;
            }
            applyLivenessMode(livenessModes.remove(0));
        }
    }

    //检查权限，通过后开始取景
    public void checkPermissions(){
        // Asks for one thing at a time: the camera first, then, below API level 30, read and write
        // storage. Each launcher's callback calls this again, so the final branch runs only when
        // everything needed is granted; it binds the camera and starts the countdown.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //申请相机权限，结果在 launcher 的回调中处理
                            storagePermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    }).show();
        } else if (!SDK_ABOVE_Q && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用存储权限")
                    .setMessage("用于获取相册图片等场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    }).show();
        }  else {
            bindCameraProvider();
            scheduleCountdown();
        }
    }
    /**
     * Counts down in 100 ms ticks on the handler and calls captureImage once the remaining time
     * drops below zero.
     */
    private class CountdownTask implements Runnable{
        //倒计时
        private int remainingMillis = 1;

        public CountdownTask() {}

        /**
         * Also resets captureIndex, so the capture chain starts again from the first interval.
         */
        public void refreshRemaining(){
            captureIndex = 0;
            if (captureIntervals != null && !captureIntervals.isEmpty()) {
                // The extra 100 ms lets the tick that reaches 0 post once more. With an interval
                // of 500, remainingMillis starts at 600; the ticks at 1000, 1100 and so on up to
                // 1600 ms read 500 down to -100, and the shot fires at about 1600 ms.
                remainingMillis = captureIntervals.get(0) + 100;
            }else{
                // Without intervals, the field text is parsed as ms; text that is not a number
                // throws NumberFormatException.
                remainingMillis = Integer.parseInt(countdownInput.getText().toString());
            }
        }

        @Override
        public void run() {
            // When the view is missing, the tick does nothing and the chain ends.
            if(countdownView!=null){
                remainingMillis-=100;
                if(remainingMillis>=0){
                    // Integer division shows whole seconds, so 1500 ms shows as 1.
                    countdownView.setText(String.format(Locale.CHINA,"%d秒后开始抓拍",remainingMillis/1000));
                    countdownView.setVisibility(View.GONE);
                    handler.postDelayed(countdownTask,100);
                }else{
                    countdownView.setVisibility(View.GONE);
                    captureImage();
                }
            }
        }
    }
}
