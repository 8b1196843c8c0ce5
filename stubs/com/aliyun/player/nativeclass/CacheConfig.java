// Stand-in for the Aliyun player SDK (not served): a renderer; the player view kit plays through Android's MediaPlayer.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public String mDir;
}
