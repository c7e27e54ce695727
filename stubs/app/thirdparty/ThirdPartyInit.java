// Stand-in for the entry point of the outside SDKs that the domestic build starts (not named here).
package app.thirdparty;

public class ThirdPartyInit {
    public static boolean initialized;

    public static void init() {
        initialized = true;
    }
}
