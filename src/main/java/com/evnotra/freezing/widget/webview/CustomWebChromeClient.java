/*
 * Relays progress, titles and new-window requests from the WebView to an
 * OnWebViewCallBackListener, which is a SimpleOnWebViewCallBack until CustomWebView installs its
 * own listener through the setter.
 */
package com.evnotra.freezing.widget.webview;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;

public class CustomWebChromeClient extends WebChromeClient {

    private OnWebViewCallBackListener onWebViewCallBackListener = new SimpleOnWebViewCallBack();

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {
        // Only user-initiated, non-dialog window requests are taken over: the URL of the focused
        // link is read into a Message through requestFocusNodeHref and passed with resultMsg to
        // the listener, and returning true tells the WebView the new window is being handled.
        if (!isDialog && isUserGesture) {
            Message href = view.getHandler().obtainMessage();
            view.requestFocusNodeHref(href);
            final String url = href.getData().getString("url");
            onWebViewCallBackListener.onCreateWindow(view,resultMsg,url);
            return true;
        } else {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        onWebViewCallBackListener.onProgress(view,newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        onWebViewCallBackListener.onReceivedTitle(view,title);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants a fixed quota of 5 * 1024 * 1024 = 5,242,880 bytes, whatever size the page
        // estimates.
        quotaUpdater.updateQuota(5 * 1024 * 1024);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        Logger.d("@@javascript info: line=" + cm.lineNumber() + " , messages:" + cm.message());
        // Returning true marks the console message as handled once it is logged.
        return true;
    }

    public void setOnWebViewCallBackListener(OnWebViewCallBackListener onWebViewCallBackListener) {
        this.onWebViewCallBackListener = onWebViewCallBackListener;
    }


}
