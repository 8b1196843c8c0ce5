// Stand-in for Alipay ZIM face verification (com.alipay.face.api, not served; a vendor service): no verification service runs here.
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacade {
    public static String getMetaInfos(Context context) {
        return "{}";
    }

    /** Every verification ends as not verified: 1001, system error. */
    public void verify(String token, boolean useVideo, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        response.code = 1001;
        callback.response(response);
    }
}
