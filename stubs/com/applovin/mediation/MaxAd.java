// Stand-in for an AppLovin MAX ad (the ad service is not served here).
package com.applovin.mediation;

public class MaxAd {
}
