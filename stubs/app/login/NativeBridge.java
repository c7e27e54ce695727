// Stand-in for an outside sign-in SDK's activity-result entry (not named here); off unless set.
package app.login;

import android.content.Intent;

public class NativeBridge {
    public static boolean enabled;
    public static int lastRequestCode = -1;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
    }
}
