/*
 * Shows a web page inside a fragment, with a title bar, a progress wheel, an offline panel and a
 * right-hand menu button. The URL and title come from newInstance, or from the host activity's
 * intent extras when the URL is still empty. onViewCreated registers for EventBus events before
 * the page loads. Page callbacks drive the progress wheel, the offline panel and the isFinished
 * flag, and each finished load runs the page's share script through initRight. A ShareContent
 * event sets bzWebviewBtn and shows or hides the menu button, whose items share, reload, copy the
 * URL or open it in a browser. ShareCallback events are passed back to the page's setShareStatus
 * function.
 */
package com.evnotra.freezing.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sharesdk.onekeyshare.ShareCrazy;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.ShareCallback;
import com.evnotra.freezing.entity.ShareContent;
import com.evnotra.freezing.ui.base.SimpleBaseFragment;
import com.evnotra.freezing.ui.other.MainActivity;
import com.evnotra.freezing.util.ImagePicker;
import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.util.NetworkUtil;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.util.WebViewUtil;
import com.evnotra.freezing.widget.ProgressWheel;
import com.evnotra.freezing.widget.dialog.NewMenuDialog;
import com.evnotra.freezing.widget.webview.CustomWebView;
import com.evnotra.freezing.widget.webview.JavascriptInterFace;
import com.evnotra.freezing.widget.webview.SimpleOnWebViewCallBack;
import com.orhanobut.logger.Logger;
import com.ypy.eventbus.EventBus;

public class WebViewFragment extends SimpleBaseFragment implements View.OnClickListener, NewMenuDialog.OnMenuDialogItemClickListening {

