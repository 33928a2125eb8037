/*
 * Stand-in for the WeChat SDK app-extend media object (cn.sharesdk.wechat.utils), not the real
 * library: carries the extInfo text that WeChat passes back to the app.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}
