/*
 * Recovers a password by user name or email. The user enters an account and passes a captcha check
 * in ValidateFragmentDialog. The account, a token and the challenge, validate and seccode results
 * are then sent to ApiUrls.oauthUrl. handleAccountInfo judges the server's data object: if any QQ,
 * Sina, WeChat or Facebook binding is authorized, a dialog shows the third-party bindings.
 * Otherwise a confirmation reports the reset email and closes the activity on confirm. A tip popup
 * under the forgot-username label points the user to third-party logins, and MobclickAgent is told
 * of each resume and pause.
 */
package com.evnotra.freezing.ui.login;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evnotra.freezing.R;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.util.CommonUtils;
import com.evnotra.freezing.util.DensityUtil;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.TextSpanUtils;
import com.evnotra.freezing.util.ToastUtils;
import com.evnotra.freezing.widget.LoadingDialog;
import com.evnotra.freezing.widget.dialog.ConfirmDialogFragment;
import com.evnotra.freezing.widget.dialog.ThridPartBindInfoDialogFragment;
import com.evnotra.freezing.widget.dialog.ValidateFragmentDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码(通过用户名或者邮箱)
 */

public class FindMyPassWordActivity extends BaseThirdLoginActivity implements ValidateFragmentDialog.OnValidaSuccessListener {
    @BindView(R.id.tv_uname_email) TextView tvUnameEmail;
    @BindView(R.id.tv_forget_username) TextView tvForgetUsername;
    @BindView(R.id.etUser) EditText etUser;
    /**
     * Prefilled account text; it starts empty and is replaced by the optional userName intent
     * extra, which may set it to null.
     */
    private String userName = "";
    /**
     * Separate from the base class's loadingDialog; it is shown during the reset request and
     * dismissed in onDestroy.
     */
    private LoadingDialog resetLoadingDialog;
    @Override
    protected int getLayoutResouce() {
        return R.layout.a_find_password;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopBarTitle("找回密码");
        fillUserName();
        if (getIntent() != null) {
            userName = (String) getIntent().getCharSequenceExtra("userName");
        }
        // Only this call can fill the field, because userName is still empty at the first call;
        // the cursor is then moved to the end of the text.
        fillUserName();
        resetLoadingDialog = DialogUtil.createLoadingDialog(this,null);
    }

    private void fillUserName() {
        if (!TextUtils.isEmpty(userName)) {
            etUser.setText(userName);
            etUser.setSelection(etUser.getText().length());
        }
    }

