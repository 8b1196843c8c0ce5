// Stand-in for Huawei HMS ScanKit's ScanUtil (a camera device service): asks for the scanner screen; with no ScanKit on the device nothing answers.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";
    public static final String RESULT = "SCAN_RESULT";

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        try {
            activity.startActivityForResult(new Intent(ACTION_SCAN).putExtra("scanTypes", options.scanTypes), requestCode);
        } catch (ActivityNotFoundException e) {
            return 1;
        }
        return 0;
    }
}
