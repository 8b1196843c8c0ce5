/*
 * Tab that sends the user token as form data to a fixed server page and shows the response in a
 * WebView from createWebView. Unlike most sibling tabs, it builds the WebView in onViewCreated and
 * adds it to the container before posting.
 */
package com.brilaza.twohour.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilaza.twohour.mvvm.ui.common.BaseTabFragment;

import org.jetbrains.annotations.NotNull;

import v2.LayoutIds;
import res.ViewIds;

public class ExamFragment extends BaseTabFragment {

  private WebView webView;
  private String url, postData;

  /**
   * The token is stored as the "token" argument, which BaseTabFragment.onCreate reads before the
   * view is created.
   */
  public static ExamFragment newInstance(String token) {
    ExamFragment examFragment = new ExamFragment();
    Bundle bundle = new Bundle();
    bundle.putString("token", token);
    examFragment.setArguments(bundle);
    return examFragment;
  }

  @Override
  protected WebView getWebView() {
    return webView;
  }

  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.fragment_exam, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    FrameLayout fl = view.findViewById(ViewIds.web_container);
    url = "https://study-service.example:7081/twohour/api/appweb/knowledgeTest.do";
    // Builds the form body: token abc gives "token=abc". The token is not URL-encoded, and
    // getBytes uses the platform default charset.
    postData = "token=" + token;
    // createWebView gets the same url, so the back control hides whenever this page finishes
    // loading again.
    webView = createWebView(url);
    fl.addView(webView);
    webView.postUrl(url, postData.getBytes());
  }

  /**
   * Posts the same body again instead of calling WebView.reload, so the token is resent. Before
   * onViewCreated, url is null and nothing happens.
   */
  @Override
  public void reload() {

    if (url != null && postData != null) {
      webView.postUrl(url, postData.getBytes());
    }
  }
}
