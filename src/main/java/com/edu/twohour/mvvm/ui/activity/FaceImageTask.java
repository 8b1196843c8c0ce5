/*
 * Downloads the head photo at the response's URL, converts it to JPEG Base64 through
 * MainActivity's helpers, and saves both the text and its source URL via SpUtils.
 */
package com.edu.twohour.mvvm.ui.activity;

import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.HeadPhotoBean;

import util.SpUtils;

class FaceImageTask implements Runnable {
    final MainActivity activity;
    final  Resp<HeadPhotoBean> resp;

    FaceImageTask(MainActivity activity, Resp<HeadPhotoBean> resp) {
        this.activity = activity;
        this.resp=resp;
    }

    @Override
    public void run() {
        String faceBase64 = MainActivity.bitmapToBase64(activity.downloadBitmap(resp.data.headUrl));
        // Returns before saving anything, so a failed download or conversion leaves the previously
        // stored URL in place and handleHeadPhoto will try again next time.
        if (faceBase64 == null) return;
        SpUtils.getInstance().putString("faceBase64", faceBase64);
        SpUtils.getInstance().putString("faceBase64Url", resp.data.headUrl);

    }
}
