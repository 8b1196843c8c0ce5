// Stand-in for Getui GTC's DimManager (com.getui.gtc, not served): keeps each setting in memory,
// keyed by tag and dim key.
package com.getui.gtc.dim;

import java.util.HashMap;
import java.util.Map;

public final class DimManager {
    private static final DimManager INSTANCE = new DimManager();
    private final Map<String, String> settings = new HashMap<>();

    public static DimManager getInstance() {
        return INSTANCE;
    }

    public synchronized void set(String tag, String key, String value) {
        settings.put(tag + "/" + key, value);
    }
}
