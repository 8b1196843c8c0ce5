/*
 * Shows the user's service applications in a paged pull-to-refresh list and handles the actions on
 * each item. Pay requests a web address from the view model, test opens ChooseTestActivity, and
 * cancel asks for confirmation before calling repealApply. Handlers call MyServiceViewModel, and
 * the LiveData observers registered in onViewCreated apply the results. Page data goes to the
 * list, repeal outcomes trigger a reload or a toast, web addresses open MyWebActivity, and the
 * loading state shows or hides a modal dialog. Pages start at 0, and refreshApplies lets the host
 * replace the list and set the category used by later loads.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.LogUtils;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ApplyBean;
import com.brilaza.systemjx.mvvm.ui.activity.ChooseTestActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;
import com.brilaza.systemjx.mvvm.ui.adapter.MyServiceListAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.MyServiceViewModel;
import com.edu.common.model.entity.BaseResp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class MyServiceListFragment extends Fragment {

    /**
     * Empty until refreshApplies sets it; every page load sends this category.
     */
    private String category = "";

    private MyServiceViewModel viewModel;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyServiceListAdapter adapter;
    private AlertDialog loadingDialog;
    private Dialog cancelDialog;

    /**
     * Set when cancel is tapped and read later by the confirm button, which runs after the dialog
     * is shown.
     */
    private ApplyBean selectedApply;
    private ArrayList<ApplyBean> applies = new ArrayList<>();
    /**
     * Next page to load; while it is 0, the next delivery replaces the list.
     */
    private int page = 0;
    /** Page sent with the latest load; appendApplies sets page to the one after it. */
    private int requestedPage = 0;

    @NonNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the question-list layout, which supplies the rv_list and refresh views this
        // fragment looks up.
        return inflater.inflate(R.layout.fragment_my_question, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return so that they match any changes made in screens opened from
        // here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyServiceListAdapter(getActivity(), applies);
        adapter.setItemClickListener(new MyServiceListAdapter.OnItemClickListener() {
            @Override
            public void onPay(View view, int pos) {
                //点击确认付款
                viewModel.loadH5("A001");
            }

            @Override
            public void onTest(View view, int pos) {
                // The tapped application's id goes to ChooseTestActivity as the extra
                // "businessApplyId".
                String itemDocId = applies.get(pos).id;
                startActivity(new Intent(getActivity(), ChooseTestActivity.class)
                        .putExtra("businessApplyId", itemDocId));
            }

            @Override
            public void onCancel(View view, int pos) {
                // Stored first because the confirm dialog is built once, and its OK handler reads
                // this field at click time.
                selectedApply = applies.get(pos);
                showCancelConfirm();
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 0, so the next delivery clears the list.
                page = 0;
                requestedPage = page;
                viewModel.loadApplyPage(category, page);
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page already points past the last delivered page, so load-more fetches the next
                // one.
                requestedPage = page;
                viewModel.loadApplyPage(category, page);
                // The indicator closes 2000 ms later, independently of the response.
                refreshLayout.finishLoadMore(2000);
            }
        });

        // Created after the listeners are set, which is fine because they only read viewModel when
        // the user acts, by which point it is assigned.
        viewModel = new ViewModelProvider(this).get(MyServiceViewModel.class);
        // All four observers use the view lifecycle, so they are removed with the view and not
        // duplicated when it is recreated.
        viewModel.applyList.observe(getViewLifecycleOwner(), list -> appendApplies(list));
        viewModel.repealResult.observe(getViewLifecycleOwner(), resp -> handleResult(resp));
        viewModel.h5Content.observe(getViewLifecycleOwner(), url -> webUrl(url));
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), show -> togLoading(show));
    }

    /**
     * Built lazily once and reused. It cannot be cancelled, so the user cannot dismiss it while a
     * request runs.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(getActivity())
                    .setView(R.layout.loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            // Half the display width; for example, a 1080 px wide display gives a dialog width of
            // 540 px.
            lp.width = (int) (display.getWidth() * .5);
            LogUtils.log("width->%d", lp.width);
            loadingDialog.getWindow().setAttributes(lp);
        }
        return loadingDialog;
    }

    /**
     * Trace: after refreshApplies, page is 1, so load-more requests page 1, its delivery appends,
     * and page becomes 2. A refresh sets page to 0, so the next delivery clears the list first and
     * page becomes 1. A null list changes nothing.
     */
    private void appendApplies(List data) {
        if (data != null) {
            if (page == 0) {
                applies.clear();
            }
            for (Object o : data) {
                ApplyBean apply = (ApplyBean) o;
                // Duplicates are judged by ApplyBean.equals, so an application already in the list
                // is not added twice.
                if (!applies.contains(apply)) {
                    applies.add(apply);
                }
            }
            adapter.notifyDataSetChanged();
            // Derived from requestedPage, so a page delivered twice still leaves page at that page
            // plus one.
            page = requestedPage + 1;
        }
    }

    /**
     * Replaces the list and remembers the category for later refreshes and load-more. page moves to
     * 1, as data stands for the first page of that category.
     */
    public void refreshApplies(String category, List<ApplyBean> data) {
        this.category = category;
        // requestedPage is not touched here; the next load copies page into it before querying.
        page = 1;
        applies.clear();
        // data must not be null, since ArrayList.addAll throws on a null collection.
        applies.addAll(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handleResult(BaseResp result) {
        if (result != null) {
            // After a successful cancellation, the list reloads from page 0 so that it shows the
            // current state of every application.
            if (result.success) {
                page = 0;
                requestedPage = page;
                viewModel.loadApplyPage(category, page);
            } else {
                // On failure the list is left as it is and the server's message is shown.
                ToastUtils.show(result.message);
            }
        }
    }

    private void webUrl(String url) {
        if (url != null) {
            // No title is given, so the map sent to MyWebActivity holds a null "title".
            openWebPage(null, url);
        }
    }

    private void togLoading(Boolean show) {
        if (show) {
            getLoadingDialog().show();
        } else {
            // Hidden rather than dismissed, so the same dialog instance can be shown again on the
            // next load.
            getLoadingDialog().hide();
        }
    }

    public void openWebPage(String title, String url) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("data", url);
        Intent intent = new Intent(getActivity(), MyWebActivity.class);
        // The cast to HashMap lets putExtra take the map as a Serializable value.
        intent.putExtra("data", (HashMap) data);
        startActivity(intent);
    }

    /**
     * 展示确认取消的对话框
     */
    private void showCancelConfirm() {
        // Built only once; later calls reuse the dialog, and its handlers read selectedApply when
        // clicked, so they act on the latest selection.
        if (cancelDialog == null) {
            View view = View.inflate(getActivity(), R.layout.dialog_request_cancel, null);
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outcome arrives through repealResult and is handled by handleResult.
                    viewModel.repealApply(selectedApply.bizCode, selectedApply.id);
                    cancelDialog.dismiss();
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });
            // The dialog cannot be cancelled, so only its two buttons close it.
            cancelDialog = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).create();
        }
        cancelDialog.show();
    }
}
