/*
 * Shows the capturing activity's loading dialog; PhotoSaveCallback posts it to the UI thread after
 * a photo is saved.
 */
package com.edu.twohour.mvvm.ui.activity;

class ShowDialogRunnable implements Runnable {
    final PhotoSaveCallback callback;

    ShowDialogRunnable(PhotoSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CheckCameraActivity4.accessLoadingDialog(callback.activity).show();
    }

}
