/*
 * Starts FaceCheckActivity for face registration or comparison and turns the activity's result
 * into an OnCallback call. A caller starts a flow with startRegister or startCompare, which store
 * the callback and launch the activity with a type extra and a matching request code. The caller
 * must forward its own onActivityResult here so the stored callback gets the outcome.
 * closeFaceCheck sends the same activity a close flag.
 */
package com.calveza.facestaticcheck.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.calveza.facestaticcheck.Const;

public class FaceCheckManager {

    private static FaceCheckManager faceCheckManager;

    public static FaceCheckManager getInstance() {
        if (faceCheckManager == null) {
            synchronized (FaceCheckManager.class) {
                if (faceCheckManager == null) {
                    faceCheckManager = new FaceCheckManager();
                }
            }
        }
        return faceCheckManager;
    }


    //活体检测并返回识别结果
    public static final int FACE_REGISTER = 1012;//人脸录入
    /**
     * Result extra keys read in onActivityResult; the int constants serve both as request codes
     * and as the type extra.
     */
    public static final String FACE_BASE64 = "FACE_BASE64";
    public static final int FACE_COMPARE = 1013;//人脸比对
    public static final String FACE_CONFIDENCE = "FACE_CONFIDENCE";

    public interface OnCallback {
        void onResult(boolean isRegister, String face);
    }

    /**
     * One slot per flow: a second start call replaces the earlier callback, and neither slot is
     * cleared after use.
     */
    private OnCallback registerCallback;
    private OnCallback compareCallback;

    public void startRegister(Activity activity, OnCallback registerCallback) {
        this.registerCallback = registerCallback;
        Intent intent = new Intent(activity, FaceCheckActivity.class);
        intent.putExtra("type", FACE_REGISTER);
        activity.startActivityForResult(intent, FACE_REGISTER);
    }

    public void startCompare(Activity activity, String face, OnCallback callback) {
        this.compareCallback = callback;
        Intent intent = new Intent(activity, FaceCheckActivity.class);
        intent.putExtra("type", FACE_COMPARE);
        intent.putExtra("face64", face);
        activity.startActivityForResult(intent, FACE_COMPARE);
    }

    /**
     * Only RESULT_OK is handled, and data must then be non-null because it is read without a
     * check. Registration succeeds when the Base64 extra is present. Comparison treats a missing
     * confidence as 0.0, which fails, and succeeds at or above Const.FACE_CONFIDENCE.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FACE_REGISTER:
                    String face = data.getStringExtra(FACE_BASE64);
                    if (registerCallback != null) {
                        if (face != null) {
                            registerCallback.onResult(true,face);
                        }else {
                            registerCallback.onResult(false,"获取人脸数据失败");
                        }
                    }
                    break;
                case FACE_COMPARE:
                    double confidence = data.getDoubleExtra(FACE_CONFIDENCE, 0.0d);
                    if (compareCallback != null) {
                        if(confidence >= Const.FACE_CONFIDENCE){
                            compareCallback.onResult(true, "识别成功!");
                        }else{
                            compareCallback.onResult(false, "识别失败!");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Uses startActivity without a request code, so nothing comes back to onActivityResult; the
     * intent only carries a close flag of true.
     */
    public void closeFaceCheck(Context context) {
        Intent intent = new Intent(context, FaceCheckActivity.class);
        intent.putExtra("close", true);
        context.startActivity(intent);
    }
}
