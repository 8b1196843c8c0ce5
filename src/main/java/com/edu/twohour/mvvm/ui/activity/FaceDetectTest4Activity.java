/*
 * Runs a camera liveness check. It fetches liveness modes from the view model, plays a spoken
 * prompt for each mode, waits out a countdown, and then takes a series of stills while an ML Kit
 * analyzer reports a face in view. The stills are uploaded as Base64 strings. The view model's
 * LiveData callbacks drive the loop: the upload response starts polling for a recognition result,
 * and that result either finishes the activity, starts the next queued mode or fetches modes
 * again. Camera binding waits for the preview view to be posted to and for camera permission (plus
 * storage permission below Android 11). The front camera is used when there is one. Captures
 * arrive on background executors and hop back with runOnUiThread before uploading.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.Image;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

import b9.LayoutIds;
import b9.RawIds;
import b9.StringIds;
import b9.ViewIds;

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
 * The activity runs one check from start to end. Modes are taken from livenessModeVos one at a
 * time, and captures build up in base64List until imageNum are held. retryCount counts down the
 * passes still needed before RESULT_OK is set.
 */
@Deprecated
public class FaceDetectTest4Activity extends AppCompatActivity {

    /**
     * Source of the four LiveData streams observed in initView; every server round trip goes
     * through it.
     */
    private FaceDetectViewModel viewModel;
    private TextView countdownText;
    private TextView titleText;
    /**
     * Gets one line of elapsed milliseconds for each registration response and each recognition
     * response.
     */
    private TextView logText;

    /**
     * Set just before each upload and again when the registration response arrives. The
     * recognition figure therefore counts from registration, so repeated polls log growing totals.
     */
    private long startTime = 0;

    private VideoInfo videoInfo;

    /**
     * Written by the analyzer's success listener for each analyzed frame: true while the latest
     * frame held at least one face. captureFace checks it and will not shoot without a face.
     */
    private boolean isFaceDetect = false;

    private ArrayList<File> tempFiles = new ArrayList<>();
    private ArrayList<Integer> indexList = new ArrayList<>();

    private FaceDetector detector;
    private Preview preview;
    private ImageCapture imageCapture;
    private Camera camere;
    private ImageView im1;
    private ImageView im2;
    private ImageView im3;
    private ImageView im4;
    private ImageView im5;
    private ImageView im6;
    private ImageView im7;
    private ImageView im8;
    private ImageView im9;
    private ImageView im0;
    private EditText editText;
    /**
     * Base64 of the most recent capture; base64List holds every capture of the current mode.
     */
    private String base64;

    /**
     * Queue of modes still to run, front first. onLivenessModesResult refills it with at most
     * three entries, and it is drained with remove(0).
     */
    private List<LivenessModeBean.LivenessModeVosDTO> livenessModeVos = new ArrayList<>();

    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Captures for the current mode. startLivenessMode clears it, and it is uploaded as a whole
     * once it holds imageNum entries.
     */
    private List<String> base64List = new ArrayList<>();
    /**
     * Gaps in milliseconds between consecutive captures, built from captureTime. The first gap
     * sets the countdown length; the rest space out the follow-up shots.
     */
    private List<Integer> waitInteval = new ArrayList<>();
    //当前使用的间隔下标
    private int waitIndex = 0;
    /**
     * Number of captures to collect before uploading; startLivenessMode sets it to the gap count.
     */
    private int imageNum = 1;
    /**
     * Server mode code of the running mode, sent along with the upload.
     */
    private int actionCode = -1;//当前模式
    private double score = -1.0;
    private final List<Double> scores = new ArrayList<>();

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so its posts run on the main looper.
     */
    private Handler handler = new Handler();
    private CountdownTask countdownTask = new CountdownTask();

