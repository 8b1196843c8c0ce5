package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where a refused permission can be granted.
 */
class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final ChooseSchoolActivity activity;

    OpenSettingsClickListener(ChooseSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
