/*
 * Plays one study video in the player view, then records study time only after an optional face
 * check succeeds. onCreate reads the Video from the "info" extra, observes five view-model
 * LiveData streams, attaches weak-reference listeners to the player, applies PlayerSettings and
 * loads the video's default channel URL. When playback completes, the activity either launches
 * FaceDetectLegacyActivity with request code 10 or asks the view model to save study times
 * directly. A captured face goes to detectFace, and a successful comparison also triggers
 * saveStudyTimes; a successful save ends the page with RESULT_OK. The overridden finish() only
 * shows a confirmation dialog, so each real exit calls super.finish() directly.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.brilaza.twohour.mvvm.model.entity.Instruction;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.model.entity.Video;
import com.brilaza.twohour.mvvm.viewmodel.PlayViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.tr.player.listener.OnStoppedListener;
import com.tr.player.view.tipsview.OnTipsViewBackClickListener;
import com.tr.player.view.tipsview.TipsView;
import com.tr.player.widget.AliyunVodPlayerView;

import theme.PlayerTheme;
import screen.PlayerMode;
import screen.ScreenUtil;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import config.PlayerSettings;

import java.lang.ref.WeakReference;

public class VideoActivity extends AppCompatActivity {

    /**
     * Limit on consecutive failed face comparisons: with 3, the first and second failures offer
     * another capture, and the third shows the exit-only dialog.
     */
    private final int maxRetries = 3;
    private PlayViewModel viewModel;
    private Video video;
    /**
     * Counts consecutive failed face comparisons; a successful comparison resets it to 0.
     */
    private int recognizeFailCount;
    /**
     * Built on first use by getLoadingDialog and reused for every later loading change.
     */
    private AlertDialog loadingDialog;
    private AliyunVodPlayerView playerView;
    private TextView remarkView;

    /**
     * These static bridges let the nested listener classes call private members of the activity
     * they get back from their weak reference.
     */
    static AliyunVodPlayerView getPlayerView(VideoActivity activity) {
        return activity.playerView;
    }

    static void onPlaybackCompleted(VideoActivity activity) {
        activity.onTakePhotoRequired();
    }

    static void handlePlayerError(VideoActivity activity, ErrorInfo info) {
        activity.onErrorInfo(info);
    }

    static void handlePlayerInfo(VideoActivity activity, InfoBean bean) {
        activity.onInfoBean(bean);
    }

    static void onNetDisconnected(VideoActivity activity) {
        activity.onNetUnconnected();
    }

    static void onPlayStateChanged(VideoActivity activity, int state) {
        activity.onPlayStateUpdate(state);
    }

    static void onNetReconnected(VideoActivity activity, boolean success) {
        activity.onReNetConnected(success);
    }

    static void onPlayerStopped(VideoActivity activity) {
        activity.onTipsNoReply();
    }

    static void onTipsBackClicked(VideoActivity activity) {
        activity.exitPage();
    }

    static void retryPlayer(VideoActivity activity, boolean isAutoRetry) {
        activity.reloadPlayer(isAutoRetry);
    }

    /**
     * Does nothing once onDestroy has cleared playerView.
     */
    private void reloadPlayer(boolean isAutoRetry) {
        if (playerView != null) playerView.retry();
    }

    /**
     * Calls super.finish() because the overridden finish() would only show the exit confirmation
     * again.
     */
    private void onExitDialogConfirmed(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        super.finish();
    }

    /**
     * Non-cancelable dialog whose only button leaves the page with RESULT_CANCELED, so the user
     * cannot dismiss it and keep studying.
     */
    private void showWarningDialog(String message) {
        new MaterialAlertDialogBuilder(this).setTitle("温馨提示").setMessage(message).setCancelable(false).setPositiveButton("确定", this::onExitDialogConfirmed).create().show();
    }

    /**
     * Handles detectFace results. A null response counts as a network failure. A successful
     * comparison resets the failure count and saves study time. Login and network errors are
     * checked before a plain comparison failure.
     */
    private void onFaceCompareResult(Resp resp) {
        if (resp != null) {
            if (resp.isSuccess()) {
                showSnackbar(resp.resMsg);
                recognizeFailCount = 0;
                viewModel.saveStudyTimes(video.id);
            } else if (resp.isNeedLogin()) {
                viewModel.redirectToLogin(true);
            } else if (resp.isNetError()) {
                showWarningDialog(resp.resMsg + ",人脸对比失败。请网络连接正常时恢复当前学习，点击退出");
            } else {
                // The pre-increment counts this failure before comparing: counts 1 and 2 are below
                // 3 and offer a retry; count 3 ends the session.
                if (++recognizeFailCount < maxRetries) {
                    new MaterialAlertDialogBuilder(this).setTitle("温馨提示").setMessage(resp.resMsg).setCancelable(false).setPositiveButton("继续识别", this::onContinueDetectConfirmed).create().show();
                } else {
                    showWarningDialog("您已经连续三次未通过人脸在线检测，点击退出");
                }
            }
        } else {
            showWarningDialog("检测到网络故障，人脸对比失败。请网络连接正常时恢复当前学习，点击退出");
        }
    }

    /**
     * Starts a new face capture; its result returns through onActivityResult.
     */
    private void onContinueDetectConfirmed(DialogInterface dialog, int which) {
        startFaceDetect();
    }

    /**
     * Handles saveStudyTimes results. Only success leaves with RESULT_OK. Too few comparison
     * photos sends the user back to face capture. Any other failure shows a snackbar and keeps the
     * page open.
     */
    private void onSaveResult(Resp resp) {
        if (resp != null) {
            if (resp.isSuccess()) {
                LogUtils.debug("onResponse: %s", resp.resMsg);
                Toast.makeText(getApplication(), resp.resMsg, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                super.finish();
            } else if (resp.isNeedLogin()) {
                viewModel.redirectToLogin(true);
            } else if (resp.isNetError()) {
                showWarningDialog(resp.resMsg + "，保存学时失败。请网络连接正常时恢复当前学习，点击退出");
            } else if (resp.isPicNotEnough()) {
                new MaterialAlertDialogBuilder(this).setTitle("温馨提示").setMessage("检测到您的人脸对比照片不足，请补拍").setCancelable(false).setPositiveButton("确定", this::onPicRetakeConfirmed).create().show();
            } else {
                showSnackbar(resp.resMsg);
            }
        } else {
            showWarningDialog("检测到网络故障，保存学时失败。请网络连接正常时恢复当前学习，点击退出");
        }
    }

    /**
     * Anchored to remarkView, so it must not run before initView has set that field.
     */
    private void showSnackbar(String message) {
        Snackbar.make(remarkView, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Starts a new face capture so more comparison photos can be taken before the save is tried
     * again.
     */
    private void onPicRetakeConfirmed(DialogInterface dialog, int which) {
        startFaceDetect();
    }

    /**
     * Handles fetchRemark results by showing the instruction remark. A null response is ignored. A
     * failure shows its message and, if login is needed, also redirects.
     */
    private void onRecognizeResult(Resp resp) {
        if (resp != null) {
            if (resp.isSuccess()) {
                // Casts the result to Instruction, so a successful response must carry an
                // Instruction or null.
                Instruction instruction = (Instruction) resp.result;
                if (instruction != null && instruction.remark != null) {
                    remarkView.setText(instruction.remark);
                }
            } else {
                showSnackbar(resp.resMsg);
                if (resp.isNeedLogin()) {
                    viewModel.redirectToLogin(true);
                }
            }
        }
    }

    /**
     * Handles postStudyLog results. A success needs no action. Any failure closes the page through
     * super.finish(), skipping the confirmation, and redirects first when login is needed.
     */
    private void onPicDetectCreated(Resp resp) {
        if (resp != null) {
            if (!resp.isSuccess()) {
                if (resp.isNeedLogin()) {
                    viewModel.redirectToLogin(true);
                }
                Toast.makeText(getApplication(), resp.resMsg, Toast.LENGTH_SHORT).show();
                super.finish();
            }
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        super.finish();
    }

    /**
     * Each finish() call, including back-key and tips-view exits, only asks for confirmation. The
     * negative button has no listener, so it just closes the dialog. Only the positive button
     * leaves, with RESULT_CANCELED.
     */
    @Override
    public void finish() {
        new MaterialAlertDialogBuilder(this).setTitle("温馨提示").setMessage("您一旦退出当前页面，当前学习记录将不会保存").setCancelable(false).setPositiveButton("确定退出", this::onExitConfirmed).setNegativeButton("继续学习", null).create().show();
    }

    /**
     * The Boolean is unboxed, so the loading LiveData must post non-null values.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading) getLoadingDialog().show();
        else getLoadingDialog().dismiss();
    }

    /**
     * Lazily builds a non-cancelable loading dialog with a transparent background that is half the
     * display width. For example, a 1080 px wide display gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(LayoutIds.view_progress_loading).setBackground(new ColorDrawable(Color.TRANSPARENT)).setCancelable(false).create();
            Display display = this.getWindowManager().getDefaultDisplay();
            android.view.WindowManager.LayoutParams attrs = loadingDialog.getWindow().getAttributes();
            attrs.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", attrs.width);
            loadingDialog.getWindow().setAttributes(attrs);
        }
        return loadingDialog;
    }

    /**
     * Pushes the decoder, mirror and rotate settings to the player. It then gets the player
     * config, lets PlayerSettings.applyConfig change it and sets it back, and installs a cache
     * config built from the application context.
     */
    private void applyPlayerConfig() {
        if (playerView != null) {
            playerView.setEnableHardwareDecoder(PlayerSettings.hardwareDecoder);
            playerView.setRenderMirrorMode(PlayerSettings.mirrorMode);
            playerView.setRenderRotate(PlayerSettings.rotateMode);
            PlayerConfig playerConfig = playerView.getPlayerConfig();
            PlayerSettings.applyConfig(playerConfig);
            playerView.setPlayerConfig(playerConfig);
            playerView.setCacheConfig(PlayerSettings.createCacheConfig(this.getApplicationContext()));
        }
    }

    // Devices on which the immersive full-screen flags are not applied in landscape
    private boolean isSoftwareDecodeDevice() {
        // Build.DEVICE is compared without regard to case. Because && binds tighter than ||, only
        // the last two device names also require a matching manufacturer.
        return "mx5".equalsIgnoreCase(Build.DEVICE) || "Redmi Note2".equalsIgnoreCase(Build.DEVICE) || "Z00A_1".equalsIgnoreCase(Build.DEVICE) || "hwH60-L02".equalsIgnoreCase(Build.DEVICE) || "hermes".equalsIgnoreCase(Build.DEVICE) || "V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER) || "m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private void startFaceDetect() {
        Intent intent = new Intent(this, FaceDetectLegacyActivity.class);
        // Request code 10 is the value onActivityResult checks for.
        startActivityForResult(intent, 10);
        LogUtils.debug("takePhoto: ");
    }

    /**
     * Runs when playback completes. Videos that need a photo go to face capture, and the rest save
     * study time at once. Nothing after the toast happens if the player view is already destroyed.
     */
    private void onTakePhotoRequired() {
        Toast.makeText(this, StringIds.play_complete, Toast.LENGTH_SHORT).show();
        if (playerView != null) {
            if (video.isTakePhoto()) {
                startFaceDetect();
            } else {
                viewModel.saveStudyTimes(video.id);
            }
        }
    }

    private void onErrorInfo(ErrorInfo errorInfo) {
        errorInfo.getCode();
    }

    /**
     * Only the switch to a software decoder gets a response, a toast; every other info code is
     * ignored.
     */
    private void onInfoBean(InfoBean infoBean) {
        switch (infoBean.getCode()) {
            case SwitchToSoftwareVideoDecoder:
                Toast.makeText(this, StringIds.switch_to_soft_decoder, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    /**
     * Stops playback and shows the player's error tip with a fixed code, passed both as a number
     * and as its hex text.
     */
    private void onNetUnconnected() {
        playerView.onStop();
        playerView.showErrorTipView(537198596, Integer.toHexString(537198596), "无法连接到服务器");
        LogUtils.info("onNetUnConnected");
    }

    /**
     * Logs the play-button state only; other states are not logged.
     */
    private void onPlayStateUpdate(int playerState) {
        if (playerState == IPlayer.started) LogUtils.info("started");
        else if (playerState == IPlayer.paused) LogUtils.info("paused");
    }

    /**
     * Retries playback only when the reconnect reports success.
     */
    private void onReNetConnected(boolean isReconnect) {
        LogUtils.info("onReNetConnected->%s", isReconnect);
        if (isReconnect) {
            playerView.retry();
        }
    }

    private void onTipsNoReply() {
        Toast.makeText(this, StringIds.play_stopped, Toast.LENGTH_SHORT).show();
    }

    /**
     * Goes through the overridden finish(), so the tips-view back button also asks for
     * confirmation.
     */
    private void exitPage() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (10 == requestCode) {
            // -1 is RESULT_OK. Both extras must be present for the face to be sent for comparison;
            // otherwise nothing happens and the page stays open.
            if (-1 == resultCode) {
                String fingerCode = data.getStringExtra("currentFingers");
                String imgPath = data.getStringExtra("imgPath");
                if (fingerCode != null && imgPath != null) {
                    LogUtils.debug("onActivityResult: fingers->%s", fingerCode);
                    viewModel.detectFace(fingerCode, video.id, imgPath);
                }
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                super.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.info("onConfigurationChanged");
        // Lays the player out again for the new orientation.
        updateLayoutForOrientation();
    }

    /**
     * Resizes the player view for the current orientation. Portrait clears full screen and sets a
     * 4:3 box under the full width, for example 1080 wide gives a height of 810. Landscape fills
     * the screen and, on devices not in isSoftwareDecodeDevice, adds immersive full-screen flags.
     */
    private void updateLayoutForOrientation() {
        if (playerView != null) {
            int screenOrientation = getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                LogUtils.info("PORTRAIT");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                params.height = (int) (ScreenUtil.getScreenWidth(this) * 3.0f / 4.0f);
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                LogUtils.info("LANDSCAPE");
                if (!isSoftwareDecodeDevice()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Order matters here. The video check comes first because observeViewModel and loadSource read
     * video.id and its URL. initView sets the views that the handlers and listeners use. Config
     * and source are applied after setup().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_play);
        viewModel = new ViewModelProvider(this).get(PlayViewModel.class);
        Intent intent = getIntent();
        if (intent != null) {
            video = intent.getParcelableExtra("info");
            // Without a Video the page closes at once with RESULT_CANCELED, skipping the exit
            // confirmation.
            if (video == null) {
                Toast.makeText(getApplication(), "无法播放", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                super.finish();
                return;
            }
        }
        initView();
        observeViewModel();
        initPlayerListeners();
        applyPlayerConfig();
        loadSource();
    }

    /**
     * The five observers are registered before the two requests are sent. fetchRemark feeds
     * onRecognizeResult, and postStudyLog feeds onPicDetectCreated.
     */
    private void observeViewModel() {
        viewModel.getLoadingState().observe(this, this::onLoadingChanged);
        viewModel.getInstructionLiveData().observe(this, this::onRecognizeResult);
        viewModel.getStudyLogLiveData().observe(this, this::onPicDetectCreated);
        viewModel.getSaveTimesLiveData().observe(this, this::onSaveResult);
        viewModel.getFaceDetectLiveData().observe(this, this::onFaceCompareResult);
        viewModel.fetchRemark();
        viewModel.postStudyLog(video.id);
    }

    private void initView() {
        playerView = findViewById(ViewIds.mPlayerView);
        remarkView = findViewById(ViewIds.status_view);
    }

    /**
     * Each listener holds the activity only through a WeakReference. setup() runs after all
     * listeners are set, and autoplay lets loadSource start playback.
     */
    private void initPlayerListeners() {
        playerView.setKeepScreenOn(true);
        playerView.setTheme(PlayerTheme.Blue);
        playerView.setAutoPlay(true);
        playerView.setControlFlag(false);
        playerView.setNetConnectedListener(new NetConnectedWeakListener(this));
        playerView.setOnCompletionListener(new CompletionWeakListener(this));
        playerView.setOnStoppedListener(new StoppedWeakListener(this));
        playerView.setOrientationChangeListener(new OrientationWeakListener(this));
        playerView.setOnPlayStateBtnClickListener(new PlayStateBtnWeakListener(this));
        playerView.setOnErrorListener(new ErrorWeakListener(this));
        playerView.setOnInfoListener(new InfoWeakListener(this));
        playerView.setOnTipClickListener(new TipClickWeakListener(this));
        playerView.setOnTipsViewBackClickListener(new TipsViewBackWeakListener(this));
        playerView.setup();
        LogUtils.info("initAliyunPlayerView");
    }

    /**
     * Clearing playerView makes the null-guarded methods do nothing after destruction.
     */
    @Override
    protected void onDestroy() {
        if (playerView != null) {
            playerView.onDestroy();
            playerView = null;
        }
        super.onDestroy();
    }

    /**
     * Plays the video's default channel URL as a URL source and shows its title on the player.
     */
    private void loadSource() {
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(video.defaultChannelUrl);
        LogUtils.info("uri->%s", urlSource.getUri());
        playerView.setLocalSource(urlSource);
        playerView.setTitle(video.title);
    }

    /**
     * When the player view returns false, the activity reports the key as unhandled and does not
     * call super, so that key never reaches the confirmation in finish().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (playerView != null) {
            if (!playerView.onKeyDown(keyCode, event)) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateLayoutForOrientation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.info("onPause");
    }

    /**
     * Autoplay is turned off before stopping so the player does not start again while the page is
     * hidden; onResume turns it back on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.info("onStop");
        if (playerView != null) {
            playerView.setAutoPlay(false);
            playerView.onStop();
        }
    }

    /**
     * Turns autoplay back on and resumes the player after applying the layout for the current
     * orientation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info("onResume");
        updateLayoutForOrientation();
        if (playerView != null) {
            playerView.setAutoPlay(true);
            playerView.onResume();
        }
    }

    /**
     * Forwards network loss and reconnection to the activity while it is still reachable.
     */
    private class NetConnectedWeakListener implements AliyunVodPlayerView.NetConnectedListener {

        WeakReference<VideoActivity> weakActivity;

        public NetConnectedWeakListener(VideoActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onReNetConnected(boolean success) {
            VideoActivity activity = weakActivity.get();
            if (activity != null) {
                onNetReconnected(activity, success);
            }
        }

        @Override
        public void onNetUnConnected() {
            VideoActivity activity = weakActivity.get();
            if (activity != null) {
                onNetDisconnected(activity);
            }
        }
    }

    /**
     * Completion leads to face capture or saving study time through onTakePhotoRequired.
     */
    private static class CompletionWeakListener implements IPlayer.OnCompletionListener {

        private WeakReference<VideoActivity> weakActivity;

        public CompletionWeakListener(VideoActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onCompletion() {
            VideoActivity activity = weakActivity.get();
            if (activity != null) {
                onPlaybackCompleted(activity);
            }
        }
    }

    /**
     * Shows a toast when the player reports that it has stopped.
     */
    private static class StoppedWeakListener implements OnStoppedListener {

        private WeakReference<VideoActivity> weakActivity;

        public StoppedWeakListener(VideoActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStop() {
            VideoActivity activity = weakActivity.get();
            if (activity != null) {
                onPlayerStopped(activity);
            }
        }
    }

    /**
     * Logs the orientation the player reports and changes no layout; layout follows configuration
     * and focus changes instead.
     */
    private static class OrientationWeakListener implements AliyunVodPlayerView.OnOrientationChangeListener {

        private final WeakReference<VideoActivity> weakActivity;

        public OrientationWeakListener(VideoActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void orientationChange(boolean orientation, PlayerMode screenMode) {
            VideoActivity activity = weakActivity.get();
            LogUtils.info("from:%s\tmode:%s", orientation, screenMode);
            if (activity != null) {
                PlayerMode mode = PlayerMode.Small;
            }
        }
    }

    /**
     * Forwards play-button clicks so the new player state is logged.
     */
    private static class PlayStateBtnWeakListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {

        WeakReference<VideoActivity> weakActivity;

        PlayStateBtnWeakListener(VideoActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onPlayBtnClick(int playerState) {
            VideoActivity activity = weakActivity.get();
            if (activity != null) {
                onPlayStateChanged(activity, playerState);
            }
        }
    }

    /**
     * Passes player errors to onErrorInfo.
     */
    private static class ErrorWeakListener implements IPlayer.OnErrorListener {

        private WeakReference<VideoActivity> weakActivity;

        public ErrorWeakListener(VideoActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            VideoActivity activity = weakActivity.get();
            if (activity != null) handlePlayerError(activity, errorInfo);
        }
    }

    /**
     * Passes player info events to onInfoBean.
     */
    private static class InfoWeakListener implements IPlayer.OnInfoListener {

        private WeakReference<VideoActivity> weakActivity;

        public InfoWeakListener(VideoActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onInfo(InfoBean infoBean) {
            VideoActivity activity = weakActivity.get();
            if (activity != null) handlePlayerInfo(activity, infoBean);
        }
    }

    /**
     * Only retry clicks have an effect. A loading timeout retries the player view directly, and
     * any other code retries through reloadPlayer, which checks for a null view.
     */
    private static class TipClickWeakListener implements TipsView.OnTipClickListener {

        private WeakReference<VideoActivity> weakActivity;

        public TipClickWeakListener(VideoActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onContinueClick() {

        }

        @Override
        public void onCancelClick() {

        }

        @Override
        public void onRetryClick(int timeE) {
            VideoActivity activity = weakActivity.get();
            if (activity != null) {
                if (timeE == ErrorCode.ERROR_LOADING_TIMEOUT.getValue()) {
                    AliyunVodPlayerView playerView = getPlayerView(activity);
                    playerView.retry();
                } else {
                    retryPlayer(activity, false);
                }
            }
        }

        @Override
        public void onReplayClick() {
        }
    }

    /**
     * The tips-view back button goes to exitPage, which shows the exit confirmation.
     */
    private static class TipsViewBackWeakListener implements OnTipsViewBackClickListener {

        private WeakReference<VideoActivity> weakActivity;

        public TipsViewBackWeakListener(VideoActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onBackClick() {
            VideoActivity activity = weakActivity.get();
            if (activity != null) {
                onTipsBackClicked(activity);
            }
        }
    }
}
