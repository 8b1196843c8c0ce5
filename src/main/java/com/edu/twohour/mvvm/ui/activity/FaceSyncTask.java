/*
 * Caches the user's head photo as Base64 in SpUtils off the main thread. Unless the stored URL
 * already matches headUrl, it downloads the photo through the activity, encodes it, then saves the
 * image before its URL.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.graphics.Bitmap;

import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.HeadPhotoBean;

import util.SpUtils;

class FaceSyncTask implements Runnable {
    final MainNewActivity activity;
    final Resp resp;

    FaceSyncTask(MainNewActivity activity, Resp resp) {
        this.activity = activity;
        this.resp = resp;
    }

    @Override
    public void run() {
        // Example: a stored 'x.jpg?t=1' is cut at its first '?' to 'x.jpg', and any headUrl
        // containing 'x.jpg' returns without downloading.
        String faceUrl = SpUtils.getInstance().getString("faceBase64Url", "");
        //根据url决定是否更新人脸信息
        if (!faceUrl.isEmpty() && ((HeadPhotoBean) resp.data).headUrl.contains(faceUrl.split("\\?")[0])) {
            return;
        }
        //图片下载
        Bitmap bitmap = activity.downloadBitmap(((HeadPhotoBean) resp.data).headUrl);
        // On a failed download neither key changes, so a later run tries again.
        if (bitmap == null) return;
        //存储图片Base64
        SpUtils.getInstance().putString("faceBase64", MainNewActivity.bitmapToBase64(bitmap));
        //存储当前图片url
        SpUtils.getInstance().putString("faceBase64Url", ((HeadPhotoBean) resp.data).headUrl);
    }
}
