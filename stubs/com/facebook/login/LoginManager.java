// Stand-in for the Facebook sign-in (the sign-in service is not served here). The sign-in
// screen is started for result; its result Intent carries "user_id" and "expires_in" (seconds)
// on success, or "error"; RESULT_CANCELED is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * A manager not made by the factory throws ClassCastException here; the Facebook SDK checks
     * and throws FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_CANCELED || data == null) {
                        callback.onCancel();
                    } else if (data.hasExtra("error")) {
                        callback.onError(new FacebookException(data.getStringExtra("error")));
                    } else {
                        String userId = data.getStringExtra("user_id");
                        long expiresIn = data.getLongExtra("expires_in", 3600);
                        AccessToken token = new AccessToken(userId, new Date(System.currentTimeMillis() + expiresIn * 1000));
                        AccessToken.setCurrentAccessToken(token);
                        // The profile holds only the user id here; the Facebook SDK fetches the
                        // profile from its server instead.
                        Profile.setCurrentProfile(new Profile(userId));
                        callback.onSuccess(new LoginResult(token));
                    }
                    return true;
                });
    }

    /** Starts the sign-in screen for result, asking for the permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
