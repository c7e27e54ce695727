/*
 * Tests sign-in through the JsBridge object that PnMainActivity's page registers on its web view
 * as "AlraLorNative". A test calls the bridge as the page would, answers the screen started for
 * result with a made-up Intent, and reads the javascript the page was handed, an
 * AlraLor.onLoginResult call with a JSON object. GoogleHelper's sign-in client and
 * FacebookHelper's instance are static, so setup clears both to make them rebuild from this test's
 * settings. The last two tests check that FacebookHelper logs only when a Facebook app id is
 * present.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import alralor.BaseFragment;
import bridge.JsBridge;
import com.facebook.AccessToken;
import util.Settings;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private PnMainActivity activity;
    private BaseFragment page;

    @Before
    public void startTheLoginPage() throws Exception {
        // GoogleHelper keeps a static signInClient and FacebookHelper a static instance; clearing
        // them makes each one rebuild from the settings and strings set next.
        for (Class<?> helper : new Class<?>[]{FacebookHelper.class, GoogleHelper.class}) {
            Field field = helper.getDeclaredField(helper == GoogleHelper.class ? "signInClient" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The client id is read only in id-token mode, as googleIdTokenSignInAsksForTheClientId
        // checks.
        Settings.use("google_service_client_id", "client-1");
        Settings.strings("facebook_appid", "fb-app");
        activity = Robolectric.buildActivity(PnMainActivity.class, new Intent()).setup().get();
        // The page fragment is added through a transaction posted to the main looper, so the
        // looper is idled before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        page = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alralor_activity_fragment_container);
        // A token left over from an earlier test would let Facebook login answer without starting
        // a screen, as the second login in facebookSignInAnswersThePage shows.
        AccessToken.setCurrentAccessToken(null);
    }

    private JsBridge bridge() {
        return (JsBridge) shadowOf(page.getPnWebview()).getJavascriptInterface("AlraLorNative");
    }

    /** Answers the sign-in screen that was started for result; returns what the page was handed. */
    private String answer(int requestCode, int resultCode, Intent result) {
        // Takes the next screen started for result; the test throws if none was started, and the
        // request code check makes sure it is the expected sign-in screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        // The result reaches the page as posted javascript, so the looper is idled before the last
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.getPnWebview()).getLastEvaluatedJavascript();
    }

    private String google(Intent result) {
        // An empty mode string asks for a plain sign-in; "idtoken" instead adds the configured
        // client id to the request.
        bridge().googleLogin("");
        return answer(9001, Activity.RESULT_OK, result);
    }

    @Test
    public void googleSignInAnswersThePage() {
        assertEquals("javascript:AlraLor.onLoginResult({\"success\":true,\"openId\":\"g1\",\"userName\":\"Ann\","
                        + "\"userEmail\":\"ann@example.com\",\"errMsg\":\"\",\"loginType\":\"google\"})",
                google(new Intent().putExtra("id", "g1").putExtra("name", "Ann").putExtra("email", "ann@example.com")));
        // Each known status gives its own message, an unknown status (4) is reported as "code:
        // text", and a result with no id counts as a failure.
        assertTrue(google(new Intent().putExtra("status", 12501)).contains("\"errMsg\":\"Google sign-in was cancelled.\""));
        assertTrue(google(new Intent().putExtra("status", 12500)).contains("\"errMsg\":\"Google sign-in failed, please try again later.\""));
        assertTrue(google(new Intent().putExtra("status", 12502)).contains("\"errMsg\":\"Google sign-in is already in progress.\""));
        assertTrue(google(new Intent().putExtra("status", 4)).contains("\"errMsg\":\"4: Play Game Service unavailable\""));
        assertTrue(google(new Intent().putExtra("name", "Ann")).contains("\"success\":false"));

        GoogleHelper.signOut(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newest entry under the helper's tag is checked, because earlier tests in the
        // run may have logged under it too.
        assertEquals("Google signOut+++++true", ShadowLog.getLogsForTag("AlraLor GoogleHelper").get(ShadowLog.getLogsForTag("AlraLor GoogleHelper").size() - 1).msg);
    }

    @Test
    public void googleIdTokenSignInAsksForTheClientId() {
        bridge().googleLogin("idtoken");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("client-1", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("id_token_client_id"));
    }

    private String facebook(int resultCode, Intent result) {
        bridge().facebookLogin();
        return answer(64206, resultCode, result);
    }

    @Test
    public void facebookSignInAnswersThePage() {
        assertTrue(facebook(Activity.RESULT_OK, new Intent().putExtra("user_id", "f1")).contains("\"success\":true,\"openId\":\"f1\""));
        // The first login left a current token, so this call starts no screen and hands the page
        // the same openId straight away.
        bridge().facebookLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(shadowOf(page.getPnWebview()).getLastEvaluatedJavascript().contains("\"openId\":\"f1\""));

        // Logging out removes the token, so the next login starts the screen again. A cancelled
        // result gives success false with empty fields.
        bridge().facebookLogout();
        assertTrue(facebook(Activity.RESULT_CANCELED, null).contains("\"success\":false,\"openId\":\"\",\"userName\":\"\",\"userEmail\":\"\",\"errMsg\":\"\""));
        // A stale token followed by an error result gives errMsg from the "error" extra, and the
        // token is cleared.
        AccessToken.setCurrentAccessToken(new AccessToken("old", new java.util.Date(0)));
        assertTrue(facebook(Activity.RESULT_OK, new Intent().putExtra("error", "net down")).contains("\"errMsg\":\"net down\""));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookEventsAreLoggedOnlyWithAnAppId() {
        AppEventsLogger.EVENTS.clear();
        FacebookHelper helper = FacebookHelper.getInstance();
        helper.logEvent("boss_killed");
        helper.logAchievementUnlocked("first_win");
        helper.trackLevel(3);
        helper.logCompleteRegistration();
        Settings.use("ignored_events", "fb_mobile_complete_registration");
        helper.logCompleteRegistration();
        assertEquals("[boss_killed, fb_mobile_achievement_unlocked, first_win, fb_mobile_level_achieved=3.0, fb_mobile_complete_registration]",
                AppEventsLogger.EVENTS.toString());
        assertEquals("stand-in", helper.getSdkVersion());
    }

    @Test
    public void withoutAnAppIdFacebookDoesNothing() throws Exception {
        // Rebuilding the helper after Settings.strings() with no strings leaves it without an app
        // id, so no call logs and the version is empty.
        Field field = FacebookHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        Settings.strings();
        AppEventsLogger.EVENTS.clear();
        FacebookHelper.getInstance().logEvent("boss_killed");
        FacebookHelper.getInstance().trackLevel(3);
        assertTrue(AppEventsLogger.EVENTS.isEmpty());
        assertEquals("", FacebookHelper.getInstance().getSdkVersion());
    }
}
