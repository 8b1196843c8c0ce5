package com.calveza.facestaticcheck.core;

import android.content.res.AssetManager;

/**
 * The native face engine's calls; the native library is not here. Minimal, only so that issue 8's face screens compile beside issue 6's; issue 8's version replaces it.
 */
public class EngineWrapper {
    private final AssetManager assets;

    public EngineWrapper(AssetManager assets) {
        this.assets = assets;
    }

    public native int init();

    public native DetectionResult detect(byte[] nv21, int width, int height, int orientation);

    public native void destroy();
}
