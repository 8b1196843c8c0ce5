/*
 * Lets the user replace their face photo after passing a capture check. onCreate asks
 * ChangeIdPhotoViewModel which capture screen to use and loads the current head photo with its
 * lock flag, handing that photo's URL to FaceBase64Task on a background thread. Tapping the photo,
 * or pressing confirm while photoUrl is null, calls acquireHeadPhoto; a successful answer launches
 * CheckCameraActivity3 or CheckCameraActivity4, whose returned path becomes photoUrl. Confirm with
 * photoUrl set calls saveFace, and a successful save closes the screen with RESULT_OK. While
 * lockState is 1, capture and save are both refused.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.View;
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

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import logging.LogUtils;

import com.bumptech.glide.Glide;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.edu.twohour.mvvm.viewmodel.ChangeIdPhotoViewModel;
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

import utils.ToastUtils;
import util.StatusBarUtils;

public class ChangeIdPhotoActivity extends AppCompatActivity {
    private TextView confirmText;//确认文本
    private ImageView photoView;//拍照ImageView
    private AlertDialog loadingDialog;//加载进度提示框
    private String photoUrl;//照片地址信息
    private String faceUrl; // 头像地址
    /**
     * Copied from HeadPhotoBean.locked on each successful head photo load; checkNotLocked treats
     * only the value 1 as locked.
     */
    private int lockState = 0;//锁定状态，0：未锁定，则允许拍照，1：已锁定，不允许拍照
    private List<String> pendingPaths = new ArrayList<>();//待选图片地址列表
    private List<String> selectedPaths = new ArrayList<>();//已选图片地址列表
    /**
     * Stays false, which selects CheckCameraActivity3, until the capture-version result reports
     * "1".
     */
    private boolean useCamera4 = false;//是否使用CheckCameraActivity4拍照
    /**
     * Registered in a field initializer so it exists before the activity starts; navigateToCheck
     * launches it.
     */
    private ActivityResultLauncher<Intent> captureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCaptureResult);

    private ChangeIdPhotoViewModel viewModel;

    private boolean isBusy = false;

    /**
     * Static accessor that lets FaceBase64Task, in the same package, read faceUrl.
     */
    static String getFaceUrl(ChangeIdPhotoActivity activity) {
        return activity.faceUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityChangeIdPhoto);
        String driverType = getIntent().getStringExtra("driverType");//接收驾车类型
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setColor(this, 0, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        photoView = findViewById(ViewIds.idPhoto);
        // The photo itself works as a capture button and goes through the lock check in
        // submitPhotoIfUnlocked.
        findViewById(ViewIds.idPhoto).setOnClickListener(this::onConfirmClick);
        confirmText = findViewById(ViewIds.confirmButton);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm has two roles: with no photoUrl it starts a capture, otherwise it saves
                // the current photoUrl.
                if(checkNotLocked()){//未锁定
                    if(photoUrl==null){//无封面头像
                        submitPhotoIfUnlocked();//提交保存检测
                    }else{//有封面头像
                        viewModel.saveFace(photoUrl);
                    }
                }
            }
        });

        // The observers are attached before the two requests below are issued; each result is
        // delivered to its own handler in whatever order the view model posts them.
        viewModel = new ViewModelProvider(this).get(ChangeIdPhotoViewModel.class);
        viewModel.getAcquireResult().observe(this, this::navigateToCheck);
        viewModel.getLoadingState().observe(this, this::toggleLoading);
        viewModel.getUploadResult().observe(this, this::onPhotoLoaded);
        viewModel.getSaveFaceResult().observe(this, this::onSaveResult);
        viewModel.getHeadPhotoResult().observe(this, this::onHeadPhotoLoaded);
        viewModel.getCaptureResult().observe(this, this::onCameraVersionLoaded);
        viewModel.openCapturePhoto();
        viewModel.loadHeadPhoto();
    }

    private void onHeadPhotoLoaded(Resp response) {
        if (response.success &&response.data != null&&response.data != null) {
            // Only a headUrl starting with "http" is shown and cached, so a missing or relative
            // value leaves both the image and faceUrl unchanged.
            if(((HeadPhotoBean) response.data).headUrl!=null&&((HeadPhotoBean) response.data).headUrl.startsWith("http")){
                this.faceUrl = ((HeadPhotoBean) response.data).headUrl;
                // The download and encoding run on a plain thread because downloadBitmap does
                // blocking network I/O, which Android does not allow on the main thread.
                new Thread(new FaceBase64Task(this)).start();//保存到本地
                Glide.with(this).load(((HeadPhotoBean) response.data).headUrl).into(photoView);
            }
            // The lock flag is taken even when headUrl was skipped.
            this.lockState = ((HeadPhotoBean) response.data).locked;
        }
    }

    private void onCameraVersionLoaded(Resp response) {
        if (response.success) {
            // This is an exact match on "1"; any other data sets false, while a failed response
            // keeps the current choice.
            useCamera4 = "1".equals(response.data);
        }
    }

    private void toggleLoading(Boolean uploading) {
        // A single lazily built dialog is shown or dismissed, so repeated true values reuse it.
        if (uploading) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }
    /**
     * 点击照片
     */
    private void onConfirmClick(View v) {
        this.submitPhotoIfUnlocked();
    }
    /**
     * 解包数据
     */
    private void onPhotoLoaded(Resp resp) {
        if(resp.success){
            // The upload location gets the same treatment as in the capture handlers: a value
            // without an "http" start is prefixed with the fixed image base.
            photoUrl = (String) resp.data;
            if (!photoUrl.startsWith("http")) {
                photoUrl = "https://images.example/" + resp.data;
            }
            Glide.with(this).load(photoUrl).into(photoView);
            // With photoUrl now set, the next confirm press goes to saveFace.
            confirmText.setText("照片确认");
        }else{
            // The failure dialog cannot be closed by back or an outside touch, only by OK.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(StringIds.uploadFailedTitle)
                    .setMessage(resp.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * 跳转检测页面
     */
    private void navigateToCheck(BaseResp baseResp) {
        // On success, useCamera4 picks the capture screen, and that screen's result arrives at
        // onCaptureResult.
        if (baseResp.success) {
            if (useCamera4) {
                captureLauncher.launch(new Intent(this, CheckCameraActivity4.class));
            } else {
                captureLauncher.launch(new Intent(this, CheckCameraActivity3.class));
            }
        } else {
            ToastUtils.show(baseResp.message);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Applies the same "path" handling as onCaptureResult to results delivered through this
        // callback.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("path"); // 图片路径
                LogUtils.debug("TAKE_AVATAR->%s", path);
                confirmText.setText("照片确认");
                if (path != null) {
                    photoUrl = path;
                    if (!photoUrl.startsWith("http")) {
                        photoUrl = "https://images.example/" + path;
                    }
                    Glide.with(ChangeIdPhotoActivity.this).load(photoUrl).into(photoView);
                    confirmText.setText("照片确认");
                } else {
                    ToastUtils.show("读取图片失败");
                }
            }else{
                ToastUtils.show("读取图片失败");
            }
        }
    }

    private void onCaptureResult(ActivityResult activityResult) {
        //选取照片
        if (activityResult.getResultCode() == RESULT_OK) {
            // Non-OK results are ignored silently. A result without data or without a "path" extra
            // only shows a read-failure hint and keeps the previous photoUrl.
            if (activityResult.getData() != null) {
                String path = activityResult.getData().getStringExtra("path"); // 图片路径
                LogUtils.debug("TAKE_AVATAR->%s", path);
                confirmText.setText("照片确认");
                if (path != null) {
                    photoUrl = path;
                    // A relative path is prefixed with the fixed image base; one already starting
                    // with "http" is used as is.
                    if (!path.startsWith("http")) {
                        photoUrl = "https://images.example/" + path;
                    }
                    Glide.with(ChangeIdPhotoActivity.this).load(photoUrl).into(photoView);
                    confirmText.setText("照片确认");
                } else {
                    ToastUtils.show("读取图片失败");
                }
            } else {
                ToastUtils.show("读取图片失败");
            }
        }
    }

    ///拍摄上传修改后重新提交
    private void submitPhotoIfUnlocked() {
        // When locked, checkNotLocked has already shown the toast; otherwise the answer arrives at
        // navigateToCheck.
        if (checkNotLocked()) {
            viewModel.acquireHeadPhoto();
        }
    }

    /**
     * Blocking download, so it must run off the main thread, as FaceBase64Task does. Any
     * exception, such as a bad URL, a non-HTTP connection or a network error, is swallowed and
     * yields null, as does a stream BitmapFactory cannot decode.
     */
    public Bitmap downloadBitmap(String urlString) {
        Bitmap bm = null;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            // Reading the content length already opens the HTTP connection, so the connect() that
            // follows has no further effect; the cast requires an http or https URL.
            int contentLength = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 未返回长度时使用默认缓冲区大小
            BufferedInputStream bis = contentLength > 0 ? new BufferedInputStream(is,contentLength) : new BufferedInputStream(is);
            bm =  BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
    private boolean checkNotLocked() {
        if (lockState == 1) {
            ToastUtils.show("照片已锁定");
            return false;
        }
        return true;
    }

    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            // Built once and reused; the transparent background leaves only the custom loading
            // layout visible, and making it non-cancelable keeps it up until the loading state
            // ends.
            loadingDialog = new MaterialAlertDialogBuilder(this).setView(LayoutIds.loadingDialog).setBackground(new ColorDrawable(0)).setCancelable(false).create();
            Display display = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            // Half the display width, e.g. 1080 px gives a 540 px dialog.
            lp.width = (int) (display.getWidth() * 0.5);
            LogUtils.info("width->%d", lp.width);
            loadingDialog.getWindow().setAttributes(lp);
        }
        return loadingDialog;
    }
    private void onSaveResult(BaseResp resp) {
        if (resp.success) {
            // RESULT_OK tells the launching screen that the face photo was saved.
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(resp.message);
        }
    }

    @SuppressLint("NewApi")
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                int quality = 60;
                int minSize = 10;
                // Quality steps through 60, 50, 40, 30 and 20, stopping as soon as the output is
                // at most 100 KB; e.g. 300 KB at 60, 150 KB at 50 and 90 KB at 40 keeps the 40
                // result. After the try at 20 the loop ends anyway, so the output can still exceed
                // 100 KB.
                while (quality > minSize) {
                    if (baos.size() != 0 && baos.size() / 1024f <= 100) {
                        break;
                    } else {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                        quality -= minSize;
                    }
                }
                baos.flush();
                baos.close();

                // ByteArrayOutputStream keeps its bytes after close, so reading them here works,
                // and the second close in finally has no effect.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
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
        return result;
    }
}
