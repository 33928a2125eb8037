/*
 * Login screen activity whose buttons start third-party platform authorization, open the
 * account-and-password dialog, or load registration and agreement pages through CommonActivity.
 * Credential login works as a pipeline. loginWithCredentials shows the loading dialog and starts a
 * thread that runs requestLogin, which posts to ApiUrls.loginUrl and turns the response into a
 * Handler message. handleMessage runs on the thread that created the Handler; it closes the
 * loading dialog and either passes the token and uid to onLoginSuccess or shows the error text.
 */
package com.evnotra.freezing.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.OnClick;

import cn.sharesdk.wechat.friends.Wechat;

import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.util.Constant;
import com.evnotra.freezing.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 登录
 */

public class LoginMainActivity extends BaseThirdLoginActivity {

  @Override
  protected int getLayoutResouce() {
    return R.layout.activity_login_main;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @OnClick(R.id.btn_login_wechat)
  public void wechatLogin() {
    authorizePlatform(Wechat.NAME);
  }

  @OnClick(R.id.tv_evnotra)
  public void evnotraLogin() {
    LoginEvnotraDialogFragment dialogFragment = new LoginEvnotraDialogFragment();
    dialogFragment.show(getFragmentManager(), " LoginEvnotraDialog");
  }

  @OnClick(R.id.tv_mobile) public void tvMobileClicked() {
    CommonActivity.startUrl(this, ApiUrls.registerUrl);
  }

  @OnClick(R.id.login_agreement)
  public void onAgreementClick() {

    CommonActivity.startUrl(getContext(), "https://www.app.example/event/privacy.html?type=dongluan");
  }

  /**
   * Posts account and password to the login URL on a worker thread. The result comes back through
   * the Handler: what 0 carries the raw JSON, any other what is the server error_code or
   * Constant.LOCAL_ERROR_CODE, with a message in obj.
   */
  public void loginWithCredentials(final String user, final String password, final int type) {

    // Holds the two form fields sent as the POST body.
    final ArrayMap<String, String> maps = new ArrayMap<>(2);
    maps.put("account", user);
    maps.put("password", password);
    DialogUtil.showDialog(loadingDialog);
    // The Handler binds to the thread that creates it, here the UI thread the dialog calls from,
    // so handleMessage can dismiss dialogs and show toasts.
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        DialogUtil.dismissDialog(loadingDialog);
        String errMessageString = null;
        // Only requestLogin's error_code 0 path sends what 0; token and uid come from the data
        // object, with optString and optInt giving "" and 0 when a key is missing.
        if (msg.what == 0) {
          try {
            JSONObject json = new JSONObject((String) msg.obj).getJSONObject("data");
            String access_token = json.optString("access_token");
            int uid = json.optInt("uid");
            onLoginSuccess(access_token, uid, type);
          } catch (JSONException e) {
            Toast.makeText(getContext(), "数据解析出错!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
          }
        } else if (msg.what == 1010 || msg.what == 1000 || msg.what == 110 || msg.what == 1004) {
          errMessageString = (String) msg.obj;

          Toast.makeText(getContext(), errMessageString, Toast.LENGTH_SHORT).show();
        } else {
          if (msg.obj == null) {
            errMessageString = "未知错误!";
          } else {
            errMessageString = msg.obj.toString();
          }
          if (errMessageString != null) {
            Toast.makeText(getContext(), errMessageString, Toast.LENGTH_SHORT).show();
          }
        }
        super.handleMessage(msg);
      }
    };

    // The network call runs off the UI thread; only the Handler message comes back to it.
    new Thread(() -> requestLogin(maps, handler)).start();
  }

  private void requestLogin(ArrayMap<String, String> data, Handler handler) {
    String url = ApiUrls.loginUrl;

    // 把获取到的结果给handler处理
    String result = HttpHelper.createClient(getContext()).doPost(url, data);
    // A null or empty response is reported as LOCAL_ERROR_CODE with a local message.
    if (result == null || TextUtils.isEmpty(result)) {
      handler.sendMessage(handler.obtainMessage(Constant.LOCAL_ERROR_CODE, "数据异常，请稍后再试~"));
    } else {
      try {
        JSONObject json = new JSONObject(result);
        // getInt throws when error_code is missing or not numeric, and the catch then reports a
        // parse error.
        int errcode = json.getInt("error_code");
        Message m;
        if (errcode == 0) {
          m = handler.obtainMessage(0);
          m.obj = result;
        } else {
          // The server's error code becomes what and its message becomes obj, which is the shape
          // handleMessage branches on.
          String message = json.getString("error_message");
          m = handler.obtainMessage(errcode);
          m.obj = message;
        }
        m.sendToTarget();
      } catch (JSONException e) {
        handler.sendMessage(handler.obtainMessage(Constant.LOCAL_ERROR_CODE, "数据解析出错!"));
        e.printStackTrace();
      }
    }
  }
}
