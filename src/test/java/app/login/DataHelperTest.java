/*
 * Tests DataHelper, which passes initialization, sign-in, events, payments, level and server to
 * AppsFlyer, TapDB, Toutiao's AppLog, Facebook's AppEventsLogger and AGConnectCrash. Each test
 * sets key/value settings through Settings.use and calls DataHelper's static methods with a
 * Robolectric activity. It then reads back what the SDK classes recorded: appsFlyer.events,
 * AppLog.EVENTS, AppEventsLogger.EVENTS and TapDbTracker's static fields. DataHelper keeps its
 * per-platform switches in static fields, and FacebookHelper keeps a static instance. Both live
 * across tests, so reset() restores them before each one, and allOn() gives a test every platform
 * at once.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;
import com.huawei.agconnect.crash.AGConnectCrash;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.netease.NetEaseAuth;
import app.tapdb.TapDbTracker;
import app.thirdparty.ThirdPartyInit;
import app.util.FetchDeviceInfo;
import manager.PermissionManager;
import util.Settings;
import utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private Activity activity;
    private final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
    /**
     * A one-element array lets the lambda below change the count, because a lambda cannot assign a
     * local or captured int; it counts how often DataHelper reports that init is done.
     */
    private final int[] completed = new int[1];
    private final DataHelper.InitCallback callback = () -> completed[0]++;

    /** The platforms' switches and the Facebook helper start anew, as in a new process. */
    @Before
    public void reset() throws Exception {
        // The names must match DataHelper's private static booleans; if one is renamed,
        // getDeclaredField throws and every test fails in setup. The null target works because the
        // fields are static.
        for (String flag : new String[]{"appsFlyerEnabled", "tapdbEnabled", "toutiaoEnabled"}) {
            Field field = DataHelper.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        // Clearing the singleton makes the next FacebookHelper.getInstance() build a new helper
        // that reads facebook_appid as set on the following line.
        Field facebook = FacebookHelper.class.getDeclaredField("instance");
        facebook.setAccessible(true);
        facebook.set(null, null);
        // The Facebook app id has to be in the string resources before the helper is built;
        // withoutAnAppIdFacebookDoesNothing shows that without it no events are logged.
        Settings.strings("facebook_appid", "fb-app");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These recorded lists are static and are shared by every test, so they are emptied here
        // to keep each test's assertions to its own calls.
        appsFlyer.events.clear();
        AppLog.EVENTS.clear();
        AppLog.config = null;
        AppEventsLogger.EVENTS.clear();
    }

    /**
     * Turns on all platforms. It runs the overseas init, then the Toutiao init, then answers the
     * phone permission, because AppLog is configured only once that answer arrives.
     */
    private void allOn(String... more) {
        String[] on = {"appflyer", "af-key", "tapdb", "tap-id", "tapdb_host", "https://tapdb.example.com",
                "channel", "store", "oaid_cert", "CERTIFICATE", "toutiao_appid", "tt-id"};
        // Appends the caller's extra pairs after the base pairs. For example, allOn("features",
        // "hwcrash") gives 14 entries, and the last two come from more.
        String[] all = Arrays.copyOf(on, on.length + more.length);
        System.arraycopy(more, 0, all, on.length, more.length);
        Settings.use(all);
        DataHelper.initThirdOverseas(activity, callback);
        DataHelper.initToutiaoWithPermission(activity);
        // A denial still releases the waiting Toutiao start, as the domestic init test shows by
        // checking AppLog.config just after the same call.
        PermissionManager.getInstance().onResult(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
    }

    @Test
    public void overseasInitStartsTheConfiguredPlatforms() {
        Settings.use("appflyer", "af-key", "tapdb", "tap-id", "tapdb_host", "https://tapdb.example.com",
                "channel", "store", "oaid_cert", "CERTIFICATE");
        DataHelper.initThirdOverseas(activity, callback);
        assertEquals("af-key", appsFlyer.devKey);
        assertTrue(appsFlyer.started && appsFlyer.consent.dataUsage);
        // The distinct id is the device GUID with its dashes removed, so a GUID "ab-cd" is sent as
        // "abcd".
        assertEquals(FetchDeviceInfo.getGuid().replace("-", ""), appsFlyer.additionalData.get("ta_distinct_id"));
        assertEquals("https://tapdb.example.com", TapDbTracker.host);
        assertEquals("tap-id", TapDbTracker.appId);
        assertEquals("store", TapDbTracker.channel);
        assertEquals("CERTIFICATE", TapDbTracker.oaidCert);
        // The callback runs exactly once for one overseas init.
        assertEquals(1, completed[0]);
        // No toutiao_appid is set here, so AppLog stays unconfigured.
        assertNull(AppLog.config);
    }

    /**
     * The domestic path asks for the phone permission by starting an activity whose "permissions"
     * extra lists it. The other SDKs and the NetEase pre-login (the "ntauth" feature) start, and
     * the callback fires, before AppLog is configured.
     */
    @Test
    public void domesticInitStartsToutiaoOnceThePhonePermissionIsSettled() {
        Settings.use("toutiao_appid", "tt-id", "channel", "store", "features", "ntauth");
        String phone = Manifest.permission.READ_PHONE_STATE;
        DataHelper.initThirdForCN(activity, callback);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertTrue(Arrays.asList(asked.getStringArrayExtra("permissions")).contains(phone));
        assertNull(AppLog.config);
        assertTrue(ThirdPartyInit.initialized && SdkInit.initialized);
        assertTrue(NetEaseAuth.getInstance(activity).preLoggedIn);
        assertEquals(1, completed[0]);

        // The answer to the pending request is what configures AppLog, with the app id and channel
        // taken from the settings.
        PermissionManager.getInstance().onResult(phone, PackageManager.PERMISSION_DENIED);
        assertEquals("tt-id", AppLog.config.appId);
        assertEquals("store", AppLog.config.channel);

        // Clearing the config lets the last assertion prove that the second init set it again.
        AppLog.config = null;
        // Once the permission is marked permanently denied, init starts no permission screen and
        // configures AppLog at once.
        PermissionManager.getInstance().markPermanentlyDenied(phone);
        DataHelper.initThirdForCN(activity, callback);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("tt-id", AppLog.config.appId);
    }

    /**
     * Sign-in data is read from PrefsStore, so the values are stored before reportSignIn.
     */
    @Test
    public void signInReachesEveryPlatformThatIsOn() {
        PrefsStore.put("uid", "u1");
        PrefsStore.put("account_id", "a1");
        PrefsStore.put("nickname", "Nick");
        PrefsStore.put("login_type", "google");
        DataHelper.reportSignIn(activity);
        // The switches were reset, so a sign-in before any init reaches neither AppsFlyer nor
        // AppLog.
        assertTrue(appsFlyer.events.isEmpty() && AppLog.EVENTS.isEmpty());

        allOn("features", "hwcrash");
        // The Facebook list is cleared after allOn so the check below sees only what this sign-in
        // logged.
        AppEventsLogger.EVENTS.clear();
        DataHelper.reportSignIn(activity);
        // TapDB receives account_id and nickname, while AGConnectCrash, AppsFlyer and AppLog
        // receive uid.
        assertEquals("a1", TapDbTracker.user);
        assertEquals("Nick", TapDbTracker.name);
        assertEquals("u1", AGConnectCrash.getInstance().userId);
        assertEquals("af_complete_registration {af_registration_method=}", appsFlyer.events.get(0));
        assertEquals("u1", appsFlyer.additionalData.get("ta_account_id"));
        assertEquals("u1", appsFlyer.customerUserId);
        assertEquals("u1", AppLog.userUniqueId);
        assertTrue(AppLog.EVENTS.toString().contains("register {\"method\":\"google\",\"is_success\":true}"));
        assertTrue(AppLog.EVENTS.toString().contains("login {\"method\":\"\",\"is_success\":true}"));
        assertEquals("[fb_mobile_complete_registration]", AppEventsLogger.EVENTS.toString());

        // Listing the Facebook registration event under ignored_events stops a second sign-in from
        // logging it, so the count stays at one.
        Settings.use("ignored_events", "fb_mobile_complete_registration");
        DataHelper.reportSignIn(activity);
        assertEquals(1, AppEventsLogger.EVENTS.size());
    }

    @Test
    public void eventsAreFilteredMappedOrSentUnchanged() {
        // Adds blocked_events as one comma-separated setting.
        allOn("blocked_events", "secret,dupspend_1");
        AppLog.EVENTS.clear();
        DataHelper.trackEvent(activity, "secret", true);
        // A call with "secret" reaches none of the three platforms.
        assertTrue(appsFlyer.events.isEmpty() && AppLog.EVENTS.isEmpty() && AppEventsLogger.EVENTS.isEmpty());
        DataHelper.trackEvent(activity, "dupspend_1", true);
        DataHelper.trackEvent(activity, "stdlevel", true);
        DataHelper.trackEvent(activity, "stdspend_6", true);
        DataHelper.trackEvent(activity, "boss_killed", true);
        // Facebook's list is in call order. The dupspend_1 call logs FindLocation before the name,
        // stdlevel becomes fb_mobile_add_to_cart, stdspend_6 logs Donate before the name, and
        // boss_killed passes unchanged.
        assertEquals("[FindLocation, dupspend_1, fb_mobile_add_to_cart, Donate, stdspend_6, boss_killed]",
                AppEventsLogger.EVENTS.toString());
        // AppsFlyer maps stdlevel to af_add_to_cart, while AppLog below keeps it as stdlevel.
        assertEquals("[dupspend_1 {}, af_add_to_cart {}, stdspend_6 {}, boss_killed {}]", appsFlyer.events.toString());
        assertEquals("[dupspend_1 {}, stdlevel {}, stdspend_6 {}, boss_killed {}]", AppLog.EVENTS.toString());
    }

    @Test
    public void paymentsOverZeroReachAppsFlyerAndToutiao() {
        allOn();
        AppLog.EVENTS.clear();
        // An amount of 0 reaches neither AppsFlyer nor AppLog.
        DataHelper.reportPayment(activity, "gem_1", 0f, "o1", "USD", "gems");
        assertTrue(appsFlyer.events.isEmpty() && AppLog.EVENTS.isEmpty());
        DataHelper.reportPayment(activity, "gem_1", 6.99f, "o1", "USD", "gems");
        assertTrue(appsFlyer.events.get(0).startsWith("af_purchase {"));
        assertTrue(appsFlyer.events.get(0).contains("af_revenue=6.99"));
        assertTrue(appsFlyer.events.get(0).contains("af_currency=USD"));
        // Toutiao receives the ¥ sign instead of the passed currency, and the amount cut to a
        // whole number: 6.99 is sent as 6.
        assertTrue(AppLog.EVENTS.get(0).contains("\"currency\":\"¥\""));
        assertTrue(AppLog.EVENTS.get(0).contains("\"currency_amount\":6}"));
    }

    @Test
    public void levelAndServerReachThePlatforms() {
        allOn();
        AppLog.EVENTS.clear();
        // setLevel2 and setServer take no activity, so they depend on the platforms that allOn has
        // already started.
        DataHelper.setLevel2(7);
        DataHelper.setServer("s3");
        // The server reaches TapDB only; the level reaches all four platforms, and Facebook
        // records it as a float (7.0).
        assertEquals(7, TapDbTracker.level);
        assertEquals("s3", TapDbTracker.server);
        assertEquals("af_level_achieved {af_level=7}", appsFlyer.events.get(0));
        assertEquals("[update_level {\"level\":7}]", AppLog.EVENTS.toString());
        assertEquals("[fb_mobile_level_achieved=7.0]", AppEventsLogger.EVENTS.toString());
    }

    @Test
    public void versionsAndIdsAreEmptyWhileAppsFlyerIsOff() {
        Settings.use();
        DataHelper.initThirdOverseas(activity, callback);
        // Concatenating the two getters gives "" only if both return empty strings; a null would
        // have turned into "null".
        assertEquals("", DataHelper.getAppsFlyerUid() + DataHelper.getAppsFlyerSdkVersion());
        assertTrue(!DataHelper.isToutiaoConfigured());
        allOn();
        assertEquals(appsFlyer.getAppsFlyerUID(activity), DataHelper.getAppsFlyerUid());
        assertTrue(DataHelper.isToutiaoConfigured());
        // The AppLog version is checked against a fixed expected string.
        assertEquals("20.3.1", DataHelper.getAppLogVersion());
    }
}
