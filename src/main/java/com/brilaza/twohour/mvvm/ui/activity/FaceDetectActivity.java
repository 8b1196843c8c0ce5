/*
 * Runs a timed face capture for a study session and reports whether it passed. A random tip image
 * is shown, and its confirm starts a countdown; when the countdown ends, the bound camera saves a
 * JPEG into the cache directory and passes its path to the view model for a face check. The
 * face-check result, observed through the view model, either requests a study-time save or decides
 * between a retry and an exit dialog. The save result then finishes the screen, asks for another
 * photo, or shows an exit dialog. Camera binding waits for the preview view to be laid out and for
 * the provider future, and the chosen lens is shared between binding and the menu toggle.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.viewmodel.FaceDetectViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import v2.DrawableIds;
import v2.ViewIds;
import v2.LayoutIds;
import v2.MenuRes;

import utils.ToastUtils;

@Deprecated
public class FaceDetectActivity extends AppCompatActivity {

    /**
     * Lens used when binding. bindCameraProvider sets it from what the device has, and the menu
     * toggle flips it; bindCameraUseCases must run again after a change for it to take effect.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private Preview preview;
    private ImageCapture imageCapture;
    /**
     * Single background thread on which capture callbacks run; created in initView and shut down
     * in onDestroy.
     */
    private ExecutorService executor;
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private PreviewView previewView;
    /**
     * Enables the camera toggle menu item; true only when both a front and a back camera were
     * found.
     */
    private boolean cameraReady;
    private File cacheDir;
    private TextView countdownText;
    private ImageButton startButton;

    /**
     * Chosen at random for each tip dialog and sent to the face check one-based, so index 2 is
     * sent as "3".
     */
    private int tipIndex = 0;
    private final int[] tipImages = new int[]{
            DrawableIds.tip1,
            DrawableIds.tip2,
            DrawableIds.tip3,
            DrawableIds.tip4,
            DrawableIds.tip5,
    };
    /**
     * Seconds left before capture; startCountdown resets it to 7.
     */
    private int countdown = 7;
    private Handler handler = new Handler();
    /**
     * Decrements before showing, so after a reset to 7 the label shows 6 down to 0, and the next
     * run, at -1, takes the photo. That is eight runs, about eight seconds after the tip is
     * confirmed. If the label is missing, nothing is rescheduled.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownText != null) {
                countdown--;
                if(countdown >= 0){
                    countdownText.setText(String.format(Locale.CHINA,"%d秒后开始抓拍",countdown));
                    countdownText.setVisibility(View.VISIBLE);
                    handler.postDelayed(this, 1000);
                }else{
                    takePhoto();
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * From the launching intent's "id" extra; sent with the face check, the study-time save and
     * the video-state save.
     */
    private String studyId;

    private int failCount;
    private FaceDetectViewModel viewModel;
    /**
     * From the "pos" extra, defaulting to 0; error exits that pass it save it as video state when
     * it is nonzero.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_face_detect);
        viewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        studyId = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("pos", 0);
        initView();
        // The tip dialog opens at once, so the countdown may finish before the camera is bound; in
        // that case takePhoto does nothing.
        showTipDialog();
    }

    /**
     * The screen can only be left through the dialogs or a failed capture, which set a result before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        // Disable back press
    }

    private void initView(){
        countdownText = findViewById(ViewIds.countdown_text);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        startButton = findViewById(ViewIds.start_btn);
        startButton.setOnClickListener(this::onStartButtonClick);
        previewView = findViewById(ViewIds.camera_preview);

        executor = Executors.newSingleThreadExecutor();
        cacheDir = getCacheDir();
        // Posted so binding runs after the preview view is attached, because bindCameraUseCases
        // reads its display.
        previewView.post(this::startCameraSetup);
        // A successful face check triggers the save whose result reaches onSaveResult, so the two
        // handlers run in that order.
        viewModel.getFaceDetectResult().observe(this, this::onFaceCheckResult);
        viewModel.getStudyTimesResult().observe(this, this::onSaveResult);
    }

    /**
     * Reopens the tip dialog, which hides this button again until a retry branch shows it.
     */
    private void onStartButtonClick(View view) {
        showTipDialog();
    }

    private void startCameraSetup() {
        bindCameraProvider();
    }

    /**
     * 人脸对比结果的回调
     * @param faceCheckResp 人脸对比结果
     */
    private void onFaceCheckResult(Resp faceCheckResp){
        // A null response is handled like a network failure: exit with the position saved.
        if(faceCheckResp != null) {
            ToastUtils.show(faceCheckResp.resMsg);
            if (faceCheckResp.isSuccess()) {
                failCount = 0;// 人脸对比成功，失败重置为0
                viewModel.saveStudyTime(studyId);// 人脸对比成功，保存学时信息
            } else if (faceCheckResp.isNeedLogin()) {
                viewModel.redirectToLogin(true);
            } else if (faceCheckResp.isNetError()) {
                // 互联网异常,弹出确认框退出当前界面
                showErrorDialog(faceCheckResp.resMsg + ",人脸对比失败。请网络连接正常时恢复当前学习，点击退出", position);
            }else{
                // Only ordinary failures count. Login and network errors leave the count alone,
                // and a success resets it. Passing 0 skips saving video state on this exit. Below
                // three the start button comes back for another capture.
                if((++failCount) >= 3){
                    showErrorDialog("您已经连续三次未通过人脸在线检测，点击退出",0);
                }else{
                    startButton.setVisibility(View.VISIBLE);
                }
            }
        }else{
            showErrorDialog("检测到网络故障，人脸对比失败。请网络连接正常时恢复当前学习，点击退出",position);
        }
    }

    /**
     * Handles the save that a successful face check requests. Success clears the user cache and
     * finishes with RESULT_OK; other outcomes redirect to login, exit through an error dialog, ask
     * for another photo, or show the start button again without touching failCount.
     */
    private void onSaveResult(Resp saveStudyTimeResp){
        if(saveStudyTimeResp != null) {
            if (saveStudyTimeResp.isSuccess()) {
                LogUtils.debug("onResponse: %s", saveStudyTimeResp.resMsg);
                Toast.makeText(getApplication(), saveStudyTimeResp.resMsg, Toast.LENGTH_SHORT).show();
                viewModel.clearUserCache();
                setResult(RESULT_OK);
                FaceDetectActivity.this.finish();
            } else if (saveStudyTimeResp.isNeedLogin()) {
                viewModel.redirectToLogin(true);
            } else if (saveStudyTimeResp.isNetError()) {
                // 互联网异常,弹出确认框退出当前界面
                showErrorDialog(saveStudyTimeResp.resMsg + "，保存学时失败。请网络连接正常时恢复当前学习，点击退出", position);
            } else if(saveStudyTimeResp.isPicNotEnough()){
                // Not cancelable, so the only way on is the confirm, which reopens the tip dialog
                // for a fresh capture.
                new MaterialAlertDialogBuilder(this)
                        .setTitle("温馨提示")
                        .setMessage("检测到您的人脸对比照片不足，请补拍")
                        .setCancelable(false)
                        .setPositiveButton("确定", (dialogInterface, i) -> onPicNotEnoughConfirm(dialogInterface, i))
                        .create()
                        .show();
            } else{
                ToastUtils.show(saveStudyTimeResp.resMsg);
                startButton.setVisibility(View.VISIBLE);
            }

        }else{
            showErrorDialog("检测到网络故障，保存学时失败。请网络连接正常时恢复当前学习，点击退出",position);
        }
    }

    private void onPicNotEnoughConfirm(DialogInterface dialogInterface, int i) {
        showTipDialog();
    }

    private void onCameraErrorConfirm(DialogInterface dialogInterface, int i) {
        finish();
    }


    /**
     * Each confirm restarts the countdown from a full count.
     */
    private void onTipConfirmClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        startCountdown();
    }

    /**
     * The listener runs on the main executor, so the dialog and view work inside it stay on the UI
     * thread. The front lens is preferred; when neither lens exists, lensFacing keeps its prior
     * value.
     */
    private void bindCameraProvider() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(()->{
            // Camera provider is now guaranteed to be available
            try {
                cameraProvider = cameraProviderFuture.get();
                if(hasFrontCamera()){
                    lensFacing = CameraSelector.LENS_FACING_FRONT;
                }else if(hasBackCamera()){
                    lensFacing = CameraSelector.LENS_FACING_BACK;
                }
            } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
                // Handle any errors (including cancellation) here.
                LogUtils.logException(e);
                // Non-cancelable; its confirm only finishes the screen, setting no result.
                new MaterialAlertDialogBuilder(this)
                        .setTitle("温馨提示")
                        .setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出")
                        .setCancelable(false)
                        .setPositiveButton("确定",(dialogInterface, i) -> onCameraErrorConfirm(dialogInterface, i))
                        .create()
                        .show();
                return;
            }
            // Reached only after success; a failure above ends at its error dialog.
            updateCameraStatus();
            bindCameraUseCases();
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * 错误提示弹窗，点击确定后退出当前界面
     * @param msg 错误信息
     */
    private void showErrorDialog(String msg, int pos){
        // Non-cancelable, so every error path ends in onFinishDialogConfirm with the given
        // position.
        new MaterialAlertDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定",(dialogInterface, i) -> onFinishDialogConfirm(pos, dialogInterface, i))
                .create()
                .show();
    }

    /**
     * Saves the video position only when it is nonzero, then finishes with RESULT_OK in every
     * case, the same code the success path uses.
     */
    private void onFinishDialogConfirm(int pos, DialogInterface dialogInterface, int i) {
        if(pos != 0){
            viewModel.saveVideoState(studyId,pos);
        }
        super.setResult(RESULT_OK);
        super.finish();
    }

    private void startCountdown() {
        countdown = 7;
        // The first tick comes one second after this call.
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again and read the new flag. A lookup
     * error leaves the toggle disabled.
     */
    private void updateCameraStatus() {
        try {
            cameraReady = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            cameraReady = false;
        }
        invalidateOptionsMenu();
    }

    /**
     * Returns false until the provider future has resolved.
     */
    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        return cameraProvider != null &&
                cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }

    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        return cameraProvider != null &&
                cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    /**
     * Builds a selector for the current lens plus new Preview and ImageCapture use cases, unbinds
     * everything, binds them to this activity's lifecycle and attaches the preview surface.
     * Because imageCapture is replaced, a later takePhoto uses the current lens. A binding failure
     * is only logged.
     */
    private void bindCameraUseCases() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs the preview view attached to a display, which the post in initView arranges.
        previewView.getDisplay().getRealMetrics(metrics);
        LogUtils.debug("Screen metrics: %d x %d",metrics.widthPixels, metrics.heightPixels);
        // Passed unchanged as the target aspect ratio of both the preview and the capture use
        // case.
        int screenAspectRatio = 0;
        LogUtils.debug("Preview aspect ratio: %d",screenAspectRatio);

        if (cameraProvider == null) {
            throw new IllegalStateException("Camera initialization failed.");
        }
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();
        preview = new Preview.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                .build();
        // Minimize-latency mode favours a quick capture over image quality.
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(screenAspectRatio)
                .build();

        // Unbinding first lets the lens toggle rebind without the old use cases still attached.
        cameraProvider.unbindAll();

        try {
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            if(preview != null) {
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        } catch (Exception e) {
            LogUtils.logException(e,"Use case binding failed");
        }
    }

    /**
     * 展示指定img资源到用于预览的ImageView中
     */
    public void showTipDialog(){
        // Hidden while the tip and countdown are active; only the retry branches of the two result
        // handlers show it again.
        startButton.setVisibility(View.INVISIBLE);
        // Yields 0 to 4, one value per entry of tipImages.
        tipIndex = new Random().nextInt(5);
        View view =  getLayoutInflater().inflate(LayoutIds.dialog_preview_tip, null);
        ImageView tipPreviewView = view.findViewById(ViewIds.tip_img);
        Button previewConfirmButton = view.findViewById(ViewIds.btn_confirm);
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(view)
                .setCancelable(false).create();
        tipPreviewView.setImageResource(tipImages[tipIndex]);
        previewConfirmButton.setOnClickListener(v -> onTipConfirmClick(dialog, v));
        dialog.show();
    }

    /**
     * Does nothing until capture has been bound. Each file gets a random UUID name in the cache
     * directory, so repeated captures do not overwrite one another, and the callbacks run on the
     * executor thread.
     */
    public void takePhoto(){
        if (imageCapture != null) {

            // Create output file to hold the image
            File photoFile = new File(cacheDir, UUID.randomUUID().toString() + ".jpg");
            // Setup image capture metadata
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();

            // Create output options object which contains file + metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions
                    .Builder(photoFile)
                    .setMetadata(metadata)
                    .build();

            // Setup image capture listener which is triggered after photo has
            // been taken
            imageCapture.takePicture(outputOptions, executor, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    // A failed capture starts no face check and ends the screen as cancelled.
                    LogUtils.error("Photo capture failed: %s", exception.getMessage());
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                    // Plays the shutter sound only after the file has been written.
                    new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
                    // Sends the one-based tip number, the study id and the saved file path; the
                    // answer returns through onFaceCheckResult.
                    viewModel.detectFace(String.valueOf(tipIndex + 1), studyId, photoFile.getAbsolutePath());
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.activity_face_detect, menu);
        // Disable the button if the camera doesn't exist or is unavailable
        menu.findItem(ViewIds.menu_camera_toggle).setEnabled(cameraReady);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdownRunnable); // Remove callbacks to avoid memory leaks
        // Lets queued capture work finish, while no new task can be submitted to the executor.
        executor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_camera_toggle) {
            // The item is enabled only when both lenses exist, so the flipped lens is present, and
            // the rebind below applies it at once.
            if(lensFacing == CameraSelector.LENS_FACING_FRONT){
                lensFacing = CameraSelector.LENS_FACING_BACK;
            }else{
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            }
            bindCameraUseCases();// Go to the front/back camera
            return true;
        } else {
            return false;
        }
    }
}
