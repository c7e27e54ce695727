// Stand-in for an AppLovin MAX rewarded ad (the ad service is not served here): an ad loads at
// once, and showing it plays it through at once, calling the listener in the real order.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd();
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = new MaxAd();
        listener.onAdLoaded(loaded);
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        listener.onAdDisplayed(ad);
        listener.onRewardedVideoStarted(ad);
        listener.onUserRewarded(ad, new MaxReward("coins", 1));
        listener.onRewardedVideoCompleted(ad);
        listener.onAdHidden(ad);
    }
}
