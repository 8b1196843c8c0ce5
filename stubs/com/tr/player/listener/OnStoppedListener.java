// Stand-in for the player view kit com.tr.player (not served): a renderer; plain, it plays nothing.
package com.tr.player.listener;

public interface OnStoppedListener {
    void onStop();
}
