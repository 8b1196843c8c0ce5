// Stand-in for the Aliyun player SDK (not served): a renderer; plain, it plays nothing.
package com.aliyun.player.bean;

public enum InfoCode {
    SwitchToSoftwareVideoDecoder
}
