/*
 * Shows a pull-to-refresh list of business info entries of one type, fetched through
 * ChangeSchoolViewModel in pages of 30, and opens a web detail page for a tapped entry. Each query
 * stores its page in requestedIndex. When the view model's LiveData delivers, showBizList merges
 * the results and moves index to the page after the one requested. Page 1 replaces the list and
 * later pages append to it, skipping entries already shown. The type survives recreation through
 * the saved-state bundle.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.BizInfoBean;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;
import com.brilaza.systemjx.mvvm.ui.adapter.MainMsgListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BizListFragment extends Fragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private ChangeSchoolViewModel viewModel;
    private MainMsgListAdapter adapter;

    private ArrayList<BizInfoBean> bizList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; while it is 1, the next delivery replaces the list
     * instead of appending.
     */
    private int index = 1;
    /** Page sent with the latest query; showBizList sets index to the page after it. */
    private int requestedIndex = 1;
    /**
     * BookListFragment sets "1" or "5" through setType before this fragment is attached.
     */
    private String type = "1";

    @NonNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_biz_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view model is only created in onViewCreated, so this guard covers a resume before
        // that point.
        if (viewModel == null) {
            return;
        }
        viewModel.initUser();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the type so that a recreated fragment queries the same category it showed
            // before.
            type = savedInstanceState.getString("type", type);
        }
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, so the delivery that follows clears the list
                // before adding.
                index = 1;
                requestedIndex = index;
                viewModel.queryBizInfoByOrgType(index, 30, type);
                // The indicator closes 1000 ms later, whether or not the response has arrived.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                BizListFragment.this.onLoadMore(refreshLayout);
            }
        });

        emptyView = view.findViewById(R.id.v_empty);
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MainMsgListAdapter(getActivity(), bizList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MainMsgListAdapter.OnClickListener() {
            @Override
            public void onItemClick(String id) {

                // The tapped entry's id is appended as the id query parameter of the detail URL.
                String url = "https://service.example:8551/app/public/business/bizInformation/detail.json?id=" + id;
                HashMap<String, String> map = new HashMap<>();
                // The URL goes into a HashMap under "data", and that map is itself put in the
                // intent extra "data".
                map.put("data", url);

                Intent intent = new Intent(getActivity(), MyWebActivity.class);
                intent.putExtra("data", map);
                startActivity(intent);
            }
        });

        // Scoped to this fragment, so each BizListFragment instance, for example one per tab, gets
        // its own view model and list.
        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);
        // Observing with the view lifecycle removes the observer when the view is destroyed, so a
        // recreated view does not get duplicate callbacks.
        viewModel.getBizInfoList().observe(getViewLifecycleOwner(), list -> showBizList(list));

        // Initial load: page 1 of the current type, recorded so that showBizList can advance index
        // from it.
        requestedIndex = index;
        viewModel.queryBizInfoByOrgType(index, 30, type);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    /**
     * 上滑加载更多
     */
    private void onLoadMore(RefreshLayout layout) {
        // index already points past the last delivered page, so load-more asks for the next one.
        requestedIndex = index;
        viewModel.queryBizInfoByOrgType(index, 30, type);
        layout.finishLoadMore(1000);
    }

    /**
     * Trace: page 1 arrives with index 1, so the list is cleared and filled and index becomes 2.
     * Load-more then sets requestedIndex to 2, and its delivery appends and sets index to 3. A
     * null list leaves both the entries and index unchanged.
     */
    private void showBizList(List list) {
        if (list != null) {
            if (index == 1) {
                bizList.clear();
            }
            for (Object o : list) {
                BizInfoBean item = (BizInfoBean) o;
                // Duplicates are judged by BizInfoBean.equals; equal entries that overlap between
                // pages are shown once.
                if (!bizList.contains(item)) {
                    bizList.add(item);
                }
            }
            adapter.notifyDataSetChanged();
            // Computed from requestedIndex rather than incremented, so the same page delivered
            // twice still leaves index at that page plus one.
            index = requestedIndex + 1;
        }
        // Runs even for a null delivery, so the empty view also appears when nothing has been
        // loaded yet.
        emptyView.setVisibility(bizList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置类型，BookListFragment使用
     */
    public BizListFragment setType(String t)  {
        // BookListFragment calls this before the view exists, when viewModel is null, so it only
        // stores the type and the first query happens in onViewCreated. Once the view model
        // exists, it queries the page in index for the new type.
        type = t;
        if (viewModel != null) {
            requestedIndex = index;
            viewModel.queryBizInfoByOrgType(index, 30, type);
        }
        return this;
    }
}
