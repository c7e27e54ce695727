// Stand-in for the TapTap store's in-app update (not served here): supported where the store
// app is installed.
package app.login;

import android.app.Activity;
import android.content.pm.PackageManager;

import core.AppContext;

public class TapUpdateHelper {
    public static Activity started;

    public interface Callback {
    }

    public static boolean isSupported() {
        try {
            AppContext.context.getPackageManager().getPackageInfo("com.taptap", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void start(Activity activity, Callback callback) {
        started = activity;
    }
}
