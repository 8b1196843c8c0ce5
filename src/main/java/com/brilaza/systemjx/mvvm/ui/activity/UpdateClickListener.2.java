package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.edu.common.model.entity.Update;

/**
 * Opens update.appUrl with ACTION_VIEW when the update dialog's positive button is tapped.
 */
class UpdateClickListener implements DialogInterface.OnClickListener {

    final LoginActivity2 activity;
    final Update update;

    UpdateClickListener(LoginActivity2 activity, Update update) {
        this.activity = activity;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // 打开更新地址
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(update.appUrl));
        activity.startActivity(intent);
    }
}
