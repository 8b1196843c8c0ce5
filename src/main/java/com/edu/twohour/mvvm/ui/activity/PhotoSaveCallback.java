/*
 * Receives the result of a CameraX file capture. On save it plays the shutter sound, shows the
 * loading dialog on the UI thread, and starts compression of the file passed in by onCaptureClick;
 * failures are only logged.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.media.MediaActionSound;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import logging.LogUtils;

import java.io.File;

class PhotoSaveCallback implements ImageCapture.OnImageSavedCallback {
    final CheckCameraActivity4 activity;
    final File file;

    PhotoSaveCallback(CheckCameraActivity4 activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
        //play shutter sound
        new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        activity.runOnUiThread(new ShowDialogRunnable(this));
        // Compression is started from the capture executor thread, not the UI thread.
        CheckCameraActivity4.accessCompressPhoto(activity, file);
    }

    @Override
    public void onError(@NonNull ImageCaptureException exc) {
        LogUtils.log("Photo capture failed: %s", exc.getMessage());
    }
}
