/*
 * Receives the outcome of a file capture started by CheckCameraActivity.takePhoto. On success it
 * plays the shutter sound and hands the saved file to the activity's view model for upload; on
 * failure it only logs.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.media.MediaActionSound;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import logging.LogUtils;

import java.io.File;

/**
 * 拍照完成回调
 *
 * */
class PhotoSavedCallback implements ImageCapture.OnImageSavedCallback {
    final CheckCameraActivity activity;
    final File photoFile;

    PhotoSavedCallback(CheckCameraActivity activity, File photoFile){
        this.activity = activity;
        this.photoFile = photoFile;
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        LogUtils.info("Photo capture failed: %s", exception.getMessage());
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
        MediaActionSound sound = new MediaActionSound();
        sound.play(MediaActionSound.SHUTTER_CLICK);

        // This goes through the static accessor because the view model field is private, and it
        // runs on the capture executor's thread.
        CheckCameraActivity.getViewModel(activity).uploadPhoto(photoFile);
    }
}
