package com.evnotra.freezing.widget.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.BaseFiled;
import com.evnotra.freezing.entity.PoToken;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.DefaultStringCallback;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.http.HttpRequester;
import com.evnotra.freezing.util.DialogUtil;
import com.evnotra.freezing.util.GsonUtils;
import com.evnotra.freezing.util.JsonUtils;
import com.evnotra.freezing.util.TextSpanUtils;
import com.evnotra.freezing.util.ViewUtil;
import com.evnotra.freezing.widget.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONObject;

/**
 * 验证dialog
 */
public class ValidateFragmentDialog extends DialogFragment {
    //在回复帖子时调用
    public static final String TYPE_POST_REPLY = "forum_post_reply";
    //新发帖子时调用
    public static final String TYPE_POST_NEWTHREAD = "forum_post_newthread";
    //注册时调用
    public static final String TYPE_MEMBER_REGISTER = "member_register";

    private OnValidaSuccessListener mListener;

    public ValidateFragmentDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog the system recreated has lost its listener; a host that is the listener itself
        // gets the result.
        if (mListener == null && getActivity() instanceof OnValidaSuccessListener) {
            mListener = (OnValidaSuccessListener) getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_validation_fragment_dialog, container, false);
        final ImageView iv_progress = (ImageView) ViewUtil.findView(view, R.id.iv_progress);
        // Assumes the ImageView's drawable in the layout is an AnimationDrawable; the spinner runs
        // until the first page finishes and is then hidden.
        final AnimationDrawable animation = (AnimationDrawable) iv_progress.getDrawable();
        animation.start();
        WebView wv_content = (WebView) ViewUtil.findView(view, R.id.webview);
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.loadUrl(ApiUrls.fkzrCodeUrl);

        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setVisibility(View.VISIBLE);
                iv_progress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is decoded first so the JSON after the scheme is readable, and
                // nullToEmpty keeps startsWith from failing on a null decode.
                String dataUrl = TextSpanUtils.nullToEmpty(Uri.decode(url));
                if (dataUrl.startsWith("fkzr://")) {
                    JSONObject object = JsonUtils.parseJsonObject(TextSpanUtils.nullToEmpty(dataUrl.replace("fkzr://", "")));
                    if (mListener != null && object != null && "ValidateSuccess".equalsIgnoreCase(object.optString("type"))) {
                        String token = object.optString("token");
                        String challenge = object.optString("challenge");
                        String validate = object.optString("validate");
                        String seccode = object.optString("seccode");
                        mListener.onValidateSuccess(token, challenge, validate, seccode);
                        ValidateFragmentDialog.this.dismiss();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        return view;
    }

    /**
     * Besides the host fallback in onCreateView, this is the only path that sets the listener; the
     * tag Validation names the fragment in the activity's support fragment manager.
     */
    public static void showValidateDailog(FragmentActivity context, OnValidaSuccessListener listener) {
        ValidateFragmentDialog dialog = new ValidateFragmentDialog();
        dialog.setOnValidaSuccessListener(listener);
        dialog.show(context.getSupportFragmentManager(), "Validation");

    }

    /**
     * 1．问题帖：forum_post_newthread
     * 2．回复帖：forum_post_reply
     * 3．注册：member_register
     */
    public static void showValidateDailog(final FragmentActivity context, final String type, final OnValidaSuccessListener listener) {
        // An empty type skips the server check and shows the dialog straight away.
        if (TextUtils.isEmpty(type)) {
            showValidateDailog(context, listener);
        } else {
            LoadingDialog loadingDialog = DialogUtil.getLoadingDialog(context, null);
            new HttpRequester(loadingDialog).execute(context, new DefaultStringCallback() {
                @Override
                public String requestHttp() {
                    // The ArrayMap is sized for the single type parameter sent to the token URL.
                    Map<String, String> params = new ArrayMap<>(1);
                    params.put("type", type);
                    return HttpHelper.createClient(context).doGet(ApiUrls.tokenUrl, params);
                }

                @Override
                public void onSuccess(String result) {
                    BaseFiled<PoToken> resultBaseFiled = (BaseFiled<PoToken>) GsonUtils.parseGeneric(result, new TypeToken<BaseFiled<PoToken>>() {
                    }.getType());
                    // A reply that fails to parse or has no data does nothing: neither the dialog
                    // nor the listener is triggered.
                    if (resultBaseFiled != null && resultBaseFiled.data != null) {
                        // An empty token means no verification is needed for this type, so the
                        // listener gets four empty strings; a non-empty token opens the dialog
                        // through the untyped method.
                        if (TextUtils.isEmpty(resultBaseFiled.data.token)) {
                            if (listener != null)
                                listener.onValidateSuccess("", "", "", "");
                        } else {
                            showValidateDailog(context, listener);
                        }
                    }
                }
            });
        }
    }

    /**
     * Private, so callers set the listener only by going through showValidateDailog.
     */
    private void setOnValidaSuccessListener(OnValidaSuccessListener listener) {
        mListener = listener;
    }

    /**
     * Receives the four values from the verification page's ValidateSuccess JSON, or four empty
     * strings when the server returns no token.
     */
    public interface OnValidaSuccessListener {
        void onValidateSuccess(String token, String challenge, String validate, String seccode);
    }
}
