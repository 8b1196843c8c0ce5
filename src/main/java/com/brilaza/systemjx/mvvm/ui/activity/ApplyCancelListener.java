/*
 * Negative-button handler for the school-transfer confirmation dialog; it only closes the dialog
 * and sends nothing.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

class ApplyCancelListener implements DialogInterface.OnClickListener {
    final ChangeSchoolActivity activity;

    ApplyCancelListener(ChangeSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
