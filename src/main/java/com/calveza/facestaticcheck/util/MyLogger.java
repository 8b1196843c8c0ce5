/*
 * Wraps android.util.Log debug, error and info calls behind a static isDebug switch and prefixes
 * every message with a dashed marker.
 */
package com.calveza.facestaticcheck.util;

import android.util.Log;

public class MyLogger {
    private static boolean isDebug = true;

    public static void logDebug(String tag, Object msg) {
        if (isDebug) Log.d(tag, "-------------------------  " + msg);
    }

    public static void logError(String tag, String msg) {
        if (isDebug) Log.e(tag, "-------------------------  " + msg);
    }

    public static void logInfo(String tag, String msg) {
        if (isDebug) Log.i(tag, "-------------------------  " + msg);
    }
}
