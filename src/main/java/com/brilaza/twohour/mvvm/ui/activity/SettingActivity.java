/*
 * Runs the settings screen. Every row and the logout button share one click listener that
 * dispatches on view id. Rows open another screen: the courseware web page with the token,
 * information settings, routed contract and version pages, a privacy page built from a string
 * resource, or the server and about screens. The token comes from the "token" extra of the
 * launching intent and is used only for the web page. Logout asks the view model, and handleResult
 * applies the reply: success clears the local login, a need-login reply redirects, and every
 * non-null reply shows its message.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.aleyn.router.LRouter;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.viewmodel.SettingViewModel;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import v2.ViewIds;
import v2.LayoutIds;
import v2.StringIds;

import utils.ToastUtils;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private String token;
    private SettingViewModel viewModel;
    private Toolbar toolbar;

    static {
        // Lets AppCompat load vector drawables from resources, done once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySetting);
        // initView runs first so the toolbar exists before handleResult uses it as the snackbar
        // anchor.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The token is null when the launching intent had no "token" extra.
        token = intent.getStringExtra("token");
        viewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        viewModel.getLogoutLiveData().observe(this, this::handleResult);
    }

    private void initView() {
        toolbar = findViewById(ViewIds.toolbar);
        RelativeLayout coursewareRow = findViewById(ViewIds.settingCourseware);
        RelativeLayout infoRow = findViewById(ViewIds.settingInfo);
        RelativeLayout contractRow = findViewById(ViewIds.settingContract);
        RelativeLayout privacyRow = findViewById(ViewIds.settingPrivacy);
        RelativeLayout versionRow = findViewById(ViewIds.settingVersion);
        RelativeLayout serverRow = findViewById(ViewIds.settingServer);
        RelativeLayout aboutRow = findViewById(ViewIds.settingAbout);
        Button logoutButton = findViewById(ViewIds.btnLogout);

        coursewareRow.setOnClickListener(this);
        infoRow.setOnClickListener(this);
        contractRow.setOnClickListener(this);
        versionRow.setOnClickListener(this);
        privacyRow.setOnClickListener(this);
        serverRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each row and the logout button reach this method, so every branch is chosen by view id.
        int id = v.getId();
        if (id == ViewIds.settingCourseware) {// 课件详情
            openWebPage("kejianDetails.do", "课件详情");
        } else if (id == ViewIds.settingInfo) {// 学习信息
            startActivity(new Intent(this, InfoSettingActivity.class));
        } else if (id == ViewIds.settingContract) {// 服务协议
            // Opens the contract page through the router's path, not an explicit activity class.
            LRouter.build("/common/contract", null).navigation(this, null);
        } else if (id == ViewIds.settingPrivacy) {// 隐私协议
            // The title and page content go into one HashMap. It is passed as a Serializable extra
            // under "data".
            HashMap<String, String> map = new HashMap<>();
            map.put("title", "隐私协议");

            map.put("data", getResources().getString(StringIds.privacyPolicy));
            Intent intent = new Intent(this, MyWebActivity.class);
            intent.putExtra("data", map);
            startActivity(intent);
        } else if (id == ViewIds.settingVersion) {// 版本更新
            LRouter.build("/host/checkVersion", null).navigation(this, null);
        } else if (id == ViewIds.settingServer) {// 服务页面
            openActivity(ServerActivity.class);
        } else if (id == ViewIds.settingAbout) {// 关于我们
            openActivity(AboutActivity.class);
        } else if (id == ViewIds.btnLogout) {
            viewModel.requestLogout();
        }
    }

    private void openActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    private void openWebPage(String page, String title) {
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("page", page);
        intent.putExtra("token", token);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void handleResult(Resp response) {
        if (response == null) {
            return;
        }
        // The message is shown for every non-null reply, whether it succeeded or not.
        Snackbar.make(toolbar, response.resMsg, Snackbar.LENGTH_SHORT).show();
        if (response.isSuccess()) {
            // 退出登录成功
            viewModel.logout();
            ToastUtils.reset();
        } else if (response.isNeedLogin()){
            viewModel.redirectToLogin(true);
        }
    }
}
