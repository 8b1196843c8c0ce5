// Stand-in for Tencent MMKV's com.tencent.mmkv.MMKVLogLevel (the log level passed to MMKV.initialize).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelNone
}
