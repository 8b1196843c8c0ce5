// Stand-in for the Pangle (CSJ) ad SDK (not served): an ad service that starts but never fills.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
