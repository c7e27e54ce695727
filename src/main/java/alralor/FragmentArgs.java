/*
 * Builds the argument bundles that open the SDK's pages. Each login variant gets the login page
 * URL, a type and, when an Intent is passed, a "result" string holding a JSON object with the
 * Intent's "extra". The permission variant carries the Intent's permission array instead of a URL.
 */
package alralor;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arguments of the SDK's pages: "url", "type" and "result" (the page data), as BaseFragment
 * reads them.
 */
public class FragmentArgs {
    /**
     * A local asset page; the email and SMS variants add a mode query to it.
     */
    static final String LOGIN_PAGE = "file:///android_asset/alralor/ui/assets/html/pages/login.html";

    /** The login page. */
    public static Bundle loginArgs() {
        return pageArgs(LOGIN_PAGE, "main", null);
    }

    public static Bundle emailLoginArgs(Intent intent) {
        return pageArgs(LOGIN_PAGE + "?mode=email", "email", intent);
    }

    public static Bundle smsLoginArgs(Intent intent) {
        return pageArgs(LOGIN_PAGE + "?mode=sms", "sms", intent);
    }

    /** The permissions of the Intent, for PermissionFragment. */
    public static Bundle permissionArgs(Intent intent) {
        Bundle bundle = new Bundle();
        // The same type string that AppLauncher.requestPermissions puts on its Intent.
        bundle.putString("type", "permisssion");
        bundle.putStringArray("permissions", intent.getStringArrayExtra("permissions"));
        return bundle;
    }

    /**
     * A null intent puts no "result" key, as in loginArgs; for example, an extra of "sdk" gives
     * the result {"extra":"sdk"}.
     */
    private static Bundle pageArgs(String url, String type, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("type", type);
        if (intent != null) {
            JSONObject data = new JSONObject();
            try {
                // Without an "extra", getStringExtra gives null, and put with null leaves the
                // object empty, so the result is "{}".
                data.put("extra", intent.getStringExtra("extra"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bundle.putString("result", data.toString());
        }
        return bundle;
    }
}
