// Stand-in for the player view kit com.tr.player (not served): a renderer. It plays the URL source
// through Android's MediaPlayer, reports the position once a second as CurrentPosition info, and
// passes prepared, completion and error on to the screen's listeners.
package com.tr.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.tr.player.listener.OnStoppedListener;
import com.tr.player.view.control.ControlView;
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

    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;

    private final SurfaceView surfaceView;
    private final TextView tipView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private UrlSource source;
    private PlayerConfig playerConfig = new PlayerConfig();
    private boolean autoPlay;
    private boolean prepared;
    private long pendingSeek = -1;
    private int errorCode;

    private IPlayer.OnPreparedListener onPreparedListener;
    private IPlayer.OnCompletionListener onCompletionListener;
    private IPlayer.OnErrorListener onErrorListener;
    private IPlayer.OnInfoListener onInfoListener;
    private OnStoppedListener onStoppedListener;
    private OnPlayStateBtnClickListener onPlayStateBtnClickListener;
    private TipsView.OnTipClickListener onTipClickListener;
    private OnTipsViewBackClickListener onTipsViewBackClickListener;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, mediaPlayer.getCurrentPosition()));
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipView = new TextView(context);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Tapping the tip calls only onRetryClick, and only after an error; this stub never calls
        // onContinueClick, onCancelClick or onReplayClick.
        tipView.setOnClickListener(v -> {
            tipView.setVisibility(GONE);
            if (onTipClickListener != null && errorCode != 0) {
                onTipClickListener.onRetryClick(errorCode);
            }
        });
        surfaceView.setOnClickListener(v -> togglePlay());
    }

    public void setup() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingSeek >= 0) {
                mp.seekTo((int) pendingSeek);
                pendingSeek = -1;
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (autoPlay) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTicker);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reportError("播放出错(" + what + ")");
            return true;
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void setLocalSource(UrlSource source) {
        this.source = source;
        prepareSource();
    }

    private void prepareSource() {
        if (mediaPlayer == null || source == null) {
            return;
        }
        handler.removeCallbacks(progressTicker);
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(source.getUri());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(String.valueOf(e.getMessage()));
        }
    }

    private void reportError(String message) {
        prepared = false;
        handler.removeCallbacks(progressTicker);
        // Every failure goes out as ERROR_SERVER_NO_RESPONSE with an empty hex code, whatever
        // MediaPlayer or the exception reported; the original codes remain only inside the message
        // text.
        showErrorTipView(ErrorCode.ERROR_SERVER_NO_RESPONSE.getValue(), "", message);
        if (onErrorListener != null) {
            onErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_SERVER_NO_RESPONSE, message));
        }
    }

    private void togglePlay() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        boolean playing = mediaPlayer.isPlaying();
        if (playing) {
            pause();
        } else {
            start();
        }
        if (onPlayStateBtnClickListener != null) {
            onPlayStateBtnClickListener.onPlayBtnClick(playing ? STATE_PAUSED : STATE_STARTED);
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.removeCallbacks(progressTicker);
            handler.postDelayed(progressTicker, 1000);
        }
    }

    public void pause() {
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void retry() {
        long position = prepared ? mediaPlayer.getCurrentPosition() : pendingSeek;
        prepareSource();
        pendingSeek = position;
    }

    public void seekTo(long position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) position);
        } else {
            pendingSeek = position;
        }
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void onResume() {
        if (autoPlay) {
            start();
        }
    }

    public void onStop() {
        pause();
    }

    public void onDestroy() {
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && tipView.getVisibility() == VISIBLE
                && onTipsViewBackClickListener != null) {
            onTipsViewBackClickListener.onBackClick();
            return false;
        }
        return true;
    }

    public void showErrorTipView(int code, String hexCode, String message) {
        pause();
        errorCode = code;
        tipView.setText(message);
        tipView.setVisibility(VISIBLE);
        if (onStoppedListener != null) {
            onStoppedListener.onStop();
        }
    }

    public void showTip(String tip) {
        errorCode = 0;
        tipView.setText(tip);
        tipView.setVisibility(VISIBLE);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The theme and the control flag are accepted but change nothing, as this view draws no
     * control bar.
     */
    public void setTheme(PlayerTheme theme) {
    }

    public void setControlFlag(boolean flag) {
    }

    /**
     * The title only becomes the content description; no title text is drawn.
     */
    public void setTitle(String title) {
        setContentDescription(title);
    }

    /**
     * This and the mirror, rotate and cache setters below are ignored; MediaPlayer picks its own
     * decoder and renders without mirroring or rotation.
     */
    public void setEnableHardwareDecoder(boolean enable) {
    }

    public void setRenderMirrorMode(IPlayer.MirrorMode mode) {
    }

    public void setRenderRotate(IPlayer.RotateMode mode) {
    }

    /**
     * The config is only kept and handed back; none of it reaches the MediaPlayer.
     */
    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public void setPlayerConfig(PlayerConfig config) {
        this.playerConfig = config;
    }

    public void setCacheConfig(CacheConfig config) {
    }

    /**
     * Network, orientation and data-change events are never raised, so listeners passed here and
     * to the next two setters are dropped.
     */
    public void setNetConnectedListener(NetConnectedListener listener) {
    }

    public void setOrientationChangeListener(OnOrientationChangeListener listener) {
    }

    public void setOnChangeDataListener(ControlView.OnChangeDataListener listener) {
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnStoppedListener(OnStoppedListener listener) {
        onStoppedListener = listener;
    }

    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {
        onPlayStateBtnClickListener = listener;
    }

    public void setOnTipClickListener(TipsView.OnTipClickListener listener) {
        onTipClickListener = listener;
    }

    public void setOnTipsViewBackClickListener(OnTipsViewBackClickListener listener) {
        onTipsViewBackClickListener = listener;
    }
}
