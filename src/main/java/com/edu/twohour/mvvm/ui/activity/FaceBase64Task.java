/*
 * Downloads the activity's faceUrl, encodes it with bitmapToBase64 and stores the string and its
 * URL through SpUtils under faceBase64 and faceBase64Url; a null result stores nothing.
 */
package com.edu.twohour.mvvm.ui.activity;

import util.SpUtils;

class FaceBase64Task implements Runnable {
    final ChangeIdPhotoActivity activity;

    FaceBase64Task(ChangeIdPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //线程体
        String faceBase64 = ChangeIdPhotoActivity.bitmapToBase64(activity.downloadBitmap(ChangeIdPhotoActivity.getFaceUrl(activity)));
        if (faceBase64 == null) return;
        SpUtils.getInstance().putString("faceBase64", faceBase64);//保存头像
        SpUtils.getInstance().putString("faceBase64Url",ChangeIdPhotoActivity.getFaceUrl(activity));//保存头像地址
    }
}
