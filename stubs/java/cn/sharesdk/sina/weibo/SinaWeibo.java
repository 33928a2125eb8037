/*
 * Stand-in for ShareSDK's SinaWeibo platform (Sina Weibo), not the real library: a Platform under the name
 * "SinaWeibo" with the stand-in behaviour of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context, NAME);
    }
}
