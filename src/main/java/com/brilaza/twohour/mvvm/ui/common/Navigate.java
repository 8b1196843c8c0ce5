/*
 * Back-navigation and reload contract, which BaseTabFragment fulfils by forwarding to its WebView.
 */
package com.brilaza.twohour.mvvm.ui.common;

/**
 * 导航接口
 */
public interface Navigate {

  boolean canGoBack();

  void goBack();

  void reload();
}
