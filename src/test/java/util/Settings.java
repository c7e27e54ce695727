package util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

import core.AppContext;

/**
 * Test helper: the settings that ConfigReader answers, and the game's string resources, in place
 * of the shipped ones.
 */
public class Settings {
    /** key, value, key, value ... over the shipped settings. */
    public static void use(String... keysAndValues) {
        ConfigReader.values = null;
        ConfigReader.getValue("");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            ConfigReader.values.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** A properties file over the shipped settings. */
    public static void load(String file) throws IOException {
        use();
        Properties overlay = new Properties();
        try (FileReader reader = new FileReader(file)) {
            overlay.load(reader);
        }
        ConfigReader.values.putAll(overlay);
    }

    /** AppContext.context answers these string resources (name, value ...) as the game filled them in. */
    public static void strings(String... namesAndValues) {
        final Context app = RuntimeEnvironment.getApplication();
        final Resources shipped = app.getResources();
        final Map<Integer, String> values = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put(shipped.getIdentifier(namesAndValues[i], "string", app.getPackageName()), namesAndValues[i + 1]);
        }
        final Resources filled = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
            @Override
            public String getString(int id) {
                return values.containsKey(id) ? values.get(id) : shipped.getString(id);
            }
        };
        AppContext.context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return filled;
            }
        };
    }
}
