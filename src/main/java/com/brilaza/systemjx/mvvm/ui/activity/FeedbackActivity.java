/*
 * Collects a question or complaint: each photo picked through BaseActivity's add cell is
 * compressed and uploaded by FeedbackViewModel, and each returned address is appended to images,
 * the list the grid adapter shows. On OK the trimmed text and the addresses, wrapped as
 * attachments, go to submitFeedback; success shows a toast and closes the screen.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.adapter.ImageListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.FeedbackViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.ToastUtils;

/**
 * Ask a question (extra "type" 0) or make a complaint (1), with up to 3 photos.
 */
public class FeedbackActivity extends BaseActivity {
    private FeedbackViewModel viewModel;
    private final ArrayList<String> images = new ArrayList<>();
    private ImageListAdapter imageAdapter;
    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 0 titles the screen as a complaint; the type is sent as text, so 1
        // goes out as "1".
        int type = getIntent().getIntExtra("type", 0);
        setTitle(type == 0 ? "我要提问" : "我要投诉");
        setContentView(R.layout.activity_feedback);
        messageEdit = findViewById(R.id.ed_message);
        RecyclerView imageList = findViewById(R.id.rv_img);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setAdapter(imageAdapter = new ImageListAdapter(this, images, 3));

        viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        viewModel.getUploadResult().observe(this, resp -> {
            if (resp.success) {
                // images is the same list the adapter was built with, so appending and notifying
                // redraws the grid.
                images.add(resp.data);
                imageAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(resp.message);
            }
        });
        viewModel.issueResult.observe(this, resp -> {
            if (resp.success) {
                ToastUtils.show("提交成功");
                finish();
            } else {
                ToastUtils.show(resp.message);
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            String desc = messageEdit.getText().toString().trim();
            // Input of only whitespace counts as empty and is rejected.
            if (desc.isEmpty()) {
                ToastUtils.show("请输入问题描述");
                return;
            }
            viewModel.submitFeedback(null, desc, String.valueOf(type), attachments(images));
        });
    }

    @Override
    protected void onImagePicked(File photo) {
        viewModel.compressAndUpload(photo);
    }
}
