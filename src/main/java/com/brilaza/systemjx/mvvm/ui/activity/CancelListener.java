/*
 * Handles the negative button of the school-change confirmation dialog; it only dismisses the
 * dialog and leaves the form as it is.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener{
    private ChangeSchoolRequestActivity activity;

    CancelListener(ChangeSchoolRequestActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
