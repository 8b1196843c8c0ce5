// Stand-in for Alipay's ZIM face verification SDK (not served): there is no verification engine
// here, so every verification answers "not verified" (code 2006, face check failed).
package com.alipay.face.api;

import android.content.Context;

import org.json.JSONObject;

public class ZIMFacade {
    public static final int NOT_VERIFIED = 2006;

    /** The device's meta information that the server needs to start a verification. */
    public static String getMetaInfos(Context context) {
        try {
            return new JSONObject()
                    .put("deviceType", "android")
                    .put("appName", context.getPackageName())
                    .put("osVersion", android.os.Build.VERSION.RELEASE)
                    .toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }

    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        response.code = NOT_VERIFIED;
        response.reason = "face verification is not available";
        callback.response(response);
    }
}
