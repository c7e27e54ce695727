/*
 * Thin wrappers over android.util.Log that write only while enabled is true. The short names and
 * trace forward to the long ones, so every path checks the flag.
 */
package util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log underneath, written only while enabled.
 */
public class Logger {
    /**
     * One public switch for the whole process, on by default.
     */
    public static boolean enabled = true;

    public static void verbose(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public static void trace(String tag, String msg) {
        // trace logs at the verbose level.
        verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
