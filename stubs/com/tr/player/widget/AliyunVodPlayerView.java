// Stand-in for the player view kit com.tr.player (not served): a renderer; plain, it plays nothing.
// It shows the source's title, keeps the settings and listeners the screen hands it, and never
// reports playback on its own.
package com.tr.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.tr.player.listener.OnStoppedListener;
import com.tr.player.view.tipsview.OnTipsViewBackClickListener;
import com.tr.player.view.tipsview.TipsView;

import screen.PlayerMode;
import theme.PlayerTheme;

public class AliyunVodPlayerView extends FrameLayout {

    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    public interface OnOrientationChangeListener {
        void orientationChange(boolean from, PlayerMode currentMode);
    }

    public interface OnPlayStateBtnClickListener {
        void onPlayBtnClick(int playerState);
    }

    private final TextView titleView;
    private PlayerConfig playerConfig = new PlayerConfig();
    private UrlSource source;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setup() {
    }

    public void setLocalSource(UrlSource source) {
        this.source = source;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void retry() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        source = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public void showErrorTipView(int code, String hexCode, String message) {
        titleView.setText(message);
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setTheme(PlayerTheme theme) {
    }

    public void setControlFlag(boolean flag) {
    }

    public void setEnableHardwareDecoder(boolean enable) {
    }

    public void setRenderMirrorMode(IPlayer.MirrorMode mode) {
    }

    public void setRenderRotate(IPlayer.RotateMode mode) {
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public void setPlayerConfig(PlayerConfig config) {
        this.playerConfig = config;
    }

    public void setCacheConfig(CacheConfig config) {
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
    }

    public void setOrientationChangeListener(OnOrientationChangeListener listener) {
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
    }

    public void setOnStoppedListener(OnStoppedListener listener) {
    }

    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {
    }

    public void setOnTipClickListener(TipsView.OnTipClickListener listener) {
    }

    public void setOnTipsViewBackClickListener(OnTipsViewBackClickListener listener) {
    }
}
