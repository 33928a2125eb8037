/*
 * Static helpers for the HTTP layer. createClient hands out the OkHttpRequestClient instance for a
 * context, and userAgent builds a header string from the app version name, device model, channel
 * and a caller-given suffix.
 */
package com.evnotra.freezing.http;

import android.content.Context;

import com.evnotra.freezing.util.KeyboardUtil;
import com.evnotra.freezing.util.TextSpanUtils;

public final class HttpHelper {

    public static CrazyHttpClient createClient(Context context) {
        return OkHttpRequestClient.getInstance(context);
    }

    public static String userAgent(Context context, String subUserAgent) {
        String temp = TextSpanUtils.nullToEmpty(subUserAgent);
        // Parts are joined with single spaces, so an empty suffix leaves one trailing space.
        return "bz-eggfreezing-android-" + KeyboardUtil.getAppVersionName(context) + " "
                + KeyboardUtil.getDeviceModel() + " " + "BZChannelNo-"
                + KeyboardUtil.getChannel(context) + " " + temp;
    }
}
