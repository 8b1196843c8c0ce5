/*
 * Update button listener that opens the update's appUrl with an ACTION_VIEW intent started from
 * the given activity, so the system picks whichever app handles that URI.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.edu.common.model.entity.Update;

class OpenUpdateListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final Update update;

    OpenUpdateListener(Activity activity, Update update) {
        this.activity = activity;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(update.appUrl));
        activity.startActivity(intent);
    }
}
