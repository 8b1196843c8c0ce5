package com.veltefen.idocr.device;

public class BuildInfo {
    // The SDK's build tag is not known from the code; empty.
    public static String getBuildTag() {
        return "";
    }
}
