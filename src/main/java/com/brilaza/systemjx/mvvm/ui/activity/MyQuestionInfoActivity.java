/*
 * Shows one submitted issue and lets the user add messages to it. onCreate fills the header from
 * the intent's QuestionBean and binds two lists to the operations and images fields. It then wires
 * three LiveData streams from MyQuestionViewModel. The message history replaces operations. A
 * successful action result clears the draft and photos and reloads the history. Each successful
 * upload result is appended to images. Photos arrive through onImagePicked and are uploaded at
 * once, so images holds upload results by the time a reply is sent.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.brilaza.systemjx.mvvm.ui.adapter.ImageListAdapter;
import com.brilaza.systemjx.mvvm.ui.adapter.MyQuestionInfoListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.MyQuestionViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.ToastUtils;

/**
 * One of my questions (extra "data"): its messages, a reply with up to 3 photos, and "resolved".
 */
public class MyQuestionInfoActivity extends BaseActivity {
    private MyQuestionViewModel viewModel;
    private QuestionBean question;
    /**
     * Backing list owned by adapter; it is only cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private final ArrayList<QuestionBean.OperationsDTO> operations = new ArrayList<>();
    /**
     * Upload results in picking order, shared with imageAdapter and sent with the next reply;
     * cleared after a successful action.
     */
    private final ArrayList<String> images = new ArrayList<>();
    private MyQuestionInfoListAdapter adapter;
    private ImageListAdapter imageAdapter;
    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_info);
        question = (QuestionBean) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.tv_title)).setText(question.issueTypeDesc);
        ((TextView) findViewById(R.id.tv_desc)).setText(question.issueDesc);
        ((TextView) findViewById(R.id.tv_state)).setText(question.progressDesc);
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter = new MyQuestionInfoListAdapter(this, operations));
        RecyclerView imageList = findViewById(R.id.rv_img);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setAdapter(imageAdapter = new ImageListAdapter(this, images, 3));
        messageEdit = findViewById(R.id.ed_message);

        viewModel = new ViewModelProvider(this).get(MyQuestionViewModel.class);
        viewModel.operationsList.observe(this, resp -> {
            if (resp.success && resp.data != null) {
                operations.clear();
                operations.addAll(resp.data);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(resp.message);
            }
        });
        viewModel.actionResult.observe(this, resp -> {
            if (resp.success) {
                messageEdit.setText("");
                images.clear();
                imageAdapter.notifyDataSetChanged();
                // Reloading after success puts the new message or state into the list without
                // leaving the screen.
                viewModel.loadTalkMessages(question.issueApplyId);
            } else {
                ToastUtils.show(resp.message);
            }
        });
        viewModel.getUploadResult().observe(this, resp -> {
            if (resp.success) {
                images.add(resp.data);
                imageAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(resp.message);
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            String message = messageEdit.getText().toString().trim();
            // The text is trimmed first, so a reply of only spaces is refused, and photos alone
            // cannot be sent.
            if (message.isEmpty()) {
                ToastUtils.show("请输入回复内容");
                return;
            }
            viewModel.sendTalkMessage(question.issueApplyId, message, attachments(images));
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> viewModel.resolveIssue(question.issueApplyId));
        viewModel.loadTalkMessages(question.issueApplyId);
    }

    @Override
    protected void onImagePicked(File photo) {
        // Each picked photo is uploaded straight away; its result reaches the getUploadResult
        // observer, which appends it to images.
        viewModel.uploadImageFile(photo);
    }
}
