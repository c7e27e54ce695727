// Stand-in for Facebook app events (not served here). It keeps what it was told in EVENTS
// ("name" or "name=value") so that a run can read it.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.facebook.AccessToken;

public class AppEventsLogger {
    public static final List<String> EVENTS = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken accessToken) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        EVENTS.add(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        EVENTS.add(eventName + "=" + valueToSum);
    }
}
