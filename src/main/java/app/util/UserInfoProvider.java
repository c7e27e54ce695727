/*
 * Reads the signed-in user's fields from PrefsStore through one shared instance; each getter
 * returns "" when nothing is stored.
 */
package app.util;

import utils.PrefsStore;

/**
 * The signed-in user, as the sign-in page stored it (bridge.JsBridge.saveUserInfo).
 */
public class UserInfoProvider {
    private static final UserInfoProvider instance = new UserInfoProvider();

    public static UserInfoProvider getInstance() {
        return instance;
    }

    public String getUserId() {
        // The keys match those that JsBridge.saveUserInfo writes.
        return (String) PrefsStore.get("uid", "");
    }

    public String getAccountId() {
        return (String) PrefsStore.get("account_id", "");
    }

    public String getNickname() {
        return (String) PrefsStore.get("nickname", "");
    }

    public String getLoginType() {
        return (String) PrefsStore.get("login_type", "");
    }
}
