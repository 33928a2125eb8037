/*
 * Stand-in for the WeChat SDK message that ShareSDK's cn.sharesdk.wechat.utils hands on, not the
 * real library: a message with its media object. Only the members the app uses.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The content a message carries.
     */
    public interface IMediaObject {
    }
}
