// Stand-in for TapDB, the TapTap analytics service (not served here). It keeps what it was told
// in its public fields, so that a run can read it; nothing leaves the device.
package app.tapdb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapDbTracker {
    public static String host;
    public static boolean log;
    public static String appId;
    public static String channel;
    public static String oaidCert;
    public static String user;
    public static String name;
    public static int level;
    public static String server;
    /** "orderId product amount currency payment" for each charge. */
    public static final List<String> CHARGES = new ArrayList<>();

    public static void setHost(String tapdbHost) {
        host = tapdbHost;
    }

    public static void enableLog(boolean enabled) {
        log = enabled;
    }

    public static void init(Context context, String tapdbAppId, String tapdbChannel, String gameVersion) {
        appId = tapdbAppId;
        channel = tapdbChannel;
    }

    public static void setOAIDCert(String cert) {
        oaidCert = cert;
    }

    public static void setUser(String userId) {
        user = userId;
    }

    public static void setName(String nickname) {
        name = nickname;
    }

    public static void setLevel(int userLevel) {
        level = userLevel;
    }

    public static void setServer(String serverId) {
        server = serverId;
    }

    public static void onCharge(String orderId, String product, long amount, String currency, String payment) {
        CHARGES.add(orderId + " " + product + " " + amount + " " + currency + " " + payment);
    }
}
