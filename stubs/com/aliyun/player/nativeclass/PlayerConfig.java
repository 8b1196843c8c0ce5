// Stand-in for the Aliyun player SDK (not served): a renderer; plain, it plays nothing.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mNetworkTimeout = 15000;
}
