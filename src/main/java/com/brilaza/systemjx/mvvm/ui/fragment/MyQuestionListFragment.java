/*
 * Shows a list of QuestionBean items that are supplied from outside the fragment. updateQuestions
 * replaces the contents, and pull-to-refresh asks the host MyQuestionListActivity to reload
 * instead of loading data itself. Load-more is turned off. The adapter is built over the same list
 * object that updateQuestions changes, so a notify call is enough to show new data. Data given
 * before the view exists is kept in that list and shown once the adapter is created.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.brilaza.systemjx.mvvm.ui.activity.MyQuestionListActivity;
import com.brilaza.systemjx.mvvm.ui.adapter.MyQuestionListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.MyQuestionViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MyQuestionListFragment extends Fragment {

    private MyQuestionViewModel viewModel;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyQuestionListAdapter adapter;

    private String statusFilter = "全部";

    private ArrayList<QuestionBean> questions = new ArrayList<>();

    @NonNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_question, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter shares the questions list, so updateQuestions only has to notify it.
        adapter = new MyQuestionListAdapter(getActivity(), questions);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ((MyQuestionListActivity) getActivity()).refreshQuestionList();
                // The indicator closes 2000 ms later, regardless of when the activity's reload
                // finishes.
                refreshLayout.finishRefresh(2000);
            }
        });
        // There is no paging here, because every update replaces the whole list.
        refreshLayout.setEnableLoadMore(false);
    }

    public void updateQuestions(List<QuestionBean> data) {
        // data must not be null, since ArrayList.addAll throws on a null collection.
        questions.clear();
        questions.addAll(data);
        // The adapter is null until onViewCreated; the stored list is picked up when the adapter
        // is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so that rows reflect any changes made while the fragment was off
        // screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (viewModel == null) {
            return;
        }
        viewModel.loadUser();
    }
}
