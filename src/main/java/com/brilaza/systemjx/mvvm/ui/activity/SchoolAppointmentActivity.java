/*
 * Shows a screen with two image buttons, each asking the shared view model for a web page address
 * under a fixed code. Any address that comes back is opened in an in-app web screen. The view
 * model drives the screen through two live values. A loading flag shows or hides a non-cancelable
 * progress dialog that is built lazily, and each non-null address starts a navigation.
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

@Deprecated
public class SchoolAppointmentActivity extends AppCompatActivity {

  private MainJxViewModel viewModel;
  private AlertDialog loadingDialog;

  /**
   * Runs on each change of the loading flag. hide keeps the single dialog instance so later
   * loading phases can reuse it.
   */
  private void showLoading(Boolean state) {
    if (state) {
      getLoadingDialog().show();
    } else {
      getLoadingDialog().hide();
    }
  }

  /**
   * A null address is ignored, so an observer delivery without a value opens nothing.
   */
  private void showResult(String url) {
    if (Objects.nonNull(url)) {
      openWebPage(null, url);
    }
  }

  /**
   * Builds the dialog only on first use and caches it in loadingDialog. Its width is half the
   * default display width, so a 1080-pixel-wide display gives 540.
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
      // The width is applied to the dialog's own window after create, because the window exists
      // only once the dialog has been created.
      WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
      params.width = (int) (display.getWidth() * 0.5);
      LogUtils.debug("width->%d", params.width);
      loadingDialog.getWindow().setAttributes(params);
    }

    return loadingDialog;
  }

  /**
   * Packs the title and address into one map sent as the "data" extra, under keys "title" and
   * "data". A null title is stored as a null value.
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

    setContentView(R.layout.activity_school1);

    StatusBarUtil.setLightStatusBar(this);
    StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);
    // 内容延伸到状态栏下，状态栏使用深色图标
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    findViewById(R.id.iv_btn1)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            viewModel.queryH5("A008");
          }
        });
    findViewById(R.id.iv_btn2)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            viewModel.queryH5("A003");
          }
        });

    // Both observers are tied to this activity's lifecycle, so they stop receiving updates once it
    // is destroyed.
    viewModel = new ViewModelProvider(this).get(MainJxViewModel.class);
    viewModel.getLoading().observe(this, this::showLoading);
    viewModel.getH5Url().observe(this, this::showResult);
  }
}
