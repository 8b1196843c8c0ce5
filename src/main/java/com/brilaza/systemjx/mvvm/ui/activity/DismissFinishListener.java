/*
 * Implements a dialog dismiss listener that finishes the logoff screen whenever the dialog it is
 * attached to closes, however it closes.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnDismissListener {
    final LogoffActivity activity;

    DismissFinishListener(LogoffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
