/*
 * When the update dialog's button is pressed, opens the update's appUrl with an ACTION_VIEW intent
 * started from the given activity. The system then picks an app able to show that link.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.edu.common.model.entity.Update;

class UpdateClickListener implements DialogInterface.OnClickListener {
    private final Update update;
    private final Activity activity;

    UpdateClickListener(Activity activity, Update update) {
        this.activity = activity;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(update.appUrl));
        activity.startActivity(intent);
    }
}
