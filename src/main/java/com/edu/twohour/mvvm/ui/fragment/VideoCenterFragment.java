/*
 * Shows a pull-to-refresh list of optional courses with a notice banner, fed by a MainViewModel
 * shared with the host activity. onActivityCreated gets the view model, subscribes to its notice,
 * identity-check and course LiveData, and starts the first notice and course loads. onResume
 * repeats the identity check, and its result sets faceAuth. When the adapter asks to open a course
 * through applyIntent, the fragment first requires a stored face photo, then a passed identity
 * check, and only then starts the intent for result with code 14, which reloads the courses on
 * return.
 */
package com.edu.twohour.mvvm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import resource.LayoutIds;
import resource.ViewIds;

import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;
import com.edu.twohour.model.entity.OptionalCourseBean;
import com.edu.twohour.mvvm.ui.activity.AuthActivity;
import com.edu.twohour.mvvm.ui.activity.MainActivity;
import com.edu.twohour.mvvm.ui.adapter.VideoOptionAdAdapter;
import com.edu.twohour.mvvm.ui.common.CourseStudy;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import util.SpUtils;
import utils.ToastUtils;

/**
 * 视频中心/课程学习
 */
public class VideoCenterFragment extends Fragment implements CourseStudy, OnRefreshListener {

    /**
     * Created in onViewCreated with no data; it receives the notice text and course data and calls
     * back into applyIntent and getStudyProgress through CourseStudy.
     */
    private VideoOptionAdAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Pull-to-refresh container whose listener is this fragment; reload triggers it from code.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Scoped to the host activity, so every fragment of that activity gets the same instance and
     * the same LiveData.
     */
    private MainViewModel viewModel;
    /**
     * Written only by onAuthResult, so it stays false until a successful identity response arrives
     * and applyIntent sends the user to AuthActivity before then.
     */
    private boolean faceAuth = false;

    // 点击菜单
    private void onMenuClick(View view) {
        ((MainActivity)getActivity()).switchToExamTab();
    }

    /**
     * Observers are bound to the view lifecycle, so they stop delivering when the view is
     * destroyed; the notice and course handlers use the adapter, which onViewCreated creates
     * before this runs.
     */
    private void initListener(){
        // 视频须知
        viewModel.getSafetyProcessing().observe(getViewLifecycleOwner(), this::onVideoUrlLoaded);

        // 实名认证
        viewModel.getUserAuth().observe(getViewLifecycleOwner(), this::onAuthResult);

        // Course list results go to onOptionalCourseLoaded, which ignores a null response.
        viewModel.getOptionalCourses().observe(getViewLifecycleOwner(), this::onOptionalCourseLoaded);

    }

    // 视频须知
    private void onVideoUrlLoaded(Resp< String> resp) {
        // A successful response with null or empty text is still reported to the user, and the
        // banner keeps its current text.
        if (resp.success) {
            if (TextUtils.isEmpty(resp.data)){
                ToastUtils.showToast("无法获取视频须知");
            } else {
                adapter.setBannerText(resp.data);
            }
        } else {
            ToastUtils.showToast(resp.message);
        }
    }

    // 实名认证结果
    private void onAuthResult(Resp<UserAuthBean> resp) {
        // Only a successful response changes faceAuth, so a failed check keeps the previous value;
        // authResult "2" is the only value treated as passed, and any other value, null included,
        // sets false.
        if (resp.success) {
            // 实名认证是否通过
            faceAuth = "2".equals(resp.data.authResult);
        }else {
            ToastUtils.showToast(resp.message);
        }
    }

    /**
     * Unlike the other handlers this one accepts a null response, and it reports failure through a
     * Toast built from requireContext, which needs the fragment to be attached.
     */
    private void onOptionalCourseLoaded(Resp<OptionalCourseBean> resp) {
        if (resp != null) {
            if (resp.success) {
                adapter.setCourseBean(resp.data);
            } else {
                Toast.makeText(requireContext(), resp.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void applyIntent(Intent intent) {
        // Face photo address saved in shared preferences; an empty string when nothing was stored.
        String faceBase64Url = SpUtils.getInstance().getString("faceBase64Url", "");
        // With no stored photo, or one whose address contains this fixed image path, the requested
        // intent is dropped and the head photo is loaded instead, so the user has to start the
        // course again afterwards.
        if (faceBase64Url.isEmpty() || faceBase64Url.contains("http://storage.example/safetyEducation/image/20241230/19d06e0d5e24ceb7c6c4c91b9217a1ca_979.jpg")) {
            viewModel.loadHeadPhoto();
            return;
        }
        // Without a passed identity check the user goes to AuthActivity and the requested intent
        // is discarded.
        if (!faceAuth){
            startActivity(new Intent(requireActivity(), AuthActivity.class));
        } else {
            // Request code 14 is what onActivityResult matches to refresh the course list when the
            // launched screen returns, whatever its result code.
            startActivityForResult(intent, 14);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity-scoped provider hands back the same instance each time the view is
        // recreated, and LiveData delivers its last value to a new observer at once.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        initListener();
        viewModel.loadSafetyProcessing(); // 查询视频须知
        // Loads start only after the observers are attached, so their results reach the handlers
        // above.
        viewModel.loadOptionalCourses();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        // Only code 14 is acted on; results of any other request have no effect here.
        switch (requestCode){
            case 14:
                viewModel.loadOptionalCourses();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,   Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        View root = inflater.inflate(LayoutIds.fragment_home_video, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a check passed in AuthActivity is seen on return before the
        // next launch attempt.
        viewModel.loadIdentityAuth();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(ViewIds.iv_menu).setOnClickListener(this::onMenuClick);
        this.recyclerView = view.findViewById(ViewIds.rv_video);
        refreshLayout = view.findViewById(ViewIds.srl_refresh);
        // Starts without data; content arrives later through setBannerText and setCourseBean.
        adapter = new VideoOptionAdAdapter(null,getActivity());
        // Registers this fragment as the adapter's CourseStudy, which is how adapter items reach
        // applyIntent and getStudyProgress.
        adapter.setCourseStudy(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reloads courses and notice; the refresh indicator closes after a fixed 1500 ms rather
        // than when the data arrives.
        viewModel.loadOptionalCourses();
        viewModel.loadSafetyProcessing();
        refreshLayout.finishRefresh(1500);
    }

    /**
     * Does nothing until onViewCreated has set refreshLayout; after that it shows the refresh
     * animation, which calls onRefresh.
     */
    public void reload(){
        if (refreshLayout != null)
        refreshLayout.autoRefresh();
    }


    /**
     * Reads the count from the view model, which is null until onActivityCreated, so a call before
     * then throws.
     */
    @Override
    public int getStudyProgress() {
        return viewModel.getRemainingCount();

    }
}
