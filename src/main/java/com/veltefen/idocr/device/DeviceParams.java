package com.veltefen.idocr.device;

import android.content.Context;

/**
 * The reader SDK's shared settings and last resolved ids. Nothing in the app sets them, so they keep
 * their defaults.
 */
public class DeviceParams {
    public static Context appContext;
    public static String customId;
    public static String deviceId;
    public static String timeStamp;
    public static int idSource;
    public static int platformType;
    public static boolean fixedMode;
    public static boolean paddedLength;
    public static boolean hardwareSerialEnabled;
    public static boolean serialFirst;
    public static boolean fileLogging;

    // The prefix buildDeviceId puts before the id: the hex vendor code and the build tag.
    public static int getPrefixLength() {
        return DeviceIdUtil.getVendorCode().length() + BuildInfo.getBuildTag().length();
    }
}
