/*
 * Base for tab fragments that show a web page. It implements Navigate by forwarding back
 * navigation and reload to the WebView a subclass returns from getWebView. onCreate reads the
 * token and userId arguments. createWebView builds a configured WebView whose page-finished
 * callback tells the host Activity whether to show a back control. onDestroy unloads, detaches and
 * destroys that WebView. The host must implement ShowBack: onAttach throws otherwise, and onDetach
 * drops the reference.
 */
package com.brilaza.twohour.mvvm.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import logging.LogUtils;

public abstract class BaseTabFragment extends Fragment implements Navigate {

  /**
   * Read from the "token" argument in onCreate; it stays null when no arguments were set.
   */
  protected String token;
  private ShowBack showBack;
  protected String userId;

  /**
   * Subclasses may return null when they show no web content. The WebView-based methods here then
   * do nothing, and canGoBack reports false.
   */
  protected abstract WebView getWebView();

  @Override
  public boolean canGoBack() {

    WebView backForwardList = getWebView();

    if (backForwardList != null) {
      return backForwardList.canGoBack();
    }

    return false;
  }

  @Override
  public void goBack() {
    WebView backForwardList = getWebView();

    if (backForwardList != null) {
      backForwardList.goBack();
    }
  }

  /**
   * Does nothing when no ShowBack host is held, i.e. before onAttach or after onDetach.
   */
  public void updateBackState(boolean show) {
    if (showBack != null) {
      showBack.onBackVisibilityChanged(show);
    }
  }

  /**
   * url is the page the tab starts on; onPageFinished compares every finished page against it.
   */
  protected WebView createWebView(final String url) {
    WebView webView = new WebView(getContext());
    webView.setLayoutParams(
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setSupportZoom(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setDefaultTextEncodingName("utf-8");
    // LOAD_NO_CACHE makes each load go to the network instead of using cached content.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String pageUrl) {
        super.onPageFinished(view, pageUrl);
        LogUtils.trace("onPageFinished:url->%s", pageUrl);
        // The comparison is an exact string match. Finishing any other page, such as a redirect
        // target or the same page with a different query, shows the back control; finishing the
        // exact start url hides it.
        updateBackState(!pageUrl.equals(url));
      }

      @Nullable
      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri u = request.getUrl();
        LogUtils.trace("shouldInterceptRequest:url->%s", u);

        // When a request has this path, the address in its "url" query parameter is opened in an
        // external browsable app. The request itself still continues through default handling
        // below.
        if ("/twohour/mock/exam/download.do".equals(u.getPath())) {
          String target = u.getQueryParameter("url");
          Uri targetUri = target == null ? null : Uri.parse(target);
          // Only an absolute http or https address with a non-empty host is opened; a missing
          // parameter or anything else is only logged.
          if (isWebUri(targetUri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            BaseTabFragment.this.startActivity(intent);
          } else {
            LogUtils.trace("shouldInterceptRequest:ignored download url->%s", target);
          }
        }

        // The base WebViewClient returns null here, so WebView loads the request itself.
        return super.shouldInterceptRequest(view, request);
      }
    });
    return webView;
  }

  /**
   * A relative path has no host and fails. A file address has an empty host and fails. A host with
   * another scheme fails the scheme test.
   */
  private static boolean isWebUri(Uri uri) {
    if (uri == null || uri.getHost() == null || uri.getHost().isEmpty()) {
      return false;
    }
    String scheme = uri.getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ShowBack) {
      showBack = (ShowBack) context;
    } else {
      // Thrown at attach time, so a host that does not implement ShowBack fails immediately
      // instead of silently losing back-state updates.
      throw new RuntimeException(context.toString() + " must implement ShowBack");
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments, both token and userId stay null.
    if (getArguments() != null) {
      token = getArguments().getString("token");
      userId = getArguments().getString("userId");

    }
  }

  /**
   * All steps share one try block, so an exception in any step is logged and the steps after it
   * are skipped.
   */
  private void destroyWebView(WebView webView) {
    try {
      webView.stopLoading();

      webView.clearFormData();
      webView.clearAnimation();

      webView.clearDisappearingChildren();
      webView.clearView();

      webView.clearHistory();

      webView.destroyDrawingCache();

      webView.freeMemory();

      webView.destroy();
    } catch (Exception ex) {
      LogUtils.error(ex);
    }
  }

  @Override
  public void onDestroy() {

    WebView webView = getWebView();

    if (webView != null) {
      // The current page is replaced with an empty document and history is cleared before the view
      // is removed from its parent and destroyed.
      webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      webView.clearHistory();

      ((ViewGroup) webView.getParent()).removeView(webView);
      destroyWebView(webView);
    }

    // The WebView is released before the superclass teardown runs.
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // After detach, updateBackState calls from late page loads do nothing.
    showBack = null;
  }

  @Override
  public void reload() {
    WebView webView = getWebView();

    if (webView != null) {
      webView.reload();
    }
  }

  /**
   * Implemented by the host Activity. It receives true whenever the finished page is not the tab's
   * starting url.
   */
  public interface ShowBack {
    void onBackVisibilityChanged(boolean show);
  }
}
