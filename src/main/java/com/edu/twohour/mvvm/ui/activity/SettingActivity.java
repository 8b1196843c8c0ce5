/*
 * Drives the settings screen: every row and the logout button share one click handler that
 * dispatches on view id to dialogs, router paths or activities. A SettingViewModel supplies cache
 * size, clearing state and results through LiveData observed in initView. Clearing the cache runs
 * a confirm dialog, then clearCache; the clearing flag toggles a lazily built loading dialog, and
 * the clear result triggers a fresh loadCacheSize. A banner ad is loaded into ad_container on
 * create and cleared from the same container on destroy.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import ads.BannerAdManager;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.edu.common.model.entity.BaseResp;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;
import com.edu.twohour.mvvm.viewmodel.SettingViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashMap;

import utils.ToastUtils;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Obtained in initView through ViewModelProvider, so it is scoped to this activity and stays
     * null until onCreate has run initView.
     */
    private SettingViewModel viewModel;
    /**
     * Built on first use by getLoadingDialog and reused for every later show or hide.
     */
    private AlertDialog loadingDialog;

    private void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_setting);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Looks up the same container that initView passed to loadBanner, so the ad manager clears
        // the ad it placed there.
        FrameLayout mAdParent = findViewById(ViewIds.ad_container);
        BannerAdManager bannerAdManager = BannerAdManager.getInstance();
        bannerAdManager.clearAd(mAdParent);
    }

    private void initView() {
        RelativeLayout itemClearCache = findViewById(ViewIds.item_clear_cache);
        RelativeLayout itemAcceptedRules = findViewById(ViewIds.item_accepted_rules);
        RelativeLayout itemPrivacyProtocol = findViewById(ViewIds.item_privacy_protocol);
        RelativeLayout itemCheckVersion = findViewById(ViewIds.item_check_version);
        RelativeLayout itemFeedback = findViewById(ViewIds.item_feedback);
        RelativeLayout itemLogoff = findViewById(ViewIds.item_logoff);
        RelativeLayout itemAboutUs = findViewById(ViewIds.item_about_us);
        TextView tvCacheSize = findViewById(ViewIds.tv_cache_size);
        Button btnLogout = findViewById(ViewIds.btn_logout);

        FrameLayout mAdParent = findViewById(ViewIds.ad_container);
        BannerAdManager bannerAdManager = BannerAdManager.getInstance();
        bannerAdManager.loadBanner(this, mAdParent);


        itemClearCache.setOnClickListener(this);
        itemAcceptedRules.setOnClickListener(this);
        itemCheckVersion.setOnClickListener(this);
        itemPrivacyProtocol.setOnClickListener(this);
        itemFeedback.setOnClickListener(this);
        itemLogoff.setOnClickListener(this);
        itemAboutUs.setOnClickListener(this);
        btnLogout.setOnClickListener(this);


        // Observers use this activity as lifecycle owner, so LiveData delivers only while it is at
        // least started and drops them on destroy; loadCacheSize runs last so its result reaches
        // an observer that is already attached.
        viewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        viewModel.getClearing().observe(this, this::setLoadingVisible);
        viewModel.getCacheSize().observe(this, tvCacheSize::setText);
        // Any clear result, true or false, re-reads the cache size, so the label shows whatever
        // the clear actually left behind.
        viewModel.getClearResult().observe(this, this::onRefreshChanged);
        viewModel.getLogoutResult().observe(this, this::onLogoffResult);

        viewModel.loadCacheSize();
    }

    private void setLoadingVisible(Boolean visible) {
        if (visible) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().hide();
        }
    }

    private void onRefreshChanged(Boolean cleared) {
        viewModel.loadCacheSize();
    }

    /**
     * A null value is ignored. On success the stored user is cleared first and then logout(false)
     * runs; on failure only the server message is toasted.
     */
    private void onLogoffResult(BaseResp data) {
        if (null != data) {
            if (data.success) {
                viewModel.clearUser();
                viewModel.logout(false);
            } else {
                ToastUtils.show(data.message);
            }
        }
    }

    /**
     * Creates the dialog once: not cancelable, so back presses cannot close it while clearing
     * runs; transparent background, so only the dialog_loading layout shows; half the display
     * width, e.g. a 1080-pixel-wide display gives 540.
     */
    private AlertDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(LayoutIds.dialog_loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            // The width is set after create() because the dialog's window is only available once
            // the dialog has been created.
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
            params.width = (int) (display.getWidth() * 0.5);
            LogUtils.debug("width->%d", params.width);
            loadingDialog.getWindow().setAttributes(params);
        }
        return loadingDialog;
    }

    @Override
    public void onClick(View view) {
        // Dispatches through an if-else chain on the clicked view's id; a click from any view not
        // listed here does nothing.
        int id = view.getId();
        if (id == ViewIds.item_clear_cache) {
            // Clearing starts only from OK; the dialog is not cancelable, so the user has to pick
            // one of the two buttons.
            new MaterialAlertDialogBuilder(SettingActivity.this)
                    .setTitle(StringIds.dialog_title)
                    .setMessage("确定清除缓存？")
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, this::onClearCacheConfirmed)
                    .create().show();
        } else if (id == ViewIds.item_accepted_rules) {
            LRouter.build("/common/contract", null).navigation(this, null);
        } else if (id == ViewIds.item_privacy_protocol) {
            // MyWebActivity receives a HashMap extra named data holding a fixed page title and the
            // privacy text read from string resources.
            HashMap<String, String> objectObjectHashMap = new HashMap<>();
            objectObjectHashMap.put("title", "隐私协议");
            objectObjectHashMap.put("data", getResources().getString(StringIds.privacy_protocol));
            Intent intent = new Intent(SettingActivity.this, MyWebActivity.class);
            intent.putExtra("data", objectObjectHashMap);
            startActivity(intent);
        } else if (id == ViewIds.item_check_version) {
            LRouter.build("/host/checkVersion", null).navigation(this, null);
        } else if (id == ViewIds.item_feedback) {
            openActivity(ServerActivity.class);
        } else if (id == ViewIds.item_logoff) {
            LRouter.build("/host/logoff", null).navigation(this, null);
        } else if (id == ViewIds.item_about_us) {
            openActivity(AboutActivity.class);
        } else if (id == ViewIds.btn_logout) {
            // The button calls the no-argument logout, unlike the success path in onLogoffResult,
            // which calls logout(false).
            viewModel.logout();
        }
    }

    /**
     * Progress and completion of the clear come back through the clearing and clear-result
     * observers registered in initView.
     */
    private void onClearCacheConfirmed(DialogInterface dialog, int which) {
        viewModel.clearCache();
    }
}
