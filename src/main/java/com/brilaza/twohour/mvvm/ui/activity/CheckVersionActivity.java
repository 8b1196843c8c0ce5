/*
 * Shows a version-check screen: a spinning indicator first, then after two seconds the upgrade
 * info from AppBootstrap is read and a result panel replaces the spinner. With no upgrade info the
 * app is reported as current with version 1.1.4. With info, the new version is shown and tapping
 * the result panel starts the upgrade. The delayed check is posted on a Handler and removed in
 * onDestroy.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import logging.LogUtils;

import bootstrap.AppBootstrap;
import bootstrap.UpgradeInfo;

import v2.AnimIds;
import v2.LayoutIds;
import v2.ViewIds;

/**
 * Description: 检查版本 <br/>
 */
public class CheckVersionActivity extends AppCompatActivity {
    /**
     * The no-argument Handler binds to the looper of the creating thread, here the main thread, so
     * the delayed check runs on the UI thread.
     */
    private Handler handler = new Handler();

    private LinearLayout loadingLayout;
    private LinearLayout resultLayout;
    private ImageView statusIcon; // 状态图标
    private TextView titleText; // 主标题
    private TextView versionText; // 版本号文字
    private View loadingIcon;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Kept in one field so removeCallbacks in onDestroy cancels exactly the instance posted in
     * scheduleJump; a fresh method reference would be a different object and would not match.
     */
    private final Runnable jumpRunnable = this::checkUpgrade;
    private RotateAnimation rotateAnimation;

    private void scheduleJump() {
        // Waits 2000 ms before checkUpgrade runs.
        handler.postDelayed(jumpRunnable, 2000);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void checkUpgrade() {
        // Returns without acting if initView has not found the text views.
        if (titleText == null || versionText == null) return;
        UpgradeInfo info = AppBootstrap.getUpgradeInfo();
        if (info == null) {
            showResult(false, "1.1.4");
            return;
        }
        LogUtils.warn("upgradeInfo->%s\ttitle->%s\tid->%s\turl->%s", info.version, info.title, info.id, info.url);

        // statusIcon is shown, and the result panel made clickable, only when upgrade info exists.
        showResult(true, info.version);

        // 点击进行版本更新
        statusIcon.setVisibility(View.VISIBLE);
        resultLayout.setOnClickListener(v -> AppBootstrap.startUpgrade());
    }

    /**
     * 检测中
     */
    private void showLoadingState() {
        resultLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(rotateAnimation);
    }

    private void initView() {
        titleText = findViewById(ViewIds.tv_title);
        versionText = findViewById(ViewIds.tv_latest_version);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        loadingIcon = findViewById(ViewIds.loading_icon);
        statusIcon = findViewById(ViewIds.status_icon);
        // 动画旋转
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, AnimIds.anim_loading);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        loadingLayout = findViewById(ViewIds.ll_loading);
        resultLayout = findViewById(ViewIds.ll_result);
        //导航栏点击事件（箭头）
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Starts in the loading state, with the result hidden and the spinner rotating, until
        // showResult swaps the panels.
        showLoadingState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_upgrade);
        initView();
        scheduleJump();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback first keeps checkUpgrade from updating the views of a
        // destroyed activity.
        handler.removeCallbacks(jumpRunnable);
        super.onDestroy();
    }

    /**
     * 核验结果
     *
     * @param hasNewVersion true：有新版本，false：已是最新版
     * @param version       版号
     */
    public void showResult(boolean hasNewVersion, String version) {
        resultLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        // Stops the rotation started in showLoadingState.
        loadingIcon.clearAnimation();
        if (hasNewVersion) {
            titleText.setText("检测到新版本！");
            versionText.setText(String.format("最新版本号：%s", version));
        } else {
            titleText.setText("当前已经是最新版本");
            // A null version is shown as 未知.
            versionText.setText(String.format("最新版本号：%s", version == null ? "未知" : version));
        }
    }
}
