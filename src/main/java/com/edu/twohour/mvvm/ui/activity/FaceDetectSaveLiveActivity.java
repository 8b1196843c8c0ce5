/*
 * Runs a front-camera face check and then submits the result to the server through
 * FaceDetectViewModel. Once the preview view has been laid out and camera permission is granted,
 * CameraManager starts delivering preview frames. Each frame is copied into frameBytes, passed to
 * FaceCheckEngine on a dedicated inference thread, and only then is its buffer handed back to the
 * camera. Engine callbacks update the progress ring and the status text. When a face is captured,
 * an upload starts, and the observed LiveData results then drive polling, retry countdowns, error
 * dialogs or finishing with RESULT_OK. failCount and recordId are shared across all of these
 * result handlers.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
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

import androidx.activity.result.ActivityResult;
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
import app.verify.FaceLandmarkNormalizer;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.model.entity.RecognizeResultBean;
import com.edu.twohour.mvvm.ui.widget.MaskView;
import com.edu.twohour.mvvm.viewmodel.FaceDetectViewModel;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.calveza.facestaticcheck.Const;
import com.calveza.facestaticcheck.camera.CameraCallback;
import com.calveza.facestaticcheck.camera.CameraManager;
import com.calveza.facestaticcheck.engine.FaceCheckEngine;
import com.calveza.facestaticcheck.util.DisplayUtil;
import com.calveza.facestaticcheck.view.RoundFrameLayout;
import com.calveza.facestaticcheck.view.RoundTextureView;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.ToastUtils;
import util.SpUtils;

/**
 * 人脸检测、抓拍并提交识别
 */
@Deprecated
public class FaceDetectSaveLiveActivity extends AppCompatActivity {


