/*
 * Displays an application's fields and its operation timeline twice. It draws them first from the
 * ApplyBean in the intent, at once, then again from the server's copy when loadApplyDetail
 * answers. Both paths go through show, which sets the four text views and refills the operations
 * list backing the adapter. A failed reload only shows its message, so the intent's version stays
 * on screen.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ApplyBean;
import com.brilaza.systemjx.mvvm.ui.adapter.MyServiceInfoListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.MyServiceViewModel;

import java.util.ArrayList;

import utils.ToastUtils;

/**
 * One application (extra "data"): its details and the operation timeline, reloaded from the
 * server.
 */
public class MyServiceInfoActivity extends BaseActivity {
    private final ArrayList<ApplyBean.OperationVoListDTO> operations = new ArrayList<>();
    private MyServiceInfoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_info);
        ApplyBean apply = (ApplyBean) getIntent().getSerializableExtra("data");
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter = new MyServiceInfoListAdapter(this, operations));
        // Drawn from the intent first so the screen is not empty while the request runs; the
        // adapter must already be set because show notifies it.
        show(apply);
        MyServiceViewModel viewModel = new ViewModelProvider(this).get(MyServiceViewModel.class);
        viewModel.applyDetail.observe(this, resp -> {
            if (resp.success && resp.data != null) {
                show(resp.data);
            } else {
                ToastUtils.show(resp.message);
            }
        });
        viewModel.loadApplyDetail(apply.id);
    }

    private void show(ApplyBean apply) {
        ((TextView) findViewById(R.id.tv_title)).setText(apply.businessTypeDesc);
        ((TextView) findViewById(R.id.tv_state)).setText(apply.progressDesc);
        ((TextView) findViewById(R.id.tv_time)).setText(apply.createTime);
        ((TextView) findViewById(R.id.tv_desc)).setText(apply.applyDesc);
        // A null timeline leaves the previous rows in place rather than clearing them.
        if (apply.operationVoList != null) {
            operations.clear();
            operations.addAll(apply.operationVoList);
            adapter.notifyDataSetChanged();
        }
    }
}
