// Stand-in for the Aliyun player SDK (not served): a renderer; the player view kit plays through Android's MediaPlayer.
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface IPlayer {
    int started = 3;
    int paused = 4;

    enum MirrorMode { MIRROR_MODE_NONE }

    enum RotateMode { ROTATE_0 }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }
}
