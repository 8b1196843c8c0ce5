/*
 * Caches the user's head photo as a Base64 string in shared preferences on a background thread. If
 * the saved source URL, with its query string removed, is found in the new headUrl, nothing is
 * done. Otherwise the image is downloaded through MainFragment.downloadBitmap and encoded with
 * bitmapToBase64, the string is saved, and then the URL is recorded.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.graphics.Bitmap;

import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.edu.common.model.entity.Resp;

import util.SpUtils;

class FaceImageSaveTask implements Runnable {
    final MainFragment fragment;
    final Resp resp;

    FaceImageSaveTask(MainFragment fragment, Resp resp) {
        this.fragment = fragment;
        this.resp = resp;
    }

    public void run() {
        //如果上次保存的url和本次一致，则沿用上次保存的
        SpUtils sp = SpUtils.getInstance();
        String lastSaveUrl = sp.getString("faceBase64Url", "");
        if (lastSaveUrl.isEmpty() || !((HeadPhotoBean) resp.data).headUrl.contains(lastSaveUrl.split("\\?")[0])) {
            //转一次Base64保存起来
            sp = SpUtils.getInstance();
            Bitmap bitmap = fragment.downloadBitmap(((HeadPhotoBean) resp.data).headUrl);
            String faceBase64 = MainFragment.bitmapToBase64(bitmap);
            // A failed download or encode returns before either key is written, so the next run
            // tries again.
            if (faceBase64 == null) return;
            sp.putString("faceBase64", faceBase64);
            sp = SpUtils.getInstance();
            sp.putString("faceBase64Url", ((HeadPhotoBean) resp.data).headUrl);
        }
    }
}
