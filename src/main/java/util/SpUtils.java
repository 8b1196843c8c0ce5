package util;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

/**
 * Key/value preferences kept in MMKV: getInstance() and getDefault() use the default MMKV store,
 * getInstance(id) the store of that id. Values are kept as text, so a value written through one
 * put method reads back through any get method (putBoolean("isVivo", 1) is read by getInt).
 * MMKV.initialize must have run before the first call.
 */
public class SpUtils {
    private static volatile SpUtils instance;

    private final MMKV kv;

    private SpUtils(MMKV kv) {
        this.kv = kv;
    }

    public static SpUtils getInstance() {
        if (instance == null) {
            synchronized (SpUtils.class) {
                if (instance == null) {
                    instance = new SpUtils(MMKV.defaultMMKV());
                }
            }
        }
        return instance;
    }

    public static SpUtils getInstance(String id) {
        return new SpUtils(MMKV.mmkvWithID(id));
    }

    public static SpUtils getDefault() {
        return getInstance();
    }

    public void put(String key, Object value) {
        kv.encode(key, value == null ? null : String.valueOf(value));
    }

    public void putString(String key, String value) {
        kv.encode(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putBoolean(String key, int value) {
        put(key, value);
    }

    public void putNumber(String key, float value) {
        put(key, value);
    }

    public void putValue(String key, float value) {
        put(key, value);
    }

    /**
     * Returns the stored text, or null when the key is absent.
     */
    public Object get(String key) {
        return kv.decodeString(key, null);
    }

    /**
     * An absent key reads as "".
     */
    public String getString(String key) {
        return kv.decodeString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return kv.decodeString(key, defaultValue);
    }

    /**
     * Unlike getString(key, defaultValue), a stored empty value also gives the default.
     */
    public String getStringOrDefault(String key, String defaultValue) {
        String value = kv.decodeString(key, null);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = kv.decodeString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * An absent or unreadable value reads as 0.
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(kv.decodeString(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An absent or unreadable value reads as 0.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(kv.decodeString(key, "0"));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public float getFloat(String key, float defaultValue) {
        String value = kv.decodeString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
