/*
 * Drives third-party sign-in through ShareSDK and turns its result into a session on the app
 * server. authorizePlatform clears any stale platform account, registers a listener and starts
 * authorization. The listener posts its outcome to handler, which toasts errors or calls
 * loginToServer with the platform id, token and user name. loginToServer posts these to
 * ApiUrls.appOauthUrl, and when the reply holds an access token, onLoginSuccess stores it with the
 * uid and restarts into MainActivity on a fresh task. lastPlatformName and lastAuthTime are shared
 * by isDuplicateAuth and the listener, which resets them after a completed or cancelled attempt.
 */
package com.evnotra.freezing.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.evnotra.freezing.common.EfApplication;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.ui.base.SimpleBaseActivity;
import com.evnotra.freezing.ui.other.MainActivity;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.Constant;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.widget.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第三方登录基类
 */

public abstract class BaseThirdLoginActivity extends SimpleBaseActivity {
    private static final String TAG = "BaseThirdLoginActivity";
    protected boolean isAuthorizing = false;
    /**
     * Optional trigger view; when a subclass sets it, it is made clickable again after an
     * authorization error or completion and after a failed server login.
     */
    protected View loginButton;
    /**
     * Platform name and time of the latest authorization attempt. isDuplicateAuth reads and
     * overwrites them, and onComplete and onCancel clear them.
     */
    private String lastPlatformName;
    private long lastAuthTime;
   protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = DialogUtil.createLoadingDialog(this,null);
    }

    /**
     * Created with no explicit looper, so it runs messages on the thread that builds the activity,
     * the main thread. The listener callbacks go through it before showing toasts or starting the
     * server login. What 1 carries text to toast; what 3 carries the Bundle built in onComplete.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
                case 3: {
                    Bundle bundle = (Bundle) msg.obj;
                    // A missing Platform falls back to Sina Weibo, so loginToServer then sends
                    // oauth_type sina; a missing id or token becomes an empty string.
                    loginToServer(bundle.getString("PlatformId", ""), bundle.getString("PlatformToken", ""),
                            bundle.getString("PlatformName"), bundle.getString("Platform", SinaWeibo.NAME));

                }
                break;
            }
        }
    };

    /**
     * Returns true only when the same platform is requested again less than Constant.TIMEOUT_5_MIN
     * after the previous attempt, and records this attempt either way. Example: Wechat at t and
     * again at t+1 min gives true; Wechat then SinaWeibo gives false because the names differ.
     */
    private boolean isDuplicateAuth(String platformName) {
        boolean flag = platformName.equals(lastPlatformName) &&  //同一平台
                (System.currentTimeMillis() - lastAuthTime < Constant.TIMEOUT_5_MIN);//5分钟内有重复访问
        lastPlatformName = platformName;
        lastAuthTime = System.currentTimeMillis();
        return flag;
    }

    /**
     * 第三方登录
     *
     * @param platformName
     */
    public void authorizePlatform(final String platformName) {
        DialogUtil.showDialog(loadingDialog);
        final Platform mPlatform = ShareSDK.getPlatform(EfApplication.getInstance(), platformName);
        if (mPlatform.isValid()) { // 已有授权,先清除授权
            // Removing the stored account, with cookies cleared on authorize, makes the user
            // authorize again instead of reusing a cached token.
            ShareSDK.removeCookieOnAuthorize(true);
            mPlatform.removeAccount();
        }
        mPlatform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                DialogUtil.dismissDialog(loadingDialog);
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                Message message = handler.obtainMessage(1, "第三方登录错误!错误原因:" + throwable.getMessage());
                handler.sendMessage(message);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                DialogUtil.dismissDialog(loadingDialog);
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                // Clearing the attempt record means the next attempt is not treated as a repeat,
                // so it keeps the default authorization mode.
                lastPlatformName = "";
                lastAuthTime = 0;
                // Token, id and name are read from the platform's stored data, not from the
                // callback's map.
                String platformToken = mPlatform.getDb().getToken();
                String platformId = mPlatform.getDb().getUserId();
                String uname = mPlatform.getDb().getUserName();
                Log.d("@@", "onComplete-->  platformId:" + platformId + "   userName:" + uname);
                Bundle b = new Bundle(3);
                b.putString("PlatformToken", platformToken);
                b.putString("PlatformId", platformId);
                b.putString("Platform", platformName);
                b.putString("PlatformName", uname);
                Message message = handler.obtainMessage(3, b);
                handler.sendMessage(message);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                DialogUtil.dismissDialog(loadingDialog);
                lastPlatformName = "";
                lastAuthTime = 0;
            }
        });
        // A repeat within the window passes true, which by the convention in the next comment
        // turns SSO off. onError does not clear the record, so a retry soon after an error uses
        // the other authorization mode.
        boolean sso = isDuplicateAuth(platformName);
        mPlatform.SSOSetting(sso); //设置false表示使用SSO授权方式
        Log.e(TAG, "sso:" + sso);
        mPlatform.authorize(); //要功能,不要数据

    }

    /**
     * 登录到服务器上
     *
     * @param platformId    平台ID
     * @param platformToken 平台的token
     * @param platformName  平台的用户名
     * @param platform      平台(腾讯qq/新浪微博等)
     */
    protected void loginToServer(final String platformId, final String platformToken, final String platformName,
                                 final String platform) {
        HttpRequester thridlogin = new HttpRequester(loadingDialog);
        thridlogin.execute(this, new DefaultStringCallback() {


            @Override
            public String requestHttp() {
                ArrayMap<String, String> postMap = new ArrayMap<String, String>(4);
                String postUrl = ApiUrls.appOauthUrl;
                // type is fixed at 4, and any platform other than Wechat is sent as sina.
                postMap.put("type", "4");
                postMap.put("oauth_type", Wechat.NAME.equals(platform) ? "wechat" : "sina");
                postMap.put("oauth_id", platformId);
                postMap.put("oauth_token", platformToken);
                postMap.put("qudao", KeyboardUtil.getChannel(BaseThirdLoginActivity.this));
                return HttpHelper.createClient(EfApplication.getInstance()).doPost(postUrl, postMap);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject dataObj = JsonUtils.getDataObject(result);
                // Without access_token nothing happens here, not even super.onSuccess. A uid is
                // stored only if present; otherwise 0 is passed on.
                if (dataObj != null && dataObj.has(("access_token"))) {
                    int uid = 0;
                    if (dataObj.has("uid")) {
                        uid = JsonUtils.optInt(dataObj, "uid");
                        spfUtil.setUid(uid);
                    }
                    String token = JsonUtils.optString(dataObj, "access_token");
                    if (!TextUtils.isEmpty(token)) {
                        int autoLoginTypeValue = Wechat.NAME.equals(platform) ? 4 : 1;
                        onLoginSuccess(token, uid, autoLoginTypeValue);
                    }
                    super.onSuccess(result);
                }
            }

            @Override
            public boolean onError(int resultCode, String msg) {
                // Re-enables the trigger so the user can retry after the server rejects the login.
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                return super.onError(resultCode, msg);
            }
        });

    }

    protected void onLoginSuccess(String token, int uid, int autoLoginTypeValue) {
        if (!TextUtils.isEmpty(spfUtil.getAccessToken())) {
            CommonUtils.clearLoginData(application);//已有登录信息时先清除
        }
        spfUtil.setAccessToken(token);
        spfUtil.setUid(uid);
        Intent intent = new Intent(application, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back from
        // MainActivity cannot reach the login screens; finish closes this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


}
