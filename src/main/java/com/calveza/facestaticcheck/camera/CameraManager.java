/*
 * Opens a Camera1 camera and streams its NV21 preview frames to a CameraCallback. The Builder
 * gathers the listener, camera id, TextureView, display rotation and mirror flag, and build passes
 * them to the private constructor. start opens and configures the camera, then attaches the
 * preview texture either at once or later through surfaceListener when the TextureView's surface
 * becomes available. stop releases the camera, and it also runs when that surface is destroyed.
 * The camera field is shared with UI-thread surface callbacks, so every access holds this
 * instance's monitor.
 */
package com.calveza.facestaticcheck.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a Camera1 camera, shows its preview on a TextureView and hands every preview frame (NV21)
 * to the CameraCallback through one callback buffer, which the listener gives back with
 * camera.addCallbackBuffer once it is done with the frame.
 */
public class CameraManager {
    private final CameraCallback listener;
    private final int specificCameraId;
    private final TextureView previewView;
    private final int rotation;
    private final boolean isMirror;
    private Camera camera;
    /**
     * The id that was actually opened, which can differ from specificCameraId. It is reported to
     * onCameraConfigurationChanged.
     */
    private int cameraId;

    private CameraManager(Builder builder) {
        listener = builder.cameraListener;
        specificCameraId = builder.specificCameraId;
        previewView = builder.previewView;
        rotation = builder.rotation;
        isMirror = builder.isMirror;
    }

    /**
     * Opens the requested camera (the first one when that id does not exist) and starts the
     * preview; the preview surface is attached as soon as the TextureView has one.
     */
    public synchronized void start() {
        // Calling start again while a camera is open does nothing.
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            listener.onCameraError(new IllegalStateException("no camera"));
            return;
        }
        // An id past the end falls back to camera 0; for example, id 1 on a device with one camera
        // opens camera 0.
        cameraId = specificCameraId < count ? specificCameraId : 0;
        try {
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int displayOrientation = displayOrientation(info);
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
            camera.setParameters(parameters);
            Camera.Size size = parameters.getPreviewSize();
            // NV21 uses 12 bits per pixel: a full Y plane plus interleaved VU at a quarter of its
            // size. A 640x480 preview therefore needs 640*480*3/2 = 460800 bytes. Only this one
            // buffer is queued, so the next frame arrives only after the listener hands it back
            // with addCallbackBuffer, and frames in between are dropped.
            camera.addCallbackBuffer(new byte[size.width * size.height * 3 / 2]);
            camera.setPreviewCallbackWithBuffer((data, cam) -> listener.onPreview(data, cam));
            // When the surface is not ready yet, the preview starts without a target.
            // surfaceListener attaches the texture later and restarts the preview.
            if (previewView.isAvailable()) {
                camera.setPreviewTexture(previewView.getSurfaceTexture());
            }
            previewView.setSurfaceTextureListener(surfaceListener);
            camera.startPreview();
            listener.onCameraOpened(camera, cameraId, displayOrientation, isMirror);
        } catch (Exception e) {
            // Any failure while opening or configuring the camera is reported here instead of
            // being thrown to the caller.
            listener.onCameraError(e);
        }
    }

    /**
     * Turns the Surface rotation constant into degrees; an unrecognised value counts as 0. Front
     * cameras are mirrored, so their sum is subtracted from 360. For example, a front camera at
     * 270 with ROTATION_0 gives (360 - 270) % 360 = 90, and a back camera at 90 with ROTATION_90
     * gives (90 - 90 + 360) % 360 = 0.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        // The frame callback is removed before the preview stops, so no frame reaches the listener
        // after the camera is released.
        camera.setPreviewCallbackWithBuffer(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        listener.onCameraClosed();
    }

    public synchronized void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // Fixed-focus cameras refuse it.
            }
        }
    }

    /**
     * Returns an empty list while no camera is open.
     */
    public synchronized List<Camera.Size> getSupportedPreviewSizes() {
        return camera == null ? new ArrayList<>() : camera.getParameters().getSupportedPreviewSizes();
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Surface callbacks run on the UI thread and take the same lock as start and stop, so
            // they never see a camera that is only half opened or released.
            synchronized (CameraManager.this) {
                if (camera != null) {
                    try {
                        camera.setPreviewTexture(surface);
                        camera.startPreview();
                    } catch (IOException e) {
                        listener.onCameraError(e);
                    }
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // A size change only notifies the listener; the camera keeps its settings.
            listener.onCameraConfigurationChanged(cameraId, rotation);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            stop();
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Fields left unset keep Java defaults: camera id 0, rotation 0 (ROTATION_0) and no mirroring.
     */
    public static class Builder {
        private CameraCallback cameraListener;
        private int specificCameraId;
        private TextureView previewView;
        private int rotation;
        private boolean isMirror;

        public Builder cameraListener(CameraCallback cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public Builder specificCameraId(int specificCameraId) {
            this.specificCameraId = specificCameraId;
            return this;
        }

        public Builder previewOn(TextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder isMirror(boolean isMirror) {
            this.isMirror = isMirror;
            return this;
        }

        public CameraManager build() {
            return new CameraManager(this);
        }
    }
}
