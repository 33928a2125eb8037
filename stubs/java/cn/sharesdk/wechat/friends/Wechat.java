/*
 * Stand-in for ShareSDK's Wechat platform (WeChat friends), not the real library: a Platform under the name
 * "Wechat" with the stand-in behaviour of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, NAME);
    }
}
