/*
 * Plays one course video from the intent's VideoInfo, saves the playback position on each player
 * position update, and pauses at checkpoint moments held in a lazily built Shot to run a
 * recognition check. The check goes through PlayViewModel: if its response data is not "1", a
 * countdown dialog launches a face-detection activity for a result whose request code is the
 * checkpoint index, and onActivityResult marks that moment and resumes. Play-start and play-stop
 * results come back through the view model's play-state LiveData and drive the exit, retry and
 * save dialogs. Player callbacks reach the activity through small handler classes that hold it
 * only by weak reference. Every finish() call asks for confirmation, so paths that must close at
 * once call super.finish().
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import ads.BannerAdManager;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import logging.LogUtils;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.Shot;
import com.edu.twohour.model.entity.TestBean;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.viewmodel.PlayViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tr.player.listener.OnStoppedListener;
import com.tr.player.view.control.ControlView;
import com.tr.player.view.tipsview.OnTipsViewBackClickListener;
import com.tr.player.view.tipsview.TipsView;
import com.tr.player.widget.AliyunVodPlayerView;

import screen.ScreenUtil;
import screen.PlayerMode;

import theme.PlayerTheme;
import util.SpUtils;
import config.PlayerSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class VideoActivity extends AppCompatActivity {
  /**
   * Set from the view model's test-bean LiveData; when present, the test screen is opened after a
   * successful save.
   */
  private TestBean testBean;
  private FrameLayout container;
  private AliyunVodPlayerView playerView;
  /**
   * Read from the "info" extra; onCreate closes the activity when it is null, so later methods use
   * it without checks.
   */
  private VideoInfo videoInfo;
  /**
   * Null until getOrCreateShot runs, on player prepare or on an activity result; holds the
   * checkpoint moments and the last seen position.
   */
  private Shot shot;
  /**
   * Length in milliseconds, fixed when the Shot is created; while it is 0 the near-end check in
   * onPositionChanged never fires.
   */
  private long duration = 0;
  /**
   * One label per channel, "播放线路" plus the 1-based index, e.g. three channels give labels 1 to 3;
   * stays null without a channel list.
   */
  private String[] lineNames;
  private int lineIndex = 0;
  /**
   * Built on first use and reused afterwards.
   */
  private AlertDialog lineDialog;

  private boolean resumedOnce = false;
  private boolean stopRequested = false;
  /**
   * True while a face-check dialog is pending, so onResume does not restart the player; cleared on
   * dialog dismiss and on an activity result.
   */
  private boolean faceDetectActive;

  /**
   * Face-detection screen chosen in onCreate, with the VideoInfo attached; launched with the
   * checkpoint index as request code.
   */
  private Intent intent;
  private Handler handler = new Handler();
  /**
   * The pending countdown tick, removed on dialog dismiss and in onDestroy so it cannot launch
   * detection later.
   */
  private Runnable countdownRunnable;
  private PlayViewModel viewModel;

  /**
   * Last known position in milliseconds; -1 means no position update has arrived yet, which makes
   * the next update restore the saved position.
   */
  private long playPosition = -1;

  /**
   * Handles the recognition response for the first moment not yet marked; later moments are
   * untouched, and nothing happens if every moment is marked or no Shot exists.
   */
  private void checkMomentShot(Resp resp) {
    if (shot == null) {
      return;
    }
    for (int i = 0; i < shot.momentList.size(); i++) {
      Shot.Moment moment = shot.momentList.get(i);
      if (!moment.isShot) {
        // Only the exact data value "1" counts as passed; any other value, including null, leads
        // to the face-check dialog.
        boolean isFaceBool = "1".equals(resp.data);
        if (isFaceBool) {
          moment.isShot = true;
          playerView.start();
        } else {
          faceDetectActive = true;
          // One-element array so the lambdas can carry the index; it becomes the request code that
          // onActivityResult uses to find the moment.
          final int[] index = {i};

          AlertDialog dialog =
              new MaterialAlertDialogBuilder(this)
                  .setTitle(StringIds.tips)
                  .setCancelable(false)
                  .setMessage("5秒后将进行人脸识别")
                  .setPositiveButton("确定", (dialog1, which) -> startFaceDetect(index, dialog1, which))
                  .setOnDismissListener(dialog1 -> onFaceDialogDismiss(dialog1))
                  .create();
          // The countdown starts only once the dialog is on screen, so the five seconds match what
          // the user sees.
          dialog.setOnShowListener(dialog2 -> startFaceCountdown(dialog, index, dialog2));
          dialog.show();
        }
        return;
      }
    }
  }

  private void setTestBean(TestBean testBean) {
    this.testBean = testBean;
  }

  private void onExitConfirmed(DialogInterface dialog, int which) {
    // Calls the superclass finish directly, skipping the confirmation dialog of the overridden
    // finish().
    super.finish();
  }

  private void onRetryAfterError(DialogInterface dialog, int which) {
    viewModel.stopPlay(videoInfo);
  }

  private void onExitWithRecord(DialogInterface dialog, int which) {
    // Passes the video id to the view model before closing, without the confirmation dialog.
    viewModel.seekTo(videoInfo.id);
    super.finish();
  }

  private void onRetryLoad(DialogInterface dialog, int which) {
    viewModel.startPlay(videoInfo);
  }

  private void onSaveConfirmed(DialogInterface dialog, int which) {
    // Closes without confirmation, then opens the test screen only if the view model has delivered
    // a test bean.
    super.finish();
    if (testBean != null) {
      startActivity(new Intent(this, TestActivity.class).putExtra("data", testBean));
    }
  }

  /**
   * result.isPlay tells a start-play reply from a stop-play (save) reply. A successful start leads
   * to seekTo with the video id; a failed start offers exit or retrying startPlay. A successful
   * save returns RESULT_OK and confirms; a failed save offers exit or another call.
   */
  private void onResultState(PlayViewModel.PlayResult result) {
    if (result.isPlay) {
      if (result.success) {
        viewModel.seekTo(videoInfo.id);
      } else {
        new MaterialAlertDialogBuilder(this)
            .setTitle(StringIds.tips)
            .setMessage(result.message)
            .setCancelable(false)
            .setNegativeButton("退出", (dialog, which) -> onExitWithRecord(dialog, which))
            .setPositiveButton("重试", (dialog, which) -> onRetryLoad(dialog, which))
            .show();
      }
    } else {
      if (result.success) {
        viewModel.resetState();
        // Marks the result for the calling screen before the confirmation dialog closes the
        // activity.
        setResult(RESULT_OK);
        new MaterialAlertDialogBuilder(this)
            .setTitle(StringIds.tips)
            .setMessage("保存学时成功")
            .setCancelable(false)
            .setNegativeButton("确定", (dialog, which) -> onSaveConfirmed(dialog, which))
            .show();
      } else {
        new MaterialAlertDialogBuilder(this)
            .setTitle(StringIds.tips)
            .setMessage(result.message)
            .setCancelable(false)
            .setNegativeButton("退出", (dialog, which) -> onExitConfirmed(dialog, which))
            .setPositiveButton("重试", (dialog, which) -> onRetryAfterError(dialog, which))
            .show();
      }
    }
  }

  /**
   * Reached from the player's completion callback and from the near-end check in
   * onPositionChanged; the stopPlay reply arrives in onResultState's save branch.
   */
  private void onVideoEnded() {
    Toast.makeText(VideoActivity.this, StringIds.playFinished, Toast.LENGTH_SHORT).show();
    if (playerView != null) {
      viewModel.stopPlay(videoInfo);
    }
  }

  private void onPlayerError(ErrorInfo errorInfo) {
    if (errorInfo.getCode() == ErrorCode.ERROR_SERVER_NO_RESPONSE) {
    }
  }

  /**
   * Only two info codes are acted on; CurrentPosition carries the playback position in
   * milliseconds as its extra value.
   */
  private void onPlayerInfo(InfoBean infoBean) {
    switch (infoBean.getCode()) {
      case SwitchToSoftwareVideoDecoder:
        Toast.makeText(this, StringIds.switchSoftDecoder, Toast.LENGTH_SHORT).show();
        return;
      case CurrentPosition:
        onPositionChanged(infoBean.getExtraValue());
        return;
      default:
        return;
    }
  }

  /**
   * Logs the play button's new state: 3 as started, 4 as paused; other values are ignored.
   */
  private void onPlayStateChanged(int state) {
    if (state != 3) {
      if (state == 4) {
        LogUtils.d("paused");
        return;
      }
      return;
    }
    LogUtils.d("started");
  }

  private void onNetReconnected(boolean bl) {
    LogUtils.d("onReNetConnected->%s", bl);
    // Retries only when the listener reports true.
    if (bl) {
      playerView.retry();
    }
  }

  private void onNetDisconnected() {
    // Stops playback first, then shows the player's error tip with the message "无法连接到服务器".
    playerView.onStop();
    playerView.showErrorTipView(537198596, Integer.toHexString(537198596), "无法连接到服务器");
    LogUtils.d("onNetUnConnected");
  }

  /**
   * The Shot is built here so its checkpoints use the duration reported by the prepared player.
   */
  private void onPlayerPrepared() {
    LogUtils.d("captureCount->%d\tduration->%d", videoInfo.captureCount, playerView.getDuration());
    getOrCreateShot();
  }

  private void onPlayerStopped() {
    Toast.makeText(this, StringIds.playStopped, Toast.LENGTH_SHORT).show();
  }

  /**
   * Goes through the overridden finish(), so the exit confirmation is still shown unless the
   * activity is already closing.
   */
  private void finishIfIdle() {
    if (!isFinishing()) {
      finish();
    }
  }

  /**
   * The flag is not used; any call retries playback when the player view still exists.
   */
  private void onOrientationChanged(boolean bl) {
    if (playerView != null) {
      playerView.retry();
    }
  }

  /**
   * The dialog and its item list are created once from lineNames and the lineIndex at that time;
   * later calls show the same dialog.
   */
  private void showLineSwitchDialog() {
    if (lineDialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
          .setTitle("播放失败或网络卡顿，可点击切换线路。会在当前播放时间节点继续播放")
          .setSingleChoiceItems(lineNames, lineIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              playerView.showTip("卡顿点击可换线路");
              // Must run before prepareSource, which reads videoInfo.channelUrl to build the new
              // source.
              videoInfo.changeData(which);
              lineIndex = which;
              prepareSource();
              // Resume from slightly before the last known position on the new line
              playerView.seekTo(playPosition > 5000 ? playPosition - 5000 : playPosition);
              dialog.dismiss();
            }
          });

      lineDialog = builder.create();
    }
    lineDialog.show();
  }

  /**
   * Called from onResume, onWindowFocusChanged and onConfigurationChanged; it edits the existing
   * layout params in place, which assumes the player sits in a RelativeLayout.
   */
  private void updateLayoutForOrientation() {
    if (playerView == null) {
      return;
    }
    Configuration configuration = getResources().getConfiguration();

    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      LogUtils.d("PORTRAIT");
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) playerView.getLayoutParams();
      // Portrait uses a 4:3 box from the screen width; e.g. a width of 1080 gives a height of 810.
      params.height = (int) (ScreenUtil.getScreenWidth(this) * 3.0f / 4.0f);
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      LogUtils.d("LANDSCAPE");
      // Listed devices keep their system bars in landscape but still get the full-size layout
      // below.
      if (!isBlacklistedDevice()) {
        getWindow()
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playerView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) playerView.getLayoutParams();
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
  }

  /**
   * The player's own change-data control and the separate button both open the same line dialog.
   */
  private void initView() {
    container = findViewById(ViewIds.bannerContainer);
    playerView = findViewById(ViewIds.playerView);
    playerView.setOnChangeDataListener(new ControlView.OnChangeDataListener() {
      @Override
      public void onChangeData() {
        showLineSwitchDialog();
      }
    });
    View changeDataButton = findViewById(ViewIds.changeLine);
    changeDataButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showLineSwitchDialog();
      }
    });
  }

  /**
   * Built only once; later calls return the same Shot even if the player's duration changes.
   */
  private Shot getOrCreateShot() {
    if (shot == null) {
      if ((playerView != null) && (playerView.getDuration() > 0)) {
        duration = playerView.getDuration();
      } else {
        // Falls back to VideoInfo's duration in seconds; e.g. 1800 becomes 1800000 ms.
        duration = (videoInfo.duration * 1000L);
      }
      shot = new Shot(videoInfo.captureCount, duration);
    }
    return shot;
  }

  /**
   * Every listener is attached before setup(); each wraps this activity so callbacks stop once it
   * is gone.
   */
  private void initPlayerView() {
    playerView.setKeepScreenOn(true);
    playerView.setTheme(PlayerTheme.Blue);
    playerView.setAutoPlay(true);
    playerView.setControlFlag(false);

    playerView.setNetConnectedListener(new NetConnectedHandler(this));
    playerView.setOnPreparedListener(new PreparedHandler(this));
    playerView.setOnCompletionListener(new CompletionHandler(this));
    playerView.setOnStoppedListener(new StoppedHandler(this));
    playerView.setOrientationChangeListener(new OrientationHandler(this));
    playerView.setOnPlayStateBtnClickListener(new PlayStateHandler(this));
    playerView.setOnErrorListener(new ErrorHandler(this));
    playerView.setOnInfoListener(new InfoHandler(this));

    playerView.setOnTipClickListener(new TipClickHandler(this));
    playerView.setOnTipsViewBackClickListener(new TipsBackHandler(this));

    playerView.setup();
    LogUtils.d("initAliyunPlayerView");
  }

  /**
   * Reads the current channelUrl, so calling it again after changeData loads the chosen line.
   */
  private void prepareSource() {
    UrlSource urlSource = new UrlSource();
    urlSource.setUri(videoInfo.channelUrl);
    LogUtils.d("uri->%s", urlSource.getUri());
    playerView.setLocalSource(urlSource);
    playerView.setTitle(videoInfo.courseTitle);
    TextView path = findViewById(ViewIds.courseTitle);
    // The format string gets the course title for both of its arguments.
    path.setText(
        String.format(
            getResources().getString(StringIds.courseTitleFormat), videoInfo.courseTitle, videoInfo.courseTitle));
  }

  /**
   * Observers are registered before loading starts so the replies are not missed. The test bean is
   * requested by courseWareId.
   */
  private void observeViewModel() {
    viewModel
        .getRepeatRecognizeResult()
        .observe(
            this,
            resp -> {
              checkMomentShot(resp);
            });

    viewModel.getTestBean().observe(this, testBean -> setTestBean(testBean));

    viewModel
        .getPlayState()
        .observe(
            this,
            result -> {
              onResultState(result);
            });

    viewModel.loadVideoExam(videoInfo.courseWareId);

    // startPlay is requested only when no saved position exists (-1); with a saved position,
    // playback resumes via onPositionChanged instead.
    if (SpUtils.getInstance().getLong("curPosition") == -1) {
      viewModel.startPlay(videoInfo);
    }
  }

  /**
   * Reads the player's config, lets PlayerSettings change it, then writes it back; a null player
   * view is skipped.
   */
  private void configurePlayer() {
    if (playerView != null) {
      playerView.setEnableHardwareDecoder(PlayerSettings.hardwareDecoder);
      playerView.setRenderMirrorMode(PlayerSettings.mirrorMode);
      playerView.setRenderRotate(PlayerSettings.rotateMode);

      PlayerConfig config = playerView.getPlayerConfig();
      PlayerSettings.applyConfig(config);
      playerView.setPlayerConfig(config);

      playerView.setCacheConfig(PlayerSettings.createCacheConfig(getApplicationContext()));
    }
  }

  // Devices on which the immersive full-screen flags are not applied
  private boolean isBlacklistedDevice() {
    String device = Build.DEVICE;
    // Case-insensitive exact matches on Build.DEVICE; the last entry here and the one below also
    // require a matching Build.MANUFACTURER.
    if (("mx5".equalsIgnoreCase(device))
        || ("Redmi Note2".equalsIgnoreCase(device))
        || ("Z00A_1".equalsIgnoreCase(device))
        || ("hwH60-L02".equalsIgnoreCase(device))
        || ("hermes".equalsIgnoreCase(device))
        || (("V4".equalsIgnoreCase(device))
            && ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)))) {
      return true;
    }
    return ("m1metal".equalsIgnoreCase(device)) && ("Meizu".equalsIgnoreCase(Build.MANUFACTURER));
  }

  /**
   * Like the handlers below, it looks up the activity on each callback and drops the event if it
   * has been collected.
   */
  private class NetConnectedHandler implements AliyunVodPlayerView.NetConnectedListener {
    WeakReference<VideoActivity> activityRef;

    public NetConnectedHandler(VideoActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReNetConnected(boolean bl) {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.onNetReconnected(bl);
      }
    }

    @Override
    public void onNetUnConnected() {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.onNetDisconnected();
      }
    }
  }

  /**
   * Forwards the prepared event so the Shot can be built from the real duration.
   */
  private static class PreparedHandler implements IPlayer.OnPreparedListener {
    private WeakReference<VideoActivity> activityRef;

    public PreparedHandler(VideoActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onPrepared() {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.onPlayerPrepared();
      }
    }
  }

  /**
   * Forwards completion to onVideoEnded, which asks the view model to stop and save.
   */
  private static class CompletionHandler implements IPlayer.OnCompletionListener {
    private WeakReference<VideoActivity> activityRef;

    public CompletionHandler(VideoActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onCompletion() {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.onVideoEnded();
      }
    }
  }

  private static class StoppedHandler implements OnStoppedListener {
    private WeakReference<VideoActivity> activityRef;

    public StoppedHandler(VideoActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onStop() {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.onPlayerStopped();
      }
    }
  }

  private static class OrientationHandler
      implements AliyunVodPlayerView.OnOrientationChangeListener {
    private final WeakReference<VideoActivity> activityRef;

    public OrientationHandler(VideoActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void orientationChange(boolean bl, PlayerMode mode) {
      VideoActivity activity = activityRef.get();
      LogUtils.d("from:%s\tmode:%s", bl, mode);
      if (activity != null && mode != PlayerMode.Small) {
      }
    }
  }

  private static class PlayStateHandler implements AliyunVodPlayerView.OnPlayStateBtnClickListener {
    WeakReference<VideoActivity> activityRef;

    PlayStateHandler(VideoActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onPlayBtnClick(int state) {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.onPlayStateChanged(state);
      }
    }
  }

  private static class ErrorHandler implements IPlayer.OnErrorListener {
    private WeakReference<VideoActivity> activityRef;

    public ErrorHandler(VideoActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.onPlayerError(errorInfo);
      }
    }
  }

  private static class InfoHandler implements IPlayer.OnInfoListener {
    private WeakReference<VideoActivity> activityRef;

    public InfoHandler(VideoActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onInfo(InfoBean infoBean) {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.onPlayerInfo(infoBean);
      }
    }
  }

  private static class TipClickHandler implements TipsView.OnTipClickListener {
    private WeakReference<VideoActivity> activityRef;

    public TipClickHandler(VideoActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onContinueClick() {}

    @Override
    public void onCancelClick() {}

    /**
     * A loading timeout retries at once; any other code reaches the same retry through
     * onOrientationChanged, which first checks that the player view exists.
     */
    @Override
    public void onRetryClick(int errorCode) {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        if (errorCode == ErrorCode.ERROR_LOADING_TIMEOUT.getValue()) {
          activity.playerView.retry();
        } else {
          activity.onOrientationChanged(false);
        }
      }
    }

    @Override
    public void onReplayClick() {}
  }

  /**
   * The tips view's back button goes through finishIfIdle, so the exit confirmation still applies.
   */
  private static class TipsBackHandler implements OnTipsViewBackClickListener {
    private WeakReference<VideoActivity> activityRef;

    public TipsBackHandler(VideoActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onBackClick() {
      VideoActivity activity = activityRef.get();
      if (activity != null) {
        activity.finishIfIdle();
      }
    }
  }

  /**
   * Any call, including the system back path that uses finish(), shows this confirmation; "继续学习"
   * passes no listener, so it only closes the dialog.
   */
  @Override
  public void finish() {
    new MaterialAlertDialogBuilder(this)
        .setTitle("温馨提示")
        .setMessage("您一旦退出当前页面，当前学习记录将不会保存")
        .setCancelable(false)
        .setPositiveButton("确定退出", (dialog, which) -> onExitDialogConfirm(dialog, which))
        .setNegativeButton("继续学习", null)
        .create()
        .show();
  }

  private void onExitDialogConfirm(DialogInterface dialog, int which) {
    // RESULT_CANCELED tells the caller no study record was saved on this exit.
    setResult(RESULT_CANCELED);
    super.finish();
  }

  /**
   * requestCode is the checkpoint index set in startFaceDetect or tickFaceCountdown. RESULT_OK
   * marks that moment and resumes; RESULT_FIRST_USER closes without confirmation; RESULT_CANCELED
   * resumes without marking it, so onPositionChanged may seek back before it again.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtils.d("requestCode->%d, resultCode->%d", requestCode, resultCode);
    if (resultCode == RESULT_OK) {
      if (shot == null) {
        getOrCreateShot();
      }
      // The bounds check ignores request codes that do not match a moment, e.g. index 4 when only
      // 3 moments exist.
      if (shot != null && requestCode >= 0 && requestCode < shot.momentList.size()) {
        Shot.Moment moment = shot.momentList.get(requestCode);
        moment.isShot = true;
      }
      faceDetectActive = false;
      if (playerView != null) {
        playerView.setAutoPlay(true);
        playerView.start();
      }
    } else if (resultCode == RESULT_FIRST_USER) {
      super.finish();
    } else if (resultCode == RESULT_CANCELED) {
      if (shot == null) {
        getOrCreateShot();
      }
      faceDetectActive = false;
      if (playerView != null) {
        playerView.setAutoPlay(true);
        playerView.start();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LogUtils.d("onConfigurationChanged");
    updateLayoutForOrientation();
  }

  /**
   * Setup runs in a fixed order: the view model, then the intent data and the face-detector
   * choice, then the channel labels, views, observers, the player, its config, its source and the
   * banner.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activityVideo);
    viewModel = new ViewModelProvider(this).get(PlayViewModel.class);
    Intent intent = getIntent();
    if (intent != null) {
      videoInfo = intent.getParcelableExtra("info");
      LogUtils.d("videoInfo->%s", videoInfo);
      if (videoInfo == null) {
        Toast.makeText(getApplication(), "无法播放", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        // Closes without the exit confirmation, since nothing has played yet.
        super.finish();
        return;
      }

      // Prefer the native face detector; fall back when its libraries cannot be loaded
      try {
        // Both native libraries must load for the first detector; a failure on either one selects
        // the other detector screen.
        System.loadLibrary("engine");
        System.loadLibrary("opencv_java4");
        this.intent = new Intent(this, FaceDetectActivity3.class);
      } catch (UnsatisfiedLinkError e) {
        this.intent = new Intent(this, FaceDetectActivity.class);
      }
      this.intent.putExtra("info", videoInfo);

      // Reads the channel list from the local getIntent() result, not the face-detection intent
      // stored in the field.
      videoInfo.channelList = (ArrayList<VideoCourse.Channel>) intent.getSerializableExtra("video_list");
      if ((videoInfo.channelList != null) && (videoInfo.channelList.size() > 0)) {
        lineNames = new String[videoInfo.channelList.size()];
        for (int i = 0; i < videoInfo.channelList.size(); i++) {
          lineNames[i] = "播放线路" + (i + 1);
        }
      }

      initView();
      observeViewModel();
      initPlayerView();
      configurePlayer();
      prepareSource();
      BannerAdManager.getInstance().loadBanner(this, container);
    } else {
      Toast.makeText(getApplication(), "无法播放", Toast.LENGTH_LONG).show();
      setResult(RESULT_CANCELED);
      super.finish();
    }
  }

  /**
   * Releases the player and clears the field so later key events see null, and cancels any pending
   * countdown so it cannot start face detection after destruction.
   */
  @Override
  protected void onDestroy() {
    BannerAdManager.getInstance().clearAd(container);
    if (this.playerView != null) {
      this.playerView.onDestroy();
      this.playerView = null;
    }
    if (this.countdownRunnable != null) {
      handler.removeCallbacks(this.countdownRunnable);
      this.countdownRunnable = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // With a player view present, default key handling runs only when the player's onKeyDown
    // returns true; a false return consumes the key.
    return (this.playerView == null || this.playerView.onKeyDown(keyCode, event))
        && super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    LogUtils.d("onPause");
  }

  @Override
  protected void onResume() {
    super.onResume();
    LogUtils.d("onResume");
    updateLayoutForOrientation();
    // While a face check is pending the video stays paused, even after returning from another
    // screen.
    if ((playerView != null) && !faceDetectActive) {
      playerView.setAutoPlay(true);
      playerView.onResume();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    LogUtils.d("onStop");
    if (playerView != null) {
      // Auto play is turned off so the player does not start in the background; onResume turns it
      // back on.
      playerView.setAutoPlay(false);
      playerView.onStop();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    updateLayoutForOrientation();
  }

  private void startFaceDetect(final int[] index, DialogInterface dialog, int which) {
    // The OK button skips the countdown; the dismiss that follows clears the flag and removes the
    // pending tick.
    startActivityForResult(intent, index[0]);
  }

  private void onFaceDialogDismiss(DialogInterface dialog) {
    faceDetectActive = false;
    if (countdownRunnable != null) {
      handler.removeCallbacks(countdownRunnable);
    }
  }

  /**
   * Each tick lowers the shared counter: starting at 5, ticks at 1 to 4 seconds show 4, 3, 2 and
   * 1; the tick at 5 seconds reaches 0, closes the dialog and starts detection.
   */
  private void tickFaceCountdown(
      final int[] remainingSeconds,
      AlertDialog dialog,
      DialogInterface dialog2,
      final int[] index) {
    remainingSeconds[0] -= 1;
    int countdownValue = remainingSeconds[0];
    if (countdownValue > 0) {
      String message = String.format(Locale.CHINA, "%d秒后将进行人脸识别", countdownValue);
      dialog.setMessage(message);
      handler.postDelayed(countdownRunnable, 1000);
    } else {
      // The dialog is only dismissed while the activity is not finishing; detection is started
      // either way.
      if (!isFinishing()) {
        dialog2.dismiss();
      }
      startActivityForResult(intent, index[0]);
    }
  }

  /**
   * The counter array is shared by all ticks of this dialog; the field is replaced each time a new
   * dialog is shown.
   */
  private void startFaceCountdown(
      AlertDialog dialog, final int[] index, DialogInterface dialog2) {
    final int[] remainingSeconds = {5};
    countdownRunnable =
        () -> tickFaceCountdown(remainingSeconds, dialog, dialog2, index);
    handler.postDelayed(countdownRunnable, 1000);
  }

  /**
   * range is the position in milliseconds. Only the first unmarked moment is checked on each
   * update, and shot.lastPosition then moves to range. E.g. with lastPosition 59000, a moment at
   * 60000 and range 60200, playback pauses and recognition is requested; if lastPosition has
   * passed 61000 while that moment is still unmarked, playback seeks back to 50000.
   */
  public void onPositionChanged(long range) {
    int index;
    // First position update: restore the saved position and mark the moments already passed
    if (shot != null && playPosition == -1 && SpUtils.getInstance().getLong("curPosition") > -1) {
      // Moments up to the saved position are marked, except the last moment in the list.
      for (index = 0; index < shot.momentList.size() - 1; index++) {
        Shot.Moment moment = shot.momentList.get(index);
        if (SpUtils.getInstance().getLong("curPosition") >= moment.moment) {
          moment.isShot = true;
        }
      }
      playerView.seekTo(SpUtils.getInstance().getLong("curPosition"));
      // Setting playPosition from -1 means this restore branch runs at most once.
      playPosition = SpUtils.getInstance().getLong("curPosition");
      return;
    }
    // Saved on every later update so a reopened screen can resume here.
    SpUtils.getInstance().putLong("curPosition", range);
    playPosition = range;

    LogUtils.i("onChange:current->%d\tshot->%s", range, shot);
    Shot.Moment moment;
    if (shot != null) {
      for (index = 0; index < shot.momentList.size(); index++) {
        moment = shot.momentList.get(index);
        if (!moment.isShot) {
          long sl = shot.lastPosition;
          long ml = moment.moment;
          if (sl < ml && range >= ml) {
            LogUtils.d("shot %d->(%d\t%d\t%d)", index + 1, sl, ml, range);
            playerView.pause();
            viewModel.loadRepeatRecognize();
          } else if (sl > ml + 1000) {
            playerView.seekTo((int) (ml - 10000));
          }
          shot.lastPosition = range;
          break;
        }
      }
    }
    // Ends the session 5 seconds early; e.g. with a duration of 1800000, any range above 1795000
    // pauses and stops play.
    if (duration > 0 && range > (duration - 5000)) {
      playerView.pause();
      onVideoEnded();
    }
  }
}
