/*
 * Handles the outcome of one CameraX still capture. On failure it only logs the message. On
 * success it compresses the saved file into a compact Base64 string and starts a RecognizeTask on
 * a new thread, passing itself so the task can reach the activity's ViewModel and UI thread.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import logging.LogUtils;

import com.edu.common.app.utils.Compressor;

import java.io.File;

class ImageSavedCallback implements ImageCapture.OnImageSavedCallback {
    final CheckCameraActivity3 activity;
    final File file;

    ImageSavedCallback(CheckCameraActivity3 activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        LogUtils.info("Photo capture failed: %s", exception.getMessage());
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
        Compressor compressor = new Compressor(file, false);
        String base64 = compressor.compressToBase64Compact();
        RecognizeTask task = new RecognizeTask(this, base64);
        Thread thread = new Thread(task);
        thread.start();
    }
}
