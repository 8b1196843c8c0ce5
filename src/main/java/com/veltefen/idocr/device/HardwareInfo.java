package com.veltefen.idocr.device;

/** The reader device's hardware ids; no reader device is rebuilt here, so none is read. */
public class HardwareInfo {
    public static String getImei() {
        return null;
    }

    public static String getSerial() {
        return null;
    }
}
