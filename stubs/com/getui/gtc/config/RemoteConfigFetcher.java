// Stand-in for Getui GTC's remote-config fetcher (com.getui.gtc, not served): no config service
// runs, so nothing is loaded and the listener is never called.
package com.getui.gtc.config;

import java.util.Collections;
import java.util.Map;

public final class RemoteConfigFetcher {
    public static Map<String, String> loadConfig(ConfigListener listener) {
        return Collections.emptyMap();
    }
}
