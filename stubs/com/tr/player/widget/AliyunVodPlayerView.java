// Minimal stand-in for the com.tr.player view kit over the Aliyun player, only so that issue 7's video screens compile beside issue 6's; issue 7's stand-in replaces it.
package com.tr.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.tr.player.listener.OnStoppedListener;
import com.tr.player.view.control.ControlView;
import com.tr.player.view.tipsview.OnTipsViewBackClickListener;
import com.tr.player.view.tipsview.TipsView;

import screen.PlayerMode;
import theme.PlayerTheme;

public class AliyunVodPlayerView extends RelativeLayout {
    private PlayerConfig playerConfig = new PlayerConfig();

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTheme(PlayerTheme theme) {}
    public void setAutoPlay(boolean autoPlay) {}
    public void setControlFlag(boolean flag) {}
    public void setNetConnectedListener(NetConnectedListener listener) {}
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {}
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {}
    public void setOnStoppedListener(OnStoppedListener listener) {}
    public void setOrientationChangeListener(OnOrientationChangeListener listener) {}
    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {}
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {}
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {}
    public void setOnTipClickListener(TipsView.OnTipClickListener listener) {}
    public void setOnTipsViewBackClickListener(OnTipsViewBackClickListener listener) {}
    public void setOnChangeDataListener(ControlView.OnChangeDataListener listener) {}
    public void setup() {}
    public void setLocalSource(UrlSource source) {}
    public void setTitle(String title) {}
    public void setEnableHardwareDecoder(boolean enable) {}
    public void setRenderMirrorMode(IPlayer.MirrorMode mode) {}
    public void setRenderRotate(IPlayer.RotateMode mode) {}
    public PlayerConfig getPlayerConfig() { return playerConfig; }
    public void setPlayerConfig(PlayerConfig config) { playerConfig = config; }
    public void setCacheConfig(CacheConfig config) {}
    public void start() {}
    public void pause() {}
    public void retry() {}
    public void seekTo(long position) {}
    public long getDuration() { return 0; }
    public void showErrorTipView(int code, String event, String message) {}
    public void showTip(String tip) {}
    public void onResume() {}
    public void onStop() {}
    public void onDestroy() {}
    public boolean onKeyDown(int keyCode, KeyEvent event) { return true; }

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
}
