// Stand-in for the SDK service registry (com.sdk.registry, not served): no SDK service is
// registered in this build, so every lookup finds nothing.
package com.sdk.registry;

public final class ServiceRegistry {
    public static Object getService(String name) {
        return null;
    }
}
