/*
 * Runs a timed exam. Questions load through ExamViewModel and appear one per page in a ViewPager2
 * backed by ExamAdapter. Each chosen answer comes back through onTopicSelected to submitAnswer,
 * and each answer result checks whether every topic is answered. Handing in commits the exam
 * through commitExam, and a successful commit opens ScoreActivity; it can start from the submit
 * button, from that check, or when the countdown derived from Questions.duration expires. Page
 * changes update the position label and, on every fifth page, post a banner attempt that the next
 * page change cancels. finish() is overridden to ask first, so real exits call super.finish().
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ads.BannerAdManager;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.Questions;
import com.edu.twohour.model.entity.ResultAdConfigBean;
import com.edu.twohour.model.entity.Topic;
import com.edu.twohour.mvvm.ui.adapter.ExamAdapter;
import com.edu.twohour.mvvm.viewmodel.ExamViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dialog.AnswerCardDialog;

import java.util.ArrayList;
import java.util.Locale;

import utils.ToastUtils;

/**
 * 考试页面
 */
public class ExamActivity extends AppCompatActivity implements ExamAdapter.TurnPage {
    private TextView timerView;
    private ViewPager2 viewPager;
    private Button submitButton;
    private Button answerCardButton;
    private ExamAdapter adapter;
    private ExamViewModel viewModel;
    private CountDownTimer countDownTimer;
    private FrameLayout adContainer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The ad attempt posted for the latest qualifying page, kept so a later page change or
     * onDestroy can remove it before it runs.
     */
    private Runnable pendingPageRunnable;
    /**
     * Page whose banner last loaded successfully; it stops that page from loading a banner again
     * when revisited.
     */
    private int lastShownPage = -1;

