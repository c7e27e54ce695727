/*
 * Exposes native calls to the SDK pages' JavaScript: back navigation, the close and back controls
 * of the hosting BaseFragment, the page data, Google and Facebook sign-in, and storing the
 * signed-in user. The Google and Facebook sign-in calls are moved onto the UI thread, because
 * JavaScript interface calls arrive on a background thread of the web view. Their results come
 * back through a listener that builds a JSON object and posts a call to AlraLor.onLoginResult on
 * the main thread.
 */
package bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import alralor.BaseFragment;
import app.login.FacebookHelper;
import app.login.GoogleHelper;
import app.login.LoginListener;
import com.pn.sdk.activitys.PnMainActivity;
import core.AppContext;
import tasks.JsCallTask;
import tasks.TaskRunner;
import util.Logger;
import utils.PrefsStore;

/**
 * The native calls that the SDK's pages see as AlraLorNative.
 */
public class JsBridge {
    private static final String TAG = "AlraLor JsBridge";
    private final Activity activity;
    private final BaseFragment fragment;

    public JsBridge(Activity activity, BaseFragment fragment, boolean billingEnabled) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** The page's answer to AlraLor.proceeBackNavigation(): native back. */
    @JavascriptInterface
    public void performNativeBack() {
        // On any activity other than PnMainActivity, the call does nothing.
        if (activity instanceof PnMainActivity) {
            ((PnMainActivity) activity).performNativeBack();
        }
    }

    @JavascriptInterface
    public void setHiddenClose(boolean hidden) {
        fragment.setHiddenClose(hidden);
    }

    @JavascriptInterface
    public void setBackEnabled(boolean enabled) {
        fragment.setBackEnabled(enabled);
    }

    @JavascriptInterface
    public String getPageData() {
        // Returns "" while the fragment has no web view; otherwise returns the web view's data,
        // which is null if it was never set.
        return fragment.getPnWebview() == null ? "" : fragment.getPnWebview().getPageData();
    }

    /** loginUsed "idtoken" asks for the id token. */
    @JavascriptInterface
    public void googleLogin(String loginUsed) {
        activity.runOnUiThread(() -> GoogleHelper.login(activity, loginUsed, loginListener("google")));
    }

    @JavascriptInterface
    public void googleSignOut() {
        activity.runOnUiThread(() -> GoogleHelper.signOut(activity));
    }

    @JavascriptInterface
    public void facebookLogin() {
        activity.runOnUiThread(() -> FacebookHelper.getInstance().login(activity, loginListener("facebook")));
    }

    @JavascriptInterface
    public void facebookLogout() {
        FacebookHelper.getInstance().logout();
    }

    /**
     * Stores the signed-in user ({jwt, uid, accountId, nickname, loginType}), then opens the
     * deeplink that waited for the sign-in.
     */
    @JavascriptInterface
    public void saveUserInfo(String json) {
        try {
            JSONObject user = new JSONObject(json);
            // optString gives "" for a missing field, so absent fields overwrite older stored
            // values with "".
            PrefsStore.put("jwt", user.optString("jwt"));
            PrefsStore.put("uid", user.optString("uid"));
            PrefsStore.put("account_id", user.optString("accountId"));
            PrefsStore.put("nickname", user.optString("nickname"));
            PrefsStore.put("login_type", user.optString("loginType"));
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, so invalid JSON stores nothing and
            // leaves the pending deeplink waiting.
            Logger.error(TAG, "saveUserInfo: not JSON");
            return;
        }
        // remove takes the deeplink out of the map, so it opens only once.
        String deeplink = AppContext.pendingActions.remove("authorizeIntent");
        if (!TextUtils.isEmpty(deeplink)) {
            PnMainActivity.handleDeeplink(deeplink);
        }
    }

    /** Hands a sign-in result to the page's AlraLor.onLoginResult. */
    private LoginListener loginListener(final String loginType) {
        return (success, openId, userName, userEmail, errMsg) -> {
            JSONObject result = new JSONObject();
            try {
                // A null value leaves its key out; for example, a failed sign-in without openId
                // gives {"success":false,"errMsg":"…","loginType":"google"}.
                result.put("success", success).put("openId", openId).put("userName", userName)
                        .put("userEmail", userEmail).put("errMsg", errMsg).put("loginType", loginType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text becomes an object literal in the script. The web view is read when the
            // listener runs, and if it is gone by then, JsCallTask skips the call.
            TaskRunner.post(new JsCallTask(fragment.getPnWebview(), "javascript:AlraLor.onLoginResult(" + result + ")"));
        };
    }
}
