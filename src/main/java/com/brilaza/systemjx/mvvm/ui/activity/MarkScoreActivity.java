/*
 * Lets the user pick a mark for each scoring item and submits the marks only after a
 * face-detection screen returns RESULT_OK. onCreate loads the items through the view model into
 * scores, which the adapter shares; the submit button checks that no mark is -1 and then launches
 * the detection route through resultLauncher. On RESULT_OK the marks are checked again, turned
 * into RequestMarkScoreBean objects and submitted, and a successful reply closes the screen.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.MarkScoreBean;
import com.brilaza.systemjx.model.entity.RequestMarkScoreBean;
import com.brilaza.systemjx.mvvm.ui.adapter.MarkScoreAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.MarkScoreViewModel;
import com.edu.common.model.entity.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class MarkScoreActivity extends AppCompatActivity {

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        List<RequestMarkScoreBean> markScoreList = new ArrayList<>();
                        for (int i = 0; i < scores.size(); i++) {
                            MarkScoreBean b = scores.get(i);
                            RequestMarkScoreBean rb = new RequestMarkScoreBean();
                            rb.itemId = b.id;
                            rb.mark = b.mark;
                            // -1 marks an item with no choice; the first such item stops the
                            // submit with a toast naming its 1-based number, e.g. an unmarked
                            // third item described x gives 请选择【3、x】, and nothing is sent.
                            if (b.mark == -1) {
                                Toast.makeText(MarkScoreActivity.this, "请选择【" + (i + 1) + "、" + b.itemDesc + "】", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                markScoreList.add(rb);
                            }
                        }
                        viewModel.submitMarks(markScoreList);
                    }
                }
            });
    /**
     * dispatchResult returns true when the request code belongs to a registered launcher, whose
     * callback has then already handled it; returning here keeps the marks from being submitted
     * twice, so only results outside the registry reach the repeated checks below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<RequestMarkScoreBean> markScoreList = new ArrayList<>();
            for (int i = 0; i < scores.size(); i++) {
                MarkScoreBean b = scores.get(i);
                RequestMarkScoreBean rb = new RequestMarkScoreBean();
                rb.itemId = b.id;
                rb.mark = b.mark;
                if (b.mark == -1) {
                    Toast.makeText(MarkScoreActivity.this, "请选择【" + (i + 1) + "、" + b.itemDesc + "】", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    markScoreList.add(rb);
                }
            }
            viewModel.submitMarks(markScoreList);
        }
    }

    private RecyclerView recyclerView;
    private MarkScoreViewModel viewModel;
    /**
     * The same list object is given to MarkScoreAdapter, so refilling it and calling
     * notifyDataSetChanged updates the rows, and every submit reads the marks from these objects.
     */
    private ArrayList<MarkScoreBean> scores = new ArrayList<>();
    private MarkScoreAdapter adapter;

    /**
     * A null state is ignored; success closes the screen, while failure shows the returned message
     * and stays.
     */
    private void onSubmitResult(BaseResp resultState) {
        // 处理提交评分结果
        if (resultState != null) {
            if (resultState.success) {
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, resultState.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Items are replaced in place rather than by assigning a new list, since the adapter holds a
     * reference to this one.
     */
    private void onScoresLoaded(List<MarkScoreBean> scoreList) {
        // 处理评分项列表返回结果
        if (scoreList != null) {
            scores.clear();
            scores.addAll(scoreList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_score);

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MarkScoreAdapter(this, scores);
        recyclerView.setAdapter(adapter);

        (findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 先校验是否每项都已评分，再进行人脸识别
                List<RequestMarkScoreBean> markScoreList = new ArrayList<>();
                // This pass only gates the navigation; the request list is built again once
                // detection returns.
                for (int i = 0; i < scores.size(); i++) {
                    MarkScoreBean b = scores.get(i);
                    RequestMarkScoreBean rb = new RequestMarkScoreBean();
                    rb.itemId = b.id;
                    rb.mark = b.mark;
                    if (b.mark == -1) {
                        Toast.makeText(MarkScoreActivity.this, "请选择【" + (i + 1) + "、" + b.itemDesc + "】", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Passing resultLauncher routes the detection screen's result back to the launcher
                // callback above.
                LRouter.build("/2h/faceDetect", null).withActivityLaunch(resultLauncher).navigation(MarkScoreActivity.this, null);
            }
        });

        viewModel = new ViewModelProvider(this).get(MarkScoreViewModel.class);
        viewModel.getResultState().observe(this, this::onSubmitResult);
        viewModel.getScoreList().observe(this, this::onScoresLoaded);
        viewModel.loadMarkItems();
    }
}
