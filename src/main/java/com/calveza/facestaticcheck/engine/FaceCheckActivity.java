/*
 * Runs a face capture screen that shows the camera preview inside a round frame, passes preview
 * frames to FaceCheckEngine on a background thread and acts on its results. After permissions are
 * granted, init starts the camera once the preview view has been laid out, and registers the
 * engine's result and log listeners. Each accepted frame is handed over through the imageConverter
 * and postInferenceCallback runnables. processImage posts the engine check and then the buffer
 * release to one HandlerThread, and isProcessingFrame drops frames that arrive before that
 * release. In registration mode a live face is turned into base64; in matching mode it is compared
 * with the reference photo from the intent, and finish returns both values to the caller.
 */
package com.calveza.facestaticcheck.engine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import res.Layouts;
import res.ViewIds;

import logging.LogUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calveza.facestaticcheck.Const;
import com.calveza.facestaticcheck.camera.CameraCallback;
import com.calveza.facestaticcheck.camera.CameraManager;
import com.calveza.facestaticcheck.task.Task;
import com.calveza.facestaticcheck.task.TaskManager;
import com.calveza.facestaticcheck.util.DisplayUtil;
import com.calveza.facestaticcheck.util.OpenCVUtil;
import com.calveza.facestaticcheck.util.PermissionUtils;
import com.calveza.facestaticcheck.view.CircleImageView;
import com.calveza.facestaticcheck.view.RoundFrameLayout;
import com.calveza.facestaticcheck.view.RoundTextureView;

