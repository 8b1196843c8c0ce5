/*
 * Runs a front-camera face check for online sign-in and reports the outcome through the activity
 * result. A one-shot layout listener sizes a round preview, then asks for camera permission and
 * opens the camera. Each accepted preview frame is handed to a single inference HandlerThread,
 * where FaceCheckEngine analyses it, while a busy flag drops new frames until the buffer is
 * released. Engine status callbacks update the prompt text and the progress ring, and a captured
 * face is then accepted locally or compared remotely. ViewModel LiveData results drive polling,
 * retry countdowns, dialogs and finishing; onResume creates the inference thread and onPause joins
 * it and stops the camera.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import app.verify.FaceCompareClient;

import logging.LogUtils;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.model.entity.RecognizeResultBean;
import com.edu.twohour.mvvm.ui.widget.MaskView;
import com.edu.twohour.mvvm.viewmodel.FaceDetectViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calveza.facestaticcheck.Const;
import com.calveza.facestaticcheck.camera.CameraCallback;
import com.calveza.facestaticcheck.camera.CameraManager;
import com.calveza.facestaticcheck.engine.FaceCheckEngine;
import com.calveza.facestaticcheck.util.DisplayUtil;
import com.calveza.facestaticcheck.view.RoundFrameLayout;
import com.calveza.facestaticcheck.view.RoundTextureView;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.SpUtils;
import utils.ToastUtils;

/**
 * 在线签到
 */
public class FaceDetectSignInLiveActivity extends AppCompatActivity {

  private final String tag = getClass().getSimpleName();

  /**
   * Set in onCameraOpened and read on the UI thread to keep the preview's aspect ratio.
   */
  private Camera.Size previewSize;
  /**
   * Taken from the first preview frame in onPreview, then used to size frameBytes and passed to
   * the engine with every frame.
   */
  public int previewWidth = 0;
  public int previewHeight = 0;
  private Handler inferenceHandler;

  private HandlerThread inferenceThread;
  protected byte[] frameBytes;//用于存放帧数据的缓冲数组
  /**
   * True from the moment onPreview accepts a frame until releaseBuffer runs on the inference
   * thread; frames that arrive in between are dropped.
   */
  private boolean busy = false;

  private RoundTextureView previewView;
  private TextView statusText;
  private View cameraContainer;
  private MaskView maskView;
  private TextView countdownView;
  /**
   * Rebuilt for every accepted frame so that it points at that frame's byte array.
   */
  private Runnable cameraBytesCallback;
  /**
   * Returns the current frame's buffer to the camera and clears busy; it runs after the face check
   * because both are posted to the same looper in order.
   */
  private Runnable readyCallback;
  private CameraManager cameraManager;
  private FaceCheckEngine faceEngine;

  int defaultStyle = ColorIds.default_color;
  Random random = new Random();

  private ExecutorService executor;

  private Handler mainHandler = new Handler();
  private CountdownTask countdownTask = new CountdownTask();
  /**
   * Shared by every failure path, so failures from verification, recognition, detection and upload
   * all add to one count.
   */
  private int failCount;
  private FaceDetectViewModel viewModel;
  private AlertDialog loadingDialog;
  /**
   * Starts as the intent's "id" extra and is replaced by the id returned from a successful verify
   * response; later polling uses it.
   */
  private String recordId;

  /**
   * Handles the base64 verify response: success stores the returned record id and starts fetching
   * the recognize result. On failure, the first miss shows the server message and restarts the
   * countdown; from the second miss on (failCount > 1), a fixed exit text is shown and confirming
   * finishes the activity.
   */
  private void handleVerifyResult(Resp resp) {
    if (resp.success) {
      recordId = (String) resp.data;
      viewModel.fetchRecognizeResult(recordId);
    } else {
      boolean finishActivity = false;

      failCount++;
      LogUtils.debug("fail->%d\tisFail->%s", failCount, failCount > 1);
      String message = resp.message;
      if (failCount > 1) {
        message = "您已经连续三次未通过人脸在线检测，点击退出";
        finishActivity = true;
      }

      // Copied to an effectively final local so that the lambda can capture it.
      boolean finalFinishActivity = finishActivity;
      showMessageDialog(message, (dialog, which) -> onRetryOrExit(finalFinishActivity, dialog, which));
    }
  }

