/*
 * Wraps one named MMKV store and passes typed reads and writes straight through to it. get opens
 * the store by name with MMKV.mmkvWithID, so two helpers made with the same name work on the same
 * data. Each getter returns the caller's default when the key holds no value.
 */
package utils;

import com.tencent.mmkv.MMKV;

/**
 * Named preference stores (one MMKV store per name) with typed reads and writes.
 */
public final class PrefsHelper {
    private final MMKV kv;

    private PrefsHelper(MMKV kv) {
        this.kv = kv;
    }

    /**
     * Builds a new wrapper on every call, because the helper keeps no cache of its own.
     */
    public static PrefsHelper get(String name) {
        return new PrefsHelper(MMKV.mmkvWithID(name));
    }

    public int getInt(String key, int defaultValue) {
        return kv.decodeInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        kv.encode(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        return kv.decodeFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        kv.encode(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return kv.decodeBool(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        kv.encode(key, value);
    }

    public String getString(String key, String defaultValue) {
        return kv.decodeString(key, defaultValue);
    }

    public void putString(String key, String value) {
        kv.encode(key, value);
    }
}