    /**
     * Incremented on every registration response, success or not, and on each failed recognition
     * request. A value of three or more ends the check at the next failure.
     */
    private int errorCnt = 0; //识别失败的次数
    /**
     * 1 and 2 select a spoken step prompt, 3 selects an action prompt, and 0 or 4 and above skip
     * the prompt.
     */
    private int step = 0; //随机人机验证的步骤
    private int actionStep = -1; //随机人机验证的动作步骤
    private ProcessCameraProvider cameraProvider;
    private int facingCameraType; //当前开启的相机种类
    private PreviewView previewView;
    private View maskContainer;
    private MaskView maskView;
    private TextView tipText;
    private ExecutorService executor;
    /**
     * Starts as the intent's courseware ID or a timestamp string. The registration response data
     * replaces it, and that value is then the key used to poll for the result.
     */
    private String coursewareId;
    /**
     * True only when the device has both a front and a back camera; the options menu is
     * invalidated after each refresh.
     */
    private boolean cameraAvailable;

    private AlertDialog loadingDialog;
    /**
     * Shared by every prompt; each showStep call loads one clip into it.
     */
    private SoundPool soundPool = new SoundPool.Builder().setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setMaxStreams(20).build();
    /**
     * Indexed by step - 1 for steps 1 and 2. Each entry pairs a raw audio clip with the string
     * shown in tipText.
     */
    private MyAudio[] stepAudioIds = new MyAudio[]{new MyAudio(RawIds.access_step_1, StringIds.step_tip_1), new MyAudio(RawIds.access_step_2, StringIds.step_tip_2)};
    /**
     * Indexed by the action index 0 to 2 that goes with step 3.
     */
    private MyAudio[] actionAudioIds = new MyAudio[]{new MyAudio(RawIds.access_action_1, StringIds.action_tip_1), new MyAudio(RawIds.access_action_2, StringIds.action_tip_2), new MyAudio(RawIds.access_action_3, StringIds.action_tip_3)};

