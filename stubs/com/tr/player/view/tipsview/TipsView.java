// Stand-in for the player view kit com.tr.player (not served): a renderer; plain, it plays nothing.
package com.tr.player.view.tipsview;

public final class TipsView {

    private TipsView() {
    }

    public interface OnTipClickListener {
        void onContinueClick();

        void onCancelClick();

        void onRetryClick(int errorCode);

        void onReplayClick();
    }
}
