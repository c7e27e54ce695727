// Stand-in for ByteDance AppLog, the Toutiao analytics SDK (not served here). It keeps what it
// was told in its public fields, so that a run can read it; nothing leaves the device.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLog {
    private static final AppLog instance = new AppLog();
    public static InitConfig config;
    public static boolean encryptAndCompress;
    public static String userUniqueId;
    public static int resumed;
    /** "name {params}" for each event. */
    public static final List<String> EVENTS = new ArrayList<>();

    public static AppLog getInstance() {
        return instance;
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
    }

    public static void setEncryptAndCompress(boolean enabled) {
        encryptAndCompress = enabled;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event, JSONObject params) {
        EVENTS.add(event + " " + params);
    }

    public static void onResume(Activity activity) {
        resumed++;
    }
}
