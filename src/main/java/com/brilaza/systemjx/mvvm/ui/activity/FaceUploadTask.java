/*
 * Background job that downloads the activity's current faceUrl, encodes it to Base64 and caches it
 * with that URL in SpUtils; a failed download or encoding leaves the cache untouched.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.graphics.Bitmap;

import util.SpUtils;

class FaceUploadTask implements Runnable {
    final ChangeIdPhotoActivity activity;
    FaceUploadTask(ChangeIdPhotoActivity activity) {
        this.activity=activity;
    }
    @Override
    public void run() {
        SpUtils sp = SpUtils.getInstance();
        Bitmap bitmap = activity.downloadBitmap(ChangeIdPhotoActivity.getFaceUrl(activity));
        String base64 = ChangeIdPhotoActivity.encodeBitmapToBase64(bitmap);
        if (base64 == null) return;
        sp.put("faceBase64", base64);
        SpUtils.getInstance().put("faceBase64Url", ChangeIdPhotoActivity.getFaceUrl(activity));
    }
}