    //注册返回的结果
    private void onRegisterResult(Resp<String> resp) {
        logText.setText(logText.getText().toString() + "注册：" + (System.currentTimeMillis() - startTime) + "\n");
        startTime = System.currentTimeMillis();
        // The pre-increment counts this response before comparing. The first and second responses
        // give 1 and 2; the third gives 3 and sets the flag, so a failure at that point finishes.
        boolean leftTimeToZero = (++errorCnt) >= 3;
        if (resp.success) {
            coursewareId = resp.data;
            //步骤4：调用SDK获取识别结果
            viewModel.fetchRecognizeResult(coursewareId);
        } else {
            if (leftTimeToZero) {
                Toast.makeText(this, "验证失败，请重试", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (livenessModeVos.size() > 0) {
                    LivenessModeBean.LivenessModeVosDTO item = livenessModeVos.remove(0);
                    startLivenessMode(item);
                } else {
                    viewModel.fetchLivenessMode();
                }
            }

        }
    }

    /**
     * Handles one poll of the recognition result. Result 0 polls again after a delay, 1 is a pass,
     * and 2 is a failure that retries with another mode while errorCnt is below 3. Any other value
     * does nothing, which also stops polling. A failed request counts an error and shows a dialog
     * that finishes the activity.
     */
    private void onRecognizeResult(Resp<RecognizeResultBean> resp) {
        logText.setText(logText.getText().toString() + "查结果：" + (System.currentTimeMillis() - startTime) + "\n");
        if (resp.success) {
            RecognizeResultBean recognizeResultBean = resp.data;
            switch (recognizeResultBean.result) {
                case 0://继续轮询
                    viewModel.fetchRecognizeResultDelayed(coursewareId);
                    break;
                case 1:
                    //识别通过，判断是否要继续识别，不需要则上传结果
                    tipText.setText("识别成功");

                    // retryCount holds the passes still needed. With checkMode 2, the first pass
                    // leaves 1 and starts another mode, and the second leaves 0 and reports
                    // success. A checkMode of 0 or less succeeds on the first pass.
                    if (--retryCount <= 0) {
                        viewModel.passFaceRecognize();
                        setResult(RESULT_OK);
                        finish();
                    } else {

                        // Modes left in the queue are used before asking the server for a fresh
                        // list.
                        if (livenessModeVos.size() > 0) {
                            LivenessModeBean.LivenessModeVosDTO item = livenessModeVos.remove(0);
                            startLivenessMode(item);

                        } else {
                            viewModel.fetchLivenessMode();
                        }
                    }
                    break;
                case 2:
                    // This branch does not count the failure itself; it relies on the count raised
                    // when the registration response arrived.
                    if (errorCnt >= 3) {
                        Toast.makeText(this, "验证失败，请重试", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        if (livenessModeVos.size() > 0) {
                            LivenessModeBean.LivenessModeVosDTO item = livenessModeVos.remove(0);
                            startLivenessMode(item);
                        } else {
                            viewModel.fetchLivenessMode();
                        }
                    }
                    break;
                default:

            }
        } else {
            errorCnt++;
            showErrorDialog(resp.message, this::exitOnCameraError);
        }

    }

    /**
     * Fills the queue from a successful response and starts its first mode; a failed response
     * changes nothing.
     */
    private void onLivenessModesResult(Resp<LivenessModeBean> resp) {
        if (resp.success) {
            livenessModeVos.clear();
            List<LivenessModeBean.LivenessModeVosDTO> vos = resp.data.livenessModeVos;
            // 最多取前三个模式，保持原有顺序
            int size = vos.size();
            // Inserting at index 0 in reverse rebuilds the original order. With five modes A to E:
            // adding C gives [C], add(0, B) gives [B, C], and add(0, A) gives [A, B, C]. D and E
            // are dropped.
            if (size >= 3) {
                livenessModeVos.add(vos.get(2));
            }
            if (size >= 2) {
                livenessModeVos.add(0, vos.get(1));
            }
            if (size >= 1) {
                livenessModeVos.add(0, vos.get(0));
            }
            // checkMode is taken only from the first response, so a later fetch keeps the
            // remaining pass count.
            if (retryCount == -1) {
                retryCount = resp.data.checkMode;
            }
            LivenessModeBean.LivenessModeVosDTO item = livenessModeVos.remove(0);
            startLivenessMode(item);
        }

    }

    /**
     * Runs on the main executor once the provider future completes. With neither camera present,
     * facingCameraType keeps its field default. If getting the provider or querying cameras fails,
     * an exit dialog is shown and binding is skipped.
     */
    private void onCameraProviderReady(@NonNull ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            cameraProvider = cameraProviderFuture.get();
            // You can now use the camera provider
            if (hasFrontCamera()) {
                facingCameraType = CameraSelector.LENS_FACING_FRONT;
            } else if (hasBackCamera()) {
                facingCameraType = CameraSelector.LENS_FACING_BACK;
            }
        } catch (ExecutionException | CameraInfoUnavailableException | InterruptedException e) {
            LogUtils.logError(e);
            showErrorDialog("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::exitOnConfirm);
            return;
        }
        // Binding comes after facingCameraType is chosen, because bindCamera builds its lens
        // selector from it.
        updateCameraAvailability();
        bindCamera();
    }

    private void exitOnConfirm(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Asynchronous: the provider reaches onCameraProviderReady on the main thread.
     */
    private void requestCameraProvider() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    /**
     * Posted to the preview view in initView, so the permission checks and camera start run only
     * after the view has handled that post.
     */
    private void onPreviewReady() {
        checkPermissions();
    }

    /**
     * Ticks every 100 ms on the main handler, spending its budget, and calls captureFace once the
     * budget drops below zero. reset must run before each new countdown; scheduleCountdown does
     * both.
     */
    private class CountdownTask implements Runnable {
        private int maxCountDownMillseconds = 1;

        public CountdownTask() {

        }

        /**
         * Also rewinds waitIndex so captureFace starts from the first gap. With no gaps, the
         * budget is the int typed into editText: typing 3000 starts the capture 1000 + 3000 = 4000
         * ms after scheduleCountdown.
         */
        public void reset() {
            waitIndex = 0;
            if(waitInteval == null || waitInteval.isEmpty()){
                maxCountDownMillseconds = Integer.parseInt(editText.getText().toString());
            }else{
                // The first gap is read here; captureFace moves on to the next ones. The
                // extra 100 pays for the subtraction at the start of each run. For example, a gap
                // of 1500 gives 1600, so the capture starts 1000 + 1600 = 2600 ms after
                // scheduleCountdown.
                maxCountDownMillseconds = waitInteval.get(0) + 100;
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            if (countdownText == null) {
                return;
            }
            // Only a negative budget ends the countdown, so a budget of 0 still fires on the first
            // tick, 1000 ms after scheduling.
            maxCountDownMillseconds -= 100;
            if (maxCountDownMillseconds >= 0) {
                // The seconds text is refreshed on each tick, but the view stays hidden.
                countdownText.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", maxCountDownMillseconds / 1000)
                );
                countdownText.setVisibility(View.GONE);
                handler.postDelayed(countdownTask, 100);
            } else {
                countdownText.setVisibility(View.GONE);
                captureFace();
            }
        }
    }

    /**
     * A provider that has not arrived counts as unavailable, since both camera checks return false
     * without it.
     */
    private void updateCameraAvailability() {
        try {
            cameraAvailable = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            cameraAvailable = false;
        }
        invalidateOptionsMenu();

    }

    /**
     * Picks a prompt, shows its text, plays its audio once loaded, and restarts the countdown on
     * every path. index only matters for step 3, where it must be 0 to 2.
     */
    private void showStep(int step, int index) {

        this.step = step;
        if (this.step == 0 || this.step >= 4) {
            tipText.setVisibility(View.GONE);
            scheduleCountdown();
            return;
        }
        tipText.setVisibility(View.VISIBLE);
        if (this.step < 3) {
            tipText.setText(stepAudioIds[this.step - 1].descId);
        } else {
            actionStep = index;
            tipText.setText(actionAudioIds[actionStep].descId);
        }
        int audio = this.step < 3 ? stepAudioIds[this.step - 1].audioId : actionAudioIds[actionStep].audioId;
        // Each call loads the clip again and replaces the pool's single load listener. The id
        // check plays only the clip just requested, and status 0 means it loaded.
        int id = soundPool.load(this, audio, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == id && status == 0) {
                    soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        });


        scheduleCountdown();
    }

    /**
     * Removing pending ticks first keeps at most one countdown running when steps change quickly;
     * the first tick comes after 1000 ms.
     */
    private void scheduleCountdown(){
        handler.removeCallbacks(countdownTask);
        countdownTask.reset();
        handler.postDelayed(countdownTask, 1000);

    }


    /**
     * Needs viewModel to be set first, which onCreate does. It wires the five step buttons and
     * starts the permission-and-camera chain after layout. It then subscribes to the view model
     * and starts the flow by fetching modes.
     */
    private void initView() {
        titleText = findViewById(ViewIds.title_view);

        im0 = findViewById(ViewIds.image_view);
        im1 = findViewById(ViewIds.image_view1);
        im2 = findViewById(ViewIds.image_view2);
        im3 = findViewById(ViewIds.image_view3);
        im4 = findViewById(ViewIds.image_view4);
        im5 = findViewById(ViewIds.image_view5);
        im6 = findViewById(ViewIds.image_view6);
        im7 = findViewById(ViewIds.image_view7);
        im8 = findViewById(ViewIds.image_view8);
        im9 = findViewById(ViewIds.image_view9);

        logText = findViewById(ViewIds.log_text);
        editText = findViewById(ViewIds.edit);
        View btn0 = findViewById(ViewIds.btn_step_0);
        btn0.setOnClickListener((v) -> {
            onStepOneClick(v);
        });
        View btn1 = findViewById(ViewIds.btn_step_1);
        btn1.setOnClickListener((v) -> {
            onStepTwoClick(v);
        });
        View btn2 = findViewById(ViewIds.btn_step_2_0);
        btn2.setOnClickListener((v) -> {
            onActionZeroClick(v);
        });
        View btn3 = findViewById(ViewIds.btn_step_2_1);
        btn3.setOnClickListener((v) -> {
            onActionOneClick(v);
        });
        View btn4 = findViewById(ViewIds.btn_step_2_2);
        btn4.setOnClickListener((v) -> {
            onActionTwoClick(v);
        });
        maskContainer = findViewById(ViewIds.dialog_mask);
        maskView = findViewById(ViewIds.face_mask);
        tipText = findViewById(ViewIds.tipText);
        countdownText = findViewById(ViewIds.countdownText);
        setSupportActionBar(findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        previewView = findViewById(ViewIds.preview);

        // Only this executor is shut down in onDestroy; the analyzer and each capture create their
        // own.
        executor = Executors.newSingleThreadExecutor();

        previewView.post(this::onPreviewReady);


        //观察数据回调
        viewModel.getBase64Result().observe(this, resp -> onRegisterResult(resp));
        viewModel.getRecognizeResult().observe(this, resp -> onRecognizeResult(resp));
        viewModel.getLoading().observe(this, loading -> toggleLoading(loading));
        viewModel.getLivenessResult().observe(this, resp -> onLivenessModesResult(resp));

        viewModel.fetchLivenessMode();

    }

    /**
     * Any denied entry blocks, and an empty map counts as granted. On a grant, checkPermissions
     * runs again and moves past the storage check to camera start.
     */
    private void onMultiPermissionResult(Map<String, Boolean> result) {
        boolean grant = true;
        for (Boolean v : result.values()) {
            if (!v) {
                grant = false;
            }
        }
        if (grant) {
            checkPermissions();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    /**
     * Same rule for the camera request. A grant re-enters checkPermissions, which then reaches the
     * storage check.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        boolean grant = true;
        for (Boolean v : result.values()) {
            if (!v) {
                grant = false;
            }
        }
        if (grant) {
            checkPermissions();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    /**
     * The step buttons call showStep directly, leaving actionCode and the mode queue untouched.
     */
    private void onStepOneClick(View view) {
        showStep(1, -1);
    }

    private void onStepTwoClick(View view) {
        showStep(2, -1);
    }

    private void onActionZeroClick(View view) {
        showStep(3, 0);
    }

    private void onActionOneClick(View view) {
        showStep(3, 1);
    }

    private void onActionTwoClick(View view) {
        showStep(3, 2);
    }

    /**
     * Gate for camera start. Each missing permission shows an explanation dialog and returns, and
     * its launcher result calls back here, so the checks run again in order. When all pass, the
     * camera provider is requested and the countdown starts.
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
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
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
                return;
            }
        }
        requestCameraProvider();
        // The countdown runs independently of binding. If it ends before imageCapture exists,
        // captureFace does nothing.
        scheduleCountdown();
    }

    /**
     * Not cancelable, so the only way out is the positive button. In every caller that button's
     * listener finishes the activity.
     */
    private void showErrorDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", onClickListener)
                .create()
                .show();

    }

    private void exitOnCameraError(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Needs cameraProvider to be set, otherwise it throws. It unbinds everything, then binds
     * preview, face analysis and still capture as one group on the chosen lens. Any binding error
     * shows the exit dialog.
     */
    private void bindCamera() {
        LogUtils.logInfo("Preview aspect ratio: %d", AspectRatio.RATIO_4_3);
        if (cameraProvider == null) {
            throw new IllegalStateException("Camera initialization failed.");
        }
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(facingCameraType).build();
        preview = new Preview.Builder()
                .build();

        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();
        cameraProvider.unbindAll();
        try {
            // 358 x 441 is both the analysis target resolution and the viewport ratio, so all
            // three use cases share the same crop.
            Size size = new Size(358, 441);
            ImageAnalysis analysis = new ImageAnalysis.Builder()
                    .setTargetResolution(size)
                    .build();
            analysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(@NonNull ImageProxy imageProxy) {
                    // The frame is closed only when detection completes, so the analyzer receives
                    // its next frame after ML Kit finishes with this one.
                    @SuppressLint("UnsafeOptInUsageError") Image mediaImage = imageProxy.getImage();
                    InputImage image = mediaImage != null ? InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees()) : null;
                    if (image != null) {
                        detector.process(image).addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                                    @Override
                                    public void onSuccess(List<Face> faces) {
                                        // Only presence is used here; the face count, landmarks
                                        // and classification results are not read.
                                        boolean hasFace = true;
                                        if (faces.size() == 0) {
                                            hasFace = false;
                                        }

                                        if (hasFace) {
                                            if (!isFaceDetect) {
                                                isFaceDetect = true;
                                            }
                                        } else {
                                            if (isFaceDetect) {
                                                isFaceDetect = false;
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
                                        // Closing in the complete listener covers both the success
                                        // and the failure outcome.
                                        imageProxy.close();
                                    }
                                });
                    }
                }
            });

            ViewPort viewPort = new ViewPort.Builder(new Rational(358, 441), Surface.ROTATION_0).build();
            UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(analysis)
                    .addUseCase(imageCapture)
                    .setViewPort(viewPort)
                    .build();
            // Bound to this activity's lifecycle, so the camera stops and restarts along with it.
            camere = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);
            if (preview != null) {
                // Attaching the surface provider after binding connects the preview output to
                // previewView.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());  //获取surface
            }
        } catch (Exception exc) {
            LogUtils.logError(exc, "Use case binding failed");
            showErrorDialog("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出", this::exitOnCameraError);
        }

    }

    /**
     * Dismisses the loading dialog, stops the countdown and shuts down the executor created in
     * initView.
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
     * -1 means unset. The first mode response replaces it with checkMode, and each pass then
     * decrements it.
     */
    private int retryCount = -1;

    /**
     * Maps a server mode code to a prompt: 1 to action 1, 2 to step 1, 3 to step 2, 4 to action 0
     * and 5 to action 2. Any other code records actionCode but shows nothing and schedules no new
     * countdown.
     */
    private void dispatchStep(int step) {
        actionCode = step;
        switch (step) {
            case 1:
                showStep(3, 1);
                break;
            case 2:
                showStep(1, -1);
                break;
            case 3:
                showStep(2, -1);
                break;
            case 4:
                showStep(3, 0);
                break;
            case 5:
                showStep(3, 2);
                break;
        }
    }

    /**
     * Prepares captures for one mode and dispatches it. The finally block dispatches even if
     * captureTime fails to parse. An empty captureTime keeps the previous gaps and imageNum.
     */
    private void startLivenessMode(LivenessModeBean.LivenessModeVosDTO data) {
        try{

            base64List.clear();
            if(data.captureTime != null && !data.captureTime.isEmpty()) {
                waitInteval.clear();
                String intervalStr = data.captureTime;
                int start = 0;
                // captureTime为逗号分隔的秒数，转换为相邻两次抓拍的毫秒间隔
                for (String item : intervalStr.split(",")) {
                    // For example, captureTime "0.5,1.5,3" gives cumulative ends of 500, 1500 and
                    // 3000 ms, so gaps of 500, 1000 and 1500 and imageNum 3. A value that fails to
                    // parse keeps the gaps read so far and leaves imageNum unchanged.
                    int end = (int) (Double.parseDouble(item) * 1000);
                    waitInteval.add(end - start);
                    start = end;
                }
                imageNum = waitInteval.size();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            dispatchStep(data.code);
        }
    }

    /**
     * Order matters. The detector must exist before bindCamera's analyzer runs, and viewModel and
     * coursewareId must be set before initView subscribes and fetches modes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_face_detect_test_4);

        FaceDetectorOptions options = new
                FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setContourMode(1)
                .build();

        detector = FaceDetection.getClient(options);//初始化人脸检测器
        step = 1;


        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        videoInfo = getIntent().getParcelableExtra("info");
        if (videoInfo != null) {
            coursewareId = videoInfo.courseWareId; //测验的ID
        } else {
            coursewareId = "" + System.currentTimeMillis();//本地测试用的ID
        }
        initView();

    }

    /**
     * Created once and reused, with its width set to half the display width: 540 px on a 1080 px
     * wide display.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.dialog_loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();

            Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            lp.width = (int) (display.getWidth() * 0.5); //宽度为屏幕的50%
            LogUtils.logDebug("width->%d", lp.width);
            loadingDialog.getWindow().setAttributes(lp); // 设置生效
        }
        return loadingDialog;
    }

    /**
     * hide keeps the dialog instance for the next show; onDestroy dismisses it for good.
     */
    private void toggleLoading(Boolean loading) {
        if (loading) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().hide();
        }
    }

    /**
     * False until the camera provider has arrived; hasCamera can throw when camera info is
     * unavailable.
     */
    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        return cameraProvider != null && cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        return cameraProvider != null && cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    /**
     * The launchers are registered in field initializers, which run during construction, before
     * the activity is started as registerForActivityResult requires.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onCameraPermissionResult
    );

    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onMultiPermissionResult
    );
    private ActivityResultLauncher<Intent> startResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> result.getResultCode());

    // 未检测到人脸时每100ms重试，按waitInteval的间隔连续抓拍，凑够imageNum张后上传
    public void captureFace() {
        // When imageCapture is null because the camera is not bound yet, the call does nothing and
        // schedules no retry.
        if (imageCapture != null) {
            // A missing face delays this shot by 100 ms without advancing waitIndex, so every
            // later shot also moves 100 ms later.
            if (!isFaceDetect) {
                tipText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            captureFace();
                                        }
                                    },
                        100);
                return;
            }

            File file = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions fileOptions = new ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata)
                    .build();

            // The in-memory callback runs on a new single-thread executor, so the upload is handed
            // back to the main thread with runOnUiThread.
            imageCapture.takePicture(Executors.newSingleThreadExecutor(), new ImageCapture.OnImageCapturedCallback() {

                @Override
                public void onCaptureSuccess(@NonNull ImageProxy image) {

                    super.onCaptureSuccess(image);
                    base64 = compressImage(image);
                    image.close();
                    base64List.add(base64);
                    // With imageNum 3, the first two captures return here and the third uploads
                    // all three. An imageNum of 0 or less uploads after every capture.
                    if (imageNum > 0 && base64List.size() != imageNum) {
                        return;
                    }

                    runOnUiThread(() -> {
                        tipText.setVisibility(View.INVISIBLE);
                        startTime = System.currentTimeMillis();
                        viewModel.requestBase64(coursewareId, base64List, actionCode);
                    });

                }
            });
            // With gaps 500, 1000 and 1500, the countdown fires at 1600 ms. The first shot moves
            // waitIndex to 1 and schedules the next in 1000 ms; the second moves it to 2 and
            // schedules one in 1500 ms. The third moves it to 3, equal to the size, so nothing
            // further is scheduled.
            if(waitInteval != null && ++waitIndex < waitInteval.size()) {
                // The next capture is scheduled as soon as this one is requested, without waiting
                // for its callback. Each call moves on one gap, so captures run at the spacing from
                // captureTime.
                tipText.postDelayed(this::captureFace, waitInteval.get(waitIndex));
            }
        }
    }


    /**
     * Reads the first plane's bytes and decodes them as a bitmap, which works because
     * ImageCapture's in-memory output is JPEG, with the whole file in that plane. Compressor then
     * turns the bitmap into the Base64 string.
     */
    private String compressImage(ImageProxy image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();   //ImageProxy
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);


        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Compressor compressor = new Compressor(bitmap, false);
        String base64 = compressor.compressToBase64();
        return base64;
    }


}
