/*
 * Declares the events a camera owner reports: errors, opening with an id, display orientation and
 * mirror flag, closing, configuration changes, and each preview frame as raw bytes.
 */
package com.calveza.facestaticcheck.camera;

import android.hardware.Camera;

public interface CameraCallback {

    public void onCameraError(Exception e);

    public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    public void onCameraClosed();

    public void onCameraConfigurationChanged(int cameraId, int displayOrientation);

    public void onPreview(byte[] data, Camera camera);
}
