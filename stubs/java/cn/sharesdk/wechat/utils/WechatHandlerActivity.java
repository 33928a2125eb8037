/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity, not the real library:
 * WeChat itself is not available, so the request comes in the starting intent. With the extra
 * EXTRA_EXT_INFO the activity calls onShowMessageFromWXReq with an app-extend message carrying that
 * text; without it, onGetMessageFromWXReq. Then it finishes, as the real one does.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    /**
     * String extra: the extInfo of an app-extend message to show.
     */
    public static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_EXT_INFO)) {
            onShowMessageFromWXReq(new WXMediaMessage(new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO))));
        } else {
            onGetMessageFromWXReq(new WXMediaMessage());
        }
        finish();
    }

    /**
     * WeChat asks the app for a message.
     */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /**
     * WeChat hands the app a message to show.
     */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
