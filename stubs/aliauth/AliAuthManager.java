// Stand-in for Ali one-tap sign-in (the sign-in service is not served here).
package aliauth;

import android.content.Context;

public class AliAuthManager {
    public static boolean initialized;
    public static String[] permissions;

    public static void init(Context context, Object listener, String[] appPermissions) {
        initialized = true;
        permissions = appPermissions;
    }
}
