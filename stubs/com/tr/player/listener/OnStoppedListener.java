// Minimal stand-in for the com.tr.player view kit over the Aliyun player, only so that issue 7's video screens compile beside issue 6's; issue 7's stand-in replaces it.
package com.tr.player.listener;

public interface OnStoppedListener {
    void onStop();
}
