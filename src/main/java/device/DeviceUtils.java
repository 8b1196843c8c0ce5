package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts sent with login, registration and phone-change requests.
 */
public class DeviceUtils {
    // What Android reports when the MAC address is not readable (Android 6 and later).
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    /**
     * The Android ID, or "" when there is none.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Brand, model and Android version, e.g. "Xiaomi;M2012K11AC;Android 13".
     */
    public static String getDeviceInfo(Context context) {
        return Build.BRAND + ";" + Build.MODEL + ";Android " + Build.VERSION.RELEASE;
    }

    /**
     * The first IPv4 address of an active, non-loopback interface, or "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // No readable interface: fall through.
        }
        return "";
    }

    /**
     * The MAC address of wlan0, or 02:00:00:00:00:00 when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return UNKNOWN_MAC;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return UNKNOWN_MAC;
        }
    }
}
