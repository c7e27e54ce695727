// Stand-in for the Facebook sign-in's access token (the sign-in service is not served here).
package facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final Date expires;

    public AccessToken(String userId, Date expires) {
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Expired. */
    public boolean p() {
        return !new Date().before(expires);
    }

    /** The user id. */
    public String o() {
        return userId;
    }
}
