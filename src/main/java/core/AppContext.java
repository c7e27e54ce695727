package core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared state.
 */
public class AppContext {
    public static Context context;
    /** Deeplinks waiting for a sign-in, by action. */
    public static Map<String, String> pendingActions = new HashMap<>();
    /** Set when the terms page opened by the SDK was agreed to. */
    public static boolean termFinished;
    /** True while a page that pauses the anti-addiction check shows. */
    public static boolean antiMisTouchPaused;

    /**
     * A page whose URL has antiMisTouch=true pauses the anti-addiction check while it shows.
     */
    public static boolean isAntiMisTouchUrl(String url) {
        if (TextUtils.isEmpty(url) || !Uri.parse(url).isHierarchical()) {
            return false;
        }
        boolean pause = Uri.parse(url).getBooleanQueryParameter("antiMisTouch", false);
        if (pause) {
            antiMisTouchPaused = true;
        }
        return pause;
    }

    public static void resumeAntiMisTouch() {
        antiMisTouchPaused = false;
    }
}
