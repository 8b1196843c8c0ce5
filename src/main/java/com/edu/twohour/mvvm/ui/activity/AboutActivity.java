/*
 * Shows a static about screen whose toolbar navigation button closes the activity. The static
 * block turns on compat vector loading from resources once, when the class loads, so it is in
 * place before onCreate inflates the layout.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import res.LayoutIds;
import res.ViewIds;

public class AboutActivity extends AppCompatActivity {
  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  private void onNavigationClicked(View view) {
    this.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(LayoutIds.activityAbout);
    Toolbar toolbar = this.findViewById(ViewIds.toolbar);
    toolbar.setNavigationOnClickListener(view -> this.onNavigationClicked(view));
  }
}
