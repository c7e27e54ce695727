/*
 * Stores and reads SDK values in the private "alralor" SharedPreferences. put picks the typed
 * setter from the value's runtime type, and get picks the getter from the default's type, so a key
 * should be read with a default of the type it was written with.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppContext;

/**
 * The SDK's values kept across starts (SharedPreferences "alralor").
 */
public class PrefsStore {
    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences("alralor", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Booleans and Integers keep their types; anything else, such as a Long, is stored as its
        // toString text, and null stores a null string.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so an immediate get
        // already sees the new value.
        editor.apply();
    }

    /**
     * The stored value, of the type of defaultValue, or defaultValue when none is stored.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences prefs = prefs();
        // The contains check lets a missing key return defaultValue, even when that default is
        // null.
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        return prefs.getString(key, (String) defaultValue);
    }
}
