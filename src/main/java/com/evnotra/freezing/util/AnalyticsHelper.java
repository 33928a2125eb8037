/*
 * Sends Umeng MobclickAgent events using the application instance as context, either bare or with
 * one key-value pair. The tab and settings helpers fix the event id and the key.
 */
package com.evnotra.freezing.util;

import android.support.v4.util.ArrayMap;

import com.evnotra.freezing.common.EfApplication;
import com.umeng.analytics.MobclickAgent;

public final class AnalyticsHelper {
    /**
     * Every sendEvent call shares this map and clears it first, so each event carries only its own
     * pair.
     */
    private static ArrayMap<String, String> eventParams = new ArrayMap<>(1);

    //有关键value的事件在此方法统计
    public static void sendEvent(String eventId, String key, String value) {
        eventParams.clear();
        eventParams.put(key, value);
        MobclickAgent.onEvent(EfApplication.getInstance(), eventId, eventParams);
    }

    //底部tab点击行为
    public static void onEventMainActivityTab(String key) {
        sendEvent("其它", "底部tab", key);
    }

    //设置页行为
    public static void onEventMore(String value) {
        sendEvent("其它", "更多", value);
    }

    public static void onEvent(String event) {
        MobclickAgent.onEvent(EfApplication.getInstance(), event);
    }
}