  private void exitOnClick(DialogInterface dialog, int which) {
    finish();
  }

  private void exitOnAction(DialogInterface dialog, int which) {
    finish();
  }

  /**
   * Every granted flag must be true to proceed; an empty map leaves passed true.
   */
  private void onCameraAndStoragePermissions(Map<String, Boolean> result) {
    boolean passed = true;
    for (Boolean it : result.values()) {
      passed = passed && it;
    }

    if(passed) {
      checkPermissionAndOpenCamera();
    } else {
      ToastUtils.show("请打开相机、以及文件读写权限");
    }
  }

  /**
   * Only a RESULT_OK return from the launched screen re-runs the permission check.
   */
  private void onSettingsResult(ActivityResult result) {
    if (result.getResultCode() == RESULT_OK) {
      checkPermissionAndOpenCamera();
    }
  }

  /**
   * Same all-granted rule as onCameraAndStoragePermissions; the non-short-circuit & gives the same
   * result here, and granting loops back into checkPermissionAndOpenCamera.
   */
  private void onCameraPermissionResult(Map<String, Boolean> result) {
    boolean passed = true;
    for (Boolean it : result.values()) {
      passed = passed & it;
    }

    if (passed) {
      checkPermissionAndOpenCamera();
    } else {
      ToastUtils.show("请打开相机权限");
    }
  }

  /**
   * Runs on the inference thread with the last stored frame and the first frame's dimensions.
   */
  private void checkLiveFace() {
    if (faceEngine != null) {
      faceEngine.onLiveFaceCheck(frameBytes, previewWidth, previewHeight, true);
    }
  }

  private void advanceFrame() {
    readyForNextImage();
  }

  /**
   * Skipped while finishing so that no dialog is attached to a closing window; the dialog cannot
   * be cancelled, so only the button (or its absence, for a null listener) closes it.
   */
  private void showMessageDialog(String message, DialogInterface.OnClickListener onConfirm) {
    if (!isFinishing()) {
      new MaterialAlertDialogBuilder(this)
              .setTitle("温馨提示")
              .setMessage(message)
              .setCancelable(false)
              .setPositiveButton("确定", onConfirm)
              .create()
              .show();
    }
  }

  /**
   * 开始倒计时.
   */
  private void startCountdown() {
    // reset sets the task back to 1 second; the first tick comes 1000 ms later, so face checking
    // starts about 2 s after this call.
    countdownTask.reset();
    mainHandler.postDelayed(countdownTask, 1000);
  }

  /**
   * Launchers are registered as field initializers, so registration happens during construction,
   * before the activity is started, as the Activity Result API requires.
   */
  private ActivityResultLauncher<String[]> multiPermissionLauncher = registerForActivityResult(
          new ActivityResultContracts.RequestMultiplePermissions(),
          this::onCameraAndStoragePermissions);

