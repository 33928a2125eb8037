/*
 * Bridge object that page JavaScript calls inside a CustomWebView: getJson shares or logs in,
 * uploadImage picks and uploads a picture, and closeTouch/openTouch toggle horizontal scrolling.
 * Share JSON becomes a ShareContent that is posted on EventBus and then either shown in the
 * ShareCrazy dialog or first checked against the user's WeChat authorization. If that
 * authorization is missing, a ShareSDK login runs and its token goes to the server login. Image
 * upload spans two calls: uploadImage saves the target in fields, and the host later passes the
 * picker's activity result to handlerChooseImageResult, which uploads and answers through the
 * page's uploadImageCallback.
 */
package com.evnotra.freezing.widget.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareCrazy;
import cn.sharesdk.wechat.friends.Wechat;

import com.evnotra.freezing.entity.BBSUserInfo;
import com.evnotra.freezing.entity.ImageUploadParams;
import com.evnotra.freezing.entity.ShareCallback;
import com.evnotra.freezing.entity.ShareContent;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.util.Constant;
import com.evnotra.freezing.util.ImagePicker;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.util.ToastUtils;
import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class JavascriptInterFace {
    private CustomWebView webView;
    /**
     * Created by uploadImage and read by handlerChooseImageResult, so it stays null until the page
     * has asked for an upload.
     */
    private ImagePicker imageSelectHelper;
    /**
     * Upload target and class name saved by uploadImage for the later upload; a second uploadImage
     * call before the result arrives replaces both.
     */
    private String uploadUrl;
    private String uploadClassName;

    JavascriptInterFace(CustomWebView webView) {
        // This context is cast to Activity for sharing and login and to FragmentActivity for image
        // picking, so the view must be hosted by such an activity.
        context = webView.getContext();
        this.webView = webView;
    }

    private Context context;

    /**
     * Static, so it applies to every bridge instance; when false, getJson skips the dialog for
     * plain shares, but the path through checkOauth still opens it.
     */
    public static boolean isShowShareDialog = true;

    /**
     * 由js 调用此方法分享
     */
    @JavascriptInterface
    public void getJson(String str, boolean isDecode) {
        // When isDecode is false the text is first URL-decoded as UTF-8, so the page may send
        // percent-encoded JSON; an empty result shows an error toast instead.
        try {
            if (!isDecode) {
                str = URLDecoder.decode(str, "UTF-8");
            }
            if (!TextUtils.isEmpty(str)) {
                final ShareContent mContent = new Gson().fromJson(str, ShareContent.class);
                // Posted before any dialog or login starts, so subscribers see every parsed
                // content even when no dialog opens.
                EventBus.getDefault().post(mContent);
                // weixinLogin 为1 或类型为微信登录时，先检查微信授权
                if (mContent.getWeixinLogin() == 1 || mContent.getType().equals
                        (ShareContent.WebType.weixinLogin.toString())
                        ) {
                    checkOauth(mContent);
                } else {
                    if (isShowShareDialog)
                        shareAction(mContent);
                }

                // With debug equal to 1 the raw JSON is also shown in a non-cancelable dialog, in
                // addition to the share or login path above.
                if (mContent.getDebug() == 1) {
                    new AlertDialog.Builder(context)
                            .setTitle(mContent.getTitle())
                            .setMessage(str)
                            .setPositiveButton(android.R.string.ok, null)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            } else {
                ToastUtils.showToast("分享出错，请刷新后再试");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void checkOauth(final ShareContent mContent) {
        new HttpRequester(null).execute(context, new DefaultStringCallback() {

            @Override
            public String requestHttp() {
                return HttpHelper.createClient(context).doGet(ApiUrls.personalUrl, null);
            }

            @Override
            public void onSuccess(String data) {
                BBSUserInfo info = BBSUserInfo.formJson(JsonUtils.getDataField(data));
                // Authorization starts only when the profile has a WeChat oauth entry with
                // authorized equal to 0; a missing profile, oauth or WeChat entry falls through to
                // sharing.
                if (info != null && info.getOauth() != null && ( info.getOauth().getWechat() != null && info.getOauth().getWechat().authorized == 0)) {
                    loginWithOther(Wechat.NAME, (Activity) context);
                } else {
                    shareAction(mContent);
                }
            }

            @Override
            public boolean onError(int code, String message) {
                // A missing network is reported as handled without calling the base onError, so
                // the default handling is skipped for that code only.
                if (code == Constant.ErrorCode.NO_NETWORK_AVAILABLE) {
                    return true;
                }
                return super.onError(code, message);
            }
        });
    }

    private void shareAction(final ShareContent mContent) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each empty field falls back to the page: the title to the web view title, the
                // content to that title directly followed by the current URL, the image to a fixed
                // default, the link to the current URL.
                ShareCrazy.showShareDialog(context,
                        //分享标题
                        TextUtils.isEmpty(mContent.getTitle()) ? webView.getTitle() : mContent.getTitle()
                        , //分享内容
                        TextUtils.isEmpty(mContent.getContent()) ? webView.getTitle() + webView.getUrl() : mContent.getContent(),
                        //网络图片地址
                        TextUtils.isEmpty(mContent.getImage()) ? "http://images.example/share/default.jpg" : mContent.getImage(),
                        //跳转的链接
                        TextUtils.isEmpty(mContent.getUrl()) ? webView.getUrl() : mContent.getUrl(),
                        KeyboardUtil.getDeviceId(context),
                        mContent.getShareList(),
                        mContent
                );
            }
        });
    }

    private void loginWithOther(String whichPlatform, final Activity activity) {
        final Platform platform = ShareSDK.getPlatform(activity.getApplication(), whichPlatform);
        platform.SSOSetting(false);
        // A valid stored account is removed, with cookies cleared on authorize, so authorize
        // starts a fresh session instead of reusing the stored one.
        if (platform.isValid()) {
            ShareSDK.removeCookieOnAuthorize(true);
            platform.removeAccount();
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // ShareCallback codes: 4 for a failed authorization, 5 for a cancel;
                // getAccessToken adds 3 and 4 for the server step.
                EventBus.getDefault().post(new ShareCallback(4));
            }

            @Override
            public void onComplete(Platform completedPlatform, int i, HashMap<String, Object> stringObjectHashMap) {
                // Token and user id come from the platform's stored data rather than the result
                // map, and the user id is sent as the openId of the server login.
                String accessToken = platform.getDb().getToken();
                String uid = platform.getDb().getUserId();
                Bundle b = new Bundle(3);
                b.putString("PlatformToken", accessToken);
                b.putString("PlatformId", uid);
                b.putString("Platform", whichPlatform);
                getAccessToken(uid, accessToken, whichPlatform, activity);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                EventBus.getDefault().post(new ShareCallback(5));
            }
        });
        platform.authorize();
    }

    protected void getAccessToken(final String openId, final String platformToken, final String platform, final Activity activity) {
        new HttpRequester(null).execute(activity, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                // Defaults are the sinaid/sina_token keys on weiboLoginUrl; WeChat switches to
                // openid/token on wechatLoginUrl and adds type 1, so uid u1 with token t1 posts
                // type=1, openid=u1, token=t1.
                ArrayMap<String, String> params = new ArrayMap<>(3);
                String sinaidKey = "sinaid";
                String sinaTokenKey = "sina_token";
                String url = ApiUrls.weiboLoginUrl;
                if (Wechat.NAME.equals(platform)) {
                    sinaidKey = "openid";
                    sinaTokenKey = "token";
                    url = ApiUrls.wechatLoginUrl;
                    params.put("type", "1");
                }
                params.put(sinaidKey, openId);
                params.put(sinaTokenKey, platformToken);
                return HttpHelper.createClient(activity).doPost(url, params);
            }

            @Override
            public void onSuccess(String data) {
                JSONObject dataObj = JsonUtils.getDataObject(data);

                // For WeChat, 3 is posted on every successful response, before the body is
                // checked.
                if (Wechat.NAME.equals(platform)){
                    EventBus.getDefault().post(new ShareCallback(3));
                }

                // The base success handling runs only when the data object has an access_token
                // key; without it nothing further happens.
                if (dataObj != null && dataObj.has("access_token")) {
                    if (!TextUtils.isEmpty(JsonUtils.optString(dataObj, "access_token"))) {
                        if (Wechat.NAME.equals(platform)) {
                        }
                    }
                    super.onSuccess(data);
                }
            }

            @Override
            public boolean onError(int code, String message) {
                // A failed server login for WeChat posts 4, the same code as a failed
                // authorization, before the base error handling.
                if (Wechat.NAME.equals(platform)) {
                    EventBus.getDefault().post(new ShareCallback(4));
                }
                return super.onError(code, message);
            }


        });
    }

    @JavascriptInterface
    public void uploadImage(String url, String className) {
        this.uploadUrl = url;
        this.uploadClassName = className;
        imageSelectHelper = new ImagePicker((FragmentActivity) context);
        imageSelectHelper.showDialog();
    }

    @JavascriptInterface
    public void closeTouch() {
        // closeTouch passes true and openTouch passes false to setCanScrollHor; both do nothing
        // when the view is null.
        if (checkWebView()) webView.setCanScrollHor(true);
    }

    @JavascriptInterface
    public void openTouch() {
        if (checkWebView()) webView.setCanScrollHor(false);
    }

    private boolean checkWebView() {
        return webView != null;
    }

    /**
     * Must follow uploadImage, since it uses the picker and the saved URL and class name; the host
     * activity forwards its onActivityResult arguments here.
     */
    public void handlerChooseImageResult(int requestCode, int resultCode, Intent data) {
        final String path = imageSelectHelper.handleActivityResult(requestCode, resultCode, data);
        // An empty path means nothing to upload, and the page gets no callback at all.
        if (TextUtils.isEmpty(path)) return;
        new HttpRequester(null).execute(context, new DefaultStringCallback() {

            @Override
            public String requestHttp() {
                return HttpHelper.createClient(context.getApplicationContext()).doPostImage(uploadUrl, path,
                        new ImageUploadParams(uploadClassName, null, null, null));
            }

            @Override
            public void onSuccess(String data) {
                // The response text is handed to the page unparsed, as a JavaScript string
                // literal.
                webView.loadUrl("javascript:uploadImageCallback(" + toJsString(data) + ")");
            }

            @Override
            public boolean onError(int code, String message) {
                // Failures reuse the same callback: code 500 with message a"b gives
                // {"error_code":500,"error_message":"a\"b"}, and returning true marks the error as
                // handled here.
                String error = "{" +
                        "\"error_code\":" + code + "," +
                        "\"error_message\":" + JSONObject.quote(message) +
                        "}";
                webView.loadUrl("javascript:uploadImageCallback(" + toJsString(error) + ")");
                return true;
            }
        });
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
}
