package app.launcher;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import app.callback.PermissionResultListener;
import app.util.UserInfoProvider;
import com.pn.sdk.activitys.PnMainActivity;
import manager.PermissionManager;
import utils.DeviceUtils;

/**
 * The game's ways into the SDK's screens.
 */
public class AppLauncher {

    /** The signed-in user: uid. */
    public static Map<String, Object> getUserInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("uid", UserInfoProvider.getInstance().getUserId());
        return info;
    }

    /**
     * Asks for the permissions on PnMainActivity; the listener gets the answer. Without askAgain,
     * a permission denied for good is not asked again and fails at once.
     */
    public static void requestPermissions(Activity activity, PermissionResultListener listener, boolean askAgain, String... permissions) {
        if (!askAgain) {
            for (String permission : permissions) {
                if (PermissionManager.getInstance().isPermanentlyDenied(permission)) {
                    listener.onFailure();
                    return;
                }
            }
        }
        PermissionManager.getInstance().setListener(listener);
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "permisssion");
        intent.putExtra("extra", "sdk");
        intent.putExtra("permissions", permissions);
        activity.startActivity(intent);
    }

    public static void openUrl(Activity activity, String url) {
        DeviceUtils.openUrl(activity, url, false);
    }
}
