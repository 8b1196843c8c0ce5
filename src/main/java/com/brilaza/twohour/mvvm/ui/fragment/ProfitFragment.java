/*
 * Tab that loads a fixed server page in a WebView by POSTing the token as a form body, all built
 * in onCreateView; reload posts the same body again.
 */
package com.brilaza.twohour.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brilaza.twohour.mvvm.ui.common.BaseTabFragment;

import org.jetbrains.annotations.NotNull;

import res.LayoutIds;
import res.ViewIds;

public class ProfitFragment extends BaseTabFragment {

  private WebView webView;
  private String url, postData;

  /**
   * The token goes into the arguments so BaseTabFragment.onCreate can read it before onCreateView
   * builds the post body.
   */
  public static ProfitFragment newInstance(String token) {
    ProfitFragment profitFragment = new ProfitFragment();
    Bundle bundle = new Bundle();
    bundle.putString("token", token);
    profitFragment.setArguments(bundle);
    return profitFragment;
  }

  @Override
  protected WebView getWebView() {
    return webView;
  }

  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_profit, container, false);
    FrameLayout frameLayout = view.findViewById(ViewIds.web_container);
    url = "https://study-service.example:7081/twohour/api/appweb/experience.do";
    // Example: token "t1" gives the body "token=t1", sent as bytes in the platform default charset
    // without URL encoding.
    postData = "token=" + token;
    // The same url is passed as the start page, so the back control hides whenever this page
    // finishes loading again.
    webView = createWebView(url);
    webView.postUrl(url, postData.getBytes());
    frameLayout.addView(webView);
    return view;
  }

  /**
   * Posts the body again instead of calling WebView.reload so the token is resent; this does
   * nothing before onCreateView sets url and postData.
   */
  @Override
  public void reload() {

    if (url != null && postData != null) {
      webView.postUrl(url, postData.getBytes());
    }
  }
}
