// Stand-in for AppsFlyer's consent data (AppsFlyer cannot run here: BUILD-NOTES.md).
package com.appsflyer;

public class AppsFlyerConsent {
    public final boolean dataUsage;
    public final boolean adsPersonalization;

    private AppsFlyerConsent(boolean dataUsage, boolean adsPersonalization) {
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    /**
     * Has no forNonGDPRUser counterpart, unlike AppsFlyer's class.
     */
    public static AppsFlyerConsent forGDPRUser(boolean dataUsage, boolean adsPersonalization) {
        return new AppsFlyerConsent(dataUsage, adsPersonalization);
    }
}
