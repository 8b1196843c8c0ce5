// Stand-in for the Aliyun player SDK (not served): a renderer; plain, it plays nothing.
package com.aliyun.player.bean;

public class InfoBean {
    private final InfoCode code;

    public InfoBean(InfoCode code) {
        this.code = code;
    }

    public InfoCode getCode() {
        return code;
    }
}
