/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform, not the real library: no sign-in or
 * share service is contacted. authorize() stores a stand-in account in getDb() (user id
 * "standin_<platform name>", user name "<platform name>用户", token "standin_token_<random UUID>")
 * and reports onComplete(this, ACTION_AUTHORIZING, info) on the main looper; share() sends nothing
 * and reports onComplete(this, ACTION_SHARE, empty result) on the main looper. Only the members
 * the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    public Platform(Context context, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * True while an authorization is stored.
     */
    public boolean isValid() {
        // Only the stored token counts here, because this stub keeps no expiry time. ShareSDK also
        // treats an authorization whose expiry has passed as invalid.
        return db.isValid();
    }

    public void removeAccount() {
        db.removeAccount();
    }

    /**
     * Nothing to set: the stand-in has no client app to hand the sign-in to.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        db.putAccount("standin_" + name, name + "用户", "standin_token_" + UUID.randomUUID().toString());
        final HashMap<String, Object> info = new HashMap<>();
        info.put("id", db.getUserId());
        info.put("nickname", db.getUserName());
        complete(ACTION_AUTHORIZING, info);
    }

    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void complete(final int action, final HashMap<String, Object> result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, result);
                }
            }
        });
    }

    /**
     * What to share: title, text, image URL and link.
     */
    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
