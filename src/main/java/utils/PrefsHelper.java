package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilaza.systemjx.app.MyTinkerApp;

/**
 * A named preference store. Minimal, only so that issue 7's learning screens compile beside issue 6's; issue 7's version replaces it.
 */
public class PrefsHelper {
    private final SharedPreferences prefs;

    private PrefsHelper(String name) {
        prefs = MyTinkerApp.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PrefsHelper get(String name) {
        return new PrefsHelper(name);
    }

    public int getInt(String key, int defaultValue) { return prefs.getInt(key, defaultValue); }
    public void putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    public float getFloat(String key, float defaultValue) { return prefs.getFloat(key, defaultValue); }
    public void putFloat(String key, float value) { prefs.edit().putFloat(key, value).apply(); }
    public boolean getBoolean(String key, boolean defaultValue) { return prefs.getBoolean(key, defaultValue); }
    public void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    public String getString(String key, String defaultValue) { return prefs.getString(key, defaultValue); }
    public void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }
}
