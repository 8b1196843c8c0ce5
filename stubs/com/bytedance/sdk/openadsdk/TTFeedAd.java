// Stands in for a Pangle feed ad (minimal, for ads.BannerAdManager); none is ever delivered.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd {
    void destroy();
}
