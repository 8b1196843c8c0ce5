// Minimal stand-in for the Aliyun player SDK, only so that issue 7's video screens compile beside issue 6's; issue 7's player stand-in replaces it.
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface IPlayer {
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
