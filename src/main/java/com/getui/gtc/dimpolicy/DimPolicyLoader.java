/*
 * Turns a remote configuration map into policy entries on DimManager. One instance is created
 * lazily through InstanceHolder. Its constructor applies the map that loadConfig returns, and
 * later each updated map the listener receives is applied too. applyConfigMap reads a fixed set of
 * keys and splits their comma-separated entries. It maps each entry's name to zero or more dim
 * keys through resolveDimKeys and stores the value under a per-setting tag with DimManager.set.
 * Each setting is parsed in its own try block, so a malformed value for one key is logged and the
 * other keys are still applied.
 */
package com.getui.gtc.dimpolicy;

import android.util.Base64;

import com.getui.gtc.config.ConfigListener;
import com.getui.gtc.config.RemoteConfigFetcher;
import com.getui.gtc.dim.DimManager;
import com.getui.gtc.internal.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DimPolicyLoader {
    /**
     * The instance is created when InstanceHolder is first initialized, which happens on the first
     * getInstance call. JVM class initialization runs that constructor once, even when several
     * threads call getInstance at the same time.
     */
    public static final class InstanceHolder {
        private static final DimPolicyLoader instance = new DimPolicyLoader();

        public static DimPolicyLoader getInstance() {
            return instance;
        }

    }

    /**
     * Applies whatever map loadConfig returns right away, then relies on the listener for later
     * changes. applyConfigMap tolerates a null or empty map, so nothing is set if none comes back.
     */
    private DimPolicyLoader() {
        applyConfigMap(
                RemoteConfigFetcher.loadConfig(new ConfigListener() {
                    // Nothing is changed on failure; values already passed to DimManager are not
                    // touched by this callback.
                    @Override
                    public final void onFailure(String message) {
                    }

                    @Override
                    public final void onConfig(Map<String, String> config, Map<String, String> updatedConfig) {
                        // Only updatedConfig is applied. Keys that are absent from the update are
                        // not set again by this call.
                        DimPolicyLoader.applyConfigMap(updatedConfig);
                    }
                }));
    }

    // Entries are "name:value" (applied to the dim keys of that name) or a bare value (applied to the tag itself).
    static void applyConfigMap(Map<String, String> configMap) {
        // A null or empty map is skipped entirely, including the JSON snapshot stored further
        // down.
        if (configMap != null && configMap.size() > 0) {
            try {
                // Entries are comma-separated and each value is scaled by 1000. For example,
                // "a:30,60" sets tag dim-2-2-1-1 to "30000" for each dim key that a maps to. It
                // also sets the tag's own key to "60000".
                if (configMap.containsKey("sdk.gtc.dim.ram.valid.time")) {
                    String validTimeString = configMap.get("sdk.gtc.dim.ram.valid.time");
                    String[] fields = validTimeString.split(",");
                    for (String field : fields) {
                        if (field.contains(":")) {
                            // Only info[0] and info[1] are read, so text after a second colon is
                            // ignored. A missing value throws an exception, which the catch logs,
                            // and the remaining entries of this key are skipped.
                            String[] info = field.split(":");
                            List<String> keys = resolveDimKeys(info[0]);
                            // A non-numeric value throws NumberFormatException, which ends this
                            // key's loop. Entries before it stay set.
                            long value = Long.parseLong(info[1]);
                            for (String key : keys) {
                                // The multiplication happens in long arithmetic before conversion
                                // to a string.
                                DimManager.getInstance().set("dim-2-2-1-1", key, String.valueOf(value * 1000));
                            }
                        } else {
                            long value = Long.parseLong(field);
                            DimManager.getInstance().set("dim-2-2-1-1", "dim-2-2-1-1", String.valueOf(value * 1000));
                        }
                    }
                }

            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                // Uses the same format and the same scaling by 1000 as the previous block, but
                // stores under tag dim-2-2-2-1.
                if (configMap.containsKey("sdk.gtc.dim.storage.valid.time")) {
                    String validTimeString = configMap.get("sdk.gtc.dim.storage.valid.time");
                    String[] fields = validTimeString.split(",");
                    for (String field : fields) {
                        if (field.contains(":")) {
                            String[] info = field.split(":");
                            List<String> keys = resolveDimKeys(info[0]);
                            long value = Long.parseLong(info[1]);
                            for (String key : keys) {
                                DimManager.getInstance().set("dim-2-2-2-1", key, String.valueOf(value * 1000));
                            }
                        } else {
                            long value = Long.parseLong(field);
                            DimManager.getInstance().set("dim-2-2-2-1", "dim-2-2-2-1", String.valueOf(value * 1000));
                        }
                    }
                }

            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                // Values are parsed as int and stored unscaled, so "x:1" stores "1". A value that
                // is out of int range or not a number throws and ends this key's loop.
                if (configMap.containsKey("sdk.gtc.dim.sys.call.enable")) {
                    String validTimeString = configMap.get("sdk.gtc.dim.sys.call.enable");
                    String[] fields = validTimeString.split(",");
                    for (String field : fields) {
                        if (field.contains(":")) {
                            String[] info = field.split(":");
                            List<String> keys = resolveDimKeys(info[0]);
                            // Parsing to int and back normalises the text, so " 1" would throw but
                            // "01" is stored as "1".
                            int value = Integer.parseInt(info[1]);
                            for (String key : keys) {
                                DimManager.getInstance().set("dim-2-2-3-1", key, String.valueOf(value));
                            }
                        } else {
                            int value = Integer.parseInt(field);
                            DimManager.getInstance().set("dim-2-2-3-1", "dim-2-2-3-1", String.valueOf(value));
                        }
                    }
                }

            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                // Here a null from get stands in for containsKey. Values are stored verbatim with
                // no numeric check.
                String validTimeString = configMap.get("sdk.gtc.dim.sys.call.policy");
                if (validTimeString != null) {
                    String[] fields = validTimeString.split(",");
                    for (String field : fields) {
                        if (field.contains(":")) {
                            String[] info = field.split(":");
                            List<String> keys = resolveDimKeys(info[0]);
                            String value = info[1];
                            for (String key : keys) {
                                DimManager.getInstance().set("dim-2-2-9-1", key, value);
                            }
                        } else {
                            DimManager.getInstance().set("dim-2-2-9-1", "dim-2-2-9-1", field);
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
            try {
                // Uses the same verbatim handling as the previous block, under tag dim-2-2-7-1.
                String validTimeString = configMap.get("sdk.gtc.dim.use.expired.enable");
                if (validTimeString != null) {
                    String[] fields = validTimeString.split(",");
                    for (String field : fields) {
                        if (field.contains(":")) {
                            String[] info = field.split(":");
                            List<String> keys = resolveDimKeys(info[0]);
                            String value = info[1];
                            for (String key : keys) {
                                DimManager.getInstance().set("dim-2-2-7-1", key, value);
                            }
                        } else {
                            DimManager.getInstance().set("dim-2-2-7-1", "dim-2-2-7-1", field);
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                String validTimeString = configMap.get("sdk.gtc.dim.sys.call.disallow");
                // A value of exactly "*" skips this key. Entries without a colon are ignored here,
                // unlike the blocks above, so only name-qualified entries set tag dim-2-2-3-3.
                if (validTimeString != null && !"*".equals(validTimeString)) {
                    String[] fields = validTimeString.split(",");
                    for (String field : fields) {
                        if (field.contains(":")) {
                            String[] info = field.split(":");
                            List<String> keys = resolveDimKeys(info[0]);
                            for (String key : keys) {
                                DimManager.getInstance().set("dim-2-2-3-3", key, info[1]);
                            }
                        }
                    }
                }

            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                String validTimeString = configMap.get("sdk.gtc.dim.sys.call.exclude.phone");
                if (validTimeString != null) {
                    String[] fields = validTimeString.split(",");
                    for (String field : fields) {
                        if (field.contains(":")) {
                            // A fresh array is made for each entry. The JSON text of all the
                            // name's dim keys becomes the key passed to set, with info[1] as the
                            // value. For example, keys A and B give the key ["A","B"].
                            JSONArray phones = new JSONArray();
                            String[] info = field.split(":");
                            List<String> keys = resolveDimKeys(info[0]);
                            for (String key : keys) {
                                phones.put(key);
                            }
                            // A name that resolves to no dim keys leaves the array empty, so
                            // nothing is set for it.
                            if (phones.length() > 0) {
                                DimManager.getInstance().set("dim-2-2-3-4", phones.toString(), info[1]);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                // The whole map, including keys not handled above, is serialized and stored as one
                // JSON string under a single tag.
                JSONObject jsonObject = new JSONObject(configMap);
                DimManager.getInstance().set("dim-2-2-8-1", "dim-2-2-8-1", jsonObject.toString());
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                // The value is stored as is, without splitting or parsing.
                if (configMap.containsKey("sdk.gtc.dim.rom.map.extension")) {
                    String romMap = configMap.get("sdk.gtc.dim.rom.map.extension");
                    DimManager.getInstance().set("dim-2-2-4-1", "dim-2-2-4-1", romMap);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                // The value is stored unparsed, the same as the previous block.
                if (configMap.containsKey("sdk.gtc.dim.al.tech_policy")) {
                    String technology = configMap.get("sdk.gtc.dim.al.tech_policy");
                    DimManager.getInstance().set("dim-2-2-5-1", "dim-2-2-5-1", technology);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            try {
                if (configMap.containsKey("sdk.gtc.dim.complex.policy")) {
                    String complexPolicy = configMap.get("sdk.gtc.dim.complex.policy");
                    // Each comma-separated entry has the form name#attr1:attr2. The dim keys of
                    // every attribute are joined into one string, which is then stored for each
                    // dim key of the name.
                    String[] entries = complexPolicy.split(",");
                    for (String entry : entries) {
                        // "name#attr1:attr2:..." -> the dim keys of all attributes, comma-joined
                        String[] description = entry.split("#");
                        List<String> keys = resolveDimKeys(description[0]);
                        // An entry without '#' makes description[1] throw. The catch logs it, and
                        // the entries after it are skipped.
                        String[] attributes = description[1].split(":");
                        StringBuilder combinedKey = new StringBuilder();
                        // Each attribute's dim keys are appended with a trailing comma. For
                        // example, attributes resolving to A and B build "A,B,". Unknown
                        // attributes add nothing, so an empty string can be stored.
                        for (String attribute : attributes) {
                            List<String> sub = resolveDimKeys(attribute);
                            for (String s : sub) {
                                combinedKey.append(s);
                                combinedKey.append(",");
                            }
                        }
                        // Every dim key of the name receives the same combined string.
                        for (String key : keys) {
                            DimManager.getInstance().set("dim-2-2-6-1", key, combinedKey.toString());
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }


    // Maps a config name to its dim keys; names are matched by their Base64 form.
    private static List<String> resolveDimKeys(String key) {
        // An unmatched name leaves this list empty, and the callers' loops then set nothing for
        // it.
        List<String> dimKeys = new ArrayList<>();
        // NO_WRAP keeps the encoded text on one line so it can equal the case labels. getBytes
        // uses the platform default charset.
        String encodedKey = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
        // Some names map to several keys, and some keys can be reached from more than one name.
        // For example, dim-2-1-6-1 appears in two cases, so one config value can set the same key
        // more than once.
        switch (encodedKey) {
            case "Y2VsbF9pbmZvX25ldw==":
                dimKeys.add("dim-2-1-19-2");
                break;
            case "bmV0d29yaw==":
                dimKeys.add("dim-2-1-15-1");
                break;
            case "bWFudWZhY3R1cmVy":
                dimKeys.add("dim-2-1-12-1");
                break;
            case "b2FpZA==":
                dimKeys.add("dim-2-1-5-1");
                break;
            case "d2lmaV9pbmZvX2d0":
                dimKeys.add("dim-2-1-18-4");
                break;
            case "Z2V0dWlfZGV2aWNlX2lk":
                dimKeys.add("dim-2-1-22-1");
                break;
            case "aWNjaWRfbWFpbg==":
                dimKeys.add("dim-2-1-6-1");
                break;
            case "bWFjX3dsYW4w":
                dimKeys.add("dim-2-1-3-1");
                break;
            // This case adds three keys. Keys dim-2-1-1-3 and dim-2-1-1-4 can also be reached on
            // their own through the two cases that follow.
            case "aW1laQ==":
                dimKeys.add("dim-2-1-1-1");
                dimKeys.add("dim-2-1-1-3");
                dimKeys.add("dim-2-1-1-4");
                break;
            case "aW1laTE=":
                dimKeys.add("dim-2-1-1-3");
                break;
            case "aW1laTI=":
                dimKeys.add("dim-2-1-1-4");
                break;
            // This case adds three keys in the same way. Keys dim-2-1-2-3 and dim-2-1-2-4 can also
            // be reached singly through the next two cases.
            case "aW1zaQ==":
                dimKeys.add("dim-2-1-2-1");
                dimKeys.add("dim-2-1-2-3");
                dimKeys.add("dim-2-1-2-4");
                break;
            case "aW1zaTE=":
                dimKeys.add("dim-2-1-2-3");
                break;
            case "aW1zaTI=":
                dimKeys.add("dim-2-1-2-4");
                break;
            case "YWR2ZXJ0aXNpbmdfaWQ=":
                dimKeys.add("dim-2-1-8-1");
                break;
            case "d2lmaV9zY2FuX2xpc3Q=":
                dimKeys.add("dim-2-1-18-2");
                break;
            case "c2VyaWFsX251bWJlcg==":
                dimKeys.add("dim-2-1-4-1");
                break;
            case "bG9jYXRpb25fZ3Bz":
                dimKeys.add("dim-2-1-17-1");
                break;
            case "d2lmaV9pbmZv":
                dimKeys.add("dim-2-1-18-1");
                break;
            case "d2lmaV9tYWM=":
                dimKeys.add("dim-2-1-18-3");
                break;
            case "aWNjaWQ=":
                dimKeys.add("dim-2-1-6-1");
                dimKeys.add("dim-2-1-6-3");
                dimKeys.add("dim-2-1-6-4");
                break;
            case "aWNjaWQx":
                dimKeys.add("dim-2-1-6-3");
                break;
            case "aWNjaWQy":
                dimKeys.add("dim-2-1-6-4");
                break;
            case "bG9jYXRpb25fbmV0d29yaw==":
                dimKeys.add("dim-2-1-17-2");
                break;
            case "aXB2NA==":
                dimKeys.add("dim-2-1-16-1");
                break;
            case "aXB2Ng==":
                dimKeys.add("dim-2-1-16-2");
                break;
            // This case adds both keys that the two preceding cases add one at a time.
            case "aXA=":
                dimKeys.add("dim-2-1-16-1");
                dimKeys.add("dim-2-1-16-2");
                break;
            case "c3lz":
                dimKeys.add("dim-2-1-13-1");
                break;
            case "bWFj":
                dimKeys.add("dim-2-1-3-1");
                dimKeys.add("dim-2-1-3-2");
                break;
            case "cm9t":
                dimKeys.add("dim-2-1-11-1");
                break;
            case "YXBwX2xpc3RfYnlfbG9jYWxfZGlycw==":
                dimKeys.add("dim-2-1-21-3");
                break;
            case "YXBwX2xpc3RfYnlfY29tcGxleF9wb2xpY3k=":
                dimKeys.add("dim-2-1-21-4");
                break;
            case "Y2VsbA==":
                dimKeys.add("dim-2-1-19-1");
                dimKeys.add("dim-2-1-19-2");
                break;
            case "Y2VsbF9pbmZv":
                dimKeys.add("dim-2-1-19-1");
                break;
            case "Y2Fycmllcg==":
                dimKeys.add("dim-2-1-14-1");
                break;
            case "bG9jYXRpb25fZ3BzX2d0":
                dimKeys.add("dim-2-1-17-3");
                break;
            case "bW9kZWw=":
                dimKeys.add("dim-2-1-10-1");
                break;
            case "bWFjX2FsbA==":
                dimKeys.add("dim-2-1-3-2");
                break;
            case "bG9jYXRpb25fbmV0d29ya19ndA==":
                dimKeys.add("dim-2-1-17-4");
                break;
            case "YXBwX2xpc3RfYnlfcXVlcnlfaW50ZW50":
                dimKeys.add("dim-2-1-21-1");
                break;
            case "YXBwX2xpc3RfYnlfcG1fbGlzdA==":
                dimKeys.add("dim-2-1-21-5");
                break;
            case "YXBwX2xpc3RfYnlfaW5zdGFsbGVkX3BhY2thZ2U=":
                dimKeys.add("dim-2-1-21-2");
                break;
            case "YnJhbmQ=":
                dimKeys.add("dim-2-1-9-1");
                break;
            case "aW1laV9tYWlu":
                dimKeys.add("dim-2-1-1-1");
                break;
            case "YW5kcm9pZF9pZA==":
                dimKeys.add("dim-2-1-7-1");
                break;
            case "aW1zaV9tYWlu":
                dimKeys.add("dim-2-1-2-1");
                break;
            // Unknown names fall through to an empty result rather than an error.
            default:
                break;
        }
        // A new list is built on every call, so callers may keep or change it without affecting
        // other calls.
        return dimKeys;
    }
}
