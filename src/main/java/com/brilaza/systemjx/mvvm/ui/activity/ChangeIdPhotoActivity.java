/*
 * Screen for replacing the identity photo. On creation it asks which capture screen to use and
 * loads the current head photo, whose URL, if new, is downloaded and cached as Base64 in the
 * background. Without a photo URL, submitting asks the view model for camera access and launches
 * one of two capture activities whose returned path becomes photoUrl. With a URL, submitting
 * downloads, compresses, caches and registers the image; success saves it, and the save result
 * triggers an identity auth query that finishes the screen or opens the auth route.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeIdPhotoViewModel;
import com.bumptech.glide.Glide;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import app.config.StatusBarUtil;

import utils.ToastUtils;
import util.SpUtils;

public class ChangeIdPhotoActivity extends AppCompatActivity {
    private List<String> headUrls = new ArrayList<>();
    private List<String> faceHistory = new ArrayList<>();
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity reaches the started state; results go to onPhotoTaken.
     */
    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPhotoTaken);
    private ImageView avatarView;
    private TextView submitView;
    private AlertDialog loadingDialog;
    /**
     * Copied from the head photo's locked value; 1 blocks every submit path through isNotLocked.
     */
    private int lockState = 0;
    private ChangeIdPhotoViewModel viewModel;
    /**
     * Chooses CheckCameraActivity4 over CheckCameraActivity3; set by onAuthTypeLoaded when the
     * capture answer is "1".
     */
    private boolean useCheckCamera4 = false;
    /**
     * Absolute URL of the photo to submit; relative paths from the capture screen or the server
     * get a fixed base URL prefix. Null until a photo is taken or loaded, which decides what the
     * submit button does.
     */
    private String photoUrl;
    /**
     * URL of the existing head photo, set only when the server value starts with http;
     * FaceUploadTask downloads it.
     */
    private String faceUrl;
    private boolean photoSubmitted = false;
    private boolean authPassed=true;

    /**
     * Static accessors let FaceUploadTask and the anonymous submit handler read private state of a
     * given activity.
     */
    static String getPhotoUrl(ChangeIdPhotoActivity activity) {
        return activity.photoUrl;
    }

    static String getFaceUrl(ChangeIdPhotoActivity activity) {
        return activity.faceUrl;
    }

    static ChangeIdPhotoViewModel getViewModel(ChangeIdPhotoActivity activity) {
        return activity.viewModel;
    }

    static boolean checkNotLocked(ChangeIdPhotoActivity activity) {
        return activity.isNotLocked();
    }

    static void invokeSubmitPhoto(ChangeIdPhotoActivity activity) {
        activity.submitPhoto();
    }

    /**
     * Compresses as JPEG from quality 60 down in steps of 10 while the output exceeds 100 KiB,
     * trying at most 60, 50, 40, 30 and 20; e.g. 180 KiB at 60 then 90 KiB at 50 stops with the
     * quality-50 bytes. If even quality 20 is too large, those bytes are still used. Returns
     * Base64 without line breaks, or null for a null bitmap or an IOException.
     */
    @SuppressLint("NewApi")
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String encodeByte = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                for (int i = 60; i > 10; i -= 10) {
                    if (baos.size() == 0 || baos.size() / 1024f > 100) {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
                    } else {
                        break;
                    }
                }
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                encodeByte = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encodeByte;
    }

    /**
     * Shows the locked toast itself, so callers only need to stop on false.
     */
    private boolean isNotLocked() {
        if (lockState == 1) {
            ToastUtils.show("照片已锁定");
            return false;
        }
        return true;
    }

    /**
     * Receives the capture screen's result: only RESULT_OK is handled, and its path extra becomes
     * photoUrl, shown in the avatar. A cancelled capture leaves everything unchanged.
     */
    private void onPhotoTaken(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                String path = result.getData().getStringExtra("path");
                LogUtils.debug("TAKE_AVATAR->%s", path);
                submitView.setText("照片确认");
                if (path != null) {
                    photoUrl = path;
                    if (!photoUrl.startsWith("http")) {
                        photoUrl = "https://files.example/" + path;
                    }
                    Glide.with(this)
                            .load(photoUrl)
                            .into(avatarView);
                    submitView.setText("照片确认");
                } else {
                    ToastUtils.show("读取图片失败");
                }
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    }

    private void onAvatarClick(View view) {
        submitPhoto();
    }

    /**
     * Step after registration: the same photoUrl is then saved, and that answer reaches
     * onSaveResult.
     */
    private void onPhotoSubmitResult(BaseResp resp) {
        if (resp.success) {
            viewModel.saveFace(photoUrl);
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Answer to acquireFace; only on success is a capture screen opened, the variant picked by
     * useCheckCamera4, which stays false if the capture-type answer has not arrived yet.
     */
    private void onCameraCheckResult(BaseResp resp) {
        if (resp.success) {
            if (useCheckCamera4) {
                cameraLauncher.launch(new Intent(this, CheckCameraActivity4.class));
            } else {
                cameraLauncher.launch(new Intent(this, CheckCameraActivity3.class));
            }
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Driven by the view model's loading flag; the dialog is created lazily on first use.
     */
    private void onLoadingChanged(Boolean show) {
        if (show) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Unlike onPhotoTaken, a failure here is shown in a non-cancelable dialog that closes only
     * through its OK button.
     */
    private void onPhotoUrlLoaded(Resp<String> resp) {
        if (resp.success) {
            photoUrl = resp.data;
            if (!photoUrl.startsWith("http")) {
                photoUrl = "https://files.example/" + resp.data;
            }
            Glide.with(this)
                    .load(photoUrl)
                    .into(avatarView);
            submitView.setText("照片确认");
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage(resp.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        }
    }

    /**
     * Starts the identity auth query. Its answer, in onAuthStatusLoaded, closes the screen or
     * opens the auth route.
     */
    private void onSaveResult(BaseResp resp) {
        if (resp.success) {
            viewModel.findIdentityAuth();
            setResult(RESULT_OK);
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Takes the lock state and, for an http head URL, shows it and compares it with the URL cached
     * under faceBase64Url; when they differ, FaceUploadTask refreshes the cached Base64 in the
     * background, so an unchanged photo is not downloaded again. Lock state is taken even when the
     * URL is absent or not http.
     */
    private void onHeadPhotoLoaded(Resp<HeadPhotoBean> resp) {
        if (resp.success && resp.data != null) {
            if (resp.data.headUrl != null && resp.data.headUrl.startsWith("http")) {
                faceUrl = resp.data.headUrl;
                String faceFromCache = SpUtils.getInstance().getString("faceBase64Url");
                if (!faceFromCache.equals(faceUrl)) {
                    Thread thread = new Thread(new FaceUploadTask(this));
                    thread.start();
                }
                Glide.with(this)
                        .load(resp.data.headUrl)
                        .into(avatarView);
            }
            lockState = resp.data.locked;
        }
    }

    /**
     * Any answer other than "1" selects the CheckCameraActivity3 screen; failed answers keep the
     * current choice.
     */
    private void onAuthTypeLoaded(Resp<String> resp) {
        if (resp.success) {
            useCheckCamera4 = "1".equals(resp.data);
        }
    }

    /**
     * Builds the loading dialog once and reuses it; its window is half the display width, e.g.
     * 1080 px gives 540, over a transparent background, and the user cannot cancel it.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display display = getWindowManager().getDefaultDisplay();
            Window dialogWindow = loadingDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", lp.width);
            loadingDialog.getWindow().setAttributes(lp);
        }
        return loadingDialog;
    }

    /**
     * Auth result "2" counts as passed and closes this screen; any other value opens the auth
     * route on top of it. Failed queries do nothing.
     */
    private void onAuthStatusLoaded(Resp<UserAuthBean> resp) {
        if (resp.success) {
            authPassed = "2".equals(resp.data.authResult);
            if (!authPassed) {
                LRouter.build("/2h/auth", null).navigation(this, null);
            }else {
                finish();
            }
        }
    }

    /**
     * Starts the camera flow; the acquireFace answer arrives in onCameraCheckResult.
     */
    private void submitPhoto() {
        if (isNotLocked()) {
            viewModel.acquireFace();
        }
    }

    /**
     * Handles the same path extra as onPhotoTaken for results delivered through the request-code
     * mechanism.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("path");
                LogUtils.debug("TAKE_AVATAR->%s", path);
                submitView.setText("照片确认");
                if (path != null) {
                    photoUrl = path;
                    if (!photoUrl.startsWith("http")) {
                        photoUrl = "https://files.example/" + path;
                    }
                    Glide.with(this)
                            .load(photoUrl)
                            .into(avatarView);
                    submitView.setText("照片确认");
                } else {
                    ToastUtils.show("读取图片失败");
                }
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_id_photo);

        Intent intent = getIntent();
        String driverType = intent.getStringExtra("driverType");
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        avatarView = findViewById(R.id.iv_avatar);

        // Tapping the avatar starts a new capture even when photoUrl is already set, still subject
        // to the lock check.
        findViewById(R.id.iv_avatar).setOnClickListener(view -> onAvatarClick(view));

        submitView = findViewById(R.id.btn_request);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no photoUrl the button starts a capture; otherwise the photo is downloaded,
                // encoded and registered off the main thread, where network access is not allowed.
                if (checkNotLocked(ChangeIdPhotoActivity.this)) {
                    if (photoUrl == null) {
                        invokeSubmitPhoto(ChangeIdPhotoActivity.this);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = downloadBitmap(getPhotoUrl(ChangeIdPhotoActivity.this));
                                String face = encodeBitmapToBase64(bitmap);
                                // Cache entries are written only for a successful encoding,
                                // pairing the Base64 with its source URL so onHeadPhotoLoaded can
                                // tell whether the cache matches the current head photo.
                                if (face != null) {
                                    SpUtils.getInstance().put("faceBase64", face);
                                    SpUtils.getInstance().put("faceBase64Url", getPhotoUrl(ChangeIdPhotoActivity.this));
                                }
                                getViewModel(ChangeIdPhotoActivity.this).registerFace(face);
                            }
                        }).start();
                    }
                }
            }
        });
        // Observers are attached before openCapturePhoto and loadHeadPhoto so their answers reach
        // onAuthTypeLoaded and onHeadPhotoLoaded.
        viewModel = new ViewModelProvider(this).get(ChangeIdPhotoViewModel.class);
        viewModel.getRegisterLiveData().observe(this, resp -> onPhotoSubmitResult(resp));
        viewModel.getAcquireLiveData().observe(this, resp -> onCameraCheckResult(resp));
        viewModel.getLoadingLiveData().observe(this, show -> onLoadingChanged(show));
        viewModel.getFaceMessageLiveData().observe(this, resp -> onPhotoUrlLoaded(resp));
        viewModel.getFaceResultLiveData().observe(this, resp -> onSaveResult(resp));
        viewModel.getHeadPhotoLiveData().observe(this, resp -> onHeadPhotoLoaded(resp));
        viewModel.getCaptureLiveData().observe(this, resp -> onAuthTypeLoaded(resp));
        viewModel.getAuthLiveData().observe(this, resp -> onAuthStatusLoaded(resp));
        viewModel.openCapturePhoto();
        viewModel.loadHeadPhoto();
    }

    /**
     * Blocking download meant for a background thread: the stream is buffered, sized to the
     * content length when known, and decoded into a Bitmap. Any exception, including a URL whose
     * connection is not HTTP failing the cast, returns null.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            int contentLength = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            // Content length is -1 when the server does not send it
            BufferedInputStream bufferedInputStream = contentLength > 0
                    ? new BufferedInputStream(inputStream, contentLength)
                    : new BufferedInputStream(inputStream);
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            // 关闭缓冲流
            bufferedInputStream.close();
            // 关闭输入流
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
