package com.calveza.facestaticcheck.camera;

import com.calveza.facestaticcheck.view.RoundTextureView;

/**
 * Opens a Camera1 preview on a texture view and hands frames to the callback. Minimal, only so that issue 8's face screens compile beside issue 6's; issue 8's version replaces it.
 */
public class CameraManager {
    private final Builder builder;

    private CameraManager(Builder builder) {
        this.builder = builder;
    }

    public void start() {
    }

    public void stop() {
    }

    public void autoFocus() {
    }

    public static class Builder {
        CameraCallback callback;
        int cameraId;
        RoundTextureView preview;
        int rotation;
        boolean mirror;

        public Builder cameraListener(CameraCallback callback) { this.callback = callback; return this; }
        public Builder specificCameraId(int cameraId) { this.cameraId = cameraId; return this; }
        public Builder previewOn(RoundTextureView preview) { this.preview = preview; return this; }
        public Builder rotation(int rotation) { this.rotation = rotation; return this; }
        public Builder isMirror(boolean mirror) { this.mirror = mirror; return this; }
        public CameraManager build() { return new CameraManager(this); }
    }
}
