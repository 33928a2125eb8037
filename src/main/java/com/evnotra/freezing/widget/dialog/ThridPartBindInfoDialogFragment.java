/*
 * Shows a dialog telling the user that an account already has third-party logins bound, with one
 * row each for the Weibo and WeChat names, shown half-masked. The caller supplies the account text
 * and the names through setData before the dialog is shown, and onSaveInstanceState and
 * onCreateView carry them across recreation. Tapping a row asks the host FindMyPassWordActivity to
 * authorize that platform, and the exit button dismisses the dialog.
 */
package com.evnotra.freezing.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.login.FindMyPassWordActivity;
import com.evnotra.freezing.util.ViewUtil;

/**
 * 第三方绑定信息
 */
public class ThridPartBindInfoDialogFragment extends StyledDialogFragment implements View.OnClickListener {
    private TextView tv_title;
    private RelativeLayout rl_weibo;
    private TextView tv_weibo_name;
    private RelativeLayout rl_wechat;
    private TextView tv_wechat_name;
    private String mUserOrMail;
    private String mSinaName;
    private String mWechatName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restoring here, before setView runs, refills the fields after the system recreates the
        // fragment; without it a recreated dialog would show no title or rows.
        if (savedInstanceState != null) {
            setData(savedInstanceState.getString("userOrMail"), savedInstanceState.getString("sinaName"),
                    savedInstanceState.getString("wechatName"));
        }
        View view = inflater.inflate(R.layout.d_third_part_bind_info, container, false);
        initView(view);
        setView();
        return view;
    }

    /**
     * Must be called before the view is created, since setView reads these fields only once in
     * onCreateView; later calls do not refresh the text already shown.
     */
    public void setData(String userOrMail, String sinaName, String wechatName) {
        this.mUserOrMail = userOrMail;
        this.mSinaName = sinaName;
        this.mWechatName = wechatName;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userOrMail", mUserOrMail);
        outState.putString("sinaName", mSinaName);
        outState.putString("wechatName", mWechatName);
    }

    private void initView(View view) {
        rl_wechat = (RelativeLayout) ViewUtil.findViewAndSetClick(view, R.id.rl_wechat, this);
        rl_weibo = (RelativeLayout) ViewUtil.findViewAndSetClick(view, R.id.rl_weibo, this);
        tv_title = (TextView) ViewUtil.findView(view, R.id.tv_title);
        tv_wechat_name = (TextView) ViewUtil.findView(view, R.id.tv_wechat_name);
        tv_weibo_name = (TextView) ViewUtil.findView(view, R.id.tv_weibo_name);
        ViewUtil.findViewAndSetClick(view, R.id.btn_exit, this);
    }

    private void setView() {
        // With an empty account the layout's own title text stays in place.
        if (!TextUtils.isEmpty(mUserOrMail))
            tv_title.setText(mUserOrMail + "已绑定第三方账号\n可选择以下登录方式");
        //设置微信或者微博信息
        setTextIfNotEmpty(rl_weibo, tv_weibo_name, mSinaName);
        setTextIfNotEmpty(rl_wechat, tv_wechat_name, mWechatName);
    }

    /**
     * A null or empty name hides the whole row, so the user can't tap a platform that isn't bound.
     */
    private void setTextIfNotEmpty(ViewGroup container, TextView textView, String str) {
        if (!TextUtils.isEmpty(str)) {
            container.setVisibility(View.VISIBLE);
            textView.setText(getDisplayName(str));
        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps the first half of the name, rounding down, and replaces the rest with one star per
     * character, so the length is unchanged: "abcde" gives "ab***" and a single character gives
     * "*". name must not be null.
     */
    public static String getDisplayName(String name) {
        StringBuilder builder = new StringBuilder("");
        int length = name.length();
        builder.append(name.substring(0, length / 2));
        int stars = length - builder.length();
        for (int i = 0; i < stars; i++) {
            builder.append("*");
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wechat:
                loginWithThirdPlatform(Wechat.NAME);
                break;
            case R.id.rl_weibo:
                loginWithThirdPlatform(SinaWeibo.NAME);
                break;
            case R.id.btn_exit:
                dismiss();
                break;
        }
    }

    /**
     * 第三方登录统一入口
     */
    protected void loginWithThirdPlatform(String platformName) {
        // The host activity must be FindMyPassWordActivity, because the next line casts to it to
        // start authorization.
        if (TextUtils.isEmpty(platformName)) return;
        ((FindMyPassWordActivity) getActivity()).authorizePlatform(platformName);
    }

}
