/*
 * Declares a readiness callback, a readiness check and a handler for incoming Intents.
 */
package com.brilaza.twohour.mvvm.ui.common;

import android.content.Intent;

public interface HardwareReady {
  void onReady();

  boolean isReady();

  void handleIntent(Intent intent);
}