    private void startCountDown(Questions questions) {
        // duration is in minutes; the L suffix keeps the product a long, e.g. 45 gives 2700000 ms.
        countDownTimer = new CountDownTimer(questions.duration * 60 * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125000 ms left gives 2 minutes and 5 seconds, shown as 倒计时02:05.
                long minutes = millisUntilFinished / (60 * 1000);
                long seconds = (millisUntilFinished % (60 * 1000)) / 1000;
                timerView.setText(String.format(Locale.CHINA, "倒计时%02d:%02d", minutes, seconds));
            }

            @Override
            public void onFinish() {
                // Time-out opens the hand-in dialog whose only button commits, whether or not
                // every topic is answered.
                showExamEndDialog("已到测试交卷时间，请提交");
            }
        };
        countDownTimer.start();
    }

    private void onAbandonConfirmed(DialogInterface dialog, int which) {
        // super.finish() bypasses the overridden finish(), which would only show a dialog again.
        super.finish();
    }

    private void onSubmitClick(View view) {
        // An incomplete exam gets a dialog with no action, so the user can only return to
        // answering.
        if (adapter.isAllAnswered())
            showExamEndDialog("即将交卷");
        else
            showDialog("请完成考试", null);
    }

    private void onSubmitRetry(DialogInterface dialog, int which) {
        viewModel.commitExam();
    }

    private void onSubmitResult(BaseResp result) {
        // Success refreshes student data, then OK leaves for ScoreActivity. Failure offers to
        // commit again or to exit.
        if (result.success) {
            viewModel.loadStudent();
            showDialog("交卷成功", this::onSubmitSuccess);
        } else
            showRetryDialog(result.message, this::onSubmitRetry);
    }

    private void onAnswerCardSelected(AnswerCardDialog dialog, int position) {
        viewPager.setCurrentItem(position, false);
        dialog.dismiss();
    }

    private void showAnswerCard(Toolbar toolbarView, View anchor) {
        AnswerCardDialog dialog = new AnswerCardDialog(this);
        dialog.show(toolbarView, adapter.getTopics(), position -> onAnswerCardSelected(dialog, position));
    }

    private void onQuestionsRetry(DialogInterface dialog, int which) {
        viewModel.loadExam();
    }

    private void initView() {
        Toolbar toolbarView = findViewById(ViewIds.toolbarId);
        timerView = findViewById(ViewIds.timerId);
        viewPager = findViewById(ViewIds.viewPagerId);
        submitButton = findViewById(ViewIds.submitButtonId);
        answerCardButton = findViewById(ViewIds.answerCardId);
        adapter = new ExamAdapter(this, new ArrayList<>());
        viewPager.setAdapter(adapter);
        adapter.setTurnPage(this);
        submitButton.setOnClickListener(this::onSubmitClick);
        answerCardButton.setOnClickListener(view -> showAnswerCard(toolbarView, view));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateProgress(position, adapter.getItemCount());
            }
        });
        viewModel.getQuestionsResult().observe(this, this::onQuestionsLoaded);
        viewModel.loadExam();
        viewModel.getAnswerResult().observe(this, this::onExamCompleteCheck);
        viewModel.getCommitResult().observe(this, this::onSubmitResult);
    }

    private void onResponseRetry(DialogInterface dialog, int which) {
        viewModel.loadExam();
    }

    private void onQuestionsLoaded(Resp result) {
        if (result.success) {
            Questions questions = (Questions) result.data;
            // A missing or empty topic list is handled like a failed request and offered a reload.
            if (questions != null && questions.topicList != null && !questions.topicList.isEmpty()) {
                adapter.setTopics(questions.topicList);
                // The total shown comes from topicCount, not from the list size.
                updateProgress(0, questions.topicCount);
                // A duration of 0 runs the exam without any countdown.
                if (questions.duration != 0)
                    startCountDown(questions);
            } else
                showRetryDialog("获取试题失败", this::onQuestionsRetry);
        } else
            showRetryDialog(result.message, this::onResponseRetry);
    }

    private void onExamCompleteConfirm(DialogInterface dialog, int which) {
        viewModel.commitExam();
    }

    private void onExamCompleteCheck(BaseResp result) {
        if (result.success) {
            // Runs after each answer submission. The prompt appears only once the adapter reports
            // every topic answered, and its OK commits.
            if (adapter.isAllAnswered())
                showDialog("您已完成测试，请交卷", this::onExamCompleteConfirm);
        } else
            ToastUtils.show(result.message);
    }

    private void onSubmitSuccess(DialogInterface dialog, int which) {
        // The exam screen closes first, so it is no longer in the back stack when ScoreActivity
        // starts with showAd set to true.
        super.finish();
        Intent intent = new Intent(this, ScoreActivity.class);
        intent.putExtra("showAd", true);
        startActivity(intent);
    }

    private void onAdConfigLoaded(Resp result) {
        if (result.success) {
            ResultAdConfigBean bean = (ResultAdConfigBean) result.data;
            // Only isShow equal to 1 turns on answer analysis; any other value leaves the adapter
            // untouched.
            if (1 == bean.isShow) {
                adapter.setShowAnalysis(true);
            }
        }
    }

    private void onExitClick(DialogInterface dialog, int which) {
        super.finish();
    }

    // 尝试展示广告
    private void showResultAd(int targetPage) {
        pendingPageRunnable = null;
        // Checked again when the post runs, because the user may have moved on or the activity may
        // be closing.
        if (viewPager.getCurrentItem() != targetPage || isFinishing() || isDestroyed()) return;
        boolean success = BannerAdManager.getInstance().loadBanner(this, adContainer);
        // A failed load leaves lastShownPage unchanged, so returning to this page tries again.
        if (success)
            lastShownPage = targetPage;
    }

    private void onRetryEnd(DialogInterface dialog, int which) {
        viewModel.commitExam();
    }

    private void showRetryDialog(String message, DialogInterface.OnClickListener onConfirm) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(StringIds.dialogTitle)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("退出", this::onExitClick)
                .setPositiveButton("重试", onConfirm)
                .create()
                .show();
    }

    private void updateProgress(int position, int total) {
        answerCardButton.setText(String.format(Locale.CHINA, "%d/%d", position + 1, total));
        // Any attempt still queued for an earlier page is dropped, so fast swiping never loads ads
        // for pages already left.
        if (pendingPageRunnable != null) {
            mainHandler.removeCallbacks(pendingPageRunnable);
            pendingPageRunnable = null;
        }
        int current = position + 1;
        // Qualifying pages are the 5th, 10th and so on. Position 4 gives current 5 and posts
        // showResultAd(4), unless page 4 already showed a banner.
        if (current % 5 == 0 && position != lastShownPage) {
            Runnable action = () -> showResultAd(position);
            pendingPageRunnable = action;
            // Posted instead of run directly, so a page change before it runs can still cancel it.
            mainHandler.post(action);
        }
    }

    private void showDialog(String message, DialogInterface.OnClickListener onConfirm) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(StringIds.dialogTitle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .create()
                .show();
    }

    /**
     * Shared by time-out and the submit button; its OK commits through onRetryEnd.
     */
    private void showExamEndDialog(String message) {
        timerView.setText("考试结束");
        showDialog(message, this::onRetryEnd);
    }

    /**
     * Every finish() call only asks for confirmation. OK calls super.finish(), while cancel keeps
     * the exam and its timer running.
     */
    @Override
    public void finish() {
        //考试阶段支持返回,但是需要弹框
        new MaterialAlertDialogBuilder(this)
                .setTitle(StringIds.dialogTitle)
                .setMessage("放弃本次测试？")
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, this::onAbandonConfirmed)
                .create()
                .show();
    }

    @Override
    public void onUnlock() {
        viewModel.loadStudentWithOperate(6);
    }

    @Override
    public void onPrev() {
        int current = viewPager.getCurrentItem();
        if (current > 0)
            viewPager.setCurrentItem(current - 1);
        else
            ToastUtils.show("前面没有题目了");
    }

    @Override
    public void onTopicSelected(Topic topic) {
        viewModel.submitAnswer(topic);
    }

    @Override
    public void next() {
        // This local shadows the adapter field; the last valid index is item count minus one.
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        int current = viewPager.getCurrentItem();
        if (adapter != null)
            if (current < adapter.getItemCount() - 1) {
                viewPager.setCurrentItem(current + 1);
            } else
                ToastUtils.show("后面没有题目了");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.exam_layout);
        viewModel = new ViewModelProvider(this).get(ExamViewModel.class);
        viewModel.getAdConfigResult().observe(this, this::onAdConfigLoaded);
        initView();
        viewModel.loadAdConfig(-1);
        // showResultAd only runs from a posted runnable after onCreate returns, so adContainer is
        // assigned by then.
        adContainer = findViewById(ViewIds.adContainerId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued ad attempt, the banner and the timer keeps none of them acting on a
        // destroyed activity.
        if (pendingPageRunnable != null) {
            mainHandler.removeCallbacks(pendingPageRunnable);
            pendingPageRunnable = null;
        }
        BannerAdManager.getInstance().clearAd(adContainer);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
