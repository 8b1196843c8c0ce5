// Stands in for the Pangle ad loader (minimal, for ads.BannerAdManager): no ad ever fills.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {
    public void loadBannerExpressAd(o7.a_2 slot, NativeExpressAdListener listener) {
        listener.onError(20001, "no fill");
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void a(List<TTNativeExpressAd> ads);
    }
}
