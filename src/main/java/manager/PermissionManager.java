package manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import app.callback.PermissionResultListener;
import core.AppContext;
import utils.PrefsStore;

/**
 * What the player answered to the SDK's permission requests, kept in PrefsStore, and the
 * listener that waits for the answer.
 */
public class PermissionManager {
    private static PermissionManager instance;
    private PermissionResultListener listener;

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /** A signed-in user is stored. */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty((String) PrefsStore.get("uid", ""));
    }

    /** The permissions the app declares. */
    public static String[] getPermissions() {
        try {
            PackageInfo info = AppContext.context.getPackageManager()
                    .getPackageInfo(AppContext.context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null ? new String[0] : info.requestedPermissions;
        } catch (NameNotFoundException e) {
            return new String[0];
        }
    }

    public void setListener(PermissionResultListener listener) {
        this.listener = listener;
    }

    public void recordDenied(String permission) {
        PrefsStore.put("denied_" + permission, Boolean.TRUE);
    }

    /** Denied before. */
    public boolean isDenied(String permission) {
        return (Boolean) PrefsStore.get("denied_" + permission, Boolean.FALSE);
    }

    public void markPermanentlyDenied(String permission) {
        PrefsStore.put("forbidden_" + permission, Boolean.TRUE);
    }

    /** Denied for good: the system asks no more. */
    public boolean isPermanentlyDenied(String permission) {
        return (Boolean) PrefsStore.get("forbidden_" + permission, Boolean.FALSE);
    }

    /**
     * Hands the result (PackageManager.PERMISSION_GRANTED, or a denial code) to the waiting
     * listener, once.
     */
    public void onResult(String permission, int code) {
        PermissionResultListener waiting = listener;
        listener = null;
        if (waiting == null) {
            return;
        }
        if (code == PackageManager.PERMISSION_GRANTED) {
            waiting.onSuccess();
        } else {
            waiting.onFailure();
        }
    }
}
