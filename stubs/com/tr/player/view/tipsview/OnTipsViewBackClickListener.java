// Stand-in for the player view kit com.tr.player (not served): a renderer; plain, it plays nothing.
package com.tr.player.view.tipsview;

public interface OnTipsViewBackClickListener {
    void onBackClick();
}
