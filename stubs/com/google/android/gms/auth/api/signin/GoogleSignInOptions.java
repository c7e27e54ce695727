// Stand-in for Google sign-in's options (the sign-in service is not served here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** The default sign-in. */
    public static final GoogleSignInOptions n = new Builder().build();

    final String idTokenClientId;
    final boolean email;
    final boolean profile;

    private GoogleSignInOptions(Builder builder) {
        idTokenClientId = builder.idTokenClientId;
        email = builder.email;
        profile = builder.profile;
    }

    public static class Builder {
        private String idTokenClientId;
        private boolean email;
        private boolean profile;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            email = options.email;
            profile = options.profile;
        }

        /** Asks for an id token for this server client id. */
        public Builder d(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        /** Asks for the e-mail address. */
        public Builder b() {
            email = true;
            return this;
        }

        /** Asks for the profile. */
        public Builder c() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
