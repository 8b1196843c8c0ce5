/*
 * Searches questions live as the user types and shows the matches in a list. Each text change
 * sends the whole current text to QuestionViewModel.searchQuestions, and the getAnswerList
 * observer hands each result to showQuestions.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.QuestionAnswerBean;
import com.brilaza.systemjx.mvvm.ui.adapter.QuestionAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.QuestionViewModel;

import java.util.ArrayList;
import java.util.List;

import app.config.StatusBarUtil;

/**
 * 问答搜索界面
 */
public class QuestionSearchActivity extends AppCompatActivity {

    private QuestionViewModel viewModel;

    // 问答列表
    private RecyclerView recyclerView;
    /**
     * Passed by reference to QuestionAdapter, so it is changed in place and never reassigned.
     */
    private ArrayList<QuestionAnswerBean.QuestionAnswerVoListDTO> questionList = new ArrayList<>();
    private QuestionAdapter adapter;

    private TextView searchView;

    // 展示搜索结果
    private void showQuestions(List<QuestionAnswerBean.QuestionAnswerVoListDTO> listData) {
        // A null result leaves the previous matches on screen; otherwise the list is cleared and
        // refilled, so results are never merged across searches.
        if (listData != null) {
            questionList.clear();
            questionList.addAll(listData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_search);
        StatusBarUtil.setLightStatusBar(this);
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        searchView = findViewById(R.id.et_search);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, including when the text is cleared, so an empty string
                // is also sent as a query.
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuestionAdapter(this, questionList);
        recyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(QuestionViewModel.class);
        viewModel.getAnswerList().observe(this, list -> {
            showQuestions(list);
        });
    }

    /**
     * 触发搜索
     */
    private void search() {
        // Each call is a separate request with the full current text; the list shows whatever
        // result the getAnswerList observer delivers.
        viewModel.searchQuestions(searchView.getText().toString());
    }
}