    /**
     * Multi-permission launcher whose result goes to onCameraAndStorageResult.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraAndStorageResult);
    private ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
    /**
     * Launched from startCameraFlow's rationale dialog to request CAMERA alone; a full grant
     * re-enters startCameraFlow.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onCameraPermissionResult);
    /**
     * Main-thread handler that schedules CountdownTask ticks; onDestroy removes pending ticks from
     * it.
     */
    private Handler mainHandler = new Handler();
    /**
     * A single reused instance, so removeCallbacks(countdownTask) in onDestroy cancels whichever
     * tick is pending.
     */
    private CountdownTask countdownTask = new CountdownTask();
    private RoundTextureView textureView;
    private ExecutorService executor;
    private TextView statusText;
    /**
     * Failures counted together from the recognize, detect-id, face-detect and upload handlers;
     * the threshold checks treat a count above 1 as final.
     */
    private int failCount;
    /**
     * Starts as the intent's "id" extra or a timestamp string, and is replaced by the id returned
     * in a successful base64 result before polling.
     */
    private String recordId;
    private CameraManager cameraManager;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so the resize and the camera start run only once,
            // even though setLayoutParams below triggers another layout pass.
            textureView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            // Makes the preview square with a side of three quarters of its shorter dimension,
            // e.g. 1080x1500 gives 810x810.
            layoutParams.height = layoutParams.width = Math.min(textureView.getWidth(), textureView.getHeight()) * 3 / 4;
            textureView.setLayoutParams(layoutParams);
            textureView.turnRound();
            // 开启相机
            startCameraFlow();
        }
    };
    private TextView countdownView;
    private final String tag = this.getClass().getSimpleName();
    /**
     * Filled from the camera's preview size on the first frame; feedFrameToEngine passes these to
     * the engine along with the frame bytes.
     */
    public int previewHeight = 0;
    public int previewWidth = 0;
    private AlertDialog loadingDialog;
    private FaceCheckEngine checkEngine;
    /**
     * Holds the latest preview frame. It is null until the first frame arrives, and onPreview uses
     * that null to detect the first frame.
     */
    protected byte[] frameBytes;
    private MaskView maskView;
    private View frameView;
    /**
     * Set while a frame is in flight. onPreview drops every frame that arrives until
     * nextImageCallback clears this flag.
     */
    private boolean processing = false;
    private Camera.Size previewSize;
    private FaceDetectViewModel viewModel;
    /**
     * Hands the current buffer back to the camera and clears processing; it runs on the inference
     * thread after the engine has seen the frame.
     */
    private Runnable nextImageCallback;
    /**
     * Replaced for every accepted frame; when run, it points frameBytes at that frame's buffer.
     */
    private Runnable cameraBytesCallback;
    /**
     * Exists only between onResume and onPause; runInBackground drops work while it is null.
     */
    private Handler inferenceHandler;
    private HandlerThread inferenceThread;
    /**
     * Normalized landmarks from the stored "faceBase64" image, set asynchronously in onCreate when
     * detection finds a face.
     */
    private List<PointF> faceLandmarks;
    private FaceDetector faceDetector;
    int colorRes = ColorIds.primary;
    Random random = new Random();


    private void finishOnConsecutiveFailure(DialogInterface dialog, int which) {
        finish();
    }


    /**
     * Treats the request as granted only if every entry is true; an empty map leaves result true
     * and starts the camera flow.
     */
    private void onCameraAndStorageResult(Map<String, Boolean> o) {
        Boolean result = true;

        for (Boolean value : o.values()) {
            if (!value) {
                result = false;
                break;
            }
        }

        if (result) {
            startCameraFlow();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }


    /**
     * A settings screen returning RESULT_OK re-runs the permission check and camera start; any
     * other result does nothing.
     */
    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            startCameraFlow();
        }
    }


    /**
     * Same all-granted rule as onCameraAndStorageResult, but the toast asks only for the camera
     * permission.
     */
    private void onCameraPermissionResult(Map<String, Boolean> o) {
        Boolean result = true;

        for (Boolean value : o.values()) {
            if (!value) {
                result = false;
                break;
            }
        }

        if (result) {
            startCameraFlow();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    /**
     * Runs on the inference thread; passing previewWidth and previewHeight lets the engine
     * interpret frameBytes as a frame of that size.
     */
    private void feedFrameToEngine() {
        if (checkEngine != null) {
            checkEngine.onLiveFaceCheck(frameBytes, previewWidth, previewHeight, true);
        }
    }


    private void requestNextImage() {
        readyForNextImage();
    }


    /**
     * Dialogs are skipped while the activity is finishing, and setCancelable(false) means the
     * positive button's listener is the only way out; a null listener just dismisses.
     */
    private void showErrorDialog(String message, DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("温馨提示")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("确定", listener)
                    .create().show();
        }
    }

    private void finishOnDialogClick(DialogInterface dialog, int which) {
        finish();
    }


    /**
     * resetCountdown sets one remaining second, and the first tick comes a second later, so face
     * checking starts on the second tick, about two seconds after this call.
     */
    private void startCountdown() {
        countdownTask.resetCountdown();
        mainHandler.postDelayed(countdownTask, 1000L);
    }


    /**
     * Opens camera id 1 with the texture view as preview, passing the current display rotation and
     * no mirroring; start() is called right after build().
     */
    private void initCamera() {
        (cameraManager = new CameraManager.Builder()
                .cameraListener(new CameraCallback() {
                    @Override
                    public void onCameraConfigurationChanged(int orientation, int rotation) {
                    }

                    @Override
                    public void onCameraOpened(Camera camera, int orientation, final int rotation, boolean isFrontCamera) {
                        // The preview size is read on the camera callback thread, before the UI
                        // work that sizes the views from it.
                        previewSize = camera.getParameters().getPreviewSize();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // camera初始化完成调用该方法，设置相机预览方向以及预览尺寸
                                int sw = ((FrameLayout.LayoutParams) textureView.getLayoutParams()).width;
                                // sh is the texture height that keeps the preview aspect ratio for
                                // width sw; with 640x480 and rotation 90, sw 600 gives sh =
                                // 600*640/480 = 800.
                                int sh;
                                // At rotation 0 or 180 the frame's width runs along the screen's
                                // width; otherwise width and height swap.
                                if (rotation % 180 == 0) {
                                    sh = sw * previewSize.height / previewSize.width;
                                } else {
                                    sh = sw * previewSize.width / previewSize.height;
                                }

                                // The container is a square with side min(sw, sh), 600 in the
                                // example above, which crops the preview to a square.
                                RoundFrameLayout container = new RoundFrameLayout(FaceDetectSaveLiveActivity.this);
                                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(Math.min(sw, sh),
                                        Math.min(sw, sh));
                                containerParams.gravity = Gravity.CENTER;
                                container.setLayoutParams(containerParams);

                                // The texture view moves from its original parent into the new
                                // container, and the container takes its place in that parent.
                                FrameLayout parent = (FrameLayout) textureView.getParent();
                                parent.removeView(textureView);
                                parent.addView(container);
                                container.addView(textureView);

                                // A negative margin centers the oversized side inside the
                                // container; for sh 800 and sw 600 the topMargin is -100.
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sw, sh);
                                // At rotation 0 the side is width sw over height sh, e.g. 600 by
                                // 450, so leftMargin is (450-600)/2 = -75.
                                if (rotation % 180 == 0) {
                                    layoutParams.leftMargin = (sh - sw) / 2;
                                } else {
                                    layoutParams.topMargin = -(sh - sw) / 2;
                                }
                                textureView.setLayoutParams(layoutParams);

                                // The engine gets the full uncropped texture size, not the
                                // container size.
                                checkEngine.setWidthAndHeight(layoutParams.width, layoutParams.height);

                                // The 100 ms delay gives the container time to be measured;
                                // getWidth and getHeight would still be 0 right after addView.
                                container.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Integer arithmetic makes this half the shorter side,
                                        // e.g. 600*100/2/100 = 300, so the container becomes a
                                        // circle and the mask ring gets the same radius.
                                        container.setRadius(Math.min(container.getWidth(), container.getHeight()) * 100 / 2 / 100);
                                        maskView.setRadius(Math.min(container.getWidth(), container.getHeight()) * 100 / 2 / 100);
                                        container.turnRound();

                                    }
                                }, 100);
                            }
                        });
                    }

                    @Override
                    public void onCameraClosed() {
                    }

                    @Override
                    public void onCameraError(Exception ex) {
                        ex.printStackTrace();
                    }

                    // Only swaps the reference; the bytes are not copied, so frameBytes shares the
                    // camera's buffer until that buffer is handed back.
                    private void storeFrameBytes(final byte[] bytes) {
                        frameBytes = bytes;
                    }


                    @Override
                    public void onPreview(final byte[] bytes, Camera camera) {
                        // Frames that arrive while the previous one is still queued on the
                        // inference thread are dropped.
                        if (processing) {
                            return;
                        }

                        processing = true;

                        try {
                            // First frame only: record the preview size and allocate an NV21-sized
                            // buffer before any frame is stored.
                            if (frameBytes == null) {
                                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                                previewHeight = previewSize.height;
                                previewWidth = previewSize.width;
                                faceinit();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            Log.e(tag, "onPreviewFrame: " + e);
                            // Clearing the flag on failure lets the next frame try again; without
                            // this, every later frame would be dropped.
                            processing = false;
                            return;
                        }

                        // Each runnable captures this frame's bytes and camera, so processImage
                        // and readyForNextImage always act on the latest accepted frame.
                        cameraBytesCallback = new Runnable() {
                            @Override
                            public void run() {
                                storeFrameBytes(bytes);
                            }
                        };

                        nextImageCallback = new Runnable() {
                            @Override
                            public void run() {
                                camera.addCallbackBuffer(bytes);
                                processing = false;
                            }
                        };

                        // Returns straight away; the engine call and the buffer release are queued
                        // on the inference thread.
                        processImage();
                    }
                })
                .specificCameraId(1)
                .previewOn(textureView)
                .rotation(getWindowManager().getDefaultDisplay().getRotation())
                .isMirror(false)
                .build()).start();
    }

    private void initFaceCheck() {
        // The pass threshold comes from preferences, with a default of 0.915, and is written into
        // the engine's shared Const before the engine is fetched.
        Const.FACE_CONFIDENCE = SpUtils.getInstance().getFloat("androidPassFaceScore", 0.915f);
        checkEngine = FaceCheckEngine.getInstance(FaceDetectSaveLiveActivity.this);
        // Engine results arrive here and are forwarded to onFaceCheckResult.
        checkEngine.setOnFaceCheckResult(new FaceCheckEngine.OnFaceCheckResult() {
            @Override
            public void onAction(int state, Bitmap bitmap, int clarity, int progress) {
                onFaceCheckResult(state, bitmap, clarity, progress);
            }
        });
    }

    private void initView() {
        initFaceCheck();
        statusText = findViewById(ViewIds.tv_status);
        frameView = findViewById(ViewIds.rl_frame);
        maskView = findViewById(ViewIds.mask_view);
        countdownView = findViewById(ViewIds.countdown);
        setSupportActionBar(findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        textureView = findViewById(ViewIds.view_preview);
        // Camera setup is deferred to layoutListener because it needs the texture view's measured
        // size.
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        executor = Executors.newSingleThreadExecutor();
        // The observers are registered with this activity as owner, so they receive results only
        // while it is active, and all handling happens on the main thread.
        viewModel.getLoading().observe(this, this::onLoadingChanged);
        viewModel.getCaptureResult().observe(this, this::onBaseResult);
        viewModel.getBase64Result().observe(this, this::onFaceDetectIdResult);
        viewModel.getRecognizeResult().observe(this, this::onFaceRecognizeResult);
        viewModel.getFaceDetectResult().observe(this, this::onFaceDetectResult);
        viewModel.getUploadResult().observe(this, this::onUploadResult);
    }


    /**
     * The image is encoded on the caller's thread; the preference write runs on a new thread, and
     * the upload is posted to the UI thread only after that write.
     */
    private void onSuccess(Bitmap head) {
        final String base64 = DisplayUtil.bitmapToBase64(head);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SpUtils.getInstance().putString("curDetectBase64", base64);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewModel.uploadDetectImage();
                    }
                });
            }
        }).start();
    }

    private void onFaceCheckResult(int state, Bitmap bitmap, int clarity, int progress) {
        // Maps progress in percent to degrees for the mask ring, e.g. 50 becomes 180.
        maskView.setProgress(progress * 360 / 100);
        switch (state) {
            case 0:
                statusText.setText("保持面部在取景框内");
                break;
            // State 2 is the capture: checking stops, so no further results trigger a second
            // upload, and the bitmap goes into the upload path.
            case 2:
                checkEngine.onStopCheck();
                onSuccess(bitmap);
                statusText.setText("识别中");
                break;
            case 6:
                statusText.setText("请离镜头远一点");
                break;
            case 7:
                statusText.setText("请离镜头近一点");
                break;
            // In state 8 the camera refocuses, and the text shows clarity multiplied by 100, read
            // as a percentage.
            case 8:
                if (cameraManager != null) {
                    cameraManager.autoFocus();
                }
                statusText.setText(String.format("请正对镜头,调整角度,提高清晰度。\n当前清晰度：%d%%", (int) (clarity * 100 / 1f)));
                break;
            default:
        }
    }

    /**
     * Result 0 means the result is still pending, so polling continues after a delay under
     * recordId. Result 1 finishes with RESULT_OK. Result 2 saves a failed check and either allows
     * a retry countdown or, from the second counted failure on, forces exit.
     */
    private void onFaceRecognizeResult(Resp<RecognizeResultBean> resp) {
        if (resp.success) {
            switch (resp.data.result) {
                case 0:
                    viewModel.fetchRecognizeResultDelayed(recordId);
                    break;
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 2:
                    viewModel.saveFaceCheck("aobo", null, "0", "face", null);
                    failCount++;
                    // Because failCount is shared, an earlier failure from another handler also
                    // counts toward this exit threshold.
                    if (failCount > 1) {
                        showErrorDialog("您已经连续三次未通过人脸在线检测，点击退出",
                                (dialog, which) -> finishOnConsecutiveFailure(dialog, which));
                    } else {
                        statusText.setText("识别不通过,请重新识别");
                        startCountdown();
                    }
                    break;
            }
        } else {
            // A failed request counts as a failure, and the dialog closes the activity.
            failCount++;
            showErrorDialog(resp.message, (dialog, which) -> finishOnRecognitionFailed(dialog, which));
        }
    }

    private void finishOnRecognitionFailed(DialogInterface dialog, int which) {
        finish();
    }

    private void finishOnRequestFailed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Polls with the same recordId while status is 0. On status 1 it returns the resource URL as
     * "signResourceUrl". Status 2 and request failures end in a dialog that closes the activity;
     * other status values do nothing.
     */
    private void onFaceDetectResult(Resp<FaceDetect> resp) {
        if (resp.success) {
            FaceDetect result = resp.data;
            switch (result.status) {
                case 0:
                    viewModel.fetchFaceDetectDelayed(recordId);
                    break;
                case 1:
                    setResult(RESULT_OK, new Intent().putExtra("signResourceUrl", resp.data.resourceUrl));
                    finish();
                    break;
                case 2:
                    showErrorDialog("识别不通过", (dialog, which) -> finishOnDialogClick(dialog, which));
                    break;
                default:
            }
        } else {
            failCount++;
            showErrorDialog(resp.message, (dialog, which) -> finishOnRequestFailed(dialog, which));
        }
    }

    /**
     * A successful upload finishes immediately with the returned path as the "path" extra. A
     * failure only shows a dialog that dismisses itself, so the activity stays open.
     */
    private void onUploadResult(Resp<String> resp) {
        if (resp.success) {
            setResult(RESULT_OK, new Intent().putExtra("path", resp.data));
            finish();
        } else {
            failCount++;
            // A null listener means the button simply closes the dialog.
            showErrorDialog(resp.message, null);
        }
    }

    /**
     * Shows or hides the same lazily built dialog, and does nothing once the activity is
     * finishing.
     */
    private void onLoadingChanged(Boolean show) {
        if (!isFinishing()) {
            if (show) {
                getLoadingDialog().show();
            } else {
                getLoadingDialog().hide();
            }
        }
    }

    private void restartCountdown(DialogInterface dialogInterface, int which) {
        startCountdown();
    }

    /**
     * Success starts face-detect polling under the current recordId; on failure the dialog's
     * button restarts the countdown.
     */
    private void onBaseResult(BaseResp resp) {
        if (resp.success) {
            viewModel.fetchFaceDetect(recordId);
        } else {
            showErrorDialog(resp.message, (dialog, which) -> restartCountdown(dialog, which));
        }
    }

    private void finishOrRetry(boolean finish, DialogInterface dialog, int which) {
        if (finish) {
            finish();
        } else {
            startCountdown();
        }
    }

    /**
     * On success the server's id replaces recordId before recognition polling starts, so later
     * polls use it.
     */
    private void onFaceDetectIdResult(Resp<String> resp) {
        if (resp.success) {
            recordId = resp.data;
            viewModel.fetchRecognizeResult(recordId);
        } else {
            // Pre-increment: the first failure makes failCount 1, so fail is false and the server
            // message allows a retry; the second makes it 2, so fail is true and the dialog exits.
            boolean fail = ++failCount > 1;
            LogUtils.debug("fail->%d\tisFail->%s", failCount, fail);
            String failMessage = fail ? "您已经连续三次未通过人脸在线检测，点击退出" : resp.message;
            showErrorDialog(failMessage, (dialog, which) -> finishOrRetry(fail, dialog, which));
        }
    }


    /**
     * Entered from layout, from the permission callbacks and from the settings result. Without
     * CAMERA a rationale dialog shows first, and its button launches the request.
     */
    public void startCameraFlow() {
        // Only CAMERA is checked here; the camera is opened only once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    })
                    .show();
            return;
        }
        initCamera();
    }

    /**
     * With no engine, the countdown is rearmed, so this runs again about two seconds later.
     */
    public void startFaceCheck() {
        if (checkEngine != null) {
            checkEngine.onStartCheck();
        } else {
            startCountdown();
        }
    }

    /**
     * Sizes the buffer for one NV21 frame: a full-size Y plane plus interleaved UV at half that,
     * e.g. 640x480 gives 307200 + 153600 = 460800 bytes.
     */
    public void faceinit() {
        int bufferSize = previewWidth * previewHeight * 3 / 2;//nv21的大小 y 分量和 uv 交错
        frameBytes = new byte[bufferSize];
    }

    protected void getCameraBytes() {
        if (cameraBytesCallback != null) {
            cameraBytesCallback.run();
        }
    }

    /**
     * Built on first use and reused; onDestroy dismisses it and clears the reference.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            Display display = getWindowManager().getDefaultDisplay();
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.dialog_loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            ViewGroup.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
            // Half the display width in pixels, e.g. 1080 gives 540.
            layoutParams.width = (int) (display.getWidth() * 0.5);
            LogUtils.debug("width->%d", layoutParams.width);
            loadingDialog.getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        }

        return loadingDialog;
    }

    /**
     * Creates the detector and, if a face image is stored, detects its landmarks asynchronously.
     * It then settles recordId and builds the views; the camera itself starts later, from layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_camera);
        // 初始化人脸检测器
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(2)
                .setClassificationMode(2)
                .setContourMode(1)
                .build();
        // The options set performance, landmark, classification and contour modes by their integer
        // constants.
        faceDetector = FaceDetection.getClient(options);

        // Only the first detected face is used; an exception during normalization is swallowed and
        // leaves faceLandmarks unchanged.
        if (!SpUtils.getInstance().getString("faceBase64").isEmpty()) {
            faceDetector.process(InputImage.fromBitmap(DisplayUtil.base64ToBitmap(SpUtils.getInstance().getString("faceBase64")), 0))
                    .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                        @Override
                        public void onSuccess(List<Face> faces) {
                            if (!faces.isEmpty()) {
                                try {
                                    Face face = faces.get(0);
                                    faceLandmarks = FaceLandmarkNormalizer.normalizeLandmarks(face);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
        }
        // The timestamp fallback gives later requests a non-null recordId when no "id" extra was
        // passed.
        recordId = getIntent().getStringExtra("id");
        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        if (recordId == null) {
            recordId = System.currentTimeMillis() + "";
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
        // Removing the pending tick keeps CountdownTask from calling startFaceCheck after
        // destruction.
        mainHandler.removeCallbacks(countdownTask);
        executor.shutdown();
        if (checkEngine != null) {
            checkEngine.destory();
        }
    }

    /**
     * Stops the inference thread before stopping the camera, and waits for queued frame work to
     * drain before nulling the handler.
     */
    @Override
    public synchronized void onPause() {
        // quitSafely lets messages that are already due run, so a queued feed and buffer release
        // for the last frame still execute.
        inferenceThread.quitSafely();
        try {
            inferenceThread.join();
            inferenceThread = null;
            inferenceHandler = null;
        } catch (final InterruptedException e) {
            //ignore exception
        }

        if (cameraManager != null) {
            cameraManager.stop();
        }
        super.onPause();
    }

    /**
     * The camera restarts if it already exists, and a fresh inference thread is created for this
     * resume.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        if (cameraManager != null) {
            cameraManager.start();
        }
        inferenceThread = new HandlerThread("inference");
        inferenceThread.start();
        inferenceHandler = new Handler(inferenceThread.getLooper());
        // Replays the last stored frame callbacks, if any, through the new inference thread.
        processImage();
    }


    /**
     * The engine feed is posted before the buffer release on the same looper, so the camera gets a
     * buffer back only after the engine has read it.
     */
    protected void processImage() {
        // Runs on the calling thread, so frameBytes already points at the new frame before the
        // background work is queued.
        getCameraBytes();
        runInBackground(() -> feedFrameToEngine());
        runInBackground(() -> requestNextImage());
    }


    /**
     * Runs the latest nextImageCallback, which returns the buffer and re-enables frame acceptance
     * in onPreview.
     */
    protected void readyForNextImage() {
        if (nextImageCallback != null) {
            nextImageCallback.run();
        }
    }

    /**
     * Synchronized like onPause and onResume, so a post cannot interleave with the handler being
     * created or cleared.
     */
    protected synchronized void runInBackground(final Runnable r) {
        if (inferenceHandler != null) {
            inferenceHandler.post(r);
        }
    }

    /**
     * A one-shot countdown: it posts itself every second until the count drops below zero, then
     * starts face checking.
     */
    private class CountdownTask implements Runnable {
        private int remainingSeconds = 1;


        public CountdownTask() {
        }

        public void resetCountdown() {
            remainingSeconds = 1;
        }


        @Override
        public void run() {
            if (countdownView == null) return;
            // With the count reset to 1, the first tick leaves 0 and reposts; the second leaves -1
            // and starts the check.
            remainingSeconds--;


            if (remainingSeconds >= 0) {
                countdownView.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", remainingSeconds));
                // The view is made visible and then immediately gone in the same tick, so the
                // countdown text is never left on screen.
                countdownView.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
                mainHandler.postDelayed(countdownTask, 1000L);
            } else {
                // The view is hidden after the check starts, whether startFaceCheck started the
                // engine or rearmed the countdown.
                startFaceCheck();
                countdownView.setVisibility(View.GONE);
            }
        }
    }


}
