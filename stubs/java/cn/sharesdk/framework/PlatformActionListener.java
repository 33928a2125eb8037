/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener, not the real library:
 * the callbacks Platform reports authorization and share results through.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
