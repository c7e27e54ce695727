// Stand-in for the Facebook SDK (sign-in and app events are not served here).
package facebook;

public class FacebookSdk {
    private static boolean initialized;

    /** Starts the SDK (auto-init on). */
    public static void U(boolean autoInit) {
        initialized = autoInit;
    }

    /** The SDK's version. */
    public static String A() {
        return "stand-in";
    }

    /** The SDK is started. */
    public static boolean E() {
        return initialized;
    }
}
