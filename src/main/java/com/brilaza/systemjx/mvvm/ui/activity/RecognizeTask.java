/*
 * Decides, on a background thread, whether a captured face photo may be uploaded, using stored
 * SpUtils settings. When the stored face type matches the comparison key and the comparison
 * returns a result, the photo is compared with the stored reference face and the outcome is saved
 * through the ViewModel. Only code "1" then leads to an upload; any other code shows a failure
 * toast. If the comparison was skipped or returned null, an optional liveness score gates the
 * upload. Every UI step is posted with runOnUiThread because run executes off the main thread.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.widget.Toast;

import app.config.FaceCompare;
import app.config.LivenessCheck;

import util.SpUtils;

class RecognizeTask implements Runnable {
    final ImageSavedCallback callback;
    final String base64;

    RecognizeTask(ImageSavedCallback callback, String base64) {
        this.callback = callback;
        this.base64 = base64;
    }

    @Override
    public void run() {
        // A null comparison result does not reach the return below, so the code falls through to
        // the liveness check and may still upload.
        if ("arcSoft".equals(SpUtils.getInstance().getString("faceType"))) {
            FaceCompare.CompareResult compareResult = FaceCompare.compareFaces(new String[]{SpUtils.getInstance().getString("faceBase64", ""), base64});
            if (compareResult != null) {
                callback.activity.getViewModel().saveFaceCheck("arcSoft", compareResult.similarity, compareResult.code, "face", base64);
                if ("1".equals(compareResult.code)) {
                    callback.activity.runOnUiThread(() -> {
                        onLivenessPassed(base64);
                    });
                } else {
                    String message = compareResult.message;
                    // The similarity is appended when present; for example, message "M" with
                    // similarity "0.42" becomes "M,0.42".
                    if (compareResult.similarity != null) {
                        message = compareResult.message + "," + compareResult.similarity;
                    }
                    String finalMessage = message;
                    callback.activity.runOnUiThread(() -> {
                        showRecognitionFailed(finalMessage);
                    });
                }
                return;
            }
        }
        // liveness check, when enabled
        if (1 == SpUtils.getInstance().getInt("isVivo")) {
            String livenessCheck = LivenessCheck.checkLiveness(base64);
            // A missing score or one below the stored threshold (0.9 by default) rejects the
            // photo; for example, "0.85" is rejected and "0.93" passes.
            if (livenessCheck == null || Float.parseFloat(livenessCheck) < SpUtils.getInstance().getFloat("baiduVivoValue", 0.9f)) { //评分低于阈值
                callback.activity.getViewModel().saveFaceCheck("baidu", livenessCheck, "0", "vivo", base64);
                callback.activity.runOnUiThread(() -> {
                    showPhotoNeeded();
                });
                return;
            } else {
                // A passing check is recorded without the photo, which is uploaded next through
                // onRecognized.
                callback.activity.getViewModel().saveFaceCheck("baidu", livenessCheck, "1", "vivo", null);
            }
        }
        callback.activity.runOnUiThread(() -> {
            onRecognized(base64);
        });
    }

    private void onLivenessPassed(String base64) {
        callback.activity.getViewModel().uploadBase64(base64);
    }

    private void showRecognitionFailed(String message) {
        Toast.makeText(callback.activity.getApplicationContext(), "识别不通过" + message, Toast.LENGTH_SHORT).show();
    }

    private void showPhotoNeeded() {
        Toast.makeText(callback.activity.getApplicationContext(), "请拍真人", Toast.LENGTH_SHORT).show();

    }

    private void onRecognized(String base64) {
        callback.activity.getViewModel().uploadBase64(base64);
    }
}
