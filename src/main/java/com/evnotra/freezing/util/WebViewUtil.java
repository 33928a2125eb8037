/*
 * Passes app state to a page in a WebView by loading javascript: URLs that declare global string
 * variables, first one holding the access token as JSON and then one holding device and app
 * details. parseMenuOptions turns a four-character flag string into menu labels.
 */
package com.evnotra.freezing.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evnotra.freezing.entity.AccessToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtil {

    public static void injectJs(final Context context, WebView webView) {
        injectToken(context, webView);
        injectPhoneInfo(context, webView);
    }

    private static void injectToken(Context context, WebView webView) {
        AccessToken usertoken = new AccessToken(PreferenceManager.getInstance().getAccessToken());
        Gson gson = new Gson();

        // The JSON is wrapped in single quotes, so the page receives a string that it must parse,
        // not an object.
        webView.loadUrl("javascript:var crazyjson='"
                + gson.toJson(usertoken) + "'");

    }

    public static void injectPhoneInfo(Context context, WebView webView) {
        String phoneJson = buildPhoneInfoJson(context);
        if (TextUtils.isEmpty(phoneJson))
            return;
        webView.loadUrl("javascript:var crazyPhoneInformation='" + phoneJson+"'");
    }

    /**
     * {"mobiletype":"vivo","timezone":"Asia\/Shanghai",
     * "appversion":"2.2.2","mobileversion":"4.4.4","mobile":"Android",
     * "network":"MOBILE"}
     */
    private static String buildPhoneInfoJson(Context context) {
        JSONObject jo = new JSONObject();
        // If a put throws, the error is logged and the fields added so far are still returned;
        // "version" carries the version code and "appversion" the version name.
        try {
            jo.put("mobile", "Android");
            jo.put("mobiletype", KeyboardUtil.getManufacturer());
            jo.put("mobileversion", KeyboardUtil.getOsVersion());
            jo.put("appversion", KeyboardUtil.getAppVersionName(context));
            jo.put("version", KeyboardUtil.getVersionCode(context));
            jo.put("network", NetworkUtil.isWifiConnected(context) ? "WIFI" : "MOBILE");
            jo.put("timezone", PreferenceManager.getInstance().getOriginTimeZone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public static String[] parseMenuOptions(String menuOptions) {
        // Null or wrong-length input shows all four options; otherwise each character that is '1'
        // enables one option, so "1010" gives share and copy link.
        if (menuOptions == null || menuOptions.length() != 4) {
            menuOptions = "1111";
        }
        List<String> options = new ArrayList<String>();
        if (menuOptions.charAt(0) == '1') {
            options.add("分享");
        }
        if (menuOptions.charAt(1) == '1') {
            options.add("刷新");
        }
        if (menuOptions.charAt(2) == '1') {
            options.add("复制链接");
        }
        if (menuOptions.charAt(3) == '1') {
            options.add("在浏览器打开");
        }

        // The labels are copied into the array in the same order as the flags.
        String[] result = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            result[i] = options.get(i);
        }
        return result;
    }
}
