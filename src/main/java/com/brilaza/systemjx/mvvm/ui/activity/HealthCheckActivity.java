/*
 * Shows the student's health-check state and tips, lets the user pick one photo, uploads it and
 * then confirms the check with the uploaded address. Picking goes through MediaPicker directly
 * with request code 153, and onActivityResult decodes the chosen file to a Bitmap for uploadImage.
 * After a successful confirm the progress is loaded again so the state text changes.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.HealthCheckViewModel;
import com.bumptech.glide.Glide;

import java.util.EnumSet;
import java.util.List;

import picker.MediaPicker;
import picker.MediaTypes;
import utils.ToastUtils;

/**
 * Health check: my progress and tips, a photo of the check to upload, then confirm it.
 */
public class HealthCheckActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 153;
    private HealthCheckViewModel viewModel;
    /**
     * Address of the last successful upload; null until then, which blocks the confirm.
     */
    private String resourceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_check);
        ImageView photo = findViewById(R.id.iv_img);
        viewModel = new ViewModelProvider(this).get(HealthCheckViewModel.class);
        viewModel.getStudentProgress().observe(this, resp -> {
            // A response without data leaves the texts as they are.
            if (resp.data == null) {
                return;
            }
            ((TextView) findViewById(R.id.tv_state)).setText(resp.data.handleMessage);
            ((TextView) findViewById(R.id.tv_content)).setText(resp.data.warmTips);
        });
        viewModel.getUploadResult().observe(this, resp -> {
            if (resp.success) {
                resourceUrl = resp.data;
                // Shows the uploaded copy from its address, not the local file.
                Glide.with(this).load(resourceUrl).into(photo);
            } else {
                ToastUtils.show(resp.message);
            }
        });
        viewModel.getConfirmResult().observe(this, resp -> {
            ToastUtils.show(resp.success ? "提交成功" : resp.message);
            if (resp.success) {
                // Reloading runs the progress observer again with the new state.
                viewModel.loadStudentProgress();
            }
        });
        photo.setOnClickListener(v -> MediaPicker.from(this).choose(EnumSet.of(MediaTypes.IMAGE)).maxSelectable(1).forResult(PICK_IMAGE));
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (resourceUrl == null) {
                ToastUtils.show("请先上传照片");
                return;
            }
            viewModel.signConfirm(resourceUrl);
        });
        viewModel.loadStudentProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            List<String> paths = MediaPicker.getSelectedPaths(data);
            if (!paths.isEmpty()) {
                // The whole file is decoded at full size; BitmapFactory returns null when the file
                // cannot be decoded.
                viewModel.uploadImage(BitmapFactory.decodeFile(paths.get(0)));
            }
        }
    }
}
