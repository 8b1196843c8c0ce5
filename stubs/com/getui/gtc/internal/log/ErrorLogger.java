// Stand-in for Getui GTC's internal error logger (com.getui.gtc, not served): writes to logcat.
package com.getui.gtc.internal.log;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Throwable e) {
        Log.w("gtc", e);
    }
}
