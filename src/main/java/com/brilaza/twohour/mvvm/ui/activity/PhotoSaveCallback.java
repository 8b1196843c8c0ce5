/*
 * Receives CameraX's result for one capture into a known file. On success it plays the shutter
 * sound and submits that file through the activity's view model; on failure it only logs the
 * message.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.media.MediaActionSound;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import logging.LogUtils;

import com.brilaza.twohour.mvvm.viewmodel.CheckCameraViewModel;

import java.io.File;

/**
 * Description: 照片保存回调 <br/>
 */
class PhotoSaveCallback implements ImageCapture.OnImageSavedCallback{
    final CheckCameraActivity activity;
    final File file;

    PhotoSaveCallback(CheckCameraActivity activity, File file){
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        LogUtils.warn("Photo capture failed: %s", exception.getMessage());
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
        // 进行快门效果
        new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        // Reaches the activity's private view model through its package-private static accessor;
        // this callback runs on the executor passed to takePicture, not on the main thread.
        CheckCameraViewModel viewModel = CheckCameraActivity.getViewModel(activity);
        viewModel.submitCameraCheck(file);
    }
}
