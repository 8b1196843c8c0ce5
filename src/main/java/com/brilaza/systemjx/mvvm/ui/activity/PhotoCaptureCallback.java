/*
 * Handles the outcome of a CameraX file capture: on success it plays the shutter sound and returns
 * the file to CheckIdCardCameraActivity for compression and upload.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.media.MediaActionSound;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import logging.LogUtils;

import java.io.File;

class  PhotoCaptureCallback implements ImageCapture.OnImageSavedCallback {
    final CheckIdCardCameraActivity activity;
    final File file;

    PhotoCaptureCallback(CheckIdCardCameraActivity checkIdCardCameraActivity, File photoFile) {
        activity = checkIdCardCameraActivity;
        file = photoFile;
    }

    @Override
    public void onError(@NonNull ImageCaptureException exc) {
        LogUtils.info("Photo capture failed: %s", exc.getMessage());
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
        // Runs on the executor given to takePicture; it hands over the same file passed to the
        // output options.
        MediaActionSound sound = new MediaActionSound();
        sound.play(MediaActionSound.SHUTTER_CLICK);
        CheckIdCardCameraActivity.onImageCaptured(activity, file);
    }
}
