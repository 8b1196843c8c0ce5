// Stand-in for the Aliyun player SDK (not served): a renderer; the player view kit plays through Android's MediaPlayer.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mNetworkTimeout = 15000;
    public int mMaxBufferDuration = 50000;
}
