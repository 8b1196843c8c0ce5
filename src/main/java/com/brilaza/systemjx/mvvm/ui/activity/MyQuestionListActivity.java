/*
 * Hosts the question list fragment and feeds it from MyQuestionViewModel: each non-null
 * questionList value goes to fragment.updateQuestions. The list is reloaded in every onResume, so
 * returning from a detail screen shows current progress. refreshQuestionList is public so the same
 * load can be started from outside the activity.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.fragment.MyQuestionListFragment;
import com.brilaza.systemjx.mvvm.viewmodel.MyQuestionViewModel;

/**
 * My questions and complaints: hosts MyQuestionListFragment and loads the list for it, on every
 * return and when the fragment is pulled to refresh.
 */
public class MyQuestionListActivity extends AppCompatActivity {
    private MyQuestionViewModel viewModel;
    private MyQuestionListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_list);
        fragment = new MyQuestionListFragment();
        // A new fragment is created on every onCreate, including after recreation, and replaces
        // whatever occupies fl_content.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        viewModel = new ViewModelProvider(this).get(MyQuestionViewModel.class);
        viewModel.questionList.observe(this, list -> {
            if (list != null) {
                fragment.updateQuestions(list);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshQuestionList();
    }

    public void refreshQuestionList() {
        viewModel.loadIssueList();
    }
}
