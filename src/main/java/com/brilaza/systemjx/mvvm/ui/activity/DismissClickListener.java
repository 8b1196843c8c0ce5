/*
 * Button listener that closes whichever dialog it is attached to, whatever button was pressed.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final MainJxNewActivity activity;

    DismissClickListener(MainJxNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
