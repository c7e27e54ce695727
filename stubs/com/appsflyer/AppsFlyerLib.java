// Stand-in for AppsFlyer (AppsFlyer cannot run here: BUILD-NOTES.md). It keeps what it was told
// in its public fields, so that a run can read it; nothing leaves the device.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public boolean started;
    public boolean debugLog;
    public AppsFlyerConsent consent;
    public Map additionalData;
    public String customerUserId;
    /** "name {values}" for each event. */
    public final List<String> events = new ArrayList<>();
    private final String uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getLeastSignificantBits();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName + " " + eventValues);
    }

    public void setAdditionalData(Map additionalData) {
        this.additionalData = additionalData;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
