/*
 * Shows a web page inside the app for a page name, token and title passed in the launching intent.
 * onCreate sets up the toolbar, joins a fixed base address with the page name, and loads it
 * through a POST whose form body carries the token. The WebView is built in code and added to a
 * container layout. Links clicked in the page are logged and blocked, the toolbar's back arrow
 * closes the screen, and a refresh menu item reloads the page.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import logging.LogUtils;

import v2.ViewIds;
import v2.LayoutIds;
import v2.MenuRes;

public class H5Activity extends AppCompatActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);//允许从资源中使用矢量图
    }

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityH5);

        Intent intent = getIntent();
        // Each extra comes back as null when the caller omits it, and the values are then used
        // exactly as given.
        String page = intent.getStringExtra("page");
        String token = intent.getStringExtra("token");
        String title = intent.getStringExtra("title");

        FrameLayout root = findViewById(ViewIds.webContainer);


        Toolbar toolbar = findViewById(ViewIds.toolbar);
        TextView titlePage = findViewById(ViewIds.toolbarTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(this::onNavigationBack);
        titlePage.setText(title);

        String baseUrl = "https://app.example:7081/twohour/api/appweb/" + page;
        // The token is sent as a form field in the request body, not as part of the URL.
        String content = "token=" + token;
        webView = createWebView(baseUrl, content);
        LogUtils.debug("page->%s", baseUrl);
        // postUrl sends these bytes as the body of a POST request; getBytes uses the platform
        // default charset.
        webView.postUrl(baseUrl, content.getBytes());

        // The view is added after the load has begun, and the load continues once the view is
        // attached.
        root.addView(webView);
    }

    private void onNavigationBack(View view) {
        finish();
    }

    /**
     * 创建WebView
     * @param baseUrl 基础URL，用于WebViewClient
     * @param content post的数据内容，其中包含token
     * @return WebView实例
     */
    private WebView createWebView(String baseUrl, String content) {
        //初始化webview
        WebView webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        WebSettings settings = webView.getSettings();
        //启用JS，很多页面需要使用相关特效
        settings.setJavaScriptEnabled(true);
        //缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        //支持缩放
        settings.setSupportZoom(true);
        //适配屏幕的宽
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //减少webview内部 重排布局 为它本身就最好的一列
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //隐藏原生缩放控件
        settings.setBuiltInZoomControls(false);
        //设置Web页面的字符编码
        settings.setDefaultTextEncodingName("utf-8");
        // With no cache, each load and reload asks the server again rather than reusing a stored
        // copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        /**
         * setWebChromeClient用于处理弹窗、网页标题变化、进度变化等
         * setWebViewClient用于处理网页加载、页面跳转、加载错误、加载回调等操作
         *
         * 注意：如果不给WebView设置WebViewClient，就会使用系统默认的浏览器打开跳转后的链接
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.info("over url->%s\tbaseUrl->%s", url, baseUrl);
                // Returning true means the WebView does not follow any link the page navigates to;
                // the target is only logged, so the screen stays on the first page.
                return true;    //截获往url跳转
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        return webView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menuH5, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.refresh) {
            // webView is created in onCreate, before the menu can be shown, so it is set when
            // refresh is pressed.
            webView.reload();
            return true;
        }
        return false;
    }
}
