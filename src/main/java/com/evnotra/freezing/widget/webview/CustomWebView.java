/*
 * A WebView preconfigured for the app's pages, with JavaScript, DOM storage, cookies, caching and
 * multiple windows on, a JavascriptInterFace exposed as Crazy, and its own CustomWebViewClient and
 * CustomWebChromeClient installed. Every constructor runs init and then initEvent, so the clients
 * exist before any listener is set. setOnWebViewCallBackListener hands one listener to both
 * clients, and every load or reload picks the cache mode from the current network state.
 */
package com.evnotra.freezing.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.util.NetworkUtil;

import java.util.Map;

public class CustomWebView extends WebView {

    /**
     * Created in init and kept so setOnWebViewCallBackListener can reach them; replacing the
     * clients through setWebViewClient or setWebChromeClient would cut the listener off from
     * events.
     */
    private CustomWebChromeClient chromeClient;
    private CustomWebViewClient client;
    private JavascriptInterFace javascriptInterFace;

    public CustomWebView(Context context) {
        super(context);
        init();
        initEvent();
    }


    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initEvent();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initEvent();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void init(){
        WebSettings setting = this.getSettings();
        setting.setJavaScriptEnabled(true);  // 是否支持JavaScript
        setting.setLoadsImagesAutomatically(true);  // 是否允许网页自动加载图片
        setting.setUseWideViewPort(true);  // 设置html视图采用广泛的布局
        setting.setLoadWithOverviewMode(false);  // 不按概览模式缩放页面
        setting.setSaveFormData(true);  //设置是否允保存的表单窗体数据。
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);  //允许接收cookie

        setting.setAppCacheEnabled(true);
        // The app's private cache directory is used as the app-cache location.
        String appCacheDir = this.getContext().getCacheDir().getAbsolutePath();//获取当前的缓存路径
        setting.setAppCachePath(appCacheDir); // 设置WebView的缓存文件路径。
        setting.setDatabaseEnabled(true);
        setting.setAllowFileAccess(true);  //可以读取文件缓存，File System 许可
        setting.setSupportZoom(true);
        setting.setSupportMultipleWindows(true);

        this.setLongClickable(true);
        this.setScrollbarFadingEnabled(true);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setDrawingCacheEnabled(true);

        setting.setAppCacheEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);  //开启 DOM storage API 功能

        this.addJavascriptInterface(javascriptInterFace = new JavascriptInterFace(this), "Crazy"); //添加名为Crazy的JS对象,页面js通过此名字访问该对象
        // Passes the WebView's default user agent to HttpHelper.userAgent and uses whatever string
        // it returns.
        setting.setUserAgentString(HttpHelper.userAgent(getContext(), setting.getUserAgentString()));


        client = new CustomWebViewClient();

        this.setWebViewClient(client);
        chromeClient = new CustomWebChromeClient();

        this.setWebChromeClient(chromeClient);

    }

    public JavascriptInterFace getJavascriptInterFace() {
        return javascriptInterFace;
    }

    /**
     * The same listener receives both client and chrome callbacks, and it must not be null, since
     * both clients call it without checks.
     */
    public void setOnWebViewCallBackListener(OnWebViewCallBackListener onWebViewCallBackListener){
        client.setOnWebViewCallBackListener(onWebViewCallBackListener);
        chromeClient.setOnWebViewCallBackListener(onWebViewCallBackListener);

    }

    private void initEvent(){
        //长按或者捕捉图片，保存
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View paramView) {
                // Returning true consumes the long press, so no other long-click handling runs.
                PicUtil.showSaveImageDialog(CustomWebView.this);
                return true;
            }
        });
        //安卓手机物理返回键
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back press on key down with page history is consumed; otherwise returning
                // false leaves the back key to the host.
                if (canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    goBack(); //goBack()表示返回WebView的上一页面
                    return true;
                }
                return false;
            }
        });


        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 交给系统打开下载链接
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void reload() {
        // When online, pages load normally; when offline, cached copies are used even if stale,
        // and the network is tried only when nothing is cached. Each loadUrl overload repeats
        // this, so every navigation picks the mode afresh.
        if(NetworkUtil.isNetworkAvailable(getContext())){
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else{
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        super.reload();
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if(NetworkUtil.isNetworkAvailable(getContext())){
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else{
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url) {
        if(NetworkUtil.isNetworkAvailable(getContext())){
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else{
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        super.loadUrl(url);
    }

    /**
     * When true, canScrollHorizontally reports true in both directions, so parents that ask before
     * taking a horizontal drag leave it to this view; when false, the WebView's own answer stands.
     */
    private boolean canScrollHor = false;
    public void setCanScrollHor(boolean canScrollHor){
        this.canScrollHor = canScrollHor;
    }
    @Override
    public boolean canScrollHorizontally(int direction) {
        return canScrollHor||super.canScrollHorizontally(direction);
    }
}
