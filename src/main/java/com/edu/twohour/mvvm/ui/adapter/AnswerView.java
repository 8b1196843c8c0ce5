/*
 * Supplies the host activity, image loading and text size to the answer adapters.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.app.Activity;
import android.widget.ImageView;

public interface AnswerView {

  Activity getActivity();

  void loadImage(ImageView imageView, String url);

  float getTextSize();
}
