/*
 * Robolectric tests of AppLovinRewardHelper's rewarded ad flow: showing an ad, failing to show
 * one, and retrying failed loads. Before each test, the helper's static ad is cleared, broadcasts
 * sent on AppContext.context are captured into received, and recorded charges are cleared. Ad
 * loads are counted from the "onAdLoaded." log lines under the helper's tag.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.tapdb.TapDbTracker;
import core.AppContext;
import util.Settings;

@RunWith(RobolectricTestRunner.class)
public class AppLovinRewardHelperTest {
    private Activity game;
    private final List<String> received = new ArrayList<>();

    @Before
    public void reset() throws Exception {
        // Clears the private static rewardedAd field by reflection, so an ad from an earlier test
        // doesn't carry over.
        Field ad = AppLovinRewardHelper.class.getDeclaredField("rewardedAd");
        ad.setAccessible(true);
        ad.set(null, null);
        Settings.strings("pn_applovin_sdk_key", "max-key");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // what each broadcast carried when it was sent (the system copies it then)
        AppContext.context = new ContextWrapper(AppContext.context) {
            @Override
            public void sendBroadcast(Intent intent) {
                // Each broadcast must name the app's own package. It is recorded as its status,
                // plus label and amount for "reward", e.g. "reward coins 1".
                assertEquals(getPackageName(), intent.getPackage());
                received.add(intent.getStringExtra("status")
                        + ("reward".equals(intent.getStringExtra("status")) ? " " + intent.getStringExtra("label") + " " + intent.getIntExtra("amount", 0) : ""));
            }
        };
        TapDbTracker.CHARGES.clear();
    }

    private static int loads() {
        int loads = 0;
        // Loads are counted from log messages rather than from the helper's state.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlraLor AppLovinHelper")) {
            loads += item.msg.equals("onAdLoaded.") ? 1 : 0;
        }
        return loads;
    }

    @Test
    public void aReadyAdRewardsThePlayerAndLoadsTheNext() {
        Settings.use("applovin_unit_id", "unit-1", "tapdb", "tap-id");
        AppLovinRewardHelper.getInstance(game).showAd();
        // A shown ad broadcasts start, the reward and complete, in that order.
        assertEquals("[start, reward coins 1, complete]", received.toString());
        // The charge string is 23 digits, then the event name, amount 2, USD and applovin.
        assertTrue(TapDbTracker.CHARGES.get(0).matches("\\d{17}\\d{6} iap_applovin_reward 2 USD applovin"));
        // The two loads show that the next ad is loaded after this one was shown.
        assertEquals(2, loads());

        // With applovin_tapdb set to "false", showing a second ad adds no charge, so the list
        // still holds one.
        Settings.use("applovin_unit_id", "unit-1", "tapdb", "tap-id", "applovin_tapdb", "false");
        AppLovinRewardHelper.getInstance(game).showAd();
        assertEquals(1, TapDbTracker.CHARGES.size());
    }

    @Test
    public void noAdToShowOrAFailedDisplayIsCancelled() {
        Settings.use();
        // With no unit id set, showAd only broadcasts cancel and loads nothing.
        AppLovinRewardHelper.getInstance(game).showAd();
        assertEquals("[cancel]", received.toString());
        assertEquals(0, loads());

        Settings.use("applovin_unit_id", "unit-1");
        // A display failure broadcasts cancel, and the load count reaches 2.
        AppLovinRewardHelper.getInstance(game).onAdDisplayFailed(null, null);
        assertEquals("[cancel, cancel]", received.toString());
        assertEquals(2, loads());
    }

    @Test
    public void failedLoadsRetryAfterDoublingDelaysOfAtMost64Seconds() {
        Settings.use("applovin_unit_id", "unit-1");
        AppLovinRewardHelper helper = AppLovinRewardHelper.getInstance(game);
        // Seven load failures in a row.
        for (int i = 0; i < 7; i++) {
            helper.onAdLoadFailed("unit-1", null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(63));
        // After 63 seconds, one load plus five retries have run; the last two retries need the
        // final second, which matches delays capped at 64 seconds.
        assertEquals(1 + 5, loads());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1 + 7, loads());
    }
}
