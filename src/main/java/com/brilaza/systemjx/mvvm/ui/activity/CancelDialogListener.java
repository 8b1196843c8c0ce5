/*
 * Dialog button handler that only closes the dialog it belongs to; it is the cancel choice of the
 * driver type confirmation.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ChangeDriverTypeActivity activity;

    CancelDialogListener(ChangeDriverTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
