/*
 * Checks the camera and external-storage write permissions for an activity, then either requests
 * the missing ones or runs the caller's callback.
 */
package com.calveza.facestaticcheck.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {


    public static final int PERMISSIONS_REQUEST = 1;

    private static String[] permissionList = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Requests only the missing permissions, under PERMISSIONS_REQUEST. In that case it returns
     * false without running the callback, and the reply arrives through the activity's
     * permission-result callback. When all are granted, the callback runs at once and true is
     * returned.
     */
    public static boolean checkPermission(Activity activity, Runnable callback) {
        List list = new ArrayList();
        for (int i = 0; i < permissionList.length; i++) {
            if (activity.checkSelfPermission(permissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                list.add(permissionList[i]);
            }
        }
        if (!list.isEmpty()) {
            ActivityCompat.requestPermissions(activity, (String[]) list.toArray(new String[list.size()]), PERMISSIONS_REQUEST);
            return false;
        }
        callback.run();
        return true;
    }

}
