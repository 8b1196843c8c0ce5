/*
 * Builds a request identifier from a hex vendor code, a build tag, optional zero padding and a
 * 17-character device part. The device part comes from a hardware IMEI or serial, a provided id, a
 * random hashed id or the fixed literal FABFABFABFABFABFA, depending on flags in DeviceParams. The
 * methods record which source they used in DeviceParams.idSource, and resolveRequestId reads that
 * value right after calling buildDeviceId, so the build must come first. resolveRequestId then
 * fills DeviceParams.deviceId and timeStamp, decrypting the device part when it is a provided id
 * other than the literal.
 */
package com.veltefen.idocr.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.veltefen.jni.EIDReadCardJNI;

import java.util.UUID;

public class DeviceIdUtil {
    /**
     * Hashes the current time in milliseconds joined with a dash-free random UUID and keeps
     * characters 8 through 24 of the digest, 17 characters, lowercased; the digest must be at
     * least 25 characters long.
     */
    public static String generateRandomId() {
        String strTime = System.currentTimeMillis() + "";
        String strUdId = UUID.randomUUID().toString().replace("-", "");
        strUdId = (strTime + strUdId).trim();
        return Md5Util.digest(strUdId.getBytes()).substring(8, 25).toLowerCase();
    }

    /**
     * Chooses the device part for non-fixed mode and sets idSource to 3, 2, 0 or 1 by the branch
     * taken; it returns null only when platformType is 1 and the IMEI is empty or unknown.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceImei() {
        String deviceId;
        String newid;
        StringBuilder sb = new StringBuilder();
        // A non-empty customId makes the hardware id optional: the serial is tried first, then the
        // IMEI, and the provided id or the literal is used when both are empty.
        if (!TextUtils.isEmpty(DeviceParams.customId)) {
            deviceId = HardwareInfo.getSerial();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = HardwareInfo.getImei();
            }
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceParams.idSource = 3;
                // Hardware ids on this path are padded but not cut, e.g. a 15-character serial
                // gets padding(2).
                return deviceId + StringPadder.padding(17 - deviceId.length());
            } else {
                DeviceParams.idSource = 2;
                newid = IdProvider.getProvidedId();
                if (TextUtils.isEmpty(newid)) {
                    newid = "FABFABFABFABFABFA";
                }
                return newid;
            }
        } else {
            if (DeviceParams.platformType == 1) {
                DeviceParams.idSource = 0;
                deviceId = HardwareInfo.getImei();
                // Empty, lowercase unknown or any-case UNKNOWN IMEIs are rejected with null, which
                // makes buildDeviceId return null too.
                if (TextUtils.isEmpty(deviceId) || deviceId.contains("unknown") || deviceId.toUpperCase().equals("UNKNOWN")) {
                    return null;
                }
                // ids are normalised to 17 characters
                if (deviceId.length() == 17) {
                    return deviceId;
                }
                // Longer ids keep their last 17 characters, e.g. a 20-character IMEI drops its
                // first 3; shorter ones get padding(17 - length).
                if (deviceId.length() > 17) {
                    return deviceId.substring(deviceId.length() - 17);
                } else {
                    return sb.append(deviceId).append(StringPadder.padding(17 - deviceId.length())).toString();
                }
            } else {
                deviceId = HardwareInfo.getSerial();
                // Unlike the IMEI path, an unusable serial falls back to the provided id with
                // idSource 1 instead of returning null.
                if (!TextUtils.isEmpty(deviceId) && !deviceId.toUpperCase().contains("UNKNOWN")) {
                    DeviceParams.idSource = 0;
                    if (deviceId.length() > 17) {
                        return deviceId.substring(deviceId.length() - 17);
                    }
                    return sb.append(deviceId).append(StringPadder.padding(17 - deviceId.length())).toString();
                } else {
                    DeviceParams.idSource = 1;
                    newid = IdProvider.getProvidedId();
                    if (TextUtils.isEmpty(newid)) {
                        newid = "FABFABFABFABFABFA";
                    }
                    return newid;
                }
            }
        }
    }

    /**
     * In the usual case the random id is already 17 characters and gets padding(0); if it is
     * empty, a 32-character dash-free UUID is used instead.
     */
    public static String generateFallbackId() {
        StringBuilder sb = new StringBuilder();
        String deviceid = generateRandomId();
        if (TextUtils.isEmpty(deviceid)) {
            deviceid = UUID.randomUUID().toString().replace("-", "");
        }
        return sb.append(deviceid).append(StringPadder.padding(17 - deviceid.length())).toString();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialOrDefault() {
        DeviceParams.idSource = 1;
        String newid = IdProvider.getProvidedId();
        if (!TextUtils.isEmpty(newid)) {
            return newid;
        }
        return "FABFABFABFABFABFA";
    }

    /**
     * Picks the IMEI when platformType is 1, otherwise the serial, rejects empty or unknown values
     * with null, and brings the rest to 17 characters the same way getDeviceImei does.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getHardwareSerial(Context ctx) {
        StringBuilder sb = new StringBuilder();
        String deviceId;
        if (DeviceParams.platformType == 1) {
            deviceId = HardwareInfo.getImei();
        } else {
            deviceId = HardwareInfo.getSerial();
        }
        if (TextUtils.isEmpty(deviceId) || deviceId.contains("unknown") || deviceId.toUpperCase().contains("UNKNOWN")) {
            return null;
        }
        if (deviceId.length() == 17) {
            return deviceId;
        }
        if (deviceId.length() > 17) {
            return deviceId.substring(deviceId.length() - 17);
        } else {
            return sb.append(deviceId).append(StringPadder.padding(17 - deviceId.length())).toString();
        }
    }

    /**
     * Concatenates vendor code, build tag, five zeros when paddedLength is on outside fixed mode,
     * and the device part; it returns null only when the non-fixed path yields an empty id.
     */
    public static String buildDeviceId(Context ctx) {
        StringBuilder sb = new StringBuilder();
        sb.append(getVendorCode());
        sb.append(BuildInfo.getBuildTag());
        if (!DeviceParams.fixedMode && DeviceParams.paddedLength) {
            sb.append("00000");
        }

        if (DeviceParams.fixedMode) {
            // Fixed mode always reports idSource 0, even when the random fallback id is used.
            DeviceParams.idSource = 0;
            if (DeviceParams.hardwareSerialEnabled) {
                String hwSerial = getHardwareSerial(ctx);
                if (!TextUtils.isEmpty(hwSerial)) {
                    sb.append(hwSerial);
                } else {
                    sb.append(generateFallbackId());
                }
            } else {
                sb.append(generateFallbackId());
            }
        } else {
            String imei;
            // serialFirst takes effect only when platformType is -1.
            if (DeviceParams.serialFirst && DeviceParams.platformType == -1) {
                imei = getSerialOrDefault();
            } else {
                imei = getDeviceImei();
            }
            if (TextUtils.isEmpty(imei)) {
                return null;
            }
            sb.append(imei);
        }

        return sb.toString();
    }

    /**
     * Returns the prefix plus a 17-character device part, or null when no id could be built, and
     * sets DeviceParams.deviceId and timeStamp as side effects.
     */
    public static String resolveRequestId() {
        String result = "";
        // Example: with a prefix length of 4 and paddedLength on outside fixed mode, the device
        // part starts at index 9.
        int prefixLen = DeviceParams.getPrefixLength();
        if (!DeviceParams.fixedMode && DeviceParams.paddedLength) {
            // Accounts for the five zeros buildDeviceId appends when paddedLength is on outside fixedMode.
            prefixLen += 5;
        }

        try {
            DebugLog.log("splitReqID   mimei  " + DeviceParams.deviceId, DebugLog.logLevel);
            String reqId = buildDeviceId(DeviceParams.appContext);
            DebugLog.log("splitReqID   reqid  " + reqId, DebugLog.logLevel);
            DebugLog.log("splitReqID   mimei  " + DeviceParams.deviceId, DebugLog.logLevel);

            if (TextUtils.isEmpty(reqId)) {
                return null;
            }

            // idSource is read after buildDeviceId has set it; sources 0 and 3 hold plain ids, so
            // they get the timestamp 19700101 and no decryption.
            if (DeviceParams.idSource == 0 || DeviceParams.idSource == 3) {
                DeviceParams.timeStamp = "19700101";
                if (DeviceParams.idSource == 3) {
                    StringBuilder sb = new StringBuilder();
                    // customId replaces the device part: one longer than 17 keeps its last 17
                    // characters, e.g. 20 characters drop the first 3, and a shorter one gets
                    // padding(17 - length).
                    if (DeviceParams.customId.length() > 17) {
                        result = reqId.substring(0, prefixLen) + sb.append(DeviceParams.customId.substring(DeviceParams.customId.length() - 17));
                    } else {
                        result = reqId.substring(0, prefixLen) + sb.append(DeviceParams.customId).append(StringPadder.padding(17 - DeviceParams.customId.length())).toString();
                    }
                } else {
                    result = reqId;
                }
                // deviceId is cut from the result after the prefix, so with idSource 3 it is the
                // normalised customId.
                DeviceParams.deviceId = result.substring(prefixLen);
                DebugLog.log("ParamsManager mimei" + DeviceParams.deviceId, DebugLog.logLevel);
                return result;
            } else if (reqId.contains("FABFABFABFABFABFA")) {
                DeviceParams.timeStamp = "19700101";
                DeviceParams.deviceId = "FABFABFABFABFABFA";
                if (!TextUtils.isEmpty(DeviceParams.customId)) {
                    StringBuilder tsb = new StringBuilder();
                    if (DeviceParams.customId.length() > 17) {
                        return reqId.substring(0, prefixLen) + tsb.append(DeviceParams.customId.substring(DeviceParams.customId.length() - 17));
                    } else {
                        return reqId.substring(0, prefixLen) + tsb.append(DeviceParams.customId).append(StringPadder.padding(17 - DeviceParams.customId.length())).toString();
                    }
                }
                return reqId;
            } else {
                // the part after the prefix is encrypted: 17-character id followed by a date
                String encrypted = reqId.substring(prefixLen);
                DebugLog.log("  splitReqID 解密前    " + encrypted, DebugLog.logLevel);
                // The JNI call decrypts with mode 1 and the output passes through
                // StringPadder.normalize; the plaintext is expected to hold a 17-character id,
                // then the timestamp, then one trailing character.
                String decrypted = StringPadder.normalize(EIDReadCardJNI.getInstance().SM4DecryptJNI(encrypted, 1));
                DebugLog.log("  splitReqID 解密文件数据 1 " + decrypted, DebugLog.logLevel);
                String trimmed = decrypted.substring(0, decrypted.length() - 1);
                DebugLog.log("  splitReqID 解密文件数据 2 " + trimmed, DebugLog.logLevel);
                // Example: a 26-character plaintext gives deviceId from characters 0 to 16 and
                // timeStamp from 17 to 24, dropping character 25; a plaintext shorter than 17
                // throws and lands in the catch.
                DeviceParams.deviceId = decrypted.substring(0, 17);
                DeviceParams.timeStamp = decrypted.substring(17, decrypted.length() - 1);
                // The returned id carries the decrypted device part unless customId overrides it,
                // while DeviceParams.deviceId keeps the decrypted value either way.
                if (TextUtils.isEmpty(DeviceParams.customId)) {
                    return reqId.substring(0, prefixLen) + DeviceParams.deviceId;
                } else {
                    StringBuilder rsb = new StringBuilder();
                    if (DeviceParams.customId.length() > 17) {
                        return reqId.substring(0, prefixLen) + rsb.append(DeviceParams.customId.substring(DeviceParams.customId.length() - 17));
                    } else {
                        return reqId.substring(0, prefixLen) + rsb.append(DeviceParams.customId).append(StringPadder.padding(17 - DeviceParams.customId.length())).toString();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is passed to logException and result is returned, which is empty
            // unless the first branch had already assigned it.
            DebugLog.logException(e);
        }
        return result;
    }

    // vendor codes are binary strings; the id carries them in hex
    public static String getVendorCode() {
        String code;
        // A vendor matches only if its getManufacturer value is upper case, since the manufacturer
        // is upper-cased before equals; unmatched makers use Other.
        String manufacture = Build.MANUFACTURER.toUpperCase();
        if (manufacture.equals(DeviceVendor.HZRPOS.getManufacturer())) {
            code = DeviceVendor.HZRPOS.getCode();
        } else if (manufacture.equals(DeviceVendor.WANGPOS.getManufacturer())) {
            code = DeviceVendor.WANGPOS.getCode();
        } else if (manufacture.equals(DeviceVendor.SHENGTENGPOS.getManufacturer())) {
            code = DeviceVendor.SHENGTENGPOS.getCode();
        } else if (manufacture.equals(DeviceVendor.LIANDIPOS.getManufacturer())) {
            code = DeviceVendor.LIANDIPOS.getCode();
        } else if (manufacture.equals(DeviceVendor.SUNMI.getManufacturer())) {
            code = DeviceVendor.SUNMI.getCode();
        } else if (manufacture.equals(DeviceVendor.SAMSUNG.getManufacturer())) {
            code = DeviceVendor.SAMSUNG.getCode();
        } else if (manufacture.equals(DeviceVendor.VIVO.getManufacturer())) {
            code = DeviceVendor.VIVO.getCode();
        } else if (manufacture.equals(DeviceVendor.HUAWEI.getManufacturer())) {
            code = DeviceVendor.HUAWEI.getCode();
        } else if (manufacture.equals(DeviceVendor.ZTE.getManufacturer())) {
            code = DeviceVendor.ZTE.getCode();
        } else if (manufacture.equals(DeviceVendor.OPPO.getManufacturer())) {
            code = DeviceVendor.OPPO.getCode();
        } else if (manufacture.equals(DeviceVendor.LG.getManufacturer())) {
            code = DeviceVendor.LG.getCode();
        } else if (manufacture.equals(DeviceVendor.HTC.getManufacturer())) {
            code = DeviceVendor.HTC.getCode();
        } else if (manufacture.equals(DeviceVendor.Coolpad.getManufacturer())) {
            code = DeviceVendor.Coolpad.getCode();
        } else if (manufacture.equals(DeviceVendor.CMCC.getManufacturer())) {
            code = DeviceVendor.CMCC.getCode();
        } else if (manufacture.equals(DeviceVendor.HUIYINGPOS.getManufacturer())) {
            code = DeviceVendor.HUIYINGPOS.getCode();
        } else if (manufacture.equals(DeviceVendor.XIAOMI.getManufacturer())) {
            code = DeviceVendor.XIAOMI.getCode();
        } else if (manufacture.equals(DeviceVendor.MEIZU.getManufacturer())) {
            code = DeviceVendor.MEIZU.getCode();
        } else {
            code = DeviceVendor.Other.getCode();
        }
        // Example: a code of "1010" parses as 10 and returns "a"; a code with digits other than 0
        // and 1 makes parseInt throw NumberFormatException.
        return Integer.toHexString(Integer.parseInt(code, 2));
    }
}
