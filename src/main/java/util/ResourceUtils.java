package util;

import core.AppContext;

public class ResourceUtils {
    /**
     * The id of the resource called name, of the given type, in the app's package (0 when absent).
     */
    public static int getId(String name, String type) {
        return AppContext.context.getResources().getIdentifier(name, type, AppContext.context.getPackageName());
    }
}
