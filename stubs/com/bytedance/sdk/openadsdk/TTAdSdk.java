// Stands in for the Pangle (ByteDance) ad SDK entry, under the minified member names that
// ads.AdSdkHolder calls; a plain stand-in: it starts at once and never fills an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static boolean ready;

    public static void c(Context context, o7.d_2 config) {
    }

    public static TTAdManager a() {
        return new TTAdManager();
    }

    public static void f(Callback callback) {
        ready = true;
        callback.success();
    }

    public static boolean e() {
        return ready;
    }

    public interface Callback {
        void a(int code, String message);

        void success();
    }
}
