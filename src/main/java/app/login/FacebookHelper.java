/*
 * Wraps the Facebook SDK for login and app event logging. The single instance from getInstance
 * reads the app id from a string resource, and an empty id turns the event methods, getSdkVersion
 * and handleActivityResult into logged no-ops. login registers a callback on the shared
 * LoginManager with this instance's CallbackManager and opens the login screen; the result reaches
 * that callback only when the host activity passes its onActivityResult data to
 * handleActivityResult. Results go back through LoginListener with the Facebook user id as the
 * open id and empty name and email.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import core.AppContext;
import util.ConfigReader;
import util.Logger;
import util.ResourceUtils;

public class FacebookHelper {

    private static FacebookHelper instance;
    /**
     * Created only when the app id is present; stays null otherwise, and handleActivityResult
     * checks for that before forwarding.
     */
    private CallbackManager callbackManager;
    private String appId;

    private FacebookHelper(){
        // Read from the string resource, not from ConfigReader; every method below checks this
        // field.
        appId = AppContext.context.getString(ResourceUtils.getId("facebook_appid", "string"));

        if (!TextUtils.isEmpty(appId)){
            try {
                Logger.info("AlraLor FacebookHelper", "facebook create callbackManager.");
                callbackManager = CallbackManager.Factory.create();
                FacebookSdk.setAutoInitEnabled(true);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads facebook_appid from ConfigReader, a different source from the string resource the
     * instance methods use.
     */
    public static String getAppId(){
        return ConfigReader.getValue("facebook_appid");
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FacebookHelper getInstance(){
        if (instance != null){
            return instance;
        }
        instance = new FacebookHelper();
        return instance;
    }

    public void logCompleteRegistration() {
        if (TextUtils.isEmpty(appId)) {
            Logger.debug("AlraLor FacebookHelper", "FacebookAppId is empty, 取消统计完成注册事件! ");
            return;
        }
        // EventFilter can suppress this standard registration event by its name.
        if (EventFilter.getInstance().isIgnored("fb_mobile_complete_registration")) {
            Logger.debug("AlraLor FacebookHelper", "取消统计完成注册事件：" + "fb_mobile_complete_registration");
            return;
        }

        try {
            Logger.debug("AlraLor FacebookHelper", "执行统计完成注册事件：" + "fb_mobile_complete_registration");
            AppEventsLogger.newLogger(AppContext.context, this.appId, null).logEvent("fb_mobile_complete_registration");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void logEvent(final String evtTrackTransferred){
        if (TextUtils.isEmpty(appId)){
            Logger.debug("AlraLor FacebookHelper", "FacebookAppId is empty, evtTrackTransferred return! ");
            return;
        }

        Logger.debug("AlraLor FacebookHelper", "evtTrackTransferred:" + evtTrackTransferred);
        try {
            // The argument is sent as the event name, with no parameters or value; a new logger
            // bound to the app id is built on each call.
            AppEventsLogger.newLogger(AppContext.context, this.appId, null).logEvent(evtTrackTransferred);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void logAchievementUnlocked(final String evtUnlockedAchievement){
        if (TextUtils.isEmpty(appId)){
            Logger.debug("AlraLor FacebookHelper", "FacebookAppId is empty, evtUnlockedAchievement return! ");
            return;
        }

        Logger.debug("AlraLor FacebookHelper", "Facebook UnlockedAchievement, description: " + evtUnlockedAchievement);
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(AppContext.context, this.appId, null);
            // Two events are logged: the standard achievement event, then the description itself
            // as a separate event name.
            logger.logEvent("fb_mobile_achievement_unlocked");
            logger.logEvent(evtUnlockedAchievement);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the app id is empty or when reading the SDK version throws.
     */
    public String getSdkVersion() {
        if (TextUtils.isEmpty(appId)){
            Logger.warn("AlraLor FacebookHelper", "facebookAppId is empty, getVersion false! ");
            return "";
        }

        String version = "";

        try {
            version = FacebookSdk.getSdkVersion();

            Logger.verbose("AlraLor FacebookHelper", "FacebookSdk version: " + version);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return version;
    }

    public void login(final Activity activity, final LoginListener loginListener) {
        Logger.debug("AlraLor FacebookHelper", "Facebook 开始登录...");

        try {
            final AccessToken currentToken = AccessToken.getCurrentAccessToken();
            // A token that exists and has not expired, together with a cached profile, counts as
            // logged in: success is reported at once with the profile id and no login screen is
            // shown. A valid token without a cached profile falls through to a fresh login.
            boolean isLoggedIn = currentToken != null && !currentToken.isExpired();
            if (isLoggedIn) {
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    loginListener.onLoginResult(true, profile.getId(), "", "", "");
                    return;
                }
            }

            // The callback is registered before the login screen starts, so the result delivered
            // through handleActivityResult finds it.
            LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // A success without an access token is reported as a failure and the session
                    // is logged out.
                    if (loginResult == null || loginResult.getAccessToken() == null) {
                        Logger.error("AlraLor FacebookHelper", "Facebook登录结束，获取AccessToken异常!");
                        loginListener.onLoginResult(false, "", "", "", "Facebook获取AccessToken异常！");
                        FacebookHelper.this.logout();
                        return;
                    }
                    Logger.debug("AlraLor FacebookHelper", "Facebook登录成功。");

                    String userId = loginResult.getAccessToken().getUserId();
                    // Only the user id is passed to the listener; this token string stays empty.
                    String accessToken = "";

                    Logger.debug("AlraLor FacebookHelper", "userId: " + userId + "  accessToken: "+accessToken);
                    loginListener.onLoginResult(true, userId, "", "", "");
                }

                @Override
                public void onCancel() {
                    Logger.debug("AlraLor FacebookHelper", "Facebook取消登录。");
                    // An empty errMsg tells the LoginListener the user cancelled rather than
                    // failed.
                    loginListener.onLoginResult(false, "", "", "", "");
                }

                @Override
                public void onError(FacebookException exception) {
                    Logger.error("AlraLor FacebookHelper", "Fabcebook登录发送错误: " + exception.toString());
                    loginListener.onLoginResult(false, "", "", "", exception.getMessage());
                    // Logs out only when a token is present after the error.
                    if (AccessToken.getCurrentAccessToken() != null) LoginManager.getInstance().logOut();
                }
            });

            // 登录前如果要请求更多的权限，请在List填写请求的权限
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void logout(){
        Logger.debug("AlraLor FacebookHelper", "Facebook登出。");
        try {
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a non-empty app id and an initialized SDK; then only results whose request code
     * matches the SDK's login or share offset are forwarded, and all others are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("AlraLor FacebookHelper", "Facebook结果回调,requestCode:" + requestCode);
        if (TextUtils.isEmpty(appId) || (! FacebookSdk.isInitialized())) {
            Logger.error("AlraLor FacebookHelper", "onActivityResult(), facebookAppId is empty, or facebook not initialized! facebookAppId: " + appId);
            return;
        }

        try {
          if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() || requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
                if (this.callbackManager != null) {
                    this.callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                Logger.debug("AlraLor FacebookHelper", "onActivityResult(),not facebook login or share ,return");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void trackLevel(Integer level) {
        if (TextUtils.isEmpty(appId)) {
            Logger.debug("AlraLor FacebookHelper", "FacebookAppId is empty, trackLevel return! ");
            return;
        }

        Logger.debug("AlraLor FacebookHelper", "trackAccount level:" + level);

        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(AppContext.context, appId, null);
            // The level is passed as the event's value to sum, not as a parameter.
            logger.logEvent("fb_mobile_level_achieved", level.intValue());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
