// Stand-in for the entry point of an outside SDK that the domestic build starts (not named here).
package app.login;

import android.app.Activity;

public class SdkInit {
    public static boolean initialized;

    public static void init(Activity activity) {
        initialized = true;
    }
}
