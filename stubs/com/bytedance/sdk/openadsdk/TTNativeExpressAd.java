// Stands in for a Pangle express ad (minimal, for ads.BannerAdManager); none is ever delivered.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {
    void destroy();

    View getExpressAdView();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void uploadDislikeEvent(String event);

    interface ExpressAdInteractionListener {
        void e(View view, int type);

        void d(View view, int type);

        void a(View view, String message, int code);

        void c(View view, float width, float height);
    }
}
