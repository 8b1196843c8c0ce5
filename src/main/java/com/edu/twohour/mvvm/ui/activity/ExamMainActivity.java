/*
 * Entry screen for the exam. onCreate fills the description, hides the promo view and loads the
 * exam through MainViewModel. Only a successful questions load attaches the start button's
 * listener, and each start tap asks loadCanTest whether the student may test. The returned id
 * chooses one of three outcomes: a study warning, a start dialog with a ten-second countdown
 * before ExamActivity can open, or ScoreActivity. onPause stops that countdown and dismisses the
 * dialog.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.verify.AppMarketLauncher;

import res.LayoutIds;
import res.StyleIds;
import res.ViewIds;

import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.Questions;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import utils.ToastUtils;

/**
 * 考试main
 */
public class ExamMainActivity extends AppCompatActivity {
    /**
     * Registered as a field so registration precedes STARTED; a RESULT_OK return reloads the video
     * courses.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResultReturned);
    private MainViewModel viewModel;
    private Button startButton;
    private View promoView;
    private AlertDialog startDialog;
    private TextView nextStepView;
    /**
     * Seconds left on the start dialog's countdown; reset to 10 each time the dialog shows.
     */
    private int countdown = 10;
    /**
     * Kept so onPause can remove the pending tick.
     */
    private Runnable countdownRunnable;

    private void observeData() {
        viewModel.getQuestions().observe(this, this::onQuestionsLoaded);
        viewModel.getCanTest().observe(this, this::onItemLoaded);
        viewModel.loadBizExam();
    }

    private void onStartClick(View view) {
        viewModel.loadCanTest();
    }

    private void onQuestionsLoaded(Resp result) {
        if (result.success) {
            Questions questions = (Questions) result.data;
            if (questions != null) {
                viewModel.setQuestions(questions);
                // Until this runs the start button has no listener, so taps before questions
                // arrive, or after a failed load, do nothing.
                startButton.setOnClickListener(this::onStartClick);
            } else
                ToastUtils.show("获取试题失败");
        } else
            ToastUtils.show(result.message);
    }

    private void onGoStudyClick(DialogInterface dialog, int which) {
        startActivity(new Intent(this, VideoListActivity.class));
    }

    private void onItemLoaded(Resp result) {
        if (result.success) {
            Item student = (Item) result.data;
            if (student != null)
                switch (student.id) {
                    case "0":
                        new MaterialAlertDialogBuilder(this)
                                .setTitle("警示")
                                .setMessage("请前往“教学中心”完成理论教学后进行“测试”")
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton("去学习", this::onGoStudyClick)
                                .create()
                                .show();
                        break;
                    case "1":
                        showStartDialog();
                        break;
                    case "2":
                        startActivity(new Intent(this, ScoreActivity.class));
                        break;
                }
            else
                ToastUtils.show("无法获取考试信息");
        } else
            ToastUtils.show(result.message);
    }

    private void onPromoClick(View view) {
        openCommunityApp();
    }

    private void onResultReturned(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK)
            viewModel.loadVideoCourses();
    }

    private void openCommunityApp() {
        AppMarketLauncher.openAppMarket(this, "com.edu.dzxc");
    }

    private void showStartDialog() {
        // Built once and reused; later calls only show it again.
        if (startDialog == null) {
            View content = View.inflate(this, LayoutIds.start_dialog_layout, null);
            nextStepView = content.findViewById(ViewIds.submitId);
            nextStepView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open here; opening ExamActivity pauses this screen, and
                    // onPause then dismisses it.
                    startActivity(new Intent(ExamMainActivity.this, ExamActivity.class));
                }
            });
            startDialog = new AlertDialog.Builder(this, StyleIds.alertDialogTheme)
                    .setCancelable(false)
                    .setView(content)
                    .create();
            startDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Reset on every show, so reopening after onPause starts a fresh ten-second
                    // wait with the button disabled.
                    countdown = 10;
                    nextStepView.setText("下一步(10)");
                    nextStepView.setEnabled(false);
                    nextStepView.postDelayed(countdownRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Ten ticks one second apart take countdown from 10 to 0. Each earlier
                            // tick reschedules itself, and only the last enables the button.
                            countdown--;
                            if (countdown > 0) {
                                nextStepView.setText("下一步(" + countdown + ")");
                                nextStepView.postDelayed(this, 1000);
                            } else {
                                nextStepView.setText("下一步");
                                nextStepView.setEnabled(true);
                            }
                        }
                    }, 1000);
                }
            });
        }
        startDialog.show();
    }

    private void initView() {
        startButton = findViewById(ViewIds.startButtonId);
        TextView descriptionView = findViewById(ViewIds.descriptionId);
        descriptionView.setText(new SpanUtils()
                .append("说明：题目主要针对安全警示教育的掌握情况进项模拟测试，")
                .append("试题均从考试题库中抽取哦~")
                .setForegroundColor(0xfff53a36)
                .create());
        promoView = findViewById(ViewIds.promoId);
        promoView.setOnClickListener(this::onPromoClick);
        // Hidden at setup, so its click handler cannot fire while it stays gone.
        promoView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.exam_main_layout);
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        initView();
        observeData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-null startDialog means nextStepView was set, since showStartDialog creates both
        // together. Removing the runnable stops the countdown while paused.
        if (startDialog != null) {
            nextStepView.removeCallbacks(countdownRunnable);
            startDialog.dismiss();
        }
    }
}
