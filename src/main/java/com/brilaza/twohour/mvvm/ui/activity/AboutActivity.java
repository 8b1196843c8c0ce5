/*
 * Shows an about screen with a toolbar whose navigation arrow closes the activity, and a text line
 * giving the app version.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.text.MessageFormat;

import v2.LayoutIds;
import v2.ViewIds;

/**
 * Description: 关于 <br/>
 */
public class AboutActivity extends AppCompatActivity{
    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables from resources work on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_about);
        Toolbar mToolbar = findViewById(ViewIds.toolbar);
        // The version line is built with MessageFormat, which fills {0} and {1} by position to
        // give 版本号：1.1.4-release.
        TextView mVersion = findViewById(ViewIds.tv_version);

        // 导航栏点击事件（箭头）
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);
        // 显示版本号
        mVersion.setText(MessageFormat.format("版本号：{0}-{1}", "1.1.4", "release"));
    }
}
