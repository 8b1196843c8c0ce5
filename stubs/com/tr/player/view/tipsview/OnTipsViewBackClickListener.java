// Stand-in for the player view kit com.tr.player (not served): a renderer over Android's MediaPlayer.
package com.tr.player.view.tipsview;

public interface OnTipsViewBackClickListener {
    void onBackClick();
}
