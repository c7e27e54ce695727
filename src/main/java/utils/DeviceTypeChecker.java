package utils;

import android.os.Build;

public class DeviceTypeChecker {
    /**
     * Huawei and Honor systems ignore the legacy immersive flags: the navigation bar is hidden
     * through the insets controller there.
     */
    public static boolean isTargetDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
