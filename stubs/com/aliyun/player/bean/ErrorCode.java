// Stand-in for the Aliyun player SDK (not served): a renderer; the player view kit plays through Android's MediaPlayer.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_LOADING_TIMEOUT(0x20030001),
    ERROR_SERVER_NO_RESPONSE(0x20030004);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
