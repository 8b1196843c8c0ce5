/*
 * Shows the user's video study records in a vertical list. onCreate reads the "num" extra, sets up
 * the toolbar, text views and an empty-adapter RecyclerView, then observes the record LiveData and
 * calls loadRecords. A successful response fills the list and sets the count text from
 * formatProgress(num). A login failure redirects, and other failures show a toast.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.ui.adapter.VideoRecordAdapter;
import com.brilaza.twohour.mvvm.viewmodel.VideoRecordViewModel;

import java.util.ArrayList;
import java.util.List;

import res.ViewIds;
import res.LayoutIds;

import utils.ToastUtils;

public class VideoRecordActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView messageView;
    private TextView countView;
    private RecyclerView recyclerView;
    private VideoRecordViewModel viewModel;
    private VideoRecordAdapter adapter;
    /**
     * Read from the "num" extra, 0 if absent, and used only to format the count text.
     */
    private int num;

    private void observeViewModel() {
        viewModel.getRecordLiveData().observe(this, this::onListResult);
        viewModel.loadRecords();
    }

    /**
     * A null response is ignored. The message is set before the list check, so it appears even
     * when the result is null. The count updates only together with the list.
     */
    private void onListResult(Resp resp) {
        if (resp != null) {
            if (resp.isSuccess()) {
                messageView.setText(resp.resMsg);
                List data = (List) resp.result;
                if (data != null) {
                    adapter.setLogs(data);
                    countView.setText(adapter.formatProgress(num));
                }
            } else {
                if (resp.isNeedLogin()) {
                    viewModel.redirectToLogin(true);
                    // Returning here skips the toast shown for other failures.
                    return;
                }
                ToastUtils.show(resp.resMsg);
            }
        }
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void initView() {
        toolbar = findViewById(ViewIds.toolbar);
        messageView = findViewById(ViewIds.message_view);
        countView = findViewById(ViewIds.county_view);
        recyclerView = findViewById(ViewIds.recycler_view);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts with an empty list; onListResult replaces it through setLogs.
        adapter = new VideoRecordAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_video_record);
        Intent intent = getIntent();
        num = intent.getIntExtra("num", 0);
        viewModel = new ViewModelProvider(this).get(VideoRecordViewModel.class);
        initView();
        // Runs after initView because onListResult uses the adapter and the text views.
        observeViewModel();
    }
}