    @OnClick(R.id.btn_submit)
    public void onSubmit() {
        // This local value only gates the dialog. onValidateSuccess reads the field again, so any
        // edits made while the dialog is open are what gets sent.
        String userName = etUser.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast("用户名,邮箱不能为空!");
            return;
        }
        ValidateFragmentDialog.showValidateDailog(this, this);
    }

    /**
     * Shows a popup centered horizontally on the screen, with its arrow pointing at the middle of
     * the forgot-username label.
     */
    @OnClick(R.id.tv_forget_username) public void showTips(View v) {
        final View view = LayoutInflater.from(this).inflate(R.layout.l_forget_username_tips, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_content);
        tv.setText("如忘记用户名，请逐一尝试微信、微博\n等登录方式，直到找到记录数据的账\n号。");
        ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftUname = DensityUtil.getViewWidth(tvUnameEmail);
        int leftForgetUsername = DensityUtil.getViewWidth(tvForgetUsername);
        int width = DensityUtil.getViewWidth(arrow);
        int screenCenter = (DensityUtil.getScreenWidth(this) - DensityUtil.getViewWidth(tv)) / 2;
        // Arrow left margin is the label centre minus the popup's left edge minus half the arrow,
        // taking the getViewWidth results as widths and 15dp as the row's left inset. Example:
        // screen 1080 and tip 600 put the popup's left edge at 240. With 15dp = 45 px, account
        // label 300 and forget label 200, the label centre is 445. An arrow of 30 gives 445 - 240
        // - 15 = 190.
        layoutParams.setMargins(DensityUtil.dip2px(this, 15) + leftUname + leftForgetUsername / 2 - screenCenter - width / 2, 0, 0, 0);
         arrow.setLayoutParams(layoutParams);


        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        tv.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The anchor's left edge sits at 15dp plus the account label width, so this x offset moves
        // the popup to the centered position. With the numbers above, -(300 + 45 - 240) = -105
        // takes 345 to 240.
        popupWindow.showAsDropDown(v, -(DensityUtil.getViewWidth(tvUnameEmail) + DensityUtil.dip2px(this, 15) - (DensityUtil.getScreenWidth(this) / 2 - DensityUtil.getViewWidth
                (tv) / 2)), 0);
    }

    @Override public void onValidateSuccess(String validateToken, final String geeTestResultChallenge, final String geeTestResultValidate,
                                            final String geeTestResultSeccode) {
        final String username = etUser.getText().toString().trim();
        requestResetPassword(username, validateToken, geeTestResultChallenge, geeTestResultValidate, geeTestResultSeccode);
    }

    /**
     * 检测用户名或者邮箱是否存在
     *
     * @param username
     */
    private void requestResetPassword(final String username, final String token, final String geeTestResultChallenge, final String geeTestResultValidate, final String geeTestResultSeccode) {
        HttpRequester checkReg = new HttpRequester(resetLoadingDialog);
        checkReg.execute(this, new DefaultStringCallback() {
            @Override
            public String requestHttp() {
                Map<String, String> getMap = new ArrayMap<String, String>(5);
                String getUrl = ApiUrls.oauthUrl;
                getMap.put("username", username);
                // Only the validate token goes through TextSpanUtils.encode; the three captcha
                // results are sent as given.
                getMap.put("token", TextSpanUtils.encode(token));
                getMap.put("geetest_challenge", geeTestResultChallenge);
                getMap.put("geetest_validate", geeTestResultValidate);
                getMap.put("geetest_seccode", geeTestResultSeccode);
                return HttpHelper.createClient(application).doGet(getUrl, getMap);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JsonUtils.getDataObject(result);
                // A missing data object is reported as an unknown account; super.onSuccess runs in
                // both branches.
                if (jsonObject == null) {
                    ToastUtils.showToast("用户不存在!请检查用户名是否正确!");
                } else {
                    handleAccountInfo(jsonObject, username);
                }
                super.onSuccess(result);
            }
        });

    }

    /**
     * 用户数据处理
     *
     * @param jsonObject
     */
    private void handleAccountInfo(JSONObject jsonObject, String username) {
        String uname_qq = "";
        String uname_sina = "";
        String uname_weixin = "";
        String uname_facebook = "";
        if (jsonObject.optJSONObject("qzone") != null) {
            uname_qq = getAuthorizedNickname(jsonObject.optJSONObject("qzone"));
        }
        if (jsonObject.optJSONObject("sina") != null) {
            uname_sina = getAuthorizedNickname(jsonObject.optJSONObject("sina"));
        }
        if (jsonObject.optJSONObject("wechat") != null) {
            uname_weixin = getAuthorizedNickname(jsonObject.optJSONObject("wechat"));
        }
        if (jsonObject.optJSONObject("facebook") != null) {
            uname_facebook = getAuthorizedNickname(jsonObject.optJSONObject("facebook"));
        }
        // Any one of the four authorized bindings opens the binding dialog, which receives the
        // account name and the Sina and WeChat nicknames.
        if (!TextUtils.isEmpty(uname_qq) || !TextUtils.isEmpty(uname_sina) || !TextUtils.isEmpty(uname_weixin) || !TextUtils.isEmpty(uname_facebook)) {//如果有一个绑定即弹出提示第三方登录信息
            ThridPartBindInfoDialogFragment dialog = new ThridPartBindInfoDialogFragment();
            dialog.setData(username, uname_sina, uname_weixin);
            CommonUtils.showDialogFragment(getSupportFragmentManager(), dialog, "tpbd");
        } else {
            // The server's message text becomes the body of the mail-sent confirmation.
            String message = jsonObject.optString("message");
            showMailSentDialog(message);
        }

    }

    /**
     * Returns the nickname only when authorized is the string 1, ignoring case. A null object, a
     * missing key or {"authorized":0} gives an empty string.
     */
    private String getAuthorizedNickname(JSONObject obj) {
        return obj != null && "1".equalsIgnoreCase(obj.optString("authorized")) ? obj.optString("nickname") : "";
    }

    private void showMailSentDialog(String message) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setDialogTitle("密保邮件发送成功").setDialogMessage(message);
        // Confirming closes the activity, ending the recovery flow.
        dialog.setOnComfirmClickListener(new ConfirmDialogFragment.OnComfirmClickListener() {
            @Override
            public void onComfirmed(Fragment dialog) {
                finish();
            }
        });
        CommonUtils.showDialogFragment(getSupportFragmentManager(), dialog, "cdf");
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        DialogUtil.dismissDialog(resetLoadingDialog);
        super.onDestroy();
    }
}
