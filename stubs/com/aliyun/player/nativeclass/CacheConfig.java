// Minimal stand-in for the Aliyun player SDK, only so that issue 7's video screens compile beside issue 6's; issue 7's player stand-in replaces it.
package com.aliyun.player.nativeclass;

public class CacheConfig {
}