    @BindView(R.id.webview)
    CustomWebView webView;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_title)
    LinearLayout llTitle;
    @BindView(R.id.pw)
    ProgressWheel pw;
    @BindView(R.id.ll_no_network)
    RelativeLayout llNoNetwork;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;
    String url;//网页地址
    /**
     * Menu option flags handed to WebViewUtil.parseMenuOptions; the value "0000" is the only one
     * that hides the menu button in the ShareContent handler.
     */
    String bzWebviewBtn = "0000";
    String customTitle = "";
    /**
     * True only between onPageFinished and the next onPageStarted or load error; the share item
     * for ordinary pages refuses to run while it is false.
     */
    boolean isFinished = false;

    public static WebViewFragment newInstance(String url) {
        return newInstance(url, "");
    }

    /**
     * Values set here are kept in fields; initIntent replaces them with intent extras only when
     * url is empty, so passing an empty url means the activity's extras are used.
     */
    public static WebViewFragment newInstance(String url, String customTitle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.url = url;
        fragment.customTitle = customTitle;

        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // only run while the view exists; registration comes before the page load that may trigger
        // those events.
        EventBus.getDefault().register(this);
        initIntent();
        initView();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 网页上传图片时选图、拍照的结果交给JS桥
        if (ImagePicker.isPickRequest(requestCode)) webView.getJavascriptInterFace().handlerChooseImageResult(requestCode, resultCode, data);
    }

    private void initIntent() {
        if (TextUtils.isEmpty(url)) {
            Intent intent = getActivity().getIntent();
            url = intent.getStringExtra("url");
            customTitle = intent.getStringExtra("customTitle");
        }
    }

    private void initView() {
        tvTitle.setText(customTitle);
        // The back button is hidden when the fragment sits inside MainActivity and shown in any
        // other host activity.
        btnBack.setVisibility(isMainActivity() ? View.GONE : View.VISIBLE);
        llNoNetwork.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);

        initWebView();
    }

    private boolean isMainActivity() {
        return getActivity() instanceof MainActivity;
    }

    private void initWebView() {
        webView.setOnWebViewCallBackListener(new SimpleOnWebViewCallBack() {
            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                pw.setVisibility(View.GONE);
                // Runs the share script with isShowShareDialog false, so the page's share data is
                // read without opening a dialog.
                initRight();
                isFinished = true;
                // A finished page with an empty title closes the whole host activity; isNeedReload
                // is still called after finish is requested.
                if (TextUtils.isEmpty(webView.getTitle())) {
                    getActivity().finish();
                }
                isNeedReload();
            }

            @Override
            public void onPageStarted(String url) {
                super.onPageStarted(url);
                pw.setVisibility(View.VISIBLE);
                // A new load hides any earlier offline panel and clears isFinished until this load
                // completes.
                llNoNetwork.setVisibility(View.GONE);
                isFinished = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the retry panel; tapping it reloads the original url, not the page that
                // failed.
                llNoNetwork.setVisibility(View.VISIBLE);
                pw.setVisibility(View.GONE);
                isFinished = false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title passed in through newInstance or the intent always wins over the page's
                // own title.
                if (TextUtils.isEmpty(customTitle)) {
                    tvTitle.setText(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    //是否要刷新Webview
    private void isNeedReload() {
        // Compares the current uid with the last uid stored under "uid" (default 0). For example,
        // stored 0 and current 42 causes a reload and stores 42; the reload's own onPageFinished
        // then sees 42 on both sides and does not reload again.
        if (PreferenceManager.getInstance().getUid() != PreferenceManager.getInstance().getIntPref("uid", 0)) {
            webView.reload();
            //刷新后记录uid
            PreferenceManager.getInstance().setIntPref("uid", PreferenceManager.getInstance().getUid());
        }
    }


    /**
     * Returns true when the step back was handled by the web history; false tells the caller to
     * handle back itself.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                goBack();
                break;
            case R.id.ll_no_network:
                webView.loadUrl(url);
                break;
            case R.id.iv_right:
                // Menu items come from the current bzWebviewBtn flags, and the dialog anchors to
                // rlParent.
                NewMenuDialog.showMenu(getActivity(), this, rlParent, WebViewUtil.parseMenuOptions(bzWebviewBtn));
                break;
        }
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    public void onEventMainThread(ShareContent shareContent) {
        // An empty flag string from the page falls back to "1111". For example, "1010" or "1111"
        // shows the button, and only an exact "0000" makes it invisible.
        if (!TextUtils.isEmpty(shareContent.getBzWebviewBtn())) {
            bzWebviewBtn = shareContent.getBzWebviewBtn();
        } else {
            bzWebviewBtn = "1111";
        }

        if (bzWebviewBtn.equals("0000")) {
            ivRight.setVisibility(View.INVISIBLE);
        } else {
            ivRight.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(ShareCallback shareCallback) {
        if (webView != null) {
            Logger.d(("onEventMainThread.ShareCallback.status  :") + shareCallback.getStatus());
            // Status and platform are joined into the script without quotes, so status 1 and
            // platform 2 produce setShareStatus(1,2).
            webView.loadUrl("javascript:setShareStatus(" + shareCallback.getStatus() + "," + shareCallback.getPlantform() + ")");
        }
    }

    @Override
    public void onMenuItemClick(String title) {
        if ("分享".equals(title)) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // This one page shares fixed text, an image and a link, and skips the isFinished
                // check that other pages need.
                if ("https://source.app.example/fkzr/story.html".equals(url)) {
                    ShareCrazy.showShareDialog(getContext(), "爱的故事 ",
                            "我是示例网的创始人小安妈妈，一名退休的妇产科医生。2003年，在儿子的帮助下，我创办了示例网，帮助了无数的姐妹成功怀孕。下面，就是我和示例网的故事。"
                                    + "https://common.site.example/cms/content.html?type=page&id=5397f310a3c3b1ed66000038",
                            "http://image.site.example/sys/2017/01/20/8a6729db687ee562d791b13011a01ff4965813.jpg",
                            "https://common.site.example/cms/content.html?type=page&id=5397f310a3c3b1ed66000038",
                            KeyboardUtil.getDeviceId(context));
                } else {
                    if (isFinished) {
                        toShare();
                    } else {
                        ToastUtils.showToast("请稍后再试");
                    }
                }
            } else {
                ToastUtils.showToast(R.string.error_get_data);
            }
        } else if ("刷新".equals(title)) {
            webView.reload();
            // Scripts are injected again right after the reload request.
            WebViewUtil.injectJs(getContext(), webView);
        } else if ("复制链接".equals(title)) {
            if (isWebViewSiteExist(webView)) {
                // Copies the WebView's current URL, which may differ from the url field after
                // in-page navigation.
                ClipboardManager copy = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                copy.setText(webView.getUrl());
                ToastUtils.showToast("已复制到剪贴板");
            } else {
                ToastUtils.showToast("当前网页未知，请刷新后再操作～");
            }
        } else if ("在浏览器打开".equals(title)) {
            if (isWebViewSiteExist(webView)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(webView.getUrl()));
                startActivity(intent);
            } else {
                ToastUtils.showToast("当前网页未知，请刷新后再操作～");
            }
        }
    }

    /**
     * Accepts any non-empty URL containing "http". For example, "about:blank" fails, while both
     * http and https addresses pass.
     */
    private boolean isWebViewSiteExist(WebView webView) {
        String currentUrl = webView.getUrl();
        return !TextUtils.isEmpty(currentUrl) && currentUrl.contains("http");
    }

    /**
     * 配合JavaScriptInterface中的showShareDialog中的参数一起使用，用来取到
     * JS中的分享逻辑
     */
    public void toShare() {
        // Runs the same script as initRight, but with isShowShareDialog set to true so the result
        // opens a share dialog. The script passes the #share element's HTML with false, or a
        // default webShare JSON with true, to window.Crazy.getJson.
        JavascriptInterFace.isShowShareDialog = true;
        webView.loadUrl("javascript:if(document.getElementById('share')&&document.getElementById('share').innerHTML){window.Crazy.getJson(document.getElementById('share').innerHTML,false);}else{window.Crazy.getJson('{\"type\":\"webShare\",\"shareList\": [\"ShareTypeSinaWeibo\",\"ShareTypeQQSpace\",\"ShareTypeWeixinSession\",\"ShareTypeWeixinTimeline\"],\"content\":\"\",\"url\":\"\",\"title\":\"\",\"description\":\"\",\"image\":\"\"}',true)};");
    }


    public void initRight() {
        JavascriptInterFace.isShowShareDialog = false;
        webView.loadUrl("javascript:if(document.getElementById('share')&&document.getElementById('share').innerHTML){window.Crazy.getJson(document.getElementById('share').innerHTML,false);}else{window.Crazy.getJson('{\"type\":\"webShare\",\"shareList\": [\"ShareTypeSinaWeibo\",\"ShareTypeQQSpace\",\"ShareTypeWeixinSession\",\"ShareTypeWeixinTimeline\"],\"content\":\"\",\"url\":\"\",\"title\":\"\",\"description\":\"\",\"image\":\"\"}',true)};");
    }
}
