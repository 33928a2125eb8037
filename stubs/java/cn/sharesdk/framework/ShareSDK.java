/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK, not the real library: the sign-in and
 * share service is not available here. It hands out one Platform per name (Wechat, WechatMoments,
 * SinaWeibo, any other name as a plain Platform), kept for the life of the process. No real
 * accounts are involved. Only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            Context appContext = context == null ? null : context.getApplicationContext();
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat(appContext);
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments(appContext);
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo(appContext);
            } else {
                // Any other name gives a plain Platform in this stub. ShareSDK gives null for a
                // platform it does not have.
                platform = new Platform(appContext, name);
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Nothing to remove: the stand-in keeps no web cookies.
     */
    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
