// Stand-in for Google sign-in's options (the sign-in service is not served here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Asks for nothing here, while Google's default requests the user id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    final String idTokenClientId;
    final boolean email;
    final boolean id;

    private GoogleSignInOptions(Builder builder) {
        idTokenClientId = builder.idTokenClientId;
        email = builder.email;
        id = builder.id;
    }

    public static class Builder {
        private String idTokenClientId;
        private boolean email;
        private boolean id;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            email = options.email;
            id = options.id;
        }

        /** Asks for an id token for this server client id. */
        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
