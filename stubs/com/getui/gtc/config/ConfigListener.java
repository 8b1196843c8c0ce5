// Stand-in for Getui GTC's remote-config listener (com.getui.gtc, not served): the two callbacks
// DimPolicyLoader implements.
package com.getui.gtc.config;

import java.util.Map;

public interface ConfigListener {
    void onFailure(String message);

    void onConfig(Map<String, String> config, Map<String, String> updatedConfig);
}
