package app.feature;

import utils.DeviceUtils;

/**
 * Switches in the settings' features.
 */
public class FeatureFlags {
    /** hwcrash: the Huawei crash service gets the signed-in user. */
    public static boolean isHuaweiCrashEnabled() {
        return DeviceUtils.hasFeature("hwcrash");
    }

    /** extraresults: activity results also go to the extra result handlers. */
    public static boolean isExtraResultsEnabled() {
        return DeviceUtils.hasFeature("extraresults");
    }
}
