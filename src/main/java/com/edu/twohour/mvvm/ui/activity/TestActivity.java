/*
 * Shows one multiple-choice question from a serialized TestBean and grades a single tap on it.
 * onCreate reads the bean, subscribes to the view model's ad configuration, builds the screen in
 * initView and then requests that configuration. handleAdConfig only sets the adEnabled flag,
 * which onClick reads later to decide whether two extra buttons appear. initView fills in the
 * question, hides every option row and shows only those with text. onClick locks all rows, marks
 * the tapped row and the correct row, and writes a coloured summary of both letters.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import app.verify.AppMarketLauncher;

import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.ResultAdConfigBean;
import com.edu.twohour.model.entity.TestBean;
import com.edu.twohour.mvvm.viewmodel.ExamViewModel;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    private TestBean testBean;

    private ViewGroup optionAContainer, optionBContainer, optionCContainer, optionDContainer;
    private View optionAIcon, optionBIcon, optionCIcon, optionDIcon;
    private TextView optionAText, optionBText, optionCText, optionDText;
    private View optionABackground, optionBBackground, optionCBackground, optionDBackground;
    private TextView answerText;

    private ExamViewModel examViewModel;
    /**
     * Becomes true only on a successful ad-config response with isShow == 1. Nothing sets it back
     * to false, so a later response cannot hide the buttons again.
     */
    private boolean adEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.A);
        // Without a bean there is nothing to show, so the activity closes before any view model or
        // view setup.
        testBean = (TestBean) getIntent().getSerializableExtra("data");
        if (testBean == null) {
            finish();
            return;
        }
        examViewModel = new ViewModelProvider(this).get(ExamViewModel.class);
        // The observer is attached before loadAdConfig is called at the end. initView runs in
        // between and needs examViewModel already assigned, because its button handlers call it.
        examViewModel.getAdConfigResult().observe(this, this::handleAdConfig);
        initView();
        examViewModel.loadAdConfig(-1);
    }

    /**
     * An unsuccessful response, or any isShow other than 1, leaves adEnabled unchanged.
     */
    private void handleAdConfig(Resp<ResultAdConfigBean> durationVideos) {
        if (durationVideos.success) {
            if (1 == durationVideos.data.isShow) {
                adEnabled = true;
            }
        }
    }

    private void initView() {
        ((TextView) findViewById(ViewIds.v3)).setText(testBean.topicQuestion);

        optionAContainer = findViewById(ViewIds.Y);
        optionAIcon = findViewById(ViewIds.Z2);
        optionAText = findViewById(ViewIds.O2);
        optionABackground = findViewById(ViewIds.o1);

        optionBContainer = findViewById(ViewIds.Z);
        optionBIcon = findViewById(ViewIds.a3);
        optionBText = findViewById(ViewIds.P2);
        optionBBackground = findViewById(ViewIds.p1);

        optionCContainer = findViewById(ViewIds.a0);
        optionCIcon = findViewById(ViewIds.b3);
        optionCText = findViewById(ViewIds.Q2);
        optionCBackground = findViewById(ViewIds.q1);

        optionDContainer = findViewById(ViewIds.b0);
        optionDIcon = findViewById(ViewIds.c3);
        optionDText = findViewById(ViewIds.R2);
        optionDBackground = findViewById(ViewIds.r1);

        answerText = findViewById(ViewIds.K2);

        ((TextView) findViewById(ViewIds.Y2)).setText(testBean.topicGroup);
        ((TextView) findViewById(ViewIds.N2)).setText(testBean.topicAnalysis);

        // Hide all options; those with text are shown below
        optionAContainer.setVisibility(View.GONE);
        optionBContainer.setVisibility(View.GONE);
        optionCContainer.setVisibility(View.GONE);
        optionDContainer.setVisibility(View.GONE);

        // Every row gets the listener, including rows hidden just above. The shared onClick tells
        // them apart by view id.
        optionAContainer.setOnClickListener(this);
        optionBContainer.setOnClickListener(this);
        optionCContainer.setOnClickListener(this);
        optionDContainer.setOnClickListener(this);

        // A row is shown only when its text is non-null and non-empty. For example, a question
        // with only A and B filled in keeps C and D hidden.
        if (testBean.topicOptionA != null && testBean.topicOptionA.length() > 0) {
            optionAContainer.setVisibility(View.VISIBLE);
            optionAText.setText(testBean.topicOptionA);
        }
        if (testBean.topicOptionB != null && testBean.topicOptionB.length() > 0) {
            optionBContainer.setVisibility(View.VISIBLE);
            optionBText.setText(testBean.topicOptionB);
        }
        if (testBean.topicOptionC != null && testBean.topicOptionC.length() > 0) {
            optionCContainer.setVisibility(View.VISIBLE);
            optionCText.setText(testBean.topicOptionC);
        }
        if (testBean.topicOptionD != null && testBean.topicOptionD.length() > 0) {
            optionDContainer.setVisibility(View.VISIBLE);
            optionDText.setText(testBean.topicOptionD);
        }

        // This button and the next differ only in the operate code they send (4 or 5) before
        // opening the app market for a fixed package. onClick makes both visible only when
        // adEnabled is set.
        findViewById(ViewIds.B).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examViewModel.loadStudentWithOperate(4);
                AppMarketLauncher.openAppMarket(TestActivity.this, "com.edu.dzxc");
            }
        });
        findViewById(ViewIds.C).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examViewModel.loadStudentWithOperate(5);
                AppMarketLauncher.openAppMarket(TestActivity.this, "com.edu.dzxc");
            }
        });

        findViewById(ViewIds.p).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Disabling every row first means one tap grades the question and later taps on the rows do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        optionAContainer.setEnabled(false);
        optionBContainer.setEnabled(false);
        optionCContainer.setEnabled(false);
        optionDContainer.setEnabled(false);

        // v is always one of the four row containers, and child index 2 of each row must be an
        // ImageView. The tapped row's icon set here is replaced below when the tap was correct.
        ViewGroup group = (ViewGroup) v;
        group.getChildAt(2).setVisibility(View.VISIBLE);
        ((ImageView) group.getChildAt(2)).setImageResource(DrawableIds.l);
        // The analysis area is revealed only when there is analysis text to show.
        if (testBean.topicAnalysis != null && testBean.topicAnalysis.length() > 0) {
            findViewById(ViewIds.u1).setVisibility(View.VISIBLE);
        }
        findViewById(ViewIds.p).setVisibility(View.VISIBLE);
        if (adEnabled) {
            findViewById(ViewIds.B).setVisibility(View.VISIBLE);
            findViewById(ViewIds.C).setVisibility(View.VISIBLE);
        }

        ViewGroup correctOptionView = optionAContainer;
        String userOption;

        int clickId = v.getId();

        // Only the four row ids reach this listener; the final else falls back to "A".
        if (clickId == ViewIds.Y) {
            userOption = "A";
        } else if (clickId == ViewIds.Z) {
            userOption = "B";
        } else if (clickId == ViewIds.a0) {
            userOption = "C";
        } else if (clickId == ViewIds.b0) {
            userOption = "D";
        } else {
            userOption = "A";
        }

        // If the tapped row is also the correct one, the next steps give it the correct-answer
        // background and icon instead.
        v.setBackgroundResource(DrawableIds.v);

        // topicAnswer is matched exactly against "A" to "D". Any other value leaves
        // correctOptionView at its option-A starting value.
        switch (testBean.topicAnswer) {
            case "A":
                correctOptionView = optionAContainer;
                break;

            case "B":
                correctOptionView = optionBContainer;
                break;

            case "C":
                correctOptionView = optionCContainer;
                break;

            case "D":
                correctOptionView = optionDContainer;
                break;
        }

        correctOptionView.setBackgroundResource(DrawableIds.w);
        correctOptionView.getChildAt(2).setVisibility(View.VISIBLE);
        ((ImageView) correctOptionView.getChildAt(2)).setImageResource(DrawableIds.m);

        // Builds text such as "正确答案是 B    您的答案是 C". The correct letter gets one fixed colour. The
        // user's letter gets that same colour when it matches and a second colour otherwise. Each
        // colour call follows the letter it colours.
        SpanUtils spanUtils = new SpanUtils();
        answerText.setText(spanUtils.append("正确答案是 ").append(testBean.topicAnswer).setForegroundColor(0xFF203A94).append("    您的答案是 ").append(userOption).setForegroundColor(testBean.topicAnswer.equals(userOption) ? 0xFF203A94 : 0xFFCF191A).create());

        answerText.setVisibility(View.VISIBLE);
    }
}
