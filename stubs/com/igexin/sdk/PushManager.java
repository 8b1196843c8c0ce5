// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not served; a vendor push service):
// no push service runs, so the client never registers and its client id stays empty.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return "";
    }
}
