/*
 * Passes WebView navigation events to an OnWebViewCallBackListener on the main thread and keeps
 * one error flag per page load. onPageStarted clears the flag and a main-frame error sets it.
 * onPageFinished then injects the app's scripts but reports the finish only if no error was seen,
 * so the listener hears either a finish or an error for a load. URL overriding and request
 * interception are decided by the listener, SSL errors always cancel the load, and toShare asks
 * the page for share data through the Crazy bridge.
 */
package com.evnotra.freezing.widget.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.util.WebViewUtil;
import com.orhanobut.logger.Logger;

public class CustomWebViewClient extends WebViewClient {

    /**
     * Shared by all instances and bound to the main looper, so listener callbacks posted through
     * it run on the UI thread after the current callback returns.
     */
    private static  Handler handler = new Handler(Looper.getMainLooper());

    private boolean error = false;

    private OnWebViewCallBackListener onWebViewCallBackListener = new SimpleOnWebViewCallBack();

    public void setOnWebViewCallBackListener(OnWebViewCallBackListener onWebViewCallBackListener) {
        this.onWebViewCallBackListener = onWebViewCallBackListener;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        error=false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onWebViewCallBackListener.onPageStarted(url);
            }
        });

    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        // Scripts are injected even after an error, before the finish is reported.
        WebViewUtil.injectJs(view.getContext(), view);
        if(!error){
            //加载出现错误时不回调onPageFinished
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onWebViewCallBackListener.onPageFinished(url);
                }
            });
        }

    }

    public void toShare(WebView view){
        // If the page has an element with id share and non-empty content, that HTML goes to
        // Crazy.getJson with false; otherwise a default webShare JSON, with a fixed list of share
        // targets and empty content, url, title, description and image, is sent with true.
        String query =  ("javascript:"
                +"if(document.getElementById('share')&&document.getElementById('share').innerHTML)"
                +"{"
                +"window.Crazy.getJson(document.getElementById('share').innerHTML,false);"
                +"}else{"
                +"window.Crazy.getJson('{\"type\":\"webShare\",\"shareList\": "
                +"[\"ShareTypeSinaWeibo\",\"ShareTypeQQSpace\",\"ShareTypeWeixinSession\",\"ShareTypeWeixinTimeline\"],"
                +"\"content\":\"\",\"url\":\"\",\"title\":\"\",\"description\":\"\",\"image\":\"\"}',true)"
                +"};");
        Logger.d("toShare-->" + query);
        view.loadUrl(query);
    }



    /**
     * 遇到ssl证书有问题的网页时,取消加载并提示用户
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler sslErrorHandler, SslError error) {
        // The load is cancelled before the dialog appears, so the dialog button only shows a toast
        // and never resumes the page.
        sslErrorHandler.cancel();//错误证书,取消加载
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("不安全的证书");
        builder.setMessage("您正在访问一个证书无效的地址,已取消访问");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.showToast("取消访问");
            }
        });
        builder.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener alone decides; true means the WebView does not load the URL.
        return onWebViewCallBackListener.shouldOverrideUrlLoading(view,url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Left to the framework, whose default forwards to the String overload above, so newer
        // platforms still reach the listener.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A non-null response from the listener is served in place of the network, and null lets
        // the request proceed normally. The overload below does the same for platforms that pass a
        // WebResourceRequest.
        WebResourceResponse response = onWebViewCallBackListener.shouldInterceptRequest(url);
        if(null!=response){
            return response;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = onWebViewCallBackListener.shouldInterceptRequest(request.getUrl().toString());
        if(null!=response){
            return response;
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(final WebView view,final WebResourceRequest request,final WebResourceError error) {
        // 图片、脚本等子资源加载失败不算网页出错
        if (!request.isForMainFrame()) {
            return;
        }
        // 简单的处理webview打开网页出错时提示错误页面相关信息的功能
        this.error = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This overload exists only from Android M on, and its check mirrors the below-M
                // check in the older overload, so each error reaches the listener once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    onWebViewCallBackListener.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }

            }
        });

        super.onReceivedError(view, request, error);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // 简单的处理webview打开网页出错时提示错误页面相关信息的功能
        this.error = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Below M only this overload fires, so it reports here; from M on the request overload
        // reports instead, and the flag is set in either case.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onWebViewCallBackListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
