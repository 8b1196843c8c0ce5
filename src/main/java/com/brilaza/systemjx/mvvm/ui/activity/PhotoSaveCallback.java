/*
 * Handles the save outcome of a single capture for CheckCameraActivity. On success it plays the
 * shutter sound and passes the saved file to the view model for compressing and uploading. On
 * failure it only logs the error, with no user-facing message.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.media.MediaActionSound;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import logging.LogUtils;

import com.brilaza.systemjx.mvvm.viewmodel.CheckCameraViewModel;

import java.io.File;

class PhotoSaveCallback implements ImageCapture.OnImageSavedCallback {
        private final CheckCameraActivity activity;

        private final File file;
        PhotoSaveCallback(CheckCameraActivity activity, File file) {
            this.activity = activity;
            this.file = file;
        }

        private void uploadPhoto(@NonNull File file){
            CheckCameraViewModel vm = activity.getViewModel();

            vm.compressAndUpload(file);
        }

         @Override
         public void onError(@NonNull ImageCaptureException exception){
            LogUtils.info("Photo capture failed: %s", exception.getMessage());
        }


        @Override
        public void onImageSaved(@NonNull ImageCapture.OutputFileResults output){
            MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);
            // Save callbacks arrive on the activity's capture executor, so the upload call is
            // switched to the UI thread first.
            activity.runOnUiThread(() -> uploadPhoto(file));
        }
    }
