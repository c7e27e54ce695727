// Stand-in for Google sign-in's client (the sign-in service is not served here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The sign-in screen's Intent, to start for result. Its result Intent carries what
     * GoogleSignIn.getSignedInAccountFromIntent reads.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("id_token_client_id", options.idTokenClientId)
                .putExtra("request_email", options.email)
                .putExtra("request_id", options.id);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
