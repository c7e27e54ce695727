package utils;

import android.widget.Toast;

import core.AppContext;

public class ErrorReporter {
    /**
     * Shows the localized message of the given string key.
     */
    public static void report(String key) {
        Toast.makeText(AppContext.context, DeviceUtils.getLocalizedString(key), Toast.LENGTH_SHORT).show();
    }
}
