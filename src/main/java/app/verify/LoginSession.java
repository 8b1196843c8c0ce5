/*
 * Stores a login token and phone number in the "mnks" SpUtils store and answers login checks from
 * them, where logged in means the token is non-empty.
 */
package app.verify;

import android.text.TextUtils;

import util.SpUtils;

public class LoginSession {

    public static void saveLogin(String token, String phone) {
        getStorage().putString("mnks_token", token);
        getStorage().putString("mnks_phone", phone);
    }

    private static SpUtils getStorage() {
        return SpUtils.getInstance("mnks");
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public static boolean isLoggedInAs(String bdPhone) {
        // Also requires bdPhone to be non-empty and equal to the stored phone. The phone stays
        // stored after clearToken, but isLoggedIn fails from then on.
        return isLoggedIn() && !TextUtils.isEmpty(bdPhone) && bdPhone.equals(getPhoneNumber());
    }

    public static void clearToken() {
        // Writes an empty string rather than removing the key; getToken's default is also empty,
        // so both read as logged out.
        getStorage().putString("mnks_token", "");
    }

    public static String getToken() {
        return getStorage().getString("mnks_token", "");
    }

    public static String getPhoneNumber() {
        return getStorage().getString("mnks_phone", "");
    }
}
