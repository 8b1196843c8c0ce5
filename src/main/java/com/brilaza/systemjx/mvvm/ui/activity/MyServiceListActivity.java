/*
 * Puts MyServiceListFragment into the fl_content container of the shared question-list layout.
 * Each non-null applyList value from MyServiceViewModel is passed on to it. Only one request is
 * made here, for the first page.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.fragment.MyServiceListFragment;
import com.brilaza.systemjx.mvvm.viewmodel.MyServiceViewModel;

/**
 * My business applications: hosts MyServiceListFragment and hands it the first page.
 */
public class MyServiceListActivity extends AppCompatActivity {
    private MyServiceListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_list);
        fragment = new MyServiceListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        MyServiceViewModel viewModel = new ViewModelProvider(this).get(MyServiceViewModel.class);
        viewModel.applyList.observe(this, list -> {
            if (list != null) {
                fragment.refreshApplies("", list);
            }
        });
        // An empty first argument and page 0; refreshApplies receives the same empty string above.
        viewModel.loadApplyPage("", 0);
    }
}
