package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import org.json.JSONObject;

import alralor.BaseFragment;
import core.AppContext;
import util.ConfigReader;
import util.Logger;
import util.ResourceUtils;

public class DeviceUtils {
    private static final String TAG = "AlraLor DeviceUtils";

    /**
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) or SCREEN_ORIENTATION_PORTRAIT (1).
     */
    public static int getOrientation(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Opens url in the app that handles it, in a new task when newTask is set.
     */
    public static void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no app opens " + url);
        }
    }

    /**
     * Native back: leaves the page on the back stack, or closes the activity.
     */
    public static void handleBackPress(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return;
            }
        }
        closeActivity(activity);
    }

    public static void closeActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static boolean isJsonString(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The domestic build: region cn in the settings. */
    public static boolean isDomesticBuild() {
        return TextUtils.equals(ConfigReader.getValue("region"), "cn");
    }

    /** A feature named in the settings' comma-separated features. */
    public static boolean hasFeature(String name) {
        return Arrays.asList(ConfigReader.getValue("features").split("\\s*,\\s*")).contains(name);
    }

    /** Tags the page with the URL it loads. */
    public static void registerPage(BaseFragment fragment, String url) {
        fragment.setFragmentTag(url);
    }

    /** The app's string resource called key, or key itself when there is none. */
    public static String getLocalizedString(String key) {
        int id = ResourceUtils.getId(key, "string");
        return id == 0 ? key : AppContext.context.getString(id);
    }
}
