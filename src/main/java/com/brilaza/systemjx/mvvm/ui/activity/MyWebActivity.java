/*
 * Loads a page into a WebView with JavaScript enabled and a plain WebViewClient, so links open
 * inside the view rather than in a browser. Back steps through the view's history before leaving
 * the screen.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.brilaza.systemjx.R;

import java.util.Map;

/**
 * Shows a web page from the Serializable map under "data": "title" for the toolbar and "data"
 * for the page, an address or the page's own text.
 */
public class MyWebActivity extends AppCompatActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Map<?, ?> data = (Map<?, ?>) getIntent().getSerializableExtra("data");
        if (data != null) {
            if (data.get("title") != null) {
                setTitle((String) data.get("title"));
            }
            show((String) data.get("data"));
        }
    }

    /**
     * A null page does nothing, leaving the view blank.
     */
    protected void show(String page) {
        if (page == null) {
            return;
        }
        // The prefix test picks the mode: an https address also starts with "http" and is loaded
        // as an address, while "<h1>Hi</h1>" is rendered as HTML text with no base URL.
        if (page.startsWith("http") || page.startsWith("file:")) {
            webView.loadUrl(page);
        } else {
            webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
