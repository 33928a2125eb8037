/*
 * Stand-in for ShareSDK's WechatMoments platform (WeChat moments), not the real library: a Platform under the name
 * "WechatMoments" with the stand-in behaviour of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context, NAME);
    }
}
