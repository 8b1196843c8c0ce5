/*
 * Tab that loads a fixed server page in a WebView by POSTing "token=" plus the token. All setup
 * happens in onCreateView, and the post starts before the WebView is added to its container.
 */
package com.brilaza.twohour.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brilaza.twohour.mvvm.ui.common.BaseTabFragment;

import res.LayoutIds;
import res.ViewIds;

public class OrderFragment extends BaseTabFragment {

  private WebView webView;
  private String url, postData;

  /**
   * The token goes into the arguments so BaseTabFragment.onCreate can read it, since onCreate runs
   * before onCreateView.
   */
  public static OrderFragment newInstance(String token) {
    OrderFragment orderFragment = new OrderFragment();
    Bundle bundle = new Bundle();
    bundle.putString("token", token);
    orderFragment.setArguments(bundle);
    return orderFragment;
  }

  @Override
  protected WebView getWebView() {
    return webView;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_order, container, false);
    FrameLayout frameLayout = view.findViewById(ViewIds.web_container);
    url = "https://study-service.example:7081/twohour/api/appweb/reserveExam.do";
    postData = "token=" + token;
    // The start url passed here is what onPageFinished compares against to decide whether the back
    // control shows.
    webView = createWebView(url);
    webView.postUrl(url, postData.getBytes());
    frameLayout.addView(webView);
    return view;
  }

  /**
   * Posts the body again so the token is resent; this does nothing until onCreateView has set url
   * and postData.
   */
  @Override
  public void reload() {
    if (url != null && postData != null) {
      webView.postUrl(url, postData.getBytes());
    }
  }
}
