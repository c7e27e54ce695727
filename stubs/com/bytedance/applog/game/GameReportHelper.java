// Stand-in for ByteDance AppLog's game events (not served here): each goes to AppLog.onEventV3.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        report("register", "method", method, "is_success", success);
    }

    public static void onEventLogin(String method, boolean success) {
        report("login", "method", method, "is_success", success);
    }

    public static void onEventPurchase(String type, String name, String id, int number, String channel,
                                       String currency, boolean success, int amount) {
        report("purchase", "content_type", type, "content_name", name, "content_id", id,
                "content_num", number, "payment_channel", channel, "currency", currency,
                "is_success", success, "currency_amount", amount);
    }

    public static void onEventUpdateLevel(int level) {
        report("update_level", "level", level);
    }

    private static void report(String event, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AppLog.onEventV3(event, params);
    }
}
