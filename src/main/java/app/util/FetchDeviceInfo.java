/*
 * Gives device and build facts: the per-install GUID kept in PrefsStore, a masked form of secrets
 * for logs, settings values read through ConfigReader, and the app's debuggable flag.
 * requestDeviceId answers synchronously with the GUID.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.UUID;

import core.AppContext;
import util.ConfigReader;
import utils.DeviceUtils;
import utils.PrefsStore;

public class FetchDeviceInfo {
    /** The install's id: a UUID made once and stored. */
    public static String getGuid() {
        // The first call finds no stored value, then makes and stores a random UUID; later calls
        // return that UUID until the preferences are cleared.
        String guid = (String) PrefsStore.get("guid", "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            PrefsStore.put("guid", guid);
        }
        return guid;
    }

    /** A secret for the log: its first four characters only. */
    public static String mask(String secret) {
        // Example: "abcdefgh" gives "abcd****", while "abcd", "" and null all give "****", so
        // short secrets show nothing.
        if (secret == null || secret.length() <= 4) {
            return "****";
        }
        return secret.substring(0, 4) + "****";
    }

    public static String getChannel() {
        return ConfigReader.getValue("channel");
    }

    public static boolean isFirebaseDisabled() {
        // ConfigReader trims values, so " true " also counts, while "TRUE" does not.
        return TextUtils.equals(ConfigReader.getValue("firebase_disabled"), "true");
    }

    public static void requestDeviceId(Context context, DeviceIdListener listener) {
        // The listener is called on the caller's thread before this method returns.
        listener.onDeviceId(getGuid());
    }

    /** The app is debuggable. */
    public static boolean isDebug() {
        return (AppContext.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isFeatureEnabled(String name) {
        return DeviceUtils.hasFeature(name);
    }
}
