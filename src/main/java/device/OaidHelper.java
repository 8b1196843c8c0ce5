/*
 * Wraps the OAID library's two calls: a support check, and a fetch that delivers its result to the
 * given IGetter.
 */
package device;

import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

/**
 * The device's OAID, through the OAID library.
 */
public final class OaidHelper {

    private OaidHelper() {
    }

    public static boolean isSupported(Context context) {
        return DeviceID.supportedOAID(context);
    }

    public static void getOaid(Context context, IGetter getter) {
        DeviceID.getOAID(context, getter);
    }
}
