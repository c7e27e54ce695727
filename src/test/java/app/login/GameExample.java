/*
 * Runs the calls a game makes on DataHelper, in the order they depend on each other. It
 * initializes first, then answers the phone permission for the Toutiao start, and stores the user
 * in PrefsStore before reportSignIn reads it. Events, a payment, level and server follow. It then
 * prints what each SDK class recorded, and reads the Firebase calls from Robolectric's log under
 * DataHelper's tag.
 */
package app.login;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.tapdb.TapDbTracker;
import util.Settings;
import utils.PrefsStore;

/**
 * Not a test: README's example of the game's side of DataHelper. It prints what each platform
 * received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        // the game's settings and string resources: every platform on
        Settings.use("appflyer", "af-key", "tapdb", "tap-id", "channel", "store", "toutiao_appid", "tt-id");
        Settings.strings("facebook_appid", "fb-app");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        DataHelper.initThirdOverseas(game, () -> System.out.println("init complete"));
        DataHelper.initToutiaoWithPermission(game);
        // 0 equals PackageManager.PERMISSION_GRANTED; the answer releases the Toutiao start that
        // initToutiaoWithPermission left waiting.
        manager.PermissionManager.getInstance().onResult("android.permission.READ_PHONE_STATE", 0);
        PrefsStore.put("uid", "player-1");  // as the sign-in page stores the user
        PrefsStore.put("login_type", "google");
        DataHelper.reportSignIn(game);
        DataHelper.trackEvent(game, "stdlevel", true);
        DataHelper.trackEvent(game, "boss_killed", true);
        DataHelper.reportPayment(game, "gem_1", 4.99f, "order-1", "USD", "gems");
        DataHelper.setLevel2(12);
        DataHelper.setServer("s1");

        System.out.println("AppsFlyer: " + AppsFlyerLib.getInstance().events);
        System.out.println("TapDB: user " + TapDbTracker.user + ", level " + TapDbTracker.level + ", server " + TapDbTracker.server);
        System.out.println("Toutiao: " + AppLog.EVENTS);
        System.out.println("Facebook: " + AppEventsLogger.EVENTS);
        // DataHelper's Firebase calls are visible only as log lines under this tag, so lines are
        // picked by their message prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlraLor DataHelper")) {
            if (item.msg.startsWith("mFirebaseAnalytics.logEvent")) {
                System.out.println("Firebase: " + item.msg);
            }
        }
    }
}
