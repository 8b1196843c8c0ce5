// Minimal stand-in for the Aliyun player SDK, only so that issue 7's video screens compile beside issue 6's; issue 7's player stand-in replaces it.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_SERVER_NO_RESPONSE(537198596), ERROR_LOADING_TIMEOUT(537198597);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
