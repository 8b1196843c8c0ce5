/*
 * Tab that loads a fixed server page in a WebView by POSTing "token=" plus the token, building
 * everything in onCreateView. It has no newInstance factory, so token is set only if whoever
 * creates it supplies a "token" argument.
 */
package com.brilaza.twohour.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import logging.LogUtils;

import com.brilaza.twohour.mvvm.ui.common.BaseTabFragment;

import v2.LayoutIds;
import res.ViewIds;

public class PersonCenterFragment extends BaseTabFragment {

  private WebView webView;
  private String url, postData;

  @Override
  protected WebView getWebView() {
    return webView;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_person_center, container, false);
    FrameLayout frameLayout = view.findViewById(ViewIds.web_container);
    url = "https://study-service.example:7081/twohour/api/appweb/userApi.do";
    // With no arguments, token is null and string concatenation yields the text "token=null".
    postData = "token=" + token;
    webView = createWebView(url);
    LogUtils.debug("url->%s", url);
    webView.postUrl(url, postData.getBytes());
    frameLayout.addView(webView);
    return view;
  }

  /**
   * Posts the same body again so the token is resent; this does nothing before onCreateView sets
   * url and postData.
   */
  @Override
  public void reload() {
    if (url != null && postData != null) {
      webView.postUrl(url, postData.getBytes());
    }
  }
}
