/*
 * Callbacks that carry a web view's page events to its owner: title, start and finish of loading,
 * progress, URL loading and interception decisions, load errors and new-window requests;
 * SimpleOnWebViewCallBack gives defaults for all.
 */
package com.evnotra.freezing.widget.webview;

import android.os.Message;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface OnWebViewCallBackListener {
    void onReceivedTitle(WebView view, String title);

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onProgress(WebView view, int progress);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(String url);

    boolean onUrlLoading(String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onCreateWindow(WebView view, Message resultMsg, String url);
}
