/*
 * Lists one kind of school-related item, chosen by type: classes, locations, coaches or paged
 * "biz" entries. setup supplies id and type, then onViewCreated picks which SchoolInfoViewModel
 * LiveData to observe and which load to start. The first three kinds replace the whole list on
 * each successful response. The biz kind turns on pull-to-refresh and load-more, appends pages
 * while skipping entries already present, and opens a web detail screen on item click. All kinds
 * share one items list given to SchoolInfoListAdapter.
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
import com.brilaza.systemjx.mvvm.ui.adapter.SchoolInfoListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.SchoolInfoViewModel;
import com.edu.common.model.entity.Resp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SchoolInfoListFragment extends Fragment {
    private SchoolInfoViewModel viewModel;
    private RecyclerView recyclerView;
    private SchoolInfoListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ArrayList<Object> items = new ArrayList<>();
    private String id;
    /**
     * Defaults to "class". A value matching none of the four cases loads nothing and leaves the
     * list empty.
     */
    private String type = "class";
    /**
     * The next page to request. It starts at 1 and advances only when onBizInfoLoaded receives a
     * new non-null list.
     */
    private int page = 1;
    /**
     * The last biz list handled, so a value delivered again after the view is recreated is ignored.
     */
    private List<BizInfoBean> lastBizInfo;
    /** Page sent with the latest load; onBizInfoLoaded sets page to the one after it. */
    private int requestedPage = 1;

    /**
     * On success the whole list is replaced with result.data, which must be a Collection. A null
     * or failed result leaves the current rows untouched.
     */
    private void onClassesLoaded(Resp result) {
        if (result != null && result.success) {
            items.clear();
            items.addAll((Collection) result.data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Follows the same replace-on-success rule as onClassesLoaded, for location data.
     */
    private void onLocationsLoaded(Resp result) {
        if (result != null && result.success) {
            items.clear();
            items.addAll((Collection) result.data);
            adapter.notifyDataSetChanged();
        }
    }

    private void onCoachesLoaded(Resp result) {
        if (result != null && result.success) {
            items.clear();
            items.addAll((Collection) result.data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records which page is being asked for, so onBizInfoLoaded can move page past it.
     * finishLoadMore(1000) ends the footer animation after 1000 ms whether or not data arrived.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        requestedPage = page;
        viewModel.loadBizInfo(page, id);
        refreshLayout.finishLoadMore(1000);
    }

    private void onBizInfoLoaded(List<BizInfoBean> items) {
        // LiveData hands its latest value to a newly attached observer after view recreation;
        // comparing by identity skips that already-handled list.
        if (items != null && items != lastBizInfo) {
            lastBizInfo = items;
            // Page 1 means a first load or a refresh, so old rows are cleared and the new page
            // replaces them instead of adding to them.
            if (page == 1) {
                this.items.clear();
            }
            for (BizInfoBean item : items) {
                // Duplicates are detected with contains, which relies on BizInfoBean equality.
                // Overlapping pages therefore add no repeated rows.
                if (!this.items.contains(item)) {
                    this.items.add(item);
                }
            }
            adapter.notifyDataSetChanged();
            // For example, a response to requestedPage 2 sets page to 3. An empty page adds
            // nothing but still advances page.
            page = requestedPage + 1;
        }
    }

    /**
     * Must be called before the view is created, because onViewCreated reads type to choose the
     * data source and passes it to the adapter, and uses id for each load.
     */
    public SchoolInfoListFragment setup(String id, String type) {
        this.id = id;
        this.type = type;
        return this;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_info_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws rows from the data already held; nothing is reloaded on resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.rv_list);
        // Both gestures start disabled; only the "biz" case turns them on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SchoolInfoListAdapter(getActivity(), items, type);
        recyclerView.setAdapter(adapter);
        // Scoped to this fragment, so each instance keeps its own data.
        viewModel = new ViewModelProvider(this).get(SchoolInfoViewModel.class);
        switch (type) {
            case "class":
                viewModel.schoolClasses.observe(getViewLifecycleOwner(), this::onClassesLoaded);
                viewModel.loadSchoolClasses(id);
                break;
            case "location":
                viewModel.schoolLocations.observe(getViewLifecycleOwner(), this::onLocationsLoaded);
                viewModel.loadSchoolLocations(id);
                break;
            case "coach":
                viewModel.schoolCoaches.observe(getViewLifecycleOwner(), this::onCoachesLoaded);
                viewModel.loadSchoolCoaches(id);
                break;
            case "biz":
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        // Resetting to page 1 makes onBizInfoLoaded clear the list before adding
                        // the fresh first page.
                        page = 1;
                        requestedPage = page;
                        viewModel.loadBizInfo(page, id);
                        refreshLayout.finishRefresh(1000);
                    }
                });
                refreshLayout.setOnLoadMoreListener(this::onLoadMore);
                adapter.setListener(new SchoolInfoListAdapter.OnClickListener() {
                    @Override
                    public void onItemClick(String id) {
                        // Builds a detail link with the clicked id as its id query parameter. It
                        // is passed to MyWebActivity inside a map under the "data" key, itself
                        // sent as the "data" extra.
                        Intent intent = new Intent(getActivity(), MyWebActivity.class);
                        HashMap<String, String> h = new HashMap<>();
                        h.put("data", "https://portal.example:8551/app/public/business/bizInformation/detail.json?id=" + id);
                        intent.putExtra("data", h);
                        startActivity(intent);
                    }
                });
                viewModel.getBizInfoList().observe(getViewLifecycleOwner(), this::onBizInfoLoaded);
                // page is a field and outlives the view. After recreation, this requests the page
                // after the last one loaded instead of page 1, matching the rows still held in
                // items.
                requestedPage = page;
                viewModel.loadBizInfo(page, id);
                break;
        }
    }
}
