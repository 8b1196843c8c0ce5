/*
 * Runs a front-camera face check. When the check passes, it either returns RESULT_OK to the caller
 * or reports playback of the video passed in the "info" extra. After the preview view's first
 * layout, the camera permission is checked and the camera started. Each accepted preview frame
 * goes to the face engine on a background HandlerThread. When the engine reports a captured face,
 * the image is accepted locally, compared through FaceCompareClient, or uploaded; the view model's
 * LiveData results then drive polling, retry countdowns and exit alerts. The failCount, recordId
 * and uploadResultId fields carry state between these round trips.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import b9.ColorIds;
import b9.LayoutIds;
import b9.ViewIds;

import logging.LogUtils;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.model.entity.RecognizeResultBean;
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
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.SpUtils;
import utils.ToastUtils;

public class FaceDetectActivity3 extends AppCompatActivity {

    private final String tag = getClass().getSimpleName();
    public int previewHeight, previewWidth = 0;
    private Camera.Size previewSize;
    int colorId = ColorIds.primary;
    Random random = new Random();
    int lastIndex = -1;
    int nextIndex = -1;
    private RoundTextureView previewView;
    private MaskView maskView;
    private TextView tipText, countdownText;
    private View rootView;
    /**
     * True from the moment a preview frame is accepted until releaseBuffer returns its buffer to
     * the camera; while it is true, onPreview drops incoming frames.
     */
    private boolean frameBusy;
    /**
     * Created during construction on the main thread, so countdown ticks and their text updates
     * run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private CountdownTask countdownTask = new CountdownTask();
    private FaceDetectViewModel viewModel;
    private VideoInfo videoInfo;
    /**
     * Id returned by a successful upload; kept so that a retry after a failed playback report
     * resends the same id.
     */
    private String uploadResultId = null;
    /**
     * Key for capture uploads and result polling: the video's courseWareId, or the creation time
     * in milliseconds when no video is passed; handleFaceResult replaces it with the id the server
     * returns.
     */
    private String recordId;
    private AlertDialog loadingDialog;
    /**
     * Counts failed checks and failed responses across retries; wherever it is tested, the alert
     * offers only an exit once it exceeds 3, so the first three failures allow a retry and the
     * fourth ends the screen.
     */
    private int failCount;

    private ExecutorService executor;
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    /**
     * Set for each frame in onPreview; when processImage runs it, frameData is pointed at that
     * frame's camera buffer.
     */
    private Runnable pendingFrame;
    /**
     * Set for each frame; hands the buffer back to the camera and clears frameBusy, so it must run
     * only after the engine has read frameData.
     */
    private Runnable nextImageTask;
    private FaceCheckEngine faceEngine;
    private CameraManager cameraManager;

    private final ActivityResultLauncher<String[]> multiPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(), result -> onMultiPermissionResult(result));

    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(result));

    private final ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(), result -> onCameraPermissionResult(result));

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removes itself first so the sizing runs only on the first layout pass, since
            // changing the layout params would trigger another pass.
            previewView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
            // Makes the preview square at three quarters of its shorter side, e.g. 1080×1920
            // becomes 810×810; onCameraOpened later reads this width.
            layoutParams.width = Math.min(previewView.getWidth(), previewView.getHeight()) * 3 / 4;
            layoutParams.height = layoutParams.width;
            previewView.setLayoutParams(layoutParams);
            previewView.turnRound();
            // Camera setup starts only here, once the preview has a size.
            checkCameraPermission();
        }
    };

    /**
     * Counts the request as granted only if every value is true, and an empty result map also
     * counts as granted; on success it re-enters checkCameraPermission, which starts the camera.
     */
    private void onMultiPermissionResult(Map<String, Boolean> result) {
        boolean allGranted = true;
        for (boolean isGranted : result.values()) {
            if (!isGranted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            checkCameraPermission();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    /**
     * Only RESULT_OK from the launched activity re-checks the camera permission; any other result
     * changes nothing.
     */
    private void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            checkCameraPermission();
        }
    }

    /**
     * Same rule as onMultiPermissionResult, for the camera-only request launched from the
     * permission dialog; a denial only shows a toast, so the camera stays off until the check runs
     * again.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        boolean allGranted = true;
        for (boolean isGranted : result.values()) {
            if (!isGranted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            checkCameraPermission();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    /**
     * Reached from the first layout pass and from the permission callbacks. Without the
     * permission, it shows an explanation dialog whose confirm button launches the camera request,
     * and the grant callback calls this method again; with it, initCamera builds and starts the
     * camera.
     */
    public void checkCameraPermission() {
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
        } else {
            initCamera();
        }
    }

    private String resultBuffer[] = new String[8];

    /**
     * Routes engine results into onFaceCheckResult; checkLiveFrame skips and startFaceCheck falls
     * back to another countdown while faceEngine is still null.
     */
    private void initFaceCheck() {
        faceEngine = FaceCheckEngine.getInstance(this);
        faceEngine.setOnFaceCheckResult((preParam, faceBitmap, progressParam, currentCheckIndex) ->
            onFaceCheckResult(preParam, faceBitmap, progressParam, currentCheckIndex));
    }

    /**
     * LiveData observers are tied to this activity's lifecycle. Each view-model result goes to one
     * handler: capture upload to handleBaseResult, base64 result to handleFaceResult, recognize
     * polling to handleRecognizeResult, detect polling to handleFaceDetectResult, playback report
     * to handleFaceCompareResult and upload to handleVideoInfoResult.
     */
    private void initView() {
        initFaceCheck();
        tipText = findViewById(ViewIds.tv_tip);
        rootView = findViewById(ViewIds.root);
        maskView = findViewById(ViewIds.mask_view);
        countdownText = findViewById(ViewIds.tv_countdown);
        setSupportActionBar(findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        previewView = findViewById(ViewIds.texture_preview);
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        executor = Executors.newSingleThreadExecutor();
        viewModel.getLoading().observe(this, this::showLoading);
        viewModel.getCaptureResult().observe(this, resp -> handleBaseResult(resp));
        viewModel.getBase64Result().observe(this, resp -> handleFaceResult(resp));
        viewModel.getRecognizeResult().observe(this, resp -> handleRecognizeResult(resp));
        viewModel.getFaceDetectResult().observe(this, resp -> handleFaceDetectResult(resp));
        viewModel.getPlayResult().observe(this, resp -> handleFaceCompareResult(resp));
        viewModel.getUploadResult().observe(this, resp -> handleVideoInfoResult(resp));
    }

    /**
     * Builds a manager for the front camera that previews into previewView without mirroring, then
     * starts it; its callbacks feed frames into processImage and reshape the preview once the
     * camera opens.
     */
    private void initCamera() {
        cameraManager = new CameraManager.Builder()
            .cameraListener(new CameraCallback() {
                @Override
                public void onPreview(byte[] data, Camera camera) {
                    // Skip frames while the previous one is still being processed
                    if (frameBusy) return;
                    // Set before anything else, so a frame arriving mid-processing is dropped
                    // instead of replacing the buffer being read.
                    frameBusy = true;
                    try {
                        // On the first frame, reads the preview size and allocates frameData;
                        // later frames skip this because frameData is then no longer null.
                        if (frameData == null) {
                            Camera.Size size = camera.getParameters().getPreviewSize();
                            previewHeight = size.height;
                            previewWidth = size.width;
                            faceinit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag, "onPreviewFrame: " + e);
                        // Clears the flag on failure, because no release task was queued to clear
                        // it.
                        frameBusy = false;
                        return;
                    }
                    // Captures this frame's data and camera, so processImage can point frameData
                    // at the buffer and later return it with addCallbackBuffer.
                    pendingFrame = () -> setFrameData(data);
                    nextImageTask = () -> releaseBuffer(camera, data);
                    processImage();
                }

                private void setFrameData(byte[] data) {
                    frameData = data;
                }

                private void releaseBuffer(Camera camera, byte[] data) {
                    camera.addCallbackBuffer(data);
                    frameBusy = false;
                }

                @Override
                public void onCameraOpened(Camera camera, int id, int orientation, boolean isMirror) {
                    // Stored in a field so that the UI runnable below can read it.
                    previewSize = camera.getParameters().getPreviewSize();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int measureWidth = ((FrameLayout.LayoutParams) previewView.getLayoutParams()).width;
                            // For orientations that are a multiple of 180, the height follows the
                            // frame's height/width ratio; otherwise the ratio is inverted. E.g.
                            // width 810 with a 640×480 frame at orientation 90 gives 810*640/480 =
                            // 1080.
                            int measureHeight = orientation % 180 == 0
                                ? measureWidth * previewSize.height / previewSize.width
                                : measureWidth * previewSize.width / previewSize.height;
                            RoundFrameLayout roundFrameLayout = new RoundFrameLayout(FaceDetectActivity3.this);
                            // The clip frame is a centered square with the smaller of the two
                            // sides, 810 in that example.
                            int side = Math.min(measureWidth, measureHeight);
                            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(side, side);
                            layout.gravity = Gravity.CENTER;
                            roundFrameLayout.setLayoutParams(layout);
                            // Moves the preview into the round frame so that anything outside the
                            // square is clipped.
                            ViewGroup previewParent = (FrameLayout) previewView.getParent();
                            previewParent.removeView(previewView);
                            previewParent.addView(roundFrameLayout);
                            roundFrameLayout.addView(previewView);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(measureWidth, measureHeight);
                            // A negative margin centers the larger texture in the square: the
                            // example at orientation 90 gives topMargin -(1080-810)/2 = -135; at
                            // orientation 0 a 640×480 frame gives height 607 and leftMargin
                            // (607-810)/2 = -101.
                            if (orientation % 180 == 0) {
                                lp.leftMargin = (measureHeight - measureWidth) / 2;
                            } else {
                                lp.topMargin = -(measureHeight - measureWidth) / 2;
                            }
                            previewView.setLayoutParams(lp);
                            // The engine receives the texture's on-screen size, not the camera
                            // frame size.
                            faceEngine.setWidthAndHeight(lp.width, lp.height);
                            // Runs 100 ms later and reads the round frame's laid-out size; the
                            // radius is half the shorter side, so 810 gives 405 for both the frame
                            // and the mask.
                            roundFrameLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    roundFrameLayout.setRadius(Math.min(roundFrameLayout.getWidth(), roundFrameLayout.getHeight()) * 100 / 2 / 100);
                                    maskView.setRadius(Math.min(roundFrameLayout.getWidth(), roundFrameLayout.getHeight()) * 100 / 2 / 100);
                                    roundFrameLayout.turnRound();
                                }
                            }, 100);
                        }
                    });
                }

                @Override
                public void onCameraConfigurationChanged(int cameraId, int displayOrientation) {
                }

                @Override
                public void onCameraError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onCameraClosed() {
                }
            })
            .specificCameraId(CameraInfo.CAMERA_FACING_FRONT)
            .previewOn(previewView)
            .rotation(getWindowManager().getDefaultDisplay().getRotation())
            .isMirror(false)
            .build();
        cameraManager.start();
    }

    /**
     * Handles the recognize polling started by handleFaceResult. Result 0 polls again with the
     * same recordId; 2 records a failed check, then restarts the countdown or forces an exit.
     * Result 1 finishes with RESULT_OK when there is no video, otherwise records a pass and calls
     * passFaceRecognize. A non-success response counts a failure, and its alert always finishes
     * the activity.
     */
    private void handleRecognizeResult(Resp<RecognizeResultBean> data) {
        if (data.success) {
            switch (data.data.result) {
                case 2:
                    viewModel.saveFaceCheck("aobo", null, "0", "face", null);
                    failCount++;
                    if (failCount > 3) {
                        showAlert("您已经连续三次未通过人脸在线检测，点击退出", (dialogInterface, i) -> finish());
                    } else {
                        tipText.setText("识别不通过,请重新识别");
                        scheduleCountdown();
                    }
                    break;
                case 0:
                    viewModel.fetchRecognizeResultDelayed(recordId);
                    break;
                case 1:
                    if (videoInfo == null) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        viewModel.saveFaceCheck("aobo", null, "1", "face", null);
                        runOnUiThread(() -> startPlayback());
                    }
                    break;
                default:
                    break;
            }
        } else {
            failCount++;
            showAlert(data.message, (dialogInterface, i) -> finish());
        }
    }

    /**
     * Same structure for the detect polling started after a capture upload succeeds, except that
     * status 1 with a video reports playback, whose answer arrives in handleFaceCompareResult.
     */
    private void handleFaceDetectResult(Resp<FaceDetect> data) {
        if (data.success) {
            switch (data.data.status) {
                case 2:
                    viewModel.saveFaceCheck("aobo", null, "0", "face", null);
                    failCount++;
                    if (failCount > 3) {
                        showAlert("您已经连续三次未通过人脸在线检测，点击退出", (dialogInterface, i) -> finish());
                    } else {
                        tipText.setText("识别不通过,请重新识别");
                        scheduleCountdown();
                    }
                    break;
                case 0:
                    viewModel.fetchFaceDetectDelayed(recordId);
                    break;
                case 1:
                    if (videoInfo == null) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        viewModel.saveFaceCheck("aobo", null, "1", "face", null);
                        viewModel.reportVideoPlay(videoInfo, null);
                    }
                    break;
                default:
                    break;
            }
        } else {
            failCount++;
            showAlert(data.message, (dialogInterface, i) -> finish());
        }
    }

    /**
     * On success, the alert's button finishes with RESULT_OK. On failure, a dialog offers exit or
     * a retry that resends the playback report with the stored uploadResultId; no dialog is shown
     * while the activity is finishing.
     */
    private void handleFaceCompareResult(Resp<Object> data) {
        if (data.success) {
            showAlert("人脸对比成功，继续播放", (dialogInterface, i) -> finishWithSuccess(dialogInterface, i));
        } else {
            if (!isFinishing()) {
                new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage(data.message)
                    .setCancelable(false)
                    .setNegativeButton("退出", (di, i) -> exitOnClick(di, i))
                    .setPositiveButton("重试", (di, i) -> retryUpload(di, i))
                    .create()
                    .show();
            }
        }
    }

    /**
     * Upload success without a video ends with RESULT_OK; with a video, it stores the returned id
     * and reports playback. On failure, the alert's null listener only closes the dialog, so no
     * countdown restarts.
     */
    private void handleVideoInfoResult(Resp<String> data) {
        if (data.success) {
            if (videoInfo == null) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                uploadResultId = data.data;
                viewModel.reportVideoPlay(videoInfo, uploadResultId);
            }
        } else {
            failCount++;
            showAlert(data.message, null);
        }
    }

    private void startPlayback() {
        viewModel.passFaceRecognize();
    }

    private void exitOnClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void retryUpload(DialogInterface dialogInterface, int i) {
        viewModel.reportVideoPlay(videoInfo, uploadResultId);
    }

    private void finishWithSuccess(DialogInterface dialogInterface, int i) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Hides rather than dismisses, so the same lazily built dialog instance is reused; does
     * nothing while the activity is finishing.
     */
    private void showLoading(Boolean loading) {
        if (!isFinishing()) {
            if (loading) {
                getLoadingDialog().show();
            } else {
                getLoadingDialog().hide();
            }
        }
    }

    /**
     * Result of uploadCapture: success starts detect polling for recordId, while failure counts
     * toward failCount and its alert either exits or restarts the countdown through exitOrRetry.
     */
    private void handleBaseResult(BaseResp result) {
        if (result.success) {
            viewModel.fetchFaceDetect(recordId);
        } else {
            failCount++;
            boolean fail = failCount > 3;
            LogUtils.d("fail->%d\tisFail->%s", failCount, fail);
            showAlert(fail ? "您已经连续三次未通过人脸在线检测，点击退出" : result.message, (dialogInterface, i) -> exitOrRetry(fail, dialogInterface, i));
        }
    }

    private void exitOrRetry(boolean isFail, DialogInterface dialogInterface, int i) {
        if (isFail) {
            finish();
        } else {
            scheduleCountdown();
        }
    }

    /**
     * Success replaces recordId with the returned id before recognize polling starts, so later
     * polls use the server's id.
     */
    private void handleFaceResult(Resp<String> result) {
        if (result.success) {
            recordId = result.data;
            viewModel.fetchRecognizeResult(recordId);
        } else {
            failCount++;
            boolean fail = failCount > 3;
            LogUtils.d("fail->%d\tisFail->%s", failCount, fail);
            showAlert(fail ? "您已经连续三次未通过人脸在线检测，点击退出" : result.message, (dialogInterface, i) -> exitOrRetry2(fail, dialogInterface, i));
        }
    }

    private void exitOrRetry2(boolean isFail, DialogInterface dialogInterface, int i) {
        if (isFail) {
            finish();
        } else {
            scheduleCountdown();
        }
    }

    /**
     * Posts to the UI thread because callers include the worker thread in onSuccess; the dialog
     * cannot be cancelled, so its button is the only way forward, and a null listener just closes
     * it.
     */
    private void showAlert(String message, final DialogInterface.OnClickListener onClickListener) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialAlertDialogBuilder(FaceDetectActivity3.this)
                        .setTitle("温馨提示")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("确定", onClickListener)
                        .create()
                        .show();
                }
            });
        }
    }

    /**
     * Resets the step and posts the first tick after one second; with step starting at 1, the
     * first tick reaches 0 and reposts, and the second tick, about two seconds after this call,
     * restarts face checking.
     */
    private void scheduleCountdown() {
        countdownTask.reset();
        uiHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * Codes 0, 6 and 7 only change the tip; 8 triggers autofocus and shows a sharpness percentage;
     * 2 stops checking and passes the bitmap to onSuccess; other codes are ignored.
     */
    private void onFaceCheckResult(int preParam, Bitmap faceBitmap, int progressParam, int currentCheckIndex) {
        switch (preParam) {
            case 0:
                tipText.setText("保持面部在取景框内");
                break;
            case 6:
                tipText.setText("请离镜头远一点");
                break;
            case 7:
                tipText.setText("请离镜头近一点");
                break;
            case 2:
                faceEngine.onStopCheck();
                onSuccess(faceBitmap);
                tipText.setText("识别中");
                break;
            case 8:
                if (cameraManager != null) {
                    cameraManager.autoFocus();
                }
                // The percentage is progressParam times 100, truncated to an int, so a value of 1
                // shows 100%.
                tipText.setText(String.format("请正对镜头,调整角度,提高清晰度。\n当前清晰度：%d%%", (int) (progressParam * 100 / 1.0F)));
                break;
            default:
                break;
        }
    }

    /**
     * Encodes the bitmap on the calling thread, then chooses the check path on a new thread, where
     * compareFaces is called directly; view-model calls are posted back with runOnUiThread.
     */
    private void onSuccess(Bitmap bitmap) {
        String base64 = DisplayUtil.bitmapToBase64(bitmap);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips remote checks when faceType is "local", or when detection is allowed and
                // the last detect failure was under 30 minutes ago (1,800,000 ms); the image is
                // then stored as curDetectBase64 and passFaceRecognize is called.
                if ("local".equals(SpUtils.getInstance().getString("faceType"))
                    || (FaceDetectViewModel.detectAllowed && FaceDetectViewModel.lastDetectFailTime > System.currentTimeMillis() - 30 * 60 * 1000)) {
                    SpUtils.getInstance().putString("curDetectBase64", base64);
                    runOnUiThread(() -> playDirect());
                } else {
                    // For this faceType, the capture is compared with the stored faceBase64, which
                    // defaults to empty. Code "1" passes; any other code shows the failure
                    // message, with the similarity appended when present.
                    if ("arcSoft".equals(SpUtils.getInstance().getString("faceType"))) {
                        FaceCompareClient.FaceCompareResult faceCompareResult = FaceCompareClient.compareFaces(SpUtils.getInstance().getStringOrDefault("faceBase64", ""), base64);
                        // With a null result an alert is shown and the countdown starts again.
                        if (faceCompareResult == null) {
                            FaceDetectActivity3.this.showAlert("识别不通过,请重新识别", (dialogInterface, i) -> scheduleCountdown());
                        } else {
                            viewModel.saveFaceCheck("arcSoft", faceCompareResult.similarity, faceCompareResult.code, "face", base64);
                            if ("1".equals(faceCompareResult.code)) {
                                SpUtils.getInstance().putString("curDetectBase64", base64);
                                runOnUiThread(() -> playAfterCompare());
                            } else {
                                String msg = faceCompareResult.message;
                                if (faceCompareResult.similarity != null) {
                                    msg += "," + faceCompareResult.similarity;
                                }
                                String file = msg;
                                runOnUiThread(() -> showFailure(file));
                            }
                        }
                    } else {
                        // Any other faceType uploads the capture for recordId, and the answer
                        // arrives in handleBaseResult.
                        runOnUiThread(() -> uploadFrame(base64));
                    }
                }
            }

            private void uploadFrame(String base64) {
                viewModel.uploadCapture(recordId, base64);
            }

            // Counts the failure and, from the fourth failure on, offers only an exit, as the
            // server-side handlers do.
            private void showFailure(String file) {
                failCount++;
                boolean fail = failCount > 3;
                String alertText = fail ? "您已经连续三次未通过人脸在线检测，点击退出" : "识别不通过" + file;
                FaceDetectActivity3.this.showAlert(alertText, (dialogInterface, i) -> exitOrRetry3(fail, dialogInterface, i));
            }

            private void exitOrRetry3(boolean isFail, DialogInterface dialogInterface, int i) {
                if (isFail) {
                    finish();
                } else {
                    scheduleCountdown();
                }
            }

            private void playAfterCompare() {
                viewModel.passFaceRecognize();
            }

            private void playDirect() {
                viewModel.passFaceRecognize();
            }
        });
        t.start();
    }

    /**
     * Restarts engine checking; if the engine does not exist yet, it schedules another countdown
     * and tries again about two seconds later.
     */
    public void startFaceCheck() {
        if (faceEngine != null) {
            faceEngine.onStartCheck();
        } else {
            scheduleCountdown();
        }
    }

    /**
     * Allocates width*height*3/2 bytes, e.g. 460,800 for 640×480; processImage later replaces this
     * reference with each camera buffer.
     */
    public void faceinit() {
        frameData = new byte[previewWidth * previewHeight * 3 / 2];
    }

    /**
     * Null until the first preview frame arrives; onPreview relies on that null to detect the
     * first frame.
     */
    protected byte[] frameData;

    /**
     * Runs the latest pendingFrame on the caller's thread, so frameData is updated before the
     * engine task is queued.
     */
    protected void getCameraBytes() {
        if (pendingFrame != null) {
            pendingFrame.run();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_face_detect);
        // The view model must exist before initView, which registers observers on its LiveData.
        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        // Whether this extra is present decides, in every result handler, between finishing with
        // RESULT_OK and going on to playback.
        videoInfo = getIntent().getParcelableExtra("info");
        if (videoInfo != null) {
            recordId = videoInfo.courseWareId;
        } else {
            recordId = "" + System.currentTimeMillis();
        }
        initView();
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Removing pending ticks keeps a queued countdown from calling startFaceCheck after the
        // engine is destroyed below.
        uiHandler.removeCallbacks(countdownTask);
        executor.shutdown();
        if (faceEngine != null) {
            faceEngine.destory();
        }
    }

    @Override
    public synchronized void onPause() {
        // quitSafely lets already-queued engine and release tasks finish, and join waits for them,
        // before the handler is cleared and the camera stopped; after that, runInBackground drops
        // new tasks.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (final InterruptedException e) {
        }
        if (cameraManager != null) {
            cameraManager.stop();
        }
        super.onPause();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // The camera restarts only if it was already built; on first launch, the layout listener
        // starts it later.
        if (cameraManager != null) {
            cameraManager.start();
        }
        // Recreated on every resume because onPause ends the previous thread.
        backgroundThread = new HandlerThread("inference");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // Replays the last pending frame, which returns its buffer and clears frameBusy, so
        // preview frames flow again after a pause.
        processImage();
    }

    /**
     * Queues the engine check before the buffer release on one single-thread looper, so the camera
     * gets the buffer back only after the engine has read it.
     */
    protected void processImage() {
        getCameraBytes();
        runInBackground(() -> checkLiveFrame());
        runInBackground(() -> requestNextImage());
    }

    private void checkLiveFrame() {
        if (faceEngine != null) {
            faceEngine.onLiveFaceCheck(frameData, previewWidth, previewHeight, true);
        }
    }

    private void requestNextImage() {
        readyForNextImage();
    }

    protected void readyForNextImage() {
        if (nextImageTask != null) {
            nextImageTask.run();
        }
    }

    /**
     * Drops the task when no background handler exists, that is, before onResume or after onPause.
     */
    protected synchronized void runInBackground(final Runnable r) {
        if (backgroundHandler != null) {
            backgroundHandler.post(r);
        }
    }

    /**
     * Built once, with a transparent background and no cancel; the window width is half the
     * display width, e.g. 540 on a 1080-pixel display.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                .setView(LayoutIds.dialog_loading)
                .setBackground(new ColorDrawable(Color.TRANSPARENT))
                .setCancelable(false)
                .create();
            Display display = getWindowManager().getDefaultDisplay();
            Window mWindow = loadingDialog.getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.width = (int) (display.getWidth() * 0.5);
            LogUtils.d("width->%d", lp.width);
            mWindow.setAttributes(lp);
        }
        return loadingDialog;
    }

    /**
     * Two-tick timer on uiHandler: each tick decrements step and reposts while step stays at 0 or
     * above, and otherwise restarts face checking; it does nothing while countdownText is null.
     */
    private class CountdownTask implements Runnable {
        private int step = 1;

        public void reset() {
            step = 1;
        }

        @Override
        public void run() {
            if (countdownText != null) {
                step--;
                if (step >= 0) {
                    countdownText.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", step));
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                    uiHandler.postDelayed(countdownTask, 1000);
                } else {
                    startFaceCheck();
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
    }
}
