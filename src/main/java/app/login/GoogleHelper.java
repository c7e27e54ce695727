/*
 * Google Sign-In wrapper built on static state. login creates the sign-in client on first use,
 * stores the listener and starts the sign-in screen with request code 9001; the host activity must
 * pass its onActivityResult data to handleActivityResult, which reads the account and reports
 * through the stored listener. A success reports the account id, display name and email; failures
 * carry a message, replaced with localized text for some status codes. signOut reuses or creates
 * the same client.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import util.ConfigReader;
import utils.DeviceUtils;
import util.Logger;

public class GoogleHelper {
    /**
     * Built only once; the options chosen by the first login or signOut call stay in effect for
     * later calls, whatever loginUsed they pass.
     */
    private static GoogleSignInClient signInClient;

    /**
     * Overwritten by each login call, so only the most recent caller receives the result.
     */
    private static LoginListener loginListener;

    private static void initClient(Activity activity, String loginUsed) {
        GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        // "idtoken" also asks for an ID token for the client id in google_service_client_id; both
        // branches request email and id.
        if (TextUtils.equals(loginUsed, "idtoken")){
            String googleKey = ConfigReader.getValue("google_service_client_id");
            options = new GoogleSignInOptions.Builder(options).requestIdToken(googleKey).requestEmail().requestId().build();
        }else {
            options = new GoogleSignInOptions.Builder(options).requestEmail().requestId().build();
        }
        signInClient = GoogleSignIn.getClient(activity.getApplicationContext(), options);
    }

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug("AlraLor GoogleHelper", "requestCode:" + requestCode);
        // 9001 has to match the request code login passes to startActivityForResult.
        if (requestCode != 9001) {
            Logger.debug("AlraLor GoogleHelper", "not google login return");
            return;
        }

        // A result that arrives before any login call has set a listener is dropped.
        if (loginListener == null){
            Logger.error("AlraLor GoogleHelper", "loginListener is null, return!");
            return;
        }

        if (requestCode == 9001) {
            GoogleSignInAccount account;
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                if (task.isSuccessful()){
                    Log.d("AlraLor GoogleHelper", "Google Sign In was successful ");
                    // getResult throws ApiException if the task failed; that is caught below and
                    // reported with its message.
                    account = task.getResult(ApiException.class);
                    String personId = account.getId();
                    String userEmail = account.getEmail();
                    String userName = account.getDisplayName();

                    // An account without an id is reported as a failure.
                    if (!TextUtils.isEmpty(personId)) {
                        loginListener.onLoginResult(true, personId, userName, userEmail, "");
                    } else {
                        loginListener.onLoginResult(false, "", "", "", "Google登录获取openid失败！");
                    }

                    Logger.debug("AlraLor GoogleHelper", "GoogleHelper，personId:" + personId + ", email:" + userEmail);
                }else {
                    final Throwable exception = task.getException();
                    if (exception != null){
                        Logger.error("AlraLor GoogleHelper", "task is failed! Google sign in failed toString: " + exception.toString());

                        // Map known sign-in status codes to localized messages
                        String errorMessage = exception.getMessage();
                        // A message of exactly "4:" or "4: " gets an English note appended instead
                        // of a localized replacement.
                        if (!TextUtils.isEmpty(errorMessage) && (errorMessage.equals("4: ") || errorMessage.equals("4:"))){
                            Logger.debug("AlraLor GoogleHelper", "exception.getMessage() is  4: ");
                            loginListener.onLoginResult(false, "", "", "", exception.getMessage() + "Play Game Service unavailable");
                        }else {
                            Logger.debug("AlraLor GoogleHelper", "exception.getMessage() is " + exception.getMessage());
                            // The checks run in order, each on the message as already replaced; a
                            // message containing none of these codes is passed on unchanged.
                            if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("12501")){
                                errorMessage =DeviceUtils.getLocalizedString("ERROR_GOOGLE_12501");
                            }
                            if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("12502")){
                                errorMessage =DeviceUtils.getLocalizedString("ERROR_GOOGLE_12502");
                            }
                            if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("12500")){
                                errorMessage =DeviceUtils.getLocalizedString("ERROR_GOOGLE_12500");
                            }
                            loginListener.onLoginResult(false, "", "", "", errorMessage);
                        }
                    }else {
                        Logger.error("AlraLor GoogleHelper", "task is failed! Google sign in failed exception is null! ");
                        loginListener.onLoginResult(false, "", "", "", "Google登录发生未知异常.");
                    }
                }

            } catch (Exception e) {
                // Any exception while reading the result is reported to the listener as a failure
                // with its message.
                Log.e("AlraLor GoogleHelper", "Google sign in failed");
                loginListener.onLoginResult(false, "", "", "", e.getMessage());
            }
        }
    }

    public static void login(Activity activity, String loginUsed, @NonNull LoginListener loginListener) {
        Logger.debug("AlraLor GoogleHelper", "GooglHelper-->login");
        if (signInClient == null) {
            initClient(activity, loginUsed);
        }

        GoogleHelper.loginListener = loginListener;

        Intent intent = signInClient.getSignInIntent();

        activity.startActivityForResult(intent, 9001);
    }

    public static void signOut(Activity activity) {
        if (signInClient == null) {
            // Signing out before any login builds the client with default options, since "" is not
            // "idtoken".
            initClient(activity, "");
        }
        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Logger.debug("AlraLor GoogleHelper", "Google signOut+++++" + task.isSuccessful());
            }
        });
    }
}
