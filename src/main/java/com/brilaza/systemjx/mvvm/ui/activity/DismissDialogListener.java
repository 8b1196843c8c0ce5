/*
 * Implements a dialog button listener that only dismisses the dialog it was clicked in, keeping a
 * reference to the logoff screen.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final LogoffActivity activity;

    DismissDialogListener(LogoffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
