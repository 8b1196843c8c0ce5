/*
 * Forwards the photo bytes a PhotoPopupWindow submits back into InfoSettingActivity. It draws them
 * into the activity's avatar view with Glide and stores them Base64-encoded, without line breaks,
 * as the avatar to upload.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.util.Base64;

import com.brilaza.twohour.mvvm.ui.widget.PhotoPopupWindow;
import com.bumptech.glide.Glide;

class AvatarSubmitListener implements PhotoPopupWindow.OnSubmitListener {

    final InfoSettingActivity activity;

    AvatarSubmitListener(InfoSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubmit(byte[] photo) {
        Glide.with(this.activity).load(photo).into(InfoSettingActivity.getAvatarView(this.activity));
        InfoSettingActivity.setBase64Avatar(this.activity, Base64.encodeToString(photo, Base64.NO_WRAP));
    }
}
