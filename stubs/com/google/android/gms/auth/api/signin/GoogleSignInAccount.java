// Stand-in for Google sign-in's account (the sign-in service is not served here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    /** The account id. */
    public String p() {
        return id;
    }

    /** The e-mail address. */
    public String m() {
        return email;
    }

    /** The display name. */
    public String q() {
        return displayName;
    }
}
