/*
 * Shows a two-column grid of videos from a `MainViewModel` shared with the host activity. The list
 * is reloaded by pull-to-refresh, by `reload()`, or when an activity started with request code
 * `0x0e` returns `RESULT_OK`. A failed list clears the grid, and if login is required it logs out
 * and opens the login screen. A successful list with adapter pass state 0 triggers a learn-state
 * fetch. A finished-learning answer opens a dialog whose confirm button submits for review, and
 * the submit result is toasted. `onViewCreated` builds the adapter and refresh layout before
 * `onActivityCreated` creates the view model, and the list handler relies on that order.
 */
package com.brilaza.twohour.mvvm.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.brilaza.twohour.mvvm.ui.adapter.VideoAdapter;
import com.brilaza.twohour.mvvm.ui.common.BaseTabFragment;
import com.brilaza.twohour.mvvm.ui.common.HardwareReady;
import com.brilaza.twohour.mvvm.viewmodel.MainViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import v2.LayoutIds;
import v2.ViewIds;

import utils.ToastUtils;

public class VideoCenterFragment extends BaseTabFragment implements HardwareReady, OnRefreshListener {

    private MainViewModel viewModel;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private SmartRefreshLayout refreshLayout;


    /**
     * Stores the token and user id in the fragment arguments under the keys "token" and "userId".
     */
    public static VideoCenterFragment newInstance(String token, String userId) {
        VideoCenterFragment fragment = new VideoCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void reload() {
        // `refreshLayout` stays null until `onViewCreated`, so an earlier call does nothing.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // The same request code is checked in `onActivityResult` to refetch the list when the
        // started activity succeeds.
        startActivityForResult(intent, 0x0e);
    }

    @Override
    public void onReady() {
        // The adapter can call this through `setHardwareReady` while `viewModel` is still unset,
        // because `viewModel` is only assigned in `onActivityCreated`.
        if (viewModel != null)
            viewModel.fetchLearnState(userId, token);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    protected WebView getWebView() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to `requireActivity()` returns the instance kept for the activity, so other
        // fragments of the same activity see the same LiveData.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // Observers use the view lifecycle owner, so they stop delivering once this fragment's
        // view is destroyed.
        viewModel.getVideoListLiveData().observe(getViewLifecycleOwner(), this::handleListResult);
        viewModel.getSubmitLiveData().observe(getViewLifecycleOwner(), resp -> {
            if (resp != null) {
                ToastUtils.show(resp.resMsg);
            }
        });
        viewModel.fetchVideoList("2", token);
        viewModel.getLearnStateLiveData().observe(getViewLifecycleOwner(), this::handleLearnResult);
    }

    private void handleListResult(Resp resp) {
        if (null != resp) {
            if (!resp.isSuccess()) {
                // On failure the adapter gets an empty list, so items from an earlier successful
                // load are not left on screen.
                adapter.setVideos(new ArrayList<>());
                Toast.makeText(requireContext(), resp.resMsg, Toast.LENGTH_SHORT).show();
                if (resp.isNeedLogin()) {
                    viewModel.logout();
                    ToastUtils.cancel();
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            } else if (null != resp.result) {
                // The result is cast unchecked to a `List`; a non-list result would fail inside
                // the cast or the adapter.
                adapter.setVideos((List) resp.result);
                // A pass state of 0 after the list loads asks the server for the learn state,
                // which may lead to the finish dialog.
                if (adapter.getPassState() == 0) {
                    onReady();
                }
                viewModel.getLoadingState().setValue(true);
            }
        }
    }

    private void handleLearnResult(Resp resp) {
        if (null != resp) {
            // Only a finished-learning response opens the dialog; any other non-null response just
            // shows its message.
            if (resp.isFinishLearning()) {
                showFinishDialog();
            } else {
                ToastUtils.show(resp.resMsg);
            }
        }
    }

    private void showFinishDialog() {
        // The dialog cannot be cancelled, so it closes only through a button; the negative button
        // has no listener and only dismisses.
        new MaterialAlertDialogBuilder(requireContext())
                .setCancelable(false)
                .setMessage("您已经学完所有课件，是否提交审核？")
                .setTitle("温馨提示")
                .setPositiveButton("提交", this::onSubmitConfirm)
                .setNegativeButton("退出", null).show();
    }

    private void onSubmitConfirm(DialogInterface dialog, int which) {
        // The response arrives through the submit LiveData observed in `onActivityCreated`, which
        // toasts its message.
        viewModel.submitForReview(userId, token);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_video_center, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(ViewIds.rv_video);
        refreshLayout = view.findViewById(ViewIds.refresh_layout);
        adapter = new VideoAdapter(new ArrayList<>(), getActivity());
        adapter.setHardwareReady(this);
        // Two spans per row, laid out vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item of view type 10 takes both spans and fills a whole row, while any other
                // type takes one span, so two such items share a row.
                return adapter.getItemViewType(position) != 10 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(@NonNull @NotNull RefreshLayout refreshLayout) {
        viewModel.fetchVideoList("2", token);
        // The indicator closes after a fixed 1500 ms delay, whether or not the fetch has finished
        // by then.
        refreshLayout.finishRefresh(1500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Both the request code and `RESULT_OK` must match; cancelled or other results leave the
        // list as it is.
        if (requestCode == 0x0e && resultCode == Activity.RESULT_OK) {
            viewModel.fetchVideoList("2", token);
        }
    }
}
