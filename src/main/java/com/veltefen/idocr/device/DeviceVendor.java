package com.veltefen.idocr.device;

/**
 * Reader vendors by manufacturer. The SDK's manufacturer strings and binary vendor codes are not
 * known from the code: each vendor's manufacturer is its constant's name and every code is "0".
 */
public enum DeviceVendor {
    HZRPOS, WANGPOS, SHENGTENGPOS, LIANDIPOS, SUNMI, SAMSUNG, VIVO, HUAWEI, ZTE, OPPO, LG, HTC, Coolpad, CMCC, HUIYINGPOS, XIAOMI, MEIZU, Other;

    public String getManufacturer() {
        return name();
    }

    public String getCode() {
        return "0";
    }
}
