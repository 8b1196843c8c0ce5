/*
 * Runs a front-camera face check that starts two seconds after launch, shows the preview in a
 * circle, and either finishes with RESULT_OK or shows a dialog that retries or exits. Each preview
 * frame is stored in frameBytes on the camera callback. Then checkLiveFace and returnBuffer are
 * posted in that order to one "inference" HandlerThread, and the isProcessing flag drops frames
 * while one is in flight. FaceCheckEngine reports status codes back through onFaceCheckResult. A
 * captured face is compared on a worker thread, and FaceDetectViewModel LiveData results drive the
 * polling, reporting and exit dialogs.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import b9.ColorIds;
import b9.ViewIds;
import b9.LayoutIds;

import logging.LogUtils;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.ui.widget.MaskView;
import com.edu.twohour.mvvm.viewmodel.FaceDetectViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calveza.facestaticcheck.camera.CameraCallback;
import com.calveza.facestaticcheck.camera.CameraManager;
import com.calveza.facestaticcheck.engine.FaceCheckEngine;
import com.calveza.facestaticcheck.util.DisplayUtil;
import com.calveza.facestaticcheck.view.RoundFrameLayout;
import com.calveza.facestaticcheck.view.RoundTextureView;

import app.verify.FaceCompareClient;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.SpUtils;
import utils.ToastUtils;

public class FaceDetectActivity4 extends AppCompatActivity {

    private FaceDetectViewModel viewModel;
    private View cameraContainer;
    private RoundTextureView textureView;
    private RoundFrameLayout roundLayout;
    private MaskView maskView;
    private TextView statusText;
    private FaceCheckEngine faceEngine;
    private CameraManager cameraManager;
    private TextView countdownView;
    private AlertDialog loadingDialog;
    private ExecutorService executor;
    private VideoInfo videoInfo;
    private int failCount;
    /**
     * Launchers are registered as field initializers so registration happens before the activity
     * reaches STARTED, which registerForActivityResult requires. This one ANDs every grant result,
     * and a granted outcome re-enters startCameraIfPermitted.
     */
    private ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                // An empty result map leaves allGranted true.
                boolean allGranted = true;
                for (boolean b : result.values()) {
                    allGranted = allGranted && b;
                }
                if (allGranted) {
                    startCameraIfPermitted();
                } else {
                    ToastUtils.show("请打开相机、以及文件读写权限");
                }
            });
    /**
     * Only a RESULT_OK return re-checks the camera permission; any other result code leaves the
     * camera unstarted.
     */
    private ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    // 检查是否有权限
                    startCameraIfPermitted();
                }
            });
    /**
     * Result of the request made in startCameraIfPermitted's dialog; a full grant loops back
     * there, so initCamera runs once the permission is seen.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                // Handle Permission granted/rejected
                boolean allGranted = true;
                for (boolean b : result.values()) {
                    allGranted = allGranted && b;
                }
                if (allGranted) {
                    startCameraIfPermitted();
                } else {
                    ToastUtils.show("请打开相机权限");
                }
            });
    /**
     * Token from a successful upload, kept so onRetryClicked can repeat reportVideoPlay with the
     * same value.
     */
    private String resultToken = null;
    private String courseWareId;


    /**
     * Sizes the texture view once its real size is known, then starts the camera, so the camera is
     * never opened before layout has run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so later layout passes, including those caused by the size change
            // below, don't resize again or start the camera a second time.
            textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            // The view becomes a square three quarters of its shorter side, e.g. 1080x1920 gives
            // min 1080 * 3 / 4 = 810 by 810.
            layoutParams.width = layoutParams.height = Math.min(textureView.getWidth(), textureView.getHeight()) * 3 / 4;
            textureView.setLayoutParams(layoutParams);
            textureView.turnRound();
            startCameraIfPermitted();
        }
    };

    /**
     * Opens the camera when CAMERA is already granted; otherwise an explanatory dialog launches
     * the permission request, whose callback calls back here.
     */
    public void startCameraIfPermitted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            // 权限未被授予，请求权限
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

    /**
     * One-shot countdown driven by mainHandler: each run decrements and reschedules itself one
     * second later until the count goes negative, then starts the engine's check.
     */
    private class CountdownTask implements Runnable {

        /**
         * Starting at 1, the first run makes it 0 and reschedules, and the second makes it -1 and
         * calls startFaceCheck, so capture begins about two seconds after startCountdown.
         */
        private int remainingSeconds = 1;

        /**
         * Without this, a retry would start from -1 and trigger the check on the very next run
         * instead of after two ticks.
         */
        public void reset() {
            this.remainingSeconds = 1; // 重置为初始值
        }

        @Override
        public void run() {
            // 确保countdownView不为空
            if (countdownView != null) {
                remainingSeconds--;

                if (remainingSeconds >= 0) {
                    countdownView.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", remainingSeconds));
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.GONE);
                    mainHandler.postDelayed(countdownTask, 1000); // 延迟1000毫秒，即1秒
                } else {
                    // 倒计时结束，执行倒计时结束后的逻辑
                    startFaceCheck();
                    countdownView.setVisibility(View.GONE);
                }
            }
        }
    }

    private CountdownTask countdownTask = new CountdownTask(); // 实例化CountdownTask
    /**
     * Created during field initialization on the main thread, so it posts to the main looper even
     * when startCountdown is called from onSuccess's worker thread.
     */
    private Handler mainHandler = new Handler();// 在类中声明Handler为类成员变量，以便在任务中也使用它
    private int counter = 0;

    /**
     * The first tick is delayed too, so the total wait is two seconds (see remainingSeconds).
     */
    private void startCountdown() {
        countdownTask.reset();

        // 使用postDelayed开始第一次倒计时
        mainHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * The engine begins reporting through the listener set in initFaceCheck, using frames passed
     * to it by checkLiveFace.
     */
    public void startFaceCheck() {
        faceEngine.onStartCheck();
    }

    private void initView() {
        statusText = findViewById(ViewIds.tv_tips);
        cameraContainer = findViewById(ViewIds.camera_container);
        maskView = findViewById(ViewIds.face_mask);
        countdownView = findViewById(ViewIds.tv_countdown);
        setSupportActionBar(findViewById(ViewIds.toolbar_face_detect));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        textureView = findViewById(ViewIds.iv_center);
        // Sizing and camera start wait for this listener (see layoutListener).
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        executor = Executors.newSingleThreadExecutor();
        initFaceCheck();
        // Observers run on the main thread while the activity is at least started; each handler
        // below reacts to one ViewModel stream.
        viewModel.getLoading().observe(this, this::onLoadingChanged);
        viewModel.getCaptureResult().observe(this, this::onCourseResult);
        viewModel.getFaceDetectResult().observe(this, this::onFaceStatusResult);
        viewModel.getPlayResult().observe(this, this::onFaceCompareResult);
        viewModel.getUploadResult().observe(this, this::onVideoUploadResult);
    }

    /**
     * Play-report result: success confirms and closes with RESULT_OK; failure offers exit or a
     * retry that resends the same report.
     */
    private void onFaceCompareResult(Resp resp) {
        if (resp.success) {
            showTipDialog("人脸对比成功", this::onFaceSuccessClose);
        } else {
            if (!isFinishing()) {
                new MaterialAlertDialogBuilder(this).setTitle("温馨提示").setMessage(resp.message)
                        .setCancelable(false)
                        .setNegativeButton("退出", this::onExitClicked)
                        .setPositiveButton("重试", this::onRetryClicked)
                        .create().show();
            }
        }
    }

    private void onFaceSuccessClose(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * With a VideoInfo, the returned data becomes the token for reportVideoPlay; without one, a
     * successful upload ends the screen at once.
     */
    private void onVideoUploadResult(Resp<String> resp) {
        // 上传成功则汇报道课程观看日志
        if (resp.success) {
            if (videoInfo != null) {
                resultToken = resp.data;
                viewModel.reportVideoPlay(videoInfo, resultToken);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            failCount++;
            showTipDialog(resp.message, null);
        }
    }

    /**
     * The dialog is hidden rather than dismissed, so the lazily built instance is reused until
     * onDestroy dismisses it.
     */
    private void onLoadingChanged(Boolean loading) {
        if (!isFinishing()) {
            if (loading) {
                getLoadingDialog().show();
            } else {
                getLoadingDialog().hide();
            }
        }
    }

    /**
     * A successful capture upload moves on to polling the face-detect status for this courseware
     * id; failure waits for confirmation, then reruns the countdown.
     */
    private void onCourseResult(BaseResp resp) {
        if (resp.success) {
            viewModel.fetchFaceDetect(courseWareId);
        } else {
            showTipDialog(resp.message, this::onRetryCountdown);
        }
    }

    /**
     * Status 0 keeps polling after a delay, 1 passes, and 2 fails and exits after confirmation;
     * any other status is ignored, and a failed request exits after its dialog.
     */
    private void onFaceStatusResult(Resp<FaceDetect> resp) {
        if (resp.success) {
            switch (resp.data.status) {
                case 0:
                    viewModel.fetchFaceDetectDelayed(courseWareId);
                    break;
                case 1:
                    if (videoInfo != null) {
                        // On a pass with a VideoInfo, the result is saved as "1" and the play is
                        // reported with a null token, so the activity stays open until
                        // onFaceCompareResult.
                        viewModel.saveFaceCheck("aobo", null, "1", STAGE_FACE, null);
                        viewModel.reportVideoPlay(videoInfo, null);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 2:
                    viewModel.saveFaceCheck("aobo", null, "0", STAGE_FACE, null);
                    showTipDialog("识别不通过", this::onFaceFailedExit);
                    break;
            }

        } else {
            failCount++;
            showTipDialog(resp.message, this::onFaceInitExit);
        }
    }

    private void onFaceInitExit(DialogInterface dialog, int which) {
        finish();
    }

    private void onFaceFailedExit(DialogInterface dialog, int which) {
        finish();
    }

    private void onRetryCountdown(DialogInterface dialog, int which) {
        startCountdown();
    }

    /**
     * Safe to call from worker threads: the dialog is built on the UI thread, and a null listener
     * leaves the button only dismissing it.
     */
    private void showTipDialog(String msg, DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialAlertDialogBuilder(FaceDetectActivity4.this).setTitle("温馨提示").setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton("确定", listener)
                            .create().show();
                }
            });
        }
    }

    /**
     * Shares the activity's lock with onPause and onResume, so backgroundHandler cannot be swapped
     * out mid-post; while paused, the handler is null and posts are dropped.
     */
    protected synchronized void runInBackground(final Runnable r) {
        if (backgroundHandler != null) {
            backgroundHandler.post(r);
        }
    }

    private void requestNextImage() {
        readyForNextImage();
    }

    /**
     * Passes the latest stored frame and the preview size captured on the first frame to the
     * engine.
     */
    private void checkLiveFace() {
        if (faceEngine != null) {
            faceEngine.onLiveFaceCheck(frameBytes, previewWidth, previewHeight, true);
        }
    }

    /**
     * Unlisted codes change nothing. Code 2 stops the engine before onSuccess so no further
     * results arrive while the comparison runs.
     */
    private void onFaceCheckResult(int statusCode, Bitmap bitmap, int score, int colorStatus) {
        switch (statusCode) {
            case 0:
                statusText.setText("保持面部在取景框内");
                break;
            case 2: // 识别成功
                faceEngine.onStopCheck();
                onSuccess(bitmap);
                statusText.setText("识别中");
                break;
            case 6:
                statusText.setText("请离镜头远一点");
                break;
            case 7:
                statusText.setText("请离镜头近一点");
                break;
            case 8: // 调整焦距
                if (cameraManager != null)
                    cameraManager.autoFocus();
                // Because score is an int, this is just score * 100, e.g. 0 gives 0% and 1 gives
                // 100%.
                int percent = (int) (score * 100 / 1.0f);
                statusText.setText(String.format("请正对镜头,调整角度,提高清晰度。\n当前清晰度：%d%%", percent));
                break;
        }
    }

    /**
     * The face is encoded on the calling thread; the comparison runs on a new thread because
     * FaceCompareClient.compareFaces is called synchronously.
     */
    private void onSuccess(Bitmap bitmap) {
        String face64 = DisplayUtil.bitmapToBase64(bitmap);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object faceType = SpUtils.getInstance().get("faceType");
                // Only the "arcSoft" setting compares against the stored base64 face, defaulting
                // to ""; any other value finishes with RESULT_OK without comparing.
                if ("arcSoft".equals(faceType)) {
                    String sFaceBase64 = SpUtils.getInstance().getString("faceBase64", "");
                    FaceCompareClient.FaceCompareResult result = FaceCompareClient.compareFaces(sFaceBase64, face64);
                    if (result != null) {
                        viewModel.saveFaceCheck("arcSoft", result.similarity, result.code, STAGE_FACE, face64);
                        // Code "1" is the pass value; otherwise the dialog shows the message plus
                        // the similarity when one is returned.
                        if ("1".equals(result.code)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String msg = result.message;
                            if (result.similarity != null) {
                                msg += "," + result.similarity;
                            }
                            String finalMsg = msg;
                            // The dialog's button restarts the two-second countdown, and the
                            // countdown calls startFaceCheck to resume capture after onStopCheck.
                            runOnUiThread(() -> showTipDialog("识别不通过" + finalMsg, (dialog, which) -> onRestartCountdown(dialog, which)));
                        }
                    } else {
                        // A null comparison result retries without any dialog.
                        startCountdown();
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }).start();
    }

    private void onRestartCountdown(DialogInterface dialog, int which) {
        startCountdown();
    }

    private void onExitClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Resends the report with the token saved from the upload, or null if none was saved.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        viewModel.reportVideoPlay(videoInfo, resultToken);
    }

    private void initFaceCheck() {
        // The listener simply forwards the engine's callback into onFaceCheckResult.
        faceEngine = FaceCheckEngine.getInstance(this);
        faceEngine.setOnFaceCheckResult((statusCode, bitmap, score, colorStatus) -> onFaceCheckResult(statusCode, bitmap, score, colorStatus));
    }

    /**
     * True from the moment a frame is accepted until returnBuffer runs on the background thread,
     * so onPreview drops frames while one is in flight.
     */
    private boolean isProcessing = false;

    /**
     * Allocates width * height bytes, e.g. 640 x 480 gives 307200. Its main effect is making
     * frameBytes non-null, so the preview size is read only on the first frame.
     */
    public void faceinit() {
        frameBytes = new byte[previewHeight * previewWidth];
    }

    public int previewWidth = 0;
    public int previewHeight = 0;
    private Camera.Size previewSize;

    /**
     * Builds a front-facing, unmirrored camera previewing into textureView with the display's
     * rotation, then starts it; onPreview feeds processImage and onCameraOpened reshapes the view.
     */
    private void initCamera() {
        cameraManager = new CameraManager.Builder().cameraListener(new CameraCallback() {


            private void storeFrame(byte[] dataMirror) {
                frameBytes = dataMirror;
            }

            // The array goes back to the camera's callback queue only here, after checkLiveFace,
            // because the camera may reuse it for a later frame.
            private void returnBuffer(Camera camera, byte[] data) {
                camera.addCallbackBuffer(data);
                isProcessing = false;
            }

            @Override
            public void onPreview(byte[] data, Camera camera) {
                // 上一帧尚未处理完，跳过当前帧
                if (isProcessing) {
                    return;
                }
                isProcessing = true;
                try {
                    // Reads the preview size once; if that throws, the frame is dropped before any
                    // runnable is replaced.
                    if (frameBytes == null) {
                        Camera.Parameters mParams = camera.getParameters();
                        Camera.Size previewSize = mParams.getPreviewSize();
                        previewHeight = previewSize.height;
                        previewWidth = previewSize.width;
                        FaceDetectActivity4.this.faceinit();
                    }
                } catch (final Exception e) {
                    Log.e("CameraActicity", "onPreviewFrame: " + e);
                    return;
                }

                // The runnables capture this frame's data and camera, so a later processImage,
                // such as the one in onResume, replays the most recent frame.
                cameraBytesRunnable = () -> {
                    storeFrame(data);
                };
                nextImageRunnable = () -> {
                    returnBuffer(camera, data);
                };

                // storeFrame runs synchronously here; checkLiveFace and returnBuffer are posted in
                // that order to one HandlerThread, so the buffer is returned only after the engine
                // has read it.
                processImage();

            }

            @Override
            public void onCameraClosed() {

            }

            @Override
            public void onCameraError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onCameraConfigurationChanged(int cameraSensorOrientation, int rotation) {

            }

            @Override
            public void onCameraOpened(Camera camera, int cameraSensorOrientation, int rotation, boolean configureMatrix) {
                previewSize = camera.getParameters().getPreviewSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                        int width = ((FrameLayout.LayoutParams) layoutParams).width;

                        // Fits the preview's aspect to the view width, swapping sides unless
                        // rotation is a multiple of 180. For example, width 810 with a 640x480
                        // preview gives 480 * 810 / 640 = 607 at rotation 0, and 640 * 810 / 480 =
                        // 1080 otherwise.
                        int height = rotation % 180 == 0 ? previewSize.height * width / previewSize.width : previewSize.width * width / previewSize.height;
                        roundLayout = new RoundFrameLayout(FaceDetectActivity4.this);
                        // The round container is a square of the shorter side, centered in the old
                        // parent, and clips the larger texture view. For example, 607 at rotation
                        // 0, or 810 otherwise.
                        int wh = Math.min(width, height);
                        FrameLayout.LayoutParams roundLp = new FrameLayout.LayoutParams(wh, wh);
                        roundLp.gravity = Gravity.CENTER;
                        roundLayout.setLayoutParams(roundLp);
                        FrameLayout p = (FrameLayout) textureView.getParent();
                        // The texture view is moved out of its FrameLayout parent and into the
                        // round container, with new size and margins.
                        p.removeView(textureView);
                        p.addView(roundLayout);
                        roundLayout.addView(textureView);
                        FrameLayout.LayoutParams texviewLP = new FrameLayout.LayoutParams(width, height);
                        if (rotation % 180 == 0) {
                            // Integer division truncates toward zero, e.g. (607 - 810) / 2 = -101,
                            // shifting the wider texture left to center it.
                            texviewLP.leftMargin = (height - width) / 2;
                        } else {
                            // For example, -(1080 - 810) / 2 = -135 centers the taller texture
                            // vertically in the square.
                            texviewLP.topMargin = -(height - width) / 2;
                        }
                        textureView.setLayoutParams(texviewLP);

                        // The engine is given the texture view's size, not the preview's.
                        FaceCheckEngine.getInstance(FaceDetectActivity4.this).setWidthAndHeight(texviewLP.width, texviewLP.height);

                        roundLayout.post(() -> {
                            // Posted so the container has its measured size. The radius is half
                            // the shorter side, e.g. 607 * 100 / 2 / 100 = 303, making it a
                            // circle.
                            roundLayout.setRadius((Math.min(roundLayout.getWidth(), roundLayout.getHeight()) * 100 / 2) / 100);
                            roundLayout.turnRound();
                        });
                    }
                });
            }
        }).specificCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .previewOn(textureView)
                .rotation(getWindowManager().getDefaultDisplay().getRotation())
                .isMirror(false)
                .build();
        cameraManager.start();
    }

    /**
     * Lazily builds a non-cancelable, transparent-background loading dialog, then sets its window
     * width to half the display width (e.g. 1080 gives 540) and logs it.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(FaceDetectActivity4.this)
                    .setView(LayoutIds.dialog_loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false).create();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
            LogUtils.log("width->%d", layoutParams.width = (int) (defaultDisplay.getWidth() * 0.5));
            loadingDialog.getWindow().setAttributes(layoutParams);
        }
        return loadingDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_face_detect);
        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        // Without a "info" VideoInfo, a millisecond timestamp string serves as the courseware id
        // and all success paths simply finish with RESULT_OK.
        videoInfo = getIntent().getParcelableExtra("info");
        if (videoInfo != null) {
            courseWareId = videoInfo.courseWareId;
        } else {
            courseWareId = System.currentTimeMillis() + "";
        }
        initView();
        // The countdown is posted before the camera opens, which waits for layout and permission.
        startCountdown();
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // 确保在Activity销毁时停止定时任务
        mainHandler.removeCallbacks(countdownTask);
        executor.shutdown();
        if (faceEngine != null) {
            faceEngine.destory();
        }
    }

    @Override
    public synchronized void onPause() {
        // quitSafely lets already queued frame tasks run, and join waits for them, so nulling the
        // handler afterwards cannot lose a queued returnBuffer.
        handlerThread.quitSafely();
        try {
            handlerThread.join();
            handlerThread = null;
            backgroundHandler = null;
        } catch (final InterruptedException e) {
            // ignore
        }
        if (cameraManager != null) {
            cameraManager.stop();
        }
        super.onPause();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        if (cameraManager != null) {
            cameraManager.start();
        }
        // A fresh thread is needed because onPause quit the previous one; a quit HandlerThread
        // cannot be restarted.
        handlerThread = new HandlerThread("inference");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        // Replays the last frame, if any, so its buffer is returned and isProcessing cleared for
        // frames dropped while paused.
        processImage();
    }

    private static final String STAGE_FACE = "face";
    private Runnable cameraBytesRunnable, nextImageRunnable;
    private HandlerThread handlerThread;
    private Handler backgroundHandler;
    protected byte[] frameBytes;
    int startState = ColorIds.start_state;

    /**
     * Order matters: the frame is stored before the check is queued, and the buffer release is
     * queued last.
     */
    protected void processImage() {
        getCameraBytes();
        runInBackground(FaceDetectActivity4.this::checkLiveFace);
        runInBackground(FaceDetectActivity4.this::requestNextImage);
    }

    /**
     * A no-op until the first preview frame has set the runnable.
     */
    protected void getCameraBytes() {
        if (cameraBytesRunnable != null) {
            cameraBytesRunnable.run();
        }
    }

    /**
     * Runs returnBuffer for the last frame, which also clears isProcessing; a no-op before any
     * frame arrives.
     */
    protected void readyForNextImage() {
        if (nextImageRunnable != null) {
            nextImageRunnable.run();
        }
    }

    Random random = new Random();
}
