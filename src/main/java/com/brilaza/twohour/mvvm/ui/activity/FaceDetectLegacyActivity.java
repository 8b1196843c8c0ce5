/*
 * Runs a timed gesture-photo capture and hands the photo back to the calling screen. onCreate
 * shows a non-cancelable dialog with one of five randomly chosen finger images and a once-a-second
 * close countdown. When that countdown runs out, or the continue button is pressed, a second
 * once-a-second countdown starts and then takePhoto saves a JPEG into the cache directory.
 * Meanwhile a post on the preview view gets the CameraX provider, picks a lens and binds preview
 * and capture use cases to this activity's lifecycle. A saved photo ends the activity with the
 * 1-based gesture number and the file path; a capture error ends it with a cancel result.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import logging.LogUtils;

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

public class FaceDetectLegacyActivity extends AppCompatActivity {

    static {
        // Lets AppCompat load vector drawables from resources, such as the gesture images, before
        // any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts as front and may be replaced once the provider reports which lenses exist; the
     * switch-camera menu item toggles it and rebinds.
     */
    private int cameraLensFacing = CameraSelector.LENS_FACING_FRONT;
    /**
     * A single background thread on which capture callbacks run; it is created in initView and
     * shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Stays null until bindCameraUseCases succeeds; until then takePhoto does nothing.
     */
    private ImageCapture imageCapture;
    /**
     * Set only from the provider future in onCameraProviderReady; the hasXxxCamera checks return
     * false while it is null.
     */
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private PreviewView previewView;
    private Preview preview;
    /**
     * Both countdown runnables are posted here and removed again in onDestroy, so their ticks all
     * run on the thread that built the activity.
     */
    private Handler handler = new Handler();
    /**
     * Holds the gesture dialog while it shows; the close countdown sets it back to null on its
     * last tick, and each tick checks it first.
     */
    private Dialog dialog;
    private TextView captureCountdownText;
    private TextView closeCountdownText; //弹框中的倒计时文本
    //手势验证弹框中的图片索引
    private int imageIndex = 0;
    //手势验证弹框中的提示图片
    private final int[] imageResIds = {
            DrawableIds.fingers1,
            DrawableIds.fingers2,
            DrawableIds.fingers3,
            DrawableIds.fingers4,
            DrawableIds.fingers5,
    };
    //初始的弹框自动关闭倒计时，10s
    private int closeCountdown = 10;
    //开始抓拍的倒计时，7s
    private int captureCountdown = 7;
    private File cacheDir;

    /**
     * Set by updateCameraAvailability and read when the options menu is built, to enable the
     * switch item only when both lenses exist.
     */
    private boolean hasDualCamera;

    /**
     * 弹框的倒计时结束后、开始抓拍的倒计时时间到后调用
     */
    public void takePhoto() {
        // A countdown can end before the camera is bound; in that case no photo is taken and no
        // result is set.
        if (imageCapture != null) {
            //生成一个 File 对象，用于指定生成的 JPEG 图片的输出文件路径
            // 使用UUID.randomUUID()生成一个随机的 UUID，并使用该 UUID 作为文件名的一部分，以确保文件名的唯一性。
            File file = new File(cacheDir, UUID.randomUUID().toString() + ".jpg");

            // Empty metadata, so the default capture settings apply to the saved file.
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();

            ImageCapture.OutputFileOptions outputFileOptions =
                    new ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build();

            //1st: 指定新照片的图片位置和元数据
            //2nd: 保存图片
            //3rd: 处理保存照片结果的回调
            imageCapture.takePicture(
                    outputFileOptions,
                    executor,
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            // Runs on the executor thread once the JPEG is on disk, so the shutter
                            // sound plays only after a successful save.
                            final MediaActionSound sound = new MediaActionSound();
                            sound.play(MediaActionSound.SHUTTER_CLICK);
                            Intent intent = new Intent();

                            // For example, imageIndex 2 shows the third image and sends "3".
                            intent.putExtra("currentFingers", String.valueOf(imageIndex + 1)); // imageIndex是从0开始，所以现在手势图片是imageIndex+1
                            intent.putExtra("imgPath", file.getAbsolutePath());
                            // The caller gets the absolute path of the cache file, not the image
                            // bytes.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(@NonNull ImageCaptureException exception) {
                            LogUtils.error("Photo capture failed: %s", exception.getMessage());
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the dialog, because it fetches captureCountdownText and picks
        // imageIndex, which the dialog's image uses.
        setContentView(LayoutIds.activityFaceDetectLegacy);

        initView();

        //弹手势弹框，倒计时结束后开始抓拍
        showCloseCountdownDialog();
    }

    //手势倒计时结束后，开始抓拍的倒计时。倒计时完后调用
    private void scheduleCaptureCountdown() {
        //延迟1s调用captureCountdownRunnable
        handler.postDelayed(captureCountdownRunnable, 1000);
    }

    /**
     * Starting from 7, successive ticks show 6 down to 0; the eighth tick, about eight seconds
     * after scheduling, takes the photo and stops re-posting.
     */
    private final Runnable captureCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (captureCountdownText != null) {
                captureCountdown--;
                if (captureCountdown >= 0) {
                    //reset text
                    captureCountdownText.setText(String.format(Locale.CHINA, "%d秒后开始抓拍", captureCountdown));
                    captureCountdownText.setVisibility(View.VISIBLE);
                    //开启下一次倒计时 [Re-post a task to the queue to be run after a specific amount of time elapses.]
                    handler.postDelayed(captureCountdownRunnable, 1000);
                } else {
                    //开始拍照
                    takePhoto();
                    // takePicture returns at once and saves asynchronously, so the countdown text
                    // is hidden while the save is still in progress.
                    captureCountdownText.setVisibility(View.GONE);
                }
            }

        }
    };

    //弹框的自动关闭倒计时结束后，开始拍照倒计时
    private final Runnable closeCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The tick stops silently if the dialog was dismissed by the button or set to null, so
            // a stale post cannot restart the capture countdown.
            if (dialog != null && dialog.isShowing() && closeCountdownText != null) {
                // Starting from 10, ticks show 9 down to 0, and the eleventh tick closes the
                // dialog, about eleven seconds after it appeared.
                closeCountdown--;
                if (closeCountdown >= 0) {
                    closeCountdownText.setText(String.format(Locale.CHINA, "%d秒后关闭", closeCountdown));
                    handler.postDelayed(closeCountdownRunnable, 1000);
                } else {
                    dialog.dismiss();
                    // Clearing the field makes any tick that is still queued fail the check above.
                    dialog = null;
                    //开始拍照倒计时
                    scheduleCaptureCountdown();
                }
            }
        }
    };

    private void scheduleCloseCountdown() {
        //延迟1s调用closeCountdownRunnable
        handler.postDelayed(closeCountdownRunnable, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menuFaceDetect, menu);
        // The menu is built again after updateCameraAvailability calls invalidateOptionsMenu, so
        // this item starts disabled and becomes enabled only once both lenses are found.
        menu.findItem(ViewIds.switchCamera).setEnabled(hasDualCamera);
        return true;
    }

    private boolean hasBackCamera() throws CameraInfoUnavailableException {
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
    }


    private boolean hasFrontCamera() throws CameraInfoUnavailableException {
        if (cameraProvider == null) {
            return false;
        }
        return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
    }

    /**
     * Rebuilds and rebinds both use cases for the current cameraLensFacing; it is called after the
     * provider is ready and on every lens switch.
     */
    private void bindCameraUseCases() {
        DisplayMetrics display = new DisplayMetrics();
        // The screen metrics are only logged; the aspect ratio below is fixed and does not depend
        // on them.
        previewView.getDisplay().getRealMetrics(display);
        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;
        LogUtils.debug("Screen metrics: %d x %d", screenWidth, screenHeight);

        int screenAspectRatio = AspectRatio.RATIO_4_3;//宽高比，以用于预览和图片拍摄
        LogUtils.debug("Preview aspect ratio: %d", screenAspectRatio);


        // Both callers run after the provider future has completed, so reaching this throw means
        // the future gave no provider.
        if (cameraProvider == null) {
            throw new IllegalStateException("Camera initialization failed.");
        }
        //使用 CameraSelector.Builder 构建相机选择器，按当前镜头方向选择摄像头
        CameraSelector cameraSelector =
                new CameraSelector.Builder().requireLensFacing(cameraLensFacing).build();

        //初始化预览通道并设置宽高比
        preview = new Preview.Builder().setTargetAspectRatio(screenAspectRatio).build();

        //初始化拍照通道，并设置照片质量（这里是0/1，最小化延迟，0为最大化质量）和宽高比
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(screenAspectRatio)//设置图片的宽高比
                .build();

        // 取消之前绑定的所有用例
        cameraProvider.unbindAll();

        // A binding failure, such as a lens that is missing, is logged, and the activity stays
        // open with no preview and with imageCapture built but not bound.
        try {
            //将预览通道和拍照通道绑定到相机生命周期
            camera = cameraProvider.bindToLifecycle(FaceDetectLegacyActivity.this, cameraSelector, preview, imageCapture);

            //启用预览
            if (preview != null) {
                // Set after binding so that the surface is attached to a preview that is already
                // bound to the lifecycle.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        } catch (Exception e) {
            LogUtils.exceptionWithMessage(e, "Use case binding failed");
        }
    }

    /**
     * 预览控件布局完成后的回调
     */
    private void onPreviewLaidOut() {
        // 初始化相机
        initCameraProvider();
    }

    private void initCameraProvider() {
        // The listener runs on the main executor, so the camera fields are written on the same
        // thread that runs the menu and countdown code.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        //设置回调，用于在 cameraProviderFuture 完成后调用
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(FaceDetectLegacyActivity.this));
    }

    /**
     * Front wins when both lenses exist; when neither is reported, cameraLensFacing keeps its
     * earlier value.
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            cameraProvider = cameraProviderFuture.get();
            // A failed future or camera query shows a non-cancelable dialog whose button finishes
            // the activity, and the return stops binding.
            if (hasFrontCamera()) {
                cameraLensFacing = CameraSelector.LENS_FACING_FRONT;
            } else if (hasBackCamera()) {
                cameraLensFacing = CameraSelector.LENS_FACING_BACK;
            }
        } catch (InterruptedException | CameraInfoUnavailableException | ExecutionException e) {
            LogUtils.exception(e);
            // 使用弹窗提示用户
            new MaterialAlertDialogBuilder(FaceDetectLegacyActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("相机状态异常，请检查拍照权限和摄像头状态后重试，点击'确定'退出")
                    .setCancelable(false)
                    .setPositiveButton("确定", this::onExitConfirmed)
                    .create()
                    .show();
            return;
        }
        // The availability check and menu update come before binding, so the switch item reflects
        // the provider that was just obtained.
        updateCameraAvailability();
        bindCameraUseCases();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish(); // 退出Activity
    }

    private void updateCameraAvailability() {
        try {
            hasDualCamera = hasBackCamera() && hasFrontCamera();
        } catch (CameraInfoUnavailableException e) {
            hasDualCamera = false;
        }
        invalidateOptionsMenu();
    }

    // 手势验证弹窗
    public void showCloseCountdownDialog() {
        // Passing null as the parent means the dialog layout is inflated with no root and gets its
        // layout parameters from the dialog.
        View dialogView = getLayoutInflater().inflate(LayoutIds.dialogGestureCheck, null);

        ImageView imageView = dialogView.findViewById(ViewIds.gestureImage);
        Button closeButton = dialogView.findViewById(ViewIds.continueButton); //即“继续抓拍”按钮
        closeCountdownText = dialogView.findViewById(ViewIds.closeCountdownText);

        //弹窗样式
        imageView.setImageResource(imageResIds[imageIndex]);
        // Matches the starting closeCountdown of 10, so the text reads right until the first tick
        // one second later.
        closeCountdownText.setText("10秒后关闭");

        //弹框界面的“继续抓拍”按钮
        closeButton.setOnClickListener(v -> {
            //结束打开的弹框
            if (dialog != null && dialog.isShowing()) {
                // Dismissing here leaves the field set, so a close tick that is already queued
                // still sees a dialog that is no longer showing and stops.
                dialog.dismiss();
            }

            // 移除CloseTimerRunnable任务，即弹框时，会立即关闭，不倒计时了
            handler.removeCallbacks(closeCountdownRunnable);

            scheduleCaptureCountdown(); //开始倒计时
        });

        //手势验证的弹框样式
        dialog = new MaterialAlertDialogBuilder(FaceDetectLegacyActivity.this)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        //展示手势验证弹窗
        dialog.show();

        //弹框自动关闭倒计时（10s自动关闭）。弹框结束后会自动开始拍照倒计时，7s后自动抓拍
        scheduleCloseCountdown();
    }

    /**
     * Runs once from onCreate, before the camera is bound and before the dialog appears.
     */
    private void initView() {
        captureCountdownText = findViewById(ViewIds.captureCountdownText);

        //initialize toolbar
        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        previewView = findViewById(ViewIds.previewView);

        executor = Executors.newSingleThreadExecutor();

        cacheDir = this.getCacheDir();
        // The post runs after the view is attached and laid out, so getDisplay in
        // bindCameraUseCases has a display to read.
        previewView.post(this::onPreviewLaidOut);

        //随机生成初始图片索引
        imageIndex = new Random().nextInt(5);
    }

    /**
     * 禁用返回键
     */
    @Override
    public void onBackPressed() {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.switchCamera) {
            // This toggles only between the two lenses; the item can be pressed only when
            // hasDualCamera is true, so both exist.
            if (cameraLensFacing == CameraSelector.LENS_FACING_FRONT) {
                cameraLensFacing = CameraSelector.LENS_FACING_BACK;
            } else {
                cameraLensFacing = CameraSelector.LENS_FACING_FRONT;
            }
            bindCameraUseCases();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //可选代码：但我们需要确保在活动被销毁时删除所有挂起的例程。
        handler.removeCallbacks(captureCountdownRunnable);
        // Removing both runnables keeps a pending tick from opening a capture or touching views
        // after destruction.
        handler.removeCallbacks(closeCountdownRunnable);

        // 退出activity时，关闭executor
        executor.shutdown();
    }
}
