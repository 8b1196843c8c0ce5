/*
 * Shows the mock exam summary and a banner ad. onActivityCreated takes the activity-scoped
 * MainViewModel, observes its questions and requests them. showExamInfo fills in the summary,
 * passes the questions back to the view model and only then enables submission, which asks the
 * view model whether a test may start. The banner loads in onResume while adLoaded is false.
 * onDestroyView clears it and resets the flag, so a recreated view loads the banner again.
 */
package com.edu.twohour.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ads.BannerAdManager;

import app.verify.AppMarketLauncher;

import res.LayoutIds;
import res.ViewIds;

import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.Questions;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class ExamFragment extends Fragment {
    private MainViewModel viewModel;
    private Button submitButton;
    private TextView infoText;
    private View launchButton;
    private FrameLayout adContainer;
    /**
     * Holds whatever loadBanner returned, so a failed load leaves it false and the next resume
     * tries again.
     */
    private boolean adLoaded = false;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_exam, container, false);
    }

    /**
     * 销毁视图时释放广告资源并标记为未加载，
     * 下次恢复可见时允许重新加载。
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 清理 Banner 广告资源并重置加载标记，避免泄漏
        BannerAdManager.getInstance().clearAd(adContainer);
        adLoaded = false;
    }

    /**
     * Fragment恢复可见时尝试加载Banner广告，
     * 通过 adLoaded 标记确保不会重复加载。
     */
    @Override
    public void onResume() {
        super.onResume();
        // 仅在未加载状态下加载 Banner，且需传入 Activity 实例
        if (!adLoaded && isAdded() && getActivity() != null) {
            // The activity, not the fragment, is handed to the ad manager along with the container
            // found in onViewCreated.
            adLoaded = BannerAdManager.getInstance().loadBanner(getActivity(), adContainer);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化 Banner 广告容器，占位并等待首次加载
        adContainer = view.findViewById(ViewIds.exam_ad_container);
        infoText = view.findViewById(ViewIds.exam_info);
        submitButton = view.findViewById(ViewIds.submit_button);
        TextView step2 = view.findViewById(ViewIds.exam_tip);
        // The tip is built from two text segments, and the red foreground is applied after the
        // second one is appended.
        CharSequence charSequence = new SpanUtils().append("说明：题目主要针对安全警示教育的掌握情况进项模拟测试，").append("试题均从考试题库中抽取哦~").setForegroundColor(0xFFF53A36).create();
        step2.setText(charSequence);
        launchButton = view.findViewById(ViewIds.launch_button);
        launchButton.setOnClickListener(this::onLaunchClick);
        // Hidden when the view is created; tapping it opens the app market for a fixed package
        // name.
        launchButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // Observing with the view lifecycle owner stops updates after onDestroyView; a new load is
        // requested each time this runs.
        viewModel.getQuestions().observe(getViewLifecycleOwner(), this::showExamInfo);
        viewModel.loadBizExam();
    }

    private void showExamInfo(Resp<Questions> questionResp) {
        if (questionResp.success) {
            final Questions questions = questionResp.data;
            if (questions != null) {
                // Zero duration drops the time-limit line. For example, 50 questions, 100 marks
                // and 30 minutes give a second line with the 30-minute limit, while duration 0
                // gives only the first line.
                if (questions.duration != 0) {
                    infoText.setText(String.format(Locale.CHINA, "本试卷共%d道题  满分%d分\n考试时间%d分钟", questions.topicCount, questions.fullMark, questions.duration));
                } else {
                    infoText.setText(String.format(Locale.CHINA, "本试卷共%d道题  满分%d分", questions.topicCount, questions.fullMark));
                }
                // The submit listener is set only after a successful, non-null result, so tapping
                // submit before that does nothing; a failed response shows the server message
                // instead.
                viewModel.setQuestions(questions);
                submitButton.setOnClickListener(this::submitExam);
            } else {
                ToastUtils.show("获取试题失败");
            }
        } else {
            ToastUtils.show(questionResp.message);
        }
    }

    private void submitExam(View v) {
        viewModel.loadCanTest();
    }

    private void onLaunchClick(View view) {
        launchApp();
    }

    private void launchApp() {
        AppMarketLauncher.openAppMarket(getActivity(), "com.edu.dzxc");
    }
}
