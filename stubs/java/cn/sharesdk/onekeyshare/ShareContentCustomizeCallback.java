/*
 * Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback, not the real library: called
 * with the chosen platform and its share parameters just before sharing, so they can be adjusted.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
