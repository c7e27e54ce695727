/*
 * Tests PnMainActivity, which shows BaseFragment pages in alralor_activity_fragment_container. It
 * picks the page from the intent's "type" extra, with a "bundle" holding "url" and "result", or
 * from an alralor deeplink's "action" query. Tests start the activity with Robolectric, idle the
 * main looper so posted fragment transactions commit, and then inspect the top fragment's web
 * view: the loaded URL, the page data, the WebViewClient and the JsBridge. AppContext holds static
 * state that setup restores, and some tests reach PermissionManager, PrefsStore and several SDK
 * classes through their own static state.
 */
package com.pn.sdk.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pn.sdk.R;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import alralor.BaseFragment;
import alralor.PermissionFragment;
import aliauth.AliAuthManager;
import app.callback.PermissionResultListener;
import app.launcher.AppLauncher;
import app.login.NativeBridge;
import app.login.TapUpdateHelper;
import app.netease.NetEaseAuth;
import app.util.UserInfoProvider;
import bridge.JsBridge;
import core.AppContext;
import manager.PermissionManager;
import results.ExtraResultHandler;
import results.ResultRouter;
import util.Settings;
import utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PnMainActivityTest {
    /**
     * Asset prefix of the local HTML pages that the activity loads for login, store review and
     * errors.
     */
    private static final String PAGES = "file:///android_asset/alralor/ui/assets/html/pages/";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PnMainActivity> controller;

    @Before
    public void reset() {
        // AppContext is static, so the context is set and pending deeplink actions are cleared;
        // the authorize test would otherwise leave its stored link for later tests.
        AppContext.context = app;
        AppContext.pendingActions.clear();
        // Calls Settings.use() with no pairs so a test sees only the pairs it passes itself.
        Settings.use();
    }

    private PnMainActivity start(Intent intent) {
        // The controller is kept so later steps can deliver new intents and cycle pause and resume
        // on the same activity.
        controller = Robolectric.buildActivity(PnMainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * The bundle's "url" is the page to load and its "result" becomes the page data, as
     * webPageTypesLoadTheirUrlWithPageData checks.
     */
    private PnMainActivity startPage(String type, String url, String result) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("result", result);
        return start(new Intent().putExtra("type", type).putExtra("bundle", bundle));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast fails when a PermissionFragment is on top, which is why the permission test looks
     * that one up as a plain Fragment.
     */
    private static BaseFragment top(PnMainActivity activity) {
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alralor_activity_fragment_container);
    }

    private static String loaded(PnMainActivity activity) {
        return shadowOf(top(activity).getPnWebview()).getLastLoadedUrl();
    }

    private static WebViewClient client(PnMainActivity activity) {
        return shadowOf(top(activity).getPnWebview()).getWebViewClient();
    }

    private static JsBridge bridge(PnMainActivity activity) {
        return (JsBridge) shadowOf(top(activity).getPnWebview()).getJavascriptInterface("AlraLorNative");
    }

    private Intent deeplink(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void noTypeShowsTheLoginPageWithoutCloseAndStartsOneTapSignIn() {
        Settings.use("features", "atauth,ntauth");
        // Resetting the flag first lets the assertion prove this start ran the init for the
        // "atauth" feature.
        AliAuthManager.initialized = false;
        PnMainActivity activity = start(new Intent());
        assertEquals("main", top(activity).getArguments().getString("type"));
        assertEquals(PAGES + "login.html", loaded(activity));
        // The first page, started with no type, hides the close bar.
        assertEquals(View.GONE, activity.findViewById(R.id.close_layout).getVisibility());
        assertTrue(AliAuthManager.initialized);
        assertTrue(NetEaseAuth.getInstance(app).started);
    }

    @Test
    public void webPageTypesLoadTheirUrlWithPageData() {
        // Each listed type loads the bundle's url and hands the bundle's result to the page as its
        // data.
        for (String type : new String[]{"payment", "userCenter", "bugReport", "openService", "appreview", "requestLogin", "openUrl"}) {
            PnMainActivity activity = startPage(type, "https://example.com/" + type, "{\"k\":1}");
            assertEquals("https://example.com/" + type, loaded(activity));
            assertEquals("{\"k\":1}", top(activity).getPnWebview().getPageData());
        }
    }

    @Test
    public void bugReportTurnsPortraitWhenTheSettingsSaySo() {
        // The orientation setting applies to the bug report page, which turns portrait.
        Settings.use("custom_orientation", "portrait");
        PnMainActivity activity = startPage("bugReport", "https://example.com/bug", "{\"target\":\"bugReport\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void storeReviewShowsTheLocalPage() {
        assertEquals(PAGES + "storereview.html", loaded(start(new Intent().putExtra("type", "storereview"))));
    }

    @Test
    public void emailAndSmsLoginReplaceThePageOrShowOverItWhenBinding() {
        PnMainActivity activity = start(new Intent().putExtra("type", "requestEmailLogin"));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(PAGES + "login.html?mode=email", loaded(activity));

        // The "bind" extra puts the SMS login over the existing page, so two fragments are
        // present. The test cycles pause and resume and idles before counting so the change is
        // committed.
        controller.newIntent(new Intent().putExtra("type", "requestSmsLogin").putExtra("extra", "bind"));
        controller.pause().resume();
        idle();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(PAGES + "login.html?mode=sms", loaded(activity));

        // Without "bind" the login page replaces the stack again, leaving one fragment.
        controller.newIntent(new Intent().putExtra("type", "requestEmailLogin"));
        controller.pause().resume();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void permissionAnswersReachTheWaitingListener() {
        final StringBuilder answers = new StringBuilder();
        PermissionResultListener listener = new PermissionResultListener() {
            public void onSuccess() { answers.append("granted "); }
            public void onFailure() { answers.append("denied "); }
        };
        String phone = Manifest.permission.READ_PHONE_STATE;
        PnMainActivity game = start(new Intent());
        AppLauncher.requestPermissions(game, listener, false, phone);
        Intent asked = shadowOf(game).getNextStartedActivity();
        assertEquals("permisssion", asked.getStringExtra("type"));
        PnMainActivity activity = start(asked);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.alralor_activity_fragment_container);
        assertTrue(fragment instanceof PermissionFragment);
        assertEquals(50001, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(50001, new String[]{phone}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A denial while the system would still show a rationale counts as denied but not
        // permanently denied.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        PermissionManager.getInstance().setListener(listener);
        activity.onRequestPermissionsResult(50001, new String[]{phone}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(PermissionManager.getInstance().isDenied(phone));
        assertFalse(PermissionManager.getInstance().isPermanentlyDenied(phone));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(phone, false);
        String notify = Manifest.permission.POST_NOTIFICATIONS;
        // A permission already recorded as denied that is denied again with no rationale becomes
        // permanently denied. For notifications, the denial also stores request_notification_over
        // as true.
        PermissionManager.getInstance().recordDenied(notify);
        PermissionManager.getInstance().setListener(listener);
        activity.onRequestPermissionsResult(50001, new String[]{notify}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(PermissionManager.getInstance().isPermanentlyDenied(notify));
        assertEquals(Boolean.TRUE, PrefsStore.get("request_notification_over", Boolean.FALSE));
        assertEquals("granted denied denied ", answers.toString());
    }

    @Test
    public void plainDeeplinkOpensTheApp() {
        PnMainActivity activity = start(deeplink("alralor://open"));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void purchaseDeeplinkBroadcastsTheProduct() {
        PnMainActivity activity = start(deeplink("alralor://open?action=purchaseIntent&productIdentifier=gem_1"));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("AlraLorRequestPaymentNotification", sent.getAction());
        assertEquals("gem_1", sent.getStringExtra("productid"));
        assertEquals(app.getPackageName(), sent.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDeeplinkUsesTheStoreUpdateOrOpensTheDownloadUrl() {
        PnMainActivity activity = start(deeplink("alralor://open?action=updateIntent&placeholder=https://example.com/apk"));
        assertEquals("https://example.com/apk", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.taptap";
        shadowOf(app.getPackageManager()).installPackage(store);
        activity = start(deeplink("alralor://open?action=updateIntent&placeholder=https://example.com/apk"));
        assertEquals(activity, TapUpdateHelper.started);
        assertEquals(activity.toString(), PrefsStore.get("tapupdate_activity_id", ""));
    }

    @Test
    public void authorizeDeeplinkWaitsForSignInThenOpensWithJwt() {
        Settings.use("authorize_hosts", "example.com");
        String link = "alralor://open?action=authorizeIntent&url=https://example.com/auth";
        PnMainActivity activity = start(deeplink(link));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("Please sign in first.", ShadowToast.getTextOfLatestToast());
        assertEquals(link, AppContext.pendingActions.get("authorizeIntent"));

        PnMainActivity login = start(new Intent());
        // Saving user info through the bridge signs the user in and opens the waiting link with
        // the JWT appended: the URL gains "?&jwt=j1", and the pending entry is removed.
        bridge(login).saveUserInfo("{\"jwt\":\"j1\",\"uid\":\"u1\",\"accountId\":\"a1\",\"nickname\":\"n\",\"loginType\":\"google\"}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/auth?&jwt=j1", opened.getDataString());
        assertTrue(AppContext.pendingActions.isEmpty());
        assertEquals("u1", AppLauncher.getUserInfo().get("uid"));
        assertTrue(PermissionManager.isLoggedIn());
        assertEquals("a1 n google", UserInfoProvider.getInstance().getAccountId() + " "
                + UserInfoProvider.getInstance().getNickname() + " " + UserInfoProvider.getInstance().getLoginType());

        // The user is signed in by now, so nothing opening comes from the host not being listed in
        // authorize_hosts.
        start(deeplink("alralor://open?action=authorizeIntent&url=https://other.example/auth"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closeButtonFollowsThePageAndClosesPages() {
        PnMainActivity activity = startPage("openUrl", "https://example.com/a", null);
        BaseFragment page = top(activity);
        View closeLayout = activity.findViewById(R.id.close_layout);
        View back = activity.findViewById(R.id.back_btn);
        View close = activity.findViewById(R.id.close_btn);
        client(activity).onPageStarted(page.getPnWebview(), "https://example.com/a", null);
        assertEquals(View.VISIBLE, closeLayout.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        shadowOf(page.getPnWebview()).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(View.GONE, back.getVisibility());
        shadowOf(page.getPnWebview()).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(View.VISIBLE, back.getVisibility());

        // A URL carrying disable_close_btn=1 makes the close button INVISIBLE, and a click then
        // leaves the page in place.
        client(activity).onPageStarted(page.getPnWebview(), "https://example.com/a?disable_close_btn=1", null);
        assertEquals(View.INVISIBLE, close.getVisibility());
        close.performClick();
        idle();
        assertEquals(page, top(activity));

        // The local store review page hides the whole close bar.
        client(activity).onPageStarted(page.getPnWebview(), PAGES + "storereview.html", null);
        assertEquals(View.GONE, closeLayout.getVisibility());

        client(activity).onPageStarted(page.getPnWebview(), "https://example.com/a", null);
        // With the SMS bind page on top, the first close pops back to the original page and only
        // the second close finishes the activity.
        controller.newIntent(new Intent().putExtra("type", "requestSmsLogin").putExtra("extra", "bind"));
        controller.pause().resume();
        idle();
        close.performClick();
        idle();
        assertEquals(page, top(activity));
        assertFalse(activity.isFinishing());
        close.performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksThePageThenGoesBackOrCloses() {
        PnMainActivity activity = startPage("openUrl", "https://example.com/a", null);
        client(activity).onPageStarted(top(activity).getPnWebview(), "https://example.com/a", null);
        activity.onBackPressed();
        idle();
        assertEquals("javascript:AlraLor.proceeBackNavigation()", shadowOf(top(activity).getPnWebview()).getLastEvaluatedJavascript());
        bridge(activity).performNativeBack();
        idle();
        assertTrue(activity.isFinishing());

        activity = startPage("openUrl", "https://example.com/a", null);
        // The same holds after the page enables back, and on the login page.
        bridge(activity).setBackEnabled(true);
        bridge(activity).performNativeBack();
        idle();
        assertTrue(activity.isFinishing());

        activity = start(new Intent());
        bridge(activity).performNativeBack();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a main-frame GET request with a gesture for the given URL, as the client's callbacks
     * take it.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Builds an error with the host-lookup code and the given description.
     */
    private static WebResourceError error(final String description) {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void networkErrorShowsTheErrorPageWithRefer() {
        PnMainActivity activity = startPage("openUrl", "https://example.com/a", "{\"k\":1}");
        // A cache-miss error, and an error for a file URL, leave the loaded page unchanged.
        client(activity).onReceivedError(top(activity).getPnWebview(), request("https://example.com/a"), error("net::ERR_CACHE_MISS"));
        client(activity).onReceivedError(top(activity).getPnWebview(), request("file:///x.html"), error("net::ERR_FILE_NOT_FOUND"));
        // Advances the main looper by 100 ms so a delayed switch to the error page would have run
        // by the time of the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("https://example.com/a", loaded(activity));

        client(activity).onReceivedError(top(activity).getPnWebview(), request("https://example.com/a"), error("net::ERR_NAME_NOT_RESOLVED"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A name-resolution error loads the error page, whose data adds "refer" with the failed
        // URL; the JSON writer escapes each "/" as "\/".
        assertEquals(PAGES + "error.html", loaded(activity));
        assertEquals("{\"k\":1,\"refer\":\"https:\\/\\/example.com\\/a\"}", top(activity).getPnWebview().getPageData());
        // Back from the error page finishes the activity.
        top(activity).onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOutsideTheWebGoToOtherApps() {
        PnMainActivity activity = startPage("openUrl", "https://example.com/a", null);
        WebViewClient client = client(activity);
        // http(s) links stay in the web view; a false return lets it load them.
        assertFalse(client.shouldOverrideUrlLoading(top(activity).getPnWebview(), request("https://example.com/b")));
        assertTrue(client.shouldOverrideUrlLoading(top(activity).getPnWebview(),
                request("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end")));
        assertEquals("market://details?id=com.example.scanner", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(top(activity).getPnWebview(), request("mailto:help@example.com")));
        assertEquals("mailto:help@example.com", shadowOf(activity).getNextStartedActivity().getDataString());

        // checkActivities(true) makes Robolectric fail a start that no activity resolves, and the
        // call must still return true, having handled the link.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(top(activity).getPnWebview(),
                request("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end")));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        PnMainActivity activity = startPage("openUrl", "https://example.com/a", null);
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // The chooser is started for result; the picked URI in the result's data is passed to the
        // page's callback as a one-element array.
        shadowOf(top(activity).getPnWebview()).getWebChromeClient().onShowFileChooser(top(activity).getPnWebview(), callback, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        idle();
        assertEquals(Uri.parse("content://images/1"), picked[0][0]);
    }

    @Test
    public void agreedTermsCloseTheTermPage() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://example.com/term.html");
        // sdkOpenTerm marks the page as the terms page, which the term broadcast closes after
        // setting AppContext.termFinished.
        bundle.putBoolean("sdkOpenTerm", true);
        PnMainActivity activity = start(new Intent().putExtra("type", "openUrl").putExtra("bundle", bundle));
        app.sendBroadcast(new Intent("AlraLorTermNotification").setPackage(app.getPackageName()));
        idle();
        assertTrue(AppContext.termFinished);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityResultsReachTheSignInAndExtraHandlers() {
        Settings.use("features", "extraresults");
        // The flag is cleared right after the call, before any assertion, so a failed assertion
        // cannot leave it on for later tests.
        NativeBridge.enabled = true;
        PnMainActivity activity = start(new Intent());
        activity.onActivityResult(4321, android.app.Activity.RESULT_OK, null);
        NativeBridge.enabled = false;
        assertEquals(4321, NativeBridge.lastRequestCode);
        assertEquals(4321, ExtraResultHandler.lastRequestCode);
        // One activity result reaches NativeBridge, ExtraResultHandler (through the "extraresults"
        // feature) and ResultRouter with the same request code.
        assertEquals(4321, ResultRouter.lastRequestCode);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeKeepsTheInputAboveTheKeyboardAndHidesTheNavigationBar() {
        PnMainActivity activity = start(new Intent());
        View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // In landscape, a global layout sets the content height to the visible frame's height, and
        // window focus hides the navigation bar.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        android.graphics.Rect visible = new android.graphics.Rect();
        content.getWindowVisibleDisplayFrame(visible);
        assertEquals(visible.height(), content.getLayoutParams().height);
        activity.onWindowFocusChanged(true);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }
}
