/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb, not the real library: holds the
 * stand-in account that Platform.authorize() stores, in memory only. Only the members the app
 * calls.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;
    private String token;

    void putAccount(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    void removeAccount() {
        userId = null;
        userName = null;
        token = null;
    }

    boolean isValid() {
        return token != null && !token.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
