// Stand-in for an AppLovin MAX ad (the ad service is not served here).
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

}