  private ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          this::onSettingsResult);

  private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
          new ActivityResultContracts.RequestMultiplePermissions(),
          this::onCameraPermissionResult);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.activity_face_detect_sign_in_live);

    // Without an "id" extra, the current time in milliseconds is used as the record id.
    recordId = getIntent().getStringExtra("id");
    viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);

    if (recordId == null) {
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

    // Removes pending countdown ticks so that none touch views or start the engine after
    // destruction.
    mainHandler.removeCallbacks(countdownTask);

    executor.shutdown();
    if (faceEngine != null) {
      faceEngine.destory();
    }
  }

  /**
   * Synchronized with runInBackground, so a frame cannot post to the handler while it is being
   * cleared.
   */
  @Override
  public synchronized void onPause() {
    // quitSafely lets messages that are already due run, and join then waits for them, so no face
    // check is still using frameBytes when the camera stops. On interruption, the thread and
    // handler fields keep their old values.
    inferenceThread.quitSafely();
    try {
      inferenceThread.join();
      inferenceThread = null;
      inferenceHandler = null;
    } catch (final InterruptedException ignored) {
    }

    if (cameraManager != null) {
      cameraManager.stop();
    }

    super.onPause();
  }

  @Override
  public synchronized void onResume() {
    super.onResume();

    // On the first resume cameraManager is still null, because the camera is created later by the
    // layout listener.
    if (cameraManager != null) {
      cameraManager.start();
    }

    inferenceThread = new HandlerThread("inference");
    inferenceThread.start();
    inferenceHandler = new Handler(inferenceThread.getLooper());
    // Re-runs the last stored frame callbacks on the new thread; this re-posts the buffer release,
    // which clears busy if a frame was taken while no handler existed.
    processImage();
  }

  /**
   * The frame reference is stored on the caller's thread (the camera callback), then the check and
   * the buffer release are queued in that order on the inference thread.
   */
  protected void processImage() {
    getCameraBytes();
    runInBackground(this::checkLiveFace);
    runInBackground(this::advanceFrame);
  }

  /**
   * The decision runs on a new thread because FaceCompareClient.compareFaces is a blocking call.
   * The capture passes at once when the face type is "local" (faceTypeJX, falling back to
   * faceType), or when detectAllowed is set and the last failure was under 30 minutes ago
   * (1000*60*30 = 1,800,000 ms). With "arcSoft", the stored faceBase64 is compared with the
   * capture. A null comparison or any other type records a failure time, sets detectAllowed and
   * restarts checking, so a later capture inside that window passes through the first branch.
   */
  private void onSuccess(Bitmap bitmap) {
    String base64Image = DisplayUtil.bitmapToBase64(bitmap);

    new Thread(new Runnable() {
      @Override
      public void run() {
        if ("local".equals(SpUtils.getInstance().getString("faceTypeJX", SpUtils.getInstance().getString("faceType"))) ||
                (FaceDetectViewModel.detectAllowed && FaceDetectViewModel.lastDetectFailTime > (System.currentTimeMillis() - (1000 * 60 * 30)))) {
          // local
          setResult(-1);
          finish();
        } else if("arcSoft".equals(SpUtils.getInstance().getString("faceTypeJX", SpUtils.getInstance().getString("faceType")))) {
          FaceCompareClient.FaceCompareResult faceCompareResult = FaceCompareClient.compareFaces(SpUtils.getInstance().getString("faceBase64", ""), base64Image);
          if (faceCompareResult != null) {
            viewModel.saveFaceCheck("arcSoft",faceCompareResult.similarity,faceCompareResult.code,"face",base64Image);
            if ("1".equals(faceCompareResult.code)) {
              //成功
              setResult(-1);
              finish();
            } else {
              // The similarity is appended only when present, for example "message,0.62";
              // otherwise only the message is shown.
              String faceCompareResultMessage = faceCompareResult.similarity != null
                      ? faceCompareResult.message + "," + faceCompareResult.similarity
                      : faceCompareResult.message;
              // Dialogs need the UI thread, so the dialog is posted there; confirming restarts the
              // countdown.
              runOnUiThread(() -> showMessageDialog("识别不通过" + faceCompareResultMessage, (dialog, which) -> onRetryClick(dialog, which)));
            }
          } else {
            //获取不到结果
            FaceDetectViewModel.lastDetectFailTime = System.currentTimeMillis();
            FaceDetectViewModel.detectAllowed = true;
            faceEngine.onStartCheck();
          }
        } else {
          FaceDetectViewModel.lastDetectFailTime = System.currentTimeMillis();
          FaceDetectViewModel.detectAllowed = true;
          faceEngine.onStartCheck();
        }
      }
    }).start();
  }

  private void onFaceCheckResult(int status, Bitmap bitmap, int livenessScore, int progress) {
    // Maps a 0–100 progress to ring degrees, for example 50 → 50*360/100 = 180.
    maskView.setProgress(progress * 360 / 100);
    switch (status) {
      case 2: {
        // The engine is stopped before the upload so that no second success arrives while the
        // capture is being decided.
        faceEngine.onStopCheck();
        onSuccess(bitmap);
        statusText.setText("识别中");
        break;
      }
      case 0: {
        statusText.setText("保持面部在取景框内");
        break;
      }
      case 8: {
        if (cameraManager != null) {
          // Status 8 (low clarity) also triggers autofocus; the percentage shown is
          // livenessScore*100, for example 1 → "100%".
          cameraManager.autoFocus();
        }
        statusText.setText(String.format("请正对镜头,调整角度,提高清晰度。\n当前清晰度：%d%%", (int)(livenessScore * 100 / 1.0f)));
        break;
      }
      case 6: {
        statusText.setText("请离镜头远一点");
        break;
      }
      case 7: {
        statusText.setText("请离镜头近一点");
        break;
      }
      // Any other status leaves the prompt unchanged.
      default:{
        break;
      }
    }
  }

  /**
   * Result 0 means still pending and polls again after a delay, 1 passes, and 2 records an "aobo"
   * failure and counts it. The first rejection restarts the countdown; later ones (failCount > 1)
   * only offer exit. Any other result value is ignored.
   */
  private void onRecognizeResult(Resp resp) {
    if (resp.success) {
      RecognizeResultBean result = (RecognizeResultBean) resp.data;

      switch (result.result) {
        case 0:
          // 轮询识别结果
          viewModel.fetchRecognizeResultDelayed(recordId);
          break;
        case 1:
          setResult(RESULT_OK);
          finish();
          break;
        case 2: {
          viewModel.saveFaceCheck("aobo",null,"0","face",null);
          failCount++;
          if (failCount > 1) {
            showMessageDialog("您已经连续三次未通过人脸在线检测，点击退出", this::exitOnClick);
          } else {
            statusText.setText("识别不通过,请重新识别");
            startCountdown();
          }
          break;
        }
      }
    } else {
      failCount++;
      showMessageDialog(resp.message, this::exitOnAction);
    }
  }

  private void exitOnConfirm(DialogInterface dialog, int which) {
    finish();
  }

  private void exitOnCancel(DialogInterface dialog, int which) {
    finish();
  }

  /**
   * Status 1 returns the resource URL under "signResourceUrl"; status 2 and any error end with a
   * dialog that closes the activity, and status 0 polls again.
   */
  private void onFaceDetectResult(Resp resp) {
    if (resp.success) {
      FaceDetect result = (FaceDetect) resp.data;
      switch (result.status) {
        case 0:
          // 轮询检测结果
          viewModel.fetchFaceDetectDelayed(recordId);
          break;
        case 1:
          setResult(RESULT_OK, new Intent().putExtra("signResourceUrl", result.resourceUrl));
          finish();
          break;
        case 2:
          showMessageDialog("识别不通过", this::exitOnConfirm);
          break;
      }
    } else {
      failCount++;
      showMessageDialog(resp.message, this::exitOnCancel);
    }
  }

  /**
   * The response data is the URL returned to the caller; on failure the dialog has no listener, so
   * confirming only dismisses it and the activity stays open.
   */
  private void onSignInResult(Resp resp) {
    if (resp.success) {
      setResult(RESULT_OK, new Intent().putExtra("signResourceUrl", (String) resp.data));
      finish();
    } else {
      failCount++;
      showMessageDialog(resp.message, null);
    }
  }

  /**
   * Built once and reused; its width is half the display width, for example 1080 → 540 px.
   */
  private AlertDialog getLoadingDialog() {
    if (loadingDialog == null) {
      loadingDialog = new MaterialAlertDialogBuilder(this)
              .setView(LayoutIds.dialog_loading)
              .setBackground(new ColorDrawable(Color.TRANSPARENT))
              .setCancelable(false)
              .create();

      Display display = getWindowManager().getDefaultDisplay();
      WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
      int width = (int) (display.getWidth() * 0.5);
      layoutParams.width = width;

      LogUtils.debug("width->%d", width);

      loadingDialog.getWindow().setAttributes(layoutParams);
    }

    return loadingDialog;
  }

  private void onLoadingChanged(Boolean loading) {
    if (!isFinishing()) {
      if (loading) {
        getLoadingDialog().show();
      } else {
        // hide keeps the instance for reuse; onDestroy dismisses it and drops the reference.
        getLoadingDialog().hide();
      }
    }
  }

  private void onRetryClick(DialogInterface dialog, int which) {
    startCountdown();
  }

  /**
   * A successful capture response starts face-detect polling for recordId; a failure offers a
   * retry through the countdown.
   */
  private void onSignCheckResult(BaseResp resp) {
    if (resp.success) {
      viewModel.fetchFaceDetect(recordId);
    } else {
      showMessageDialog(resp.message, this::onRetryClick);
    }
  }

  private void onRetryOrExit(boolean finishActivity, DialogInterface dialog, int which) {
    if (finishActivity) {
      finish();
    } else {
      startCountdown();
    }
  }

  private void initView() {
    // The engine must exist before the layout listener opens the camera, because onCameraOpened
    // passes the preview size to it.
    initFaceCheck();

    statusText = findViewById(ViewIds.tv_status);
    cameraContainer = findViewById(ViewIds.camera_container);
    maskView = findViewById(ViewIds.mask_view);
    countdownView = findViewById(ViewIds.tv_countdown);

    Toolbar toolbar = findViewById(ViewIds.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    previewView = findViewById(ViewIds.texture_preview);
    // The preview can only be sized after the first layout pass; the camera is opened from that
    // listener.
    previewView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    executor = Executors.newSingleThreadExecutor();

    viewModel.getLoading().observe(this, this::onLoadingChanged);
    viewModel.getCaptureResult().observe(this, this::onSignCheckResult);

    viewModel.getBase64Result().observe(this, this::handleVerifyResult);
    viewModel.getRecognizeResult().observe(this, this::onRecognizeResult);
    viewModel.getFaceDetectResult().observe(this, this::onFaceDetectResult);
    viewModel.getUploadResult().observe(this, this::onSignInResult);
  }

  protected void getCameraBytes() {
    if (cameraBytesCallback != null) {
      cameraBytesCallback.run();
    }
  }

  protected void readyForNextImage() {
    if (readyCallback != null) {
      readyCallback.run();
    }
  }

  protected synchronized void runInBackground(final Runnable r) {
    if (inferenceHandler != null) {
      inferenceHandler.post(r);
    }
  }


  /**
   * Without camera permission an explanation dialog leads to the permission request, whose
   * callback calls this method again; a refusal leaves the camera closed and shows a toast.
   */
  public void checkPermissionAndOpenCamera(){
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
      new android.app.AlertDialog.Builder(this).setTitle("请允许App使用相机权限")
              .setMessage("用于获取拍照场景")
              .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                }
              }).show();
      return;
    }
    initCamera();;
  }

  private void initCamera() {
    cameraManager = new CameraManager.Builder()
            .cameraListener(new CameraCallback() {

              private void storeFrame(byte[] bytes) {
                frameBytes = bytes;
              }

              private void releaseBuffer(Camera camera, byte[] bytes) {
                camera.addCallbackBuffer(bytes);
                busy = false;
              }

              @Override
              public void onCameraError(Exception e) {
                e.printStackTrace();
              }

              @Override
              public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
              }

              @Override
              public void onCameraClosed() {
              }

              @Override
              public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
                // The camera reports size in its own landscape frame, so the orientation decides
                // which side maps to the view's width.
                previewSize = camera.getParameters().getPreviewSize();

                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    // This width is the square edge set by layoutListener. For example, with an
                    // edge of 600, a 1280x720 preview and orientation 90, the height is
                    // 600*1280/720 = 1066.
                    int widthLP = ((FrameLayout.LayoutParams) previewView.getLayoutParams())
                            .width;
                    int heightLP;
                    if(displayOrientation%180 == 0) {
                      heightLP = widthLP * previewSize.height / previewSize.width;
                    } else {
                      heightLP = widthLP * previewSize.width / previewSize.height;
                    }

                    final RoundFrameLayout frameLayout = new RoundFrameLayout(FaceDetectSignInLiveActivity.this);
                    // A square clip of the smaller side holds the stretched preview; the preview
                    // is moved from its parent into this clip.
                    int edge = Math.min(widthLP, heightLP);
                    FrameLayout.LayoutParams rflLp = new FrameLayout.LayoutParams(edge, edge);
                    rflLp.gravity = Gravity.CENTER;
                    frameLayout.setLayoutParams(rflLp);

                    ViewGroup previewViewParent = (FrameLayout) previewView.getParent();
                    previewViewParent.removeView(previewView);
                    previewViewParent.addView(frameLayout);
                    frameLayout.addView(previewView);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthLP, heightLP);
                    if(displayOrientation%180 == 0) {
                      // A negative margin centres the oversize side inside the square. Examples:
                      // with orientation 0, the height is 600*720/1280 = 337 and leftMargin is
                      // (337-600)/2 = -131; with orientation 90, topMargin is -(1066-600)/2 =
                      // -233.
                      layoutParams.leftMargin = (heightLP - widthLP) / 2;
                    }else {
                      layoutParams.topMargin = -(heightLP - widthLP) / 2;
                    }
                    previewView.setLayoutParams(layoutParams);
                    faceEngine.setWidthAndHeight(layoutParams.width,layoutParams.height);

                    RoundFrameLayout frameLayout1 = frameLayout;
                    // Delayed 100 ms so that the frame has been measured before its size is read;
                    // the radius is half the smaller side, for example 600 → 300, and the mask
                    // ring uses the same value.
                    frameLayout1.postDelayed(new Runnable() {
                      @Override
                      public void run() {

                        frameLayout1.setRadius(Math.min(frameLayout1.getWidth(),frameLayout1.getHeight()) *100/2/100);
                        maskView.setRadius(Math.min(frameLayout1.getWidth(),frameLayout1.getHeight()) *100/2/100);
                        frameLayout1.turnRound();
                      }
                    },100);
                  }
                });
              }

              @Override
              public void onPreview(byte[] bytes, Camera camera) {
                if (busy) {
                  return;
                }

                busy = true;
                try {
                  // Only the first frame allocates: afterwards storeFrame keeps frameBytes
                  // non-null. If reading the size fails, busy is cleared and the frame is skipped.
                  if (frameBytes == null) {
                    Camera.Size previewSize = camera.getParameters().getPreviewSize();
                    previewHeight = previewSize.height;
                    previewWidth = previewSize.width;
                    faceinit();
                  }
                } catch (final Exception e) {
                  e.printStackTrace();
                  Log.e(tag, "onPreviewFrame: " + e);
                  busy = false;
                  return;
                }

                // The lambdas capture this frame's array and camera, so the inference thread
                // checks and then returns exactly this buffer.
                cameraBytesCallback = () -> storeFrame(bytes);
                readyCallback = () -> releaseBuffer(camera, bytes);

                //开启人脸识别主方法
                processImage();
              }
            })
            .
                    specificCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
            .previewOn(previewView)
            .rotation(getWindowManager().getDefaultDisplay().getRotation())
            .isMirror(false)
            .build();

    cameraManager.start();
  }

  private void initFaceCheck() {

    // The pass threshold comes from preferences and defaults to 0.915; it is written to a static
    // field before the engine instance is obtained.
    Const.FACE_CONFIDENCE = SpUtils.getInstance().getFloat("androidPassFaceScore",0.915f);
    faceEngine = FaceCheckEngine.getInstance(this);
    faceEngine.setOnFaceCheckResult(this::onFaceCheckResult);
  }

    /**
     * Called when the countdown ends; with no engine it starts another countdown instead.
     */
    public void startFaceCheck() {
        if (faceEngine != null) {
            faceEngine.onStartCheck();
        } else {
          startCountdown();
        }
    }

    public void faceinit() {
        // Size of one 4:2:0 YUV frame at 12 bits per pixel, for example 1280*720*3/2 = 1,382,400
        // bytes.
        frameBytes = new byte[((previewWidth * previewHeight) * 3) / 2];
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so that the listener runs only once; the layout change below would
            // otherwise trigger it again.
            previewView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
          ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
          // The preview becomes a square of three quarters of its smaller side, for example
          // 1080x1500 → 810.
          int edge = Math.min(previewView.getWidth(), previewView.getHeight()) * 3/4;
            edge = layoutParams.width = layoutParams.height = edge;
          previewView.setLayoutParams(layoutParams);
          previewView.turnRound();
          checkPermissionAndOpenCamera();
        }
    };


  /**
   * Tick sequence after reset: the first run lowers secondsLeft to 0, sets the text and
   * reschedules itself; the next run lowers it to -1 and starts face checking. The countdown view
   * ends each tick hidden.
   */
  private class CountdownTask implements Runnable {

    //倒计时秒数
    private int secondsLeft = 1;

    public CountdownTask() {
    }

    public void reset() {
      secondsLeft = 1;
    }

    @Override
    public void run() {
      // A null view makes the tick do nothing and not reschedule, so checking never starts.
      if (countdownView != null) {
        secondsLeft--;
        if (secondsLeft >= 0) {
          countdownView.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", secondsLeft));
          countdownView.setVisibility(View.VISIBLE);
          countdownView.setVisibility(View.GONE);
          mainHandler.postDelayed(countdownTask, 1000);
        } else {
          startFaceCheck();
          countdownView.setVisibility(View.GONE);
        }
      }
    }
  }
}
