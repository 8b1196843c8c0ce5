/*
 * Static logging hub: log forwards a message to a registered callback, to logcat in chunks, and
 * optionally appends it to a file on external storage. The public static flags and callback act as
 * shared global configuration, so whoever sets them changes behaviour for every caller;
 * logException forwards exceptions only to the callback.
 */
package com.veltefen.idocr.device;

import android.text.TextUtils;
import android.util.Log;

import com.veltefen.idocr.sdk.listener.EidLogCallBack;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog {

    /**
     * Default -1 means callers passing logLevel skip the callback, which requires level >= 0.
     */
    public static int logLevel = -1;
    public static boolean callbackEnabled = false;
    public static EidLogCallBack logCallback = null;
    public static int counter = 0;
    public static boolean logcatEnabled = false;


    /**
     * Empty or null messages are dropped before any output.
     */
    public static void log(String message, int level) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (callbackEnabled && null != logCallback && level >= 0) {
            logCallback.onLog(message);
        }
        if (logcatEnabled) {
            // logcat truncates long entries, so split them
            while (message.length() > 1994) {
                // Example: a 4000-character message is written to logcat as pieces of 1994, 1994
                // and 12 characters.
                Log.e("veltefen", message.substring(0, 1994));
                message = message.substring(1994);
            }
            Log.e("veltefen", message);
            try {
                // File logging also depends on logcatEnabled because this check sits inside that
                // branch; an exception from the write is swallowed here.
                if (DeviceParams.fileLogging) {
                    writeLogFile(message);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Appends a timestamped entry to a fixed path after creating the directory; each entry is
     * followed by an empty line because a newline is written and then newLine adds another, and an
     * IOException is ignored.
     */
    public static void writeLogFile(String message) {
        String logFilePath = "/sdcard/veltefen";
        String logFileName = "/veltefenLog.txt";
        ensureDirectory(logFilePath);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
            Date now = new Date();
            String timestamp = format.format(now);
            FileWriter writer = new FileWriter(logFilePath + logFileName, true);
            BufferedWriter bw = new BufferedWriter(writer);
            String logLine = timestamp + "[]" + message;
            bw.write(logLine + "\n");
            bw.newLine();
            bw.flush();
            bw.close();
            writer.close();
        } catch (IOException ioe) {
        }
    }

    public static void logException(Exception exception) {
        if (callbackEnabled && null != logCallback) {
            logCallback.onException(exception);
        }
    }

    public static void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }
}
