/*
 * Starts the WeChat entry activity with an extInfo extra, as an app-extend message would bring,
 * and checks that the text shows as a toast.
 */
package com.evnotra.freezing.wxapi;

import android.content.Intent;

import com.evnotra.freezing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import static org.junit.Assert.assertEquals;

public class WXEntryActivityTest extends AppTestBase {

    /** Job 10: an app-extend message from WeChat shows its extInfo. */
    @Test
    public void showsExtendMessage() {
        Intent fromWechat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "来自微信的邀请");
        // setup drives the activity from create through resume, so the toast is already there when
        // it returns.
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup();
        assertEquals("来自微信的邀请", ShadowToast.getTextOfLatestToast());
    }
}
