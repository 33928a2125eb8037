/*
 * Default implementation of the web view callbacks: every notification is ignored, no request is
 * intercepted, URL overrides are left to WebUrlHandler, and new windows open in CommonActivity, so
 * a subclass overrides only what it needs.
 */
package com.evnotra.freezing.widget.webview;

import android.os.Message;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.util.WebUrlHandler;

public class SimpleOnWebViewCallBack implements OnWebViewCallBackListener {
    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onProgress(WebView view, int progress) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns WebUrlHandler's decision, using the view's own context.
        return WebUrlHandler.handleUrl(view.getContext(), view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return null;
    }

    @Override
    public boolean onUrlLoading(String url) {
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onCreateWindow(WebView view, Message resultMsg, String url) {
        // The requested URL opens through CommonActivity.startUrl instead of in a new WebView on
        // this screen.
        CommonActivity.startUrl(view.getContext(), url);
    }
}