@Deprecated
public class FaceCheckActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "CameraActicity";

    private RoundTextureView textureView;
    private CameraManager cameraManager;
    private Camera.Size previewSize;
    public static float ScreenWidth = 0;//屏幕的宽度
    public static float ScreenHeight = 0;//屏幕的高度
    public static int CameraId;//摄像头类型
    private ImageView btn_back;
    private TextView closeThis;
    private TextView preview_text;
    private TextView pre_toast_text;
    private RoundFrameLayout insertFrameLayout;
    private RelativeLayout pay_hintRl;
    private TextView submitRegister;
    private CircleImageView detect_reg_image_item;
    private View finance_by_living_detection;
    private View finance_quality_test_failed;
    private TextView by_living_detection_btn;
    private TextView no_detectTv;
    private TextView success_detectTv;
    private CircleImageView quality_detect_reg_image_item;
    private Button quality_retest_detectBtn;
    private TextView mLog;

    /**
     * Similarity from the last finished comparison, 0 until one finishes; finish returns it in
     * every mode.
     */
    private double faceConfidence = 0d;//匹配相似度
    /**
     * In matching mode this holds the reference passed in the "face64" extra; in registration mode
     * the captured photo replaces it.
     */
    private String faceBase64;//应该进行匹配的照片base64数据
    private Bitmap referenceBitmap; //欲比对图片

    /**
     * Mode read from the "type" extra and compared with FaceCheckManager.FACE_REGISTER and
     * FACE_COMPARE.
     */
    private int type;//检测模式
    private AlertDialog dialog;


    //    textureview尺寸转圆形逻辑
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first because the resize below triggers another layout pass, which would
            // otherwise run this again and build a second camera manager.
            textureView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            // The view becomes a square three quarters of its shorter side; for a 1080 x 1920 view
            // that is 1080 * 3 / 4 = 810 px.
            layoutParams.width = layoutParams.height = Math.min(textureView.getWidth(), textureView.getHeight()) * 3 / 4;
            textureView.setLayoutParams(layoutParams);
            textureView.turnRound();
            initCamera();
        }
    };

    /**
     * Built on the first call and cached in dialog, so later calls return the same non-cancelable
     * dialog with a transparent background.
     */
    private AlertDialog getLoadingDialog() {
        if (dialog == null) {
            dialog = new MaterialAlertDialogBuilder(this)
                    .setView(Layouts.loading_dialog)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            // On a 1080 px wide display the dialog becomes 540 px wide; the cast drops any
            // fraction.
            p.width = (int) (d.getWidth() * 0.5);    //宽度设置为屏幕的0.5
            LogUtils.debug("width->%d", p.width);
            dialog.getWindow().setAttributes(p);     //设置生效
        }
        return dialog;
    }

    private void init() {
        // The layout listener makes the camera manager on the first layout pass. A grant that
        // comes after it starts that same manager again, so only one camera is opened.
        if (cameraManager != null) {
            cameraManager.start();
        } else if (textureView.isLaidOut()) {
            initCamera();
        }
        // Runs even when the camera is still waiting for its first layout, so the engine listeners
        // are in place before frames arrive.
        initFaceCheck();
    }

    //    检测模块初始化
    private void initFaceCheck() {
        // initDebug must come after this assignment because it registers its log listener on
        // faceCheckEngine.
        faceCheckEngine = FaceCheckEngine.getInstance(this);
        initDebug();
        // Hint results only change the prompt and leave checking running. The three failure
        // results and the success result call onStopCheck before showing an outcome. Result types
        // not listed here are ignored.
        faceCheckEngine.setOnFaceCheckResult(( checkResultType, bitmap, time, maxRgbAvg) -> {
            switch (checkResultType) {
                case Const.ACTION_TYPE_NO_FACE://人脸位置不正确
                    pre_toast_text.setText("保持面部在取景框内");
                    break;
                case Const.ACTION_TYPE_NOT_LIVE_FACE://活体检测不通过
                    faceCheckEngine.onStopCheck();
                    onFail("未通过活体检测");
                    break;
                case Const.ACTION_TYPE_LIVE_FACE://识别成功
                    faceCheckEngine.onStopCheck();
                    onSuccess(bitmap);
                    break;
                case Const.ACTION_TYPE_TIME_OUT://识别超时
                    faceCheckEngine.onStopCheck();
                    onFail("识别超时");
                    break;
                case Const.ACTION_TYPE_CHECKING://识别中
                    pre_toast_text.setText("识别中");
                    break;
                case Const.ACTION_TYPE_WAIT_TIME_OUT://等待检测超时
                    faceCheckEngine.onStopCheck();
                    onFail("等待检测超时");
                    break;
                case Const.ACTION_TYPE_CAMERA_TOO_CLOSE://人脸太大
                    pre_toast_text.setText("请离镜头远一点");
                    break;
                case Const.ACTION_TYPE_CAMERA_TOO_FAR://人脸太小
                    pre_toast_text.setText("请离镜头近一点");
                    break;
                case Const.ACTION_TYPE_IMAGE_TOO_BLURRED://人脸位置不正确
                    pre_toast_text.setText("请正对镜头,调整角度,提高清晰度");
                    break;
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void onFail(String message) {
        //失败的回调
        pay_hintRl.setVisibility(View.VISIBLE);//质量测试窗口显示
        finance_by_living_detection.setVisibility(View.GONE);//默认不显示
        finance_quality_test_failed.setVisibility(View.VISIBLE);//默认显示
        no_detectTv.setText(message);
    }

    double oldCompare = 0, oldCompare2 = 0;

    @SuppressLint("SetTextI18n")
    private void onSuccess(Bitmap bitmap) {
        //成功的回调
        switch (type) {
            // Registration keeps the photo as base64 in faceBase64 and returns it at once; no
            // result panel is shown.
            case FaceCheckManager.FACE_REGISTER:
                //这里做人脸base64转换
                TaskManager.getInstance().exec(new Task() {
                    @Override
                    public Task doTask() {
                        // Inside the Task, setResult stores the task's own result, not the
                        // activity result; the callback reads it back through getResult.
                        setResult(DisplayUtil.bitmapToBase64(bitmap));
                        return this;
                    }
                }, task -> {
                    if (task.success()) {
                        faceBase64 = (String) task.getResult();
                        // finish sends the new base64 photo back as the activity result.
                        finish();
                    } else {
                        onFail("获取照片失败,请重试");
                        return;
                    }
                });
                break;
            case FaceCheckManager.FACE_COMPARE:
                //人脸匹配
                if (faceBase64 == null || faceBase64.length() == 0) {
                    onFail("未传入人脸数据!");
                    return;
                } else {
                    TaskManager.getInstance().exec(new Task() {
                        @Override
                        public Task doTask() {
                            // referenceBitmap was decoded from faceBase64 once, in setConfig.
                            setResult(OpenCVUtil.compareFace(referenceBitmap, bitmap));
                            return this;
                        }
                    }, task -> {
                        if (task.success()) {
                            faceConfidence = (Double) task.getResult();
                            // Written as a negation, so any value below 0.8 fails, and so does
                            // NaN; for example 0.75 fails and 0.8 passes.
                            if (!(faceConfidence >= 0.8)) {
                                onFail("未通过人脸识别!相似度：" + faceConfidence);
                            } else {
                                // The success view hides the submit button and relabels the action
                                // button, whose click onClick ignores in matching mode.
                                pay_hintRl.setVisibility(View.VISIBLE);//质量测试窗口显示
                                detect_reg_image_item.setImageBitmap(bitmap);//注册标准照
                                finance_by_living_detection.setVisibility(View.VISIBLE);//默认显示
                                finance_quality_test_failed.setVisibility(View.GONE);//默认不显示
                                submitRegister.setVisibility(View.GONE);
                                success_detectTv.setText("已通过人脸识别相似度：" + faceConfidence);
                                by_living_detection_btn.setText("确定");
                            }
                        } else {
                            onFail("识别失败,请重试!");
                        }
                    });
                }
                break;
        }
    }

    /**
     * Lines for the debug text view. The engine fills slots by the index it passes, and slots 6
     * and 7 are rewritten on every log with the preview size and the camera's supported sizes.
     */
    private String[] logs = new String[8];

    private void initDebug() {
        mLog = (TextView) findViewById(ViewIds.log_text);
        // The text is built outside the UI thread; only the final setText goes through
        // runOnUiThread.
        faceCheckEngine.setOnLogListener((index, msg) -> {
            logs[index] = msg;
            logs[6] = "适配的相机像素:width[" + previewWidth + " px],height[" + previewHeight + "px]";
            String sizeStr = "";
            // Needs cameraManager to be built before the engine sends its first log.
            for (Camera.Size previewSize : cameraManager.getSupportedPreviewSizes()) {
                sizeStr += (previewSize.width + " x " + previewSize.height + "\n");
            }
            logs[7] = "相机内置照片尺寸:\n" + sizeStr;
            runOnUiThread(() -> {
                String allLog = "";
                // Null and empty slots are skipped, so only filled lines appear, each ending in a
                // newline.
                for (String log : logs) {
                    if (!TextUtils.isEmpty(log)) {
                        allLog += (log + "\n");
                    }
                }
                mLog.setText(allLog);
            });
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean close = intent.getBooleanExtra("close", false);
        if (close) {
            finish();
        }
    }

    /**
     * Must run before setConfig, which writes the title into preview_text, and before the
     * permission check, whose callback uses textureView.
     */
    private void initView() {
        submitRegister = findViewById(ViewIds.submit_register);
        submitRegister.setOnClickListener(this);

        closeThis = findViewById(ViewIds.close_this);
        closeThis.setOnClickListener(this);

        preview_text = findViewById(ViewIds.preview_text);//标题

        btn_back = findViewById(ViewIds.btn_back);//返回按钮

        pre_toast_text = findViewById(ViewIds.pre_toast_text);//检测提示

        detect_reg_image_item = findViewById(ViewIds.detect_reg_image_item);//配置注册logo和照片
        by_living_detection_btn = findViewById(ViewIds.by_living_detection_btn);//活体识别或者确定
        quality_detect_reg_image_item = findViewById(ViewIds.quality_detect_reg_image_item);//测试失败照片显示
        quality_retest_detectBtn = findViewById(ViewIds.quality_retest_detect_btn);//重新测试
        pay_hintRl = findViewById(ViewIds.pay_hint_rl);//质量测试窗口
        finance_quality_test_failed = findViewById(ViewIds.finance_quality_test_failed);//测试失败
        finance_by_living_detection = findViewById(ViewIds.finance_by_living_detection);//活体识别
        no_detectTv = findViewById(ViewIds.no_detect_tv);//失败原因
        success_detectTv = findViewById(ViewIds.success_detect_tv);//成功原因

        btn_back.setOnClickListener(this);
        by_living_detection_btn.setOnClickListener(this);
        quality_retest_detectBtn.setOnClickListener(this);

        textureView = (RoundTextureView) findViewById(ViewIds.texture_view);//相机预览View
        // The camera is normally created from this listener, after the first layout has given the
        // view its size.
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public int previewWidth = 0;
    public int previewHeight = 0;
    private boolean isProcessingFrame = false;

    //    相机初始化
    private void initCamera() {
        cameraManager = new CameraManager.Builder().cameraListener(new CameraCallback() {

            @Override
            public void onCameraOpened(Camera camera, int cameraId, final int displayOrientation, boolean isMirror) {
                // Kept in the field so the UI runnable below can size the views from it.
                previewSize = camera.getParameters().getPreviewSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int width = ((FrameLayout.LayoutParams) textureView.getLayoutParams()).width;
                        int height;
                        // For an 810 px view and a 640 x 480 preview, a 90 degree orientation
                        // gives height 810 * 640 / 480 = 1080, while a 0 degree orientation gives
                        // 810 * 480 / 640 = 607.
                        if (displayOrientation % 180 == 0) {
                            height = width * previewSize.height / previewSize.width;
                        } else {
                            height = width * previewSize.width / previewSize.height;
                        }
                        // textureView is moved into a new square RoundFrameLayout of side
                        // min(width, height), centered in the old parent, so the longer side of
                        // the preview extends past the square.
                        insertFrameLayout = new RoundFrameLayout(FaceCheckActivity.this);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                Math.min(width, height), Math.min(width, height));
                        layoutParams.gravity = Gravity.CENTER;
                        insertFrameLayout.setLayoutParams(layoutParams);
                        ViewParent parent = textureView.getParent();
                        ((FrameLayout) parent).removeView(textureView);
                        ((FrameLayout) parent).addView(insertFrameLayout);
                        insertFrameLayout.addView(textureView);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                        // Negative margins center the overflow. For 810 x 1080 the top margin is
                        // -(1080 - 810) / 2 = -135; for 810 x 607 the left margin is (607 - 810) /
                        // 2 = -101 after integer division.
                        if (displayOrientation % 180 == 0) {
                            params.leftMargin = (height - width) / 2;
                        } else {
                            params.topMargin = -(height - width) / 2;
                        }
                        textureView.setLayoutParams(params);
                        // The engine gets the on-screen size of the preview view, not the camera's
                        // preview size.
                        FaceCheckEngine.getInstance(FaceCheckActivity.this).setWidthAndHeight(params.width, params.height);
                        insertFrameLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so the frame has been measured first. The radius is half
                                // the shorter side, for example 405 for an 810 px frame.
                                insertFrameLayout.setRadius(Math.min(insertFrameLayout.getWidth(), insertFrameLayout.getHeight()) * 100 / 2 / 100);
                                insertFrameLayout.turnRound();
                            }
                        });
                    }
                });
            }

            @Override
            public void onPreview(final byte[] data, Camera camera) {
                // Drops frames while the previous one is in flight; only postInferenceCallback
                // clears the flag, after the engine call.
                if (isProcessingFrame) {
                    return;
                }
                isProcessingFrame = true;
                try {
                    // First frame only: records the preview size and allocates mNV21Bytes, whose
                    // null state marks that no frame has been seen yet.
                    if (mNV21Bytes == null) {
                        Camera.Size previewSize = camera.getParameters().getPreviewSize();
                        previewHeight = previewSize.height;
                        previewWidth = previewSize.width;
                        faceinit();
                    }
                } catch (final Exception e) {
                    Log.e(TAG, "onPreviewFrame: " + e);
                    return;
                }
                // Both runnables are replaced on each accepted frame, so they refer to the latest
                // accepted buffer and camera.
                imageConverter =
                        () -> mNV21Bytes = data;
                postInferenceCallback =
                        () -> {
                            // Hands the buffer back to the camera's callback queue, then lets the
                            // next frame in.
                            camera.addCallbackBuffer(data);
                            isProcessingFrame = false;
                        };
                processImage();
            }

            @Override
            public void onCameraClosed() {
                // Closing the camera or failing to open it shows the failure panel with the
                // reason.
                onFail("相机已关闭");
            }

            @Override
            public void onCameraError(Exception e) {
                e.printStackTrace();
                onFail("打开相机出错:" + e.getMessage());
            }

            @Override
            public void onCameraConfigurationChanged(int cameraOrientation, int sensorOrientation) {

            }

        }).specificCameraId(1).previewOn(textureView)
                .rotation(getWindowManager().getDefaultDisplay().getRotation())
                .isMirror(false).build();
        cameraManager.start();
    }


    /**
     * Allocates width * height bytes, for example 307200 for 640 x 480. In onPreview, processImage
     * then points mNV21Bytes at the frame's own array before the engine reads it.
     */
    public void faceinit() {
        mNV21Bytes = new byte[previewHeight * previewWidth];
    }

    /**
     * Most recent preview frame passed to the engine; null until the first frame arrives.
     */
    protected byte[] mNV21Bytes; //nv21图像数据

    private Runnable postInferenceCallback;
    private Runnable imageConverter;

    /**
     * Runs the current converter, if any, on the calling thread, so mNV21Bytes is set before the
     * engine task is posted.
     */
    protected void getCameraBytes() {
        if (imageConverter != null) {
            imageConverter.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TaskManager is initialised before onSuccess can queue a task, and the screen stays on
        // while checking.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(Layouts.activity_face_check);
        TaskManager.getInstance().init();
        initView();
        setConfig();
        // Comes last because its callback runs init, which needs the views and the mode set above.
        toCheckPermission();
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (faceCheckEngine != null) {
            faceCheckEngine.destory();
        }
        TaskManager.getInstance().doDestory();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close text and the back arrow both go through finish, so leaving this way still
        // reports the current values.
        if (id == ViewIds.close_this || id == ViewIds.btn_back) {
            finish();
        } else if (id == ViewIds.by_living_detection_btn) {
            // In matching mode this is the confirm button of the success view, and the click is
            // ignored.
            if (type == FaceCheckManager.FACE_COMPARE) {
                return;
            }
            pay_hintRl.setVisibility(View.GONE);
            finance_by_living_detection.setVisibility(View.GONE);
            finance_quality_test_failed.setVisibility(View.GONE);
            if (faceCheckEngine != null) {
                faceCheckEngine.onStartCheck();
            }
        } else if (id == ViewIds.quality_retest_detect_btn) {
            pay_hintRl.setVisibility(View.GONE);
            finance_by_living_detection.setVisibility(View.GONE);
            finance_quality_test_failed.setVisibility(View.GONE);
            if (faceCheckEngine != null) {
                faceCheckEngine.onStartCheck();
            }
        }
    }


    @Override
    public synchronized void onPause() {
        // quitSafely lets runnables already posted run, and join waits for them, so the last
        // frame's engine call and buffer release finish before the camera stops.
        handlerThread.quitSafely();
        try {
            handlerThread.join();
            // With handler null, runInBackground drops posts until onResume creates a new thread.
            handlerThread = null;
            handler = null;
        } catch (final InterruptedException e) {

        }
        if (cameraManager != null) {
            cameraManager.stop();
        }
        super.onPause();
    }

    /**
     * Every finish reports RESULT_OK with the face (registration) and the similarity (matching),
     * which FaceCheckManager reads; the result is set before super.finish sends it.
     */
    @Override
    public void finish() {
        // faceConfidence stays 0 unless a comparison finished; in matching mode faceBase64 is
        // still the reference that was passed in.
        setResult(RESULT_OK, new Intent().putExtra(FaceCheckManager.FACE_BASE64, faceBase64)
                .putExtra(FaceCheckManager.FACE_CONFIDENCE, faceConfidence));
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 asks for the one or two permissions still missing. A denial asks again
        // instead of continuing.
        if (requestCode == PermissionUtils.PERMISSIONS_REQUEST) {
            // Passes when the first result is granted and the second, if present, is granted too;
            // an empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                init();
            } else {
                toCheckPermission();
            }
        }
    }

    @Override
    public synchronized void onResume() {
        // Restarts a camera manager that already exists; a new one is only created from the layout
        // listener or from init.
        super.onResume();
        if (cameraManager != null) {
            cameraManager.start();
        }
        // A new inference thread is created on every resume because onPause ends and drops the
        // previous one.
        handlerThread = new HandlerThread("inference");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Reruns the stored runnables, if any, so a frame held when the thread stopped is checked
        // and its buffer returned; before the first frame only the engine call is posted.
        processImage();
    }


    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Uses the same activity lock as onPause and onResume, so a post cannot interleave with the
     * handler being replaced; without a handler the runnable is dropped.
     */
    protected synchronized void runInBackground(final Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    protected void processImage() {
        getCameraBytes();
        // Both runnables go to the same single-thread handler, so the buffer release for a frame
        // always runs after that frame's engine check.
        runInBackground(
                () -> {
                    //人脸活体检测
                    boolean isCheck = pay_hintRl.getVisibility() == View.GONE;
                    if (faceCheckEngine != null) {
                        faceCheckEngine.onLiveFaceCheck(mNV21Bytes, previewWidth, previewHeight, isCheck);
                    }
                });
        runInBackground(
                () -> {
                    readyForNextImage();
                });
    }

    protected void readyForNextImage() {
        if (postInferenceCallback != null) {
            postInferenceCallback.run();
        }
    }

    private void setConfig() {
        // A missing "type" extra gives 0; a value matching neither case leaves the title
        // unchanged.
        type = getIntent().getIntExtra("type", 0);
        faceBase64 = getIntent().getStringExtra("face64");
        switch (type) {
            case FaceCheckManager.FACE_REGISTER:  //注册
                preview_text.setText("人脸注册");
                break;
            case FaceCheckManager.FACE_COMPARE://识别
                preview_text.setText("人脸识别");
                break;
        }
        // Decoded once here and reused by each comparison in onSuccess.
        if (faceBase64 != null) {
            referenceBitmap = DisplayUtil.base64ToBitmap(faceBase64);
        }
    }

    private FaceCheckEngine faceCheckEngine;


    private void toCheckPermission() {
        // Called from onCreate and again after every denial, so the screen keeps asking until the
        // grant check passes; the callback runs init.
        PermissionUtils.checkPermission(this, (
                () -> {
                    init();
                }
        ));
    }
}
