// Stand-in for the Facebook SDK (sign-in and app events are not served here).
package com.facebook;

public class FacebookSdk {
    private static boolean initialized;

    /** Starts the SDK when auto-init is on. */
    public static void setAutoInitEnabled(boolean autoInit) {
        initialized = autoInit;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
