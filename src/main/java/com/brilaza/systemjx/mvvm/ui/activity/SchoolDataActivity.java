/*
 * Shows a screen with two image buttons. The first opens the order list directly. The second asks
 * the shared view model for a web page address under a fixed code and opens the result in an
 * in-app web screen. The view model reports progress through a loading flag that toggles a lazily
 * built, non-cancelable dialog. It reports the page address through a second live value that
 * triggers navigation when non-null.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.MainJxViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashMap;
import java.util.Objects;

import app.config.StatusBarUtil;

public class SchoolDataActivity extends AppCompatActivity {

  private MainJxViewModel viewModel;
  private AlertDialog loadingDialog;

  /**
   * Called for every loading-flag change. hide leaves the cached dialog alive so the next show
   * reuses it.
   */
  private void showLoading(Boolean state) {
    if (state) {
      getLoadingDialog().show();
    } else {
      getLoadingDialog().hide();
    }
  }

  /**
   * Only non-null addresses navigate, so an empty delivery leaves the screen as it is.
   */
  private void showResult(String url) {
    if (Objects.nonNull(url)) {
      openWebPage(null, url);
    }
  }

  /**
   * Creates the dialog once and keeps it in loadingDialog. The width is set to half the default
   * display width, for example 720 pixels for a 1440-pixel display.
   */
  private AlertDialog getLoadingDialog() {
    if (Objects.isNull(loadingDialog)) {
      WindowManager wm = getWindowManager();
      Display display = wm.getDefaultDisplay();
      loadingDialog = new MaterialAlertDialogBuilder(this)
          .setView(R.layout.loading)
          .setBackground(new ColorDrawable(Color.TRANSPARENT))
          .setCancelable(false)
          .create();
      // Attributes are changed on the created dialog's window, because that window exists only
      // after create.
      WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
      params.width = (int) (display.getWidth() * 0.5);
      LogUtils.debug("width->%d", params.width);
      loadingDialog.getWindow().setAttributes(params);
    }

    return loadingDialog;
  }

  /**
   * The title and address travel together in one map under the "data" extra. A null title is kept
   * as a null map value.
   */
  public void openWebPage(String title, String url) {
    HashMap<String, String> params = new HashMap<>();
    params.put("title", title);
    params.put("data", url);
    Intent intent = new Intent(this, MyWebActivity.class);
    intent.putExtra("data", params);
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_school2);

    StatusBarUtil.setLightStatusBar(this);
    StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);
    // 内容延伸到状态栏下，状态栏使用深色图标
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    findViewById(R.id.iv_btn1)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // This button navigates straight away without going through the view model, so it
            // never shows the loading dialog.
            startActivity(new Intent(SchoolDataActivity.this, OrderListActivity.class));
          }
        });
    findViewById(R.id.iv_btn2)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            viewModel.queryH5("A009");
          }
        });

    // Observers follow this activity's lifecycle and stop after it is destroyed.
    viewModel = new ViewModelProvider(this).get(MainJxViewModel.class);
    viewModel.getLoading().observe(this, this::showLoading);
    viewModel.getH5Url().observe(this, this::showResult);
  }
}
