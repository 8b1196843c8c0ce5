/*
 * Plays one video course from a URL in an embedded player view, lets the user switch between
 * alternative playback lines while keeping roughly the current position, and sizes the player for
 * portrait or landscape. onCreate reads the video info and channel list from the launching intent
 * and builds one display name per channel. It then wires views, listeners, player settings and the
 * source in that order, and finally loads a banner into the container. Player callbacks reach the
 * activity through static listener classes that hold weak references, so a callback does nothing
 * once the activity has been collected. The last reported position and the duration are kept in
 * fields shared by the info callback, the end-of-video check and the line switch.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.model.entity.VideoInfo;
import com.tr.player.listener.OnStoppedListener;
import com.tr.player.view.control.ControlView;
import com.tr.player.view.tipsview.OnTipsViewBackClickListener;
import com.tr.player.view.tipsview.TipsView;
import com.tr.player.widget.AliyunVodPlayerView;

import ads.BannerAdManager;

import config.PlayerSettings;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import screen.PlayerMode;
import screen.ScreenUtil;

import theme.PlayerTheme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 扩展播放页
 */
public class ExtendVideoActivity extends AppCompatActivity {

    /**
     * Found in initView and set to null in onDestroy; the lifecycle and key methods check it for
     * null so they skip the player after destruction.
     */
    private AliyunVodPlayerView playerView;
    /**
     * Total length in milliseconds, set in updateDuration once the player is prepared; while it is
     * zero the near-end check in onPositionChanged never fires.
     */
    private long durationMs = 0;
    private VideoInfo videoInfo;
    /**
     * One label per channel, indexed like videoInfo.channelList; stays null when the intent
     * carried no channels, and then the line dialog never opens.
     */
    private String[] lineNames;
    /**
     * Index of the line in use, passed as the checked item when the line dialog is built.
     */
    private int selectedLine = 0;
    /**
     * Last position reported by the player in milliseconds, or -1 before the first report; used as
     * the seek target after a line switch.
     */
    private long lastPositionMs = -1;
    /**
     * Holds the view found by the banner container id; the banner is loaded into it in onCreate
     * and cleared from it in onDestroy.
     */
    private FrameLayout playerContainer;
    /**
     * Built on the first request and reused afterwards, so the checked item given to it is
     * selectedLine as it stood at that first build.
     */
    private AlertDialog lineDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityExtendVideo);
        Intent intent = getIntent();
        // A missing intent or a missing "info" extra both leave videoInfo null and close the page
        // below.
        videoInfo = intent != null ? intent.getParcelableExtra("info") : null;

        if (videoInfo == null) {
            Toast.makeText(getApplication(), "无法播放", Toast.LENGTH_LONG).show();
            // Returning right after finishing keeps the rest of setup from dereferencing the null
            // videoInfo.
            super.finish();
            return;
        }
        // If the "video_list" extra is absent the list is null and lineNames is never built.
        videoInfo.channelList = (ArrayList<VideoCourse.Channel>) intent.getSerializableExtra("video_list");

        if (videoInfo.channelList != null && videoInfo.channelList.size() > 0) {
            lineNames = new String[videoInfo.channelList.size()];
            for (int i = 0; i < videoInfo.channelList.size(); i++) {
                // Labels are 1-based: three channels give 播放线路1, 播放线路2 and 播放线路3.
                lineNames[i] = "播放线路" + (i + 1);
            }
        }
        // initView must run first because the next three calls dereference the playerView it looks
        // up; configurePlayer calls setup before loadSource sets the URL.
        initView();
        configurePlayer();
        applyPlayerConfig();
        loadSource();
        //广告
        BannerAdManager.getInstance().loadBanner(this, playerContainer);
    }

    @Override
    protected void onDestroy() {
        // The banner is cleared and the player destroyed before the framework teardown in
        // super.onDestroy.
        BannerAdManager.getInstance().clearAd(playerContainer);
        if (playerView != null) {
            playerView.onDestroy();
            // Clearing the field makes onKeyDown, onResume, onStop and the layout code skip the
            // player from here on.
            playerView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player view sees each key first; when it returns false the activity returns false
        // without calling super, so the default key handling is skipped, while a true result or a
        // null player falls through to super.
        if (playerView == null || playerView.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation may have changed while the page was not visible, so the layout is reapplied
        // before playback resumes.
        adjustLayoutForOrientation();
        if (playerView != null) {
            // Autoplay is switched on while visible and off in onStop, paired with onResume here and onStop
            // there.
            playerView.setAutoPlay(true);
            playerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.setAutoPlay(false);
            // Mirrors onResume: autoplay off first, then the player's own stop handling.
            playerView.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes reapply the orientation layout and, in landscape, the immersive system-UI
        // flags.
        adjustLayoutForOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the player for the new orientation using the same logic as onResume.
        adjustLayoutForOrientation();
    }

    private void configurePlayer() {
        playerView.setKeepScreenOn(true);
        playerView.setTheme(PlayerTheme.Blue);
        playerView.setAutoPlay(true);
        playerView.setControlFlag(false);

        // Each listener receives this activity only through a weak reference, so the player view
        // holding the listeners does not keep the activity reachable.
        playerView.setNetConnectedListener(new ActivityNetConnectedListener(this));
        playerView.setOnPreparedListener(new ActivityPreparedListener(this));
        playerView.setOnCompletionListener(new ActivityCompletionListener(this));
        playerView.setOnStoppedListener(new ActivityStoppedListener(this));
        playerView.setOrientationChangeListener(new ActivityOrientationListener(this));
        playerView.setOnPlayStateBtnClickListener(new ActivityPlayStateListener(this));
        playerView.setOnErrorListener(new ActivityErrorListener(this));
        playerView.setOnInfoListener(new ActivityInfoListener(this));
        playerView.setOnTipClickListener(new ActivityTipClickListener(this));
        playerView.setOnTipsViewBackClickListener(new ActivityTipsBackListener(this));
        // Called after every option and listener above has been set on the view.
        playerView.setup();
    }

    private void loadSource() {
        UrlSource urlSource = new UrlSource();
        // Reads videoInfo.channelUrl at call time, so calling this again after
        // videoInfo.changeData loads whatever URL videoInfo then holds.
        urlSource.setUri(videoInfo.channelUrl);
        playerView.setLocalSource(urlSource);
        playerView.setTitle(videoInfo.courseTitle);
        ((TextView) findViewById(ViewIds.pageTitle)).setText(getString(StringIds.pageTitle));
    }

    /**
     * Copies static values from PlayerSettings onto the player; the null guard makes it a no-op if
     * the view was not found.
     */
    private void applyPlayerConfig() {
        if (playerView != null) {
            playerView.setEnableHardwareDecoder(PlayerSettings.hardwareDecoder);
            playerView.setRenderMirrorMode(PlayerSettings.mirrorMode);
            playerView.setRenderRotate(PlayerSettings.rotateMode);

            // Read, modify and write back: the view's current config is changed in place by
            // PlayerSettings and then set again.
            PlayerConfig config = playerView.getPlayerConfig();
            PlayerSettings.applyConfig(config);
            playerView.setPlayerConfig(config);

            // The cache config is built from the application context rather than the activity.
            playerView.setCacheConfig(PlayerSettings.createCacheConfig(getApplicationContext()));
        }
    }

    /**
     * Matches Build.DEVICE ignoring case; the V4 and m1metal entries also require the named
     * manufacturer. A true result makes landscape skip the fullscreen window flag and system-UI
     * flags.
     */
    private boolean isBlacklistedDevice() {
        String device = Build.DEVICE;
        return "mx5".equalsIgnoreCase(device)
                || "Redmi Note2".equalsIgnoreCase(device)
                || "Z00A_1".equalsIgnoreCase(device)
                || "hwH60-L02".equalsIgnoreCase(device)
                || "hermes".equalsIgnoreCase(device)
                || ("V4".equalsIgnoreCase(device)
                && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(device)
                && "Meizu".equalsIgnoreCase(Build.MANUFACTURER));
    }

    /**
     * Only a reconnect on a mobile network triggers a retry; other reconnects do nothing here.
     */
    private void handleNetConnected(boolean isMobile) {
        if (isMobile) {
            playerView.retry();
        }
    }

    private void showConnectError() {
        // Playback is stopped first, then the error tip shows the fixed code, its hexadecimal text
        // and a message.
        playerView.onStop();
        int errorCode = 537198596;
        playerView.showErrorTipView(errorCode, Integer.toHexString(errorCode), "无法连接到服务器");
    }

    /**
     * Prefers the player's duration; when it is not positive the course duration is scaled by
     * 1000, so 90 becomes 90000 ms, and the 1000L operand makes the product a long.
     */
    private void updateDuration() {
        durationMs = playerView.getDuration() > 0
                ? playerView.getDuration()
                : videoInfo.duration * 1000L;
    }

    /**
     * Within the last five seconds playback pauses and the end toast shows: with a duration of
     * 600000 ms, a position of 596000 is past 595000 and triggers it.
     */
    private void onPositionChanged(long positionMs) {
        lastPositionMs = positionMs;
        //判断整个视频要播放完了，则调用完成方 法
        if (durationMs > 0 && positionMs > durationMs - 5000) {
            playerView.pause();
            showPlayEndTip();
        }
    }


    private void handlePlayState(int state) {
    }

    private void handlePlayError(ErrorInfo errorInfo) {
    }

    /**
     * Only two info codes are acted on; every other code falls to the default branch and is
     * ignored.
     */
    private void handlePlayInfo(com.aliyun.player.bean.InfoBean infoBean) {
        switch (infoBean.getCode()) {
            case SwitchToSoftwareVideoDecoder:
                Toast.makeText(this, StringIds.switchedToSoftwareDecoder, Toast.LENGTH_SHORT).show();
                break;
            case CurrentPosition:
                // The extra value is forwarded as the playback position in milliseconds, the only
                // source of lastPositionMs.
                onPositionChanged(infoBean.getExtraValue());
                break;
            default:
                break;
        }
    }

    private void showPlayEndTip() {
        // Reached both from the completion callback and from the near-end check in
        // onPositionChanged.
        Toast.makeText(this, StringIds.playEnd, Toast.LENGTH_SHORT).show();
    }

    private void showNetworkRetryTip() {
        Toast.makeText(this, StringIds.playbackStopped, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null-guarded so a retry request after onDestroy does nothing.
     */
    private void resumePlayback() {
        if (playerView != null) {
            playerView.retry();
        }
    }

    private void initView() {
        playerContainer = findViewById(ViewIds.bannerContainer);
        playerView = findViewById(ViewIds.playerView);
        // The control view's change-data action opens the same line dialog as the switch-line
        // button.
        playerView.setOnChangeDataListener(new ControlView.OnChangeDataListener() {
            @Override
            public void onChangeData() {
                showLineSwitchDialog();
            }
        });
        findViewById(ViewIds.switchLine).setOnClickListener(this::onSwitchLineClick);
    }

    private void onSwitchLineClick(View view) {
        showLineSwitchDialog();
    }

    private void showLineSwitchDialog() {
        // With no channel list there is nothing to choose from, so no dialog is built or shown.
        if (lineNames == null || lineNames.length == 0) {
            return;
        }
        if (lineDialog == null) {
            lineDialog = new AlertDialog.Builder(this)
                    .setTitle("播放失败或网络卡顿，可点击切换线路。会在当前播放时间节点继续播放")
                    .setSingleChoiceItems(lineNames, selectedLine, this::onLineSelected)
                    .create();
        }
        lineDialog.show();
    }

    private void onLineSelected(DialogInterface dialog, int which) {
        playerView.showTip("卡顿点击可换线路");
        // videoInfo is updated for the chosen index before loadSource reads its URL.
        videoInfo.changeData(which);
        selectedLine = which;
        loadSource();
        // Rewinds five seconds so playback resumes slightly before the cut: 62000 ms becomes
        // 57000, 3000 ms stays 3000, and before any position report the value stays -1.
        long seekPosition = lastPositionMs > 5000 ? lastPositionMs - 5000 : lastPositionMs;
        playerView.seekTo(seekPosition);
        // The dialog is dismissed only after the new source is loaded and the seek issued.
        dialog.dismiss();
    }

    private void adjustLayoutForOrientation() {
        if (playerView == null) {
            return;
        }

        // Reads the live configuration on every call rather than caching it.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerView.setSystemUiVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            // Portrait keeps a 4:3 box across the full width: a 1080 px wide screen gives 1080 * 3
            // / 4.0 = 810 px height.
            params.height = (int) (ScreenUtil.getScreenWidth(this) * 3 / 4.0f);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Listed devices keep their system bars in landscape but still get the full-size
            // layout below.
            if (!isBlacklistedDevice()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                playerView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
            // The existing layout params object is modified in place, so the player must sit in a
            // RelativeLayout for this cast to hold.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Forwards network loss and recovery from the player view to the activity.
     */
    private static class ActivityNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityNetConnectedListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReNetConnected(boolean isMobile) {
            // Each callback here and in the classes below re-reads the weak reference and drops
            // the event if the activity is gone.
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleNetConnected(isMobile);
            }
        }

        @Override
        public void onNetUnConnected() {
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.showConnectError();
            }
        }
    }

    /**
     * Preparation is the point at which the player's duration is read into durationMs.
     */
    private static class ActivityPreparedListener implements IPlayer.OnPreparedListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityPreparedListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPrepared() {
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateDuration();
            }
        }
    }

    private static class ActivityCompletionListener implements IPlayer.OnCompletionListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityCompletionListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCompletion() {
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.showPlayEndTip();
            }
        }
    }

    /**
     * The player view's stopped event is reported to the user with a toast.
     */
    private static class ActivityStoppedListener implements OnStoppedListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityStoppedListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStop() {
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.showNetworkRetryTip();
            }
        }
    }

    private static class ActivityOrientationListener implements AliyunVodPlayerView.OnOrientationChangeListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityOrientationListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void orientationChange(boolean succeed, PlayerMode current) {
        }
    }

    private static class ActivityPlayStateListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityPlayStateListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPlayBtnClick(int playerState) {
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePlayState(playerState);
            }
        }
    }

    private static class ActivityErrorListener implements IPlayer.OnErrorListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityErrorListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePlayError(errorInfo);
            }
        }
    }

    /**
     * Carries every player info event, including the position reports that drive the near-end
     * check and the line-switch seek.
     */
    private static class ActivityInfoListener implements IPlayer.OnInfoListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityInfoListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onInfo(InfoBean infoBean) {
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePlayInfo(infoBean);
            }
        }
    }

    /**
     * Of the tip actions, only retry has any behaviour here.
     */
    private static class ActivityTipClickListener implements TipsView.OnTipClickListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityTipClickListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onContinueClick() {
        }

        @Override
        public void onCancelClick() {
        }

        @Override
        public void onRetryClick(int errorCode) {
            ExtendVideoActivity activity = activityRef.get();
            if (activity != null) {
                // A loading timeout goes straight to the player's retry. Every other error code goes
                // through resumePlayback, which checks playerView for null first.
                if (errorCode == ErrorCode.ERROR_LOADING_TIMEOUT.getValue()) {
                    activity.playerView.retry();
                    return;
                }
                activity.resumePlayback();
            }
        }

        @Override
        public void onReplayClick() {
        }
    }

    /**
     * Back from the tips view closes the page.
     */
    private static class ActivityTipsBackListener implements OnTipsViewBackClickListener {
        private final WeakReference<ExtendVideoActivity> activityRef;

        ActivityTipsBackListener(ExtendVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onBackClick() {
            ExtendVideoActivity activity = activityRef.get();
            // The isFinishing check keeps finish from being requested a second time while the page
            // is already closing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
