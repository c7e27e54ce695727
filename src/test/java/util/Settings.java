package util;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Test helper: the settings that ConfigReader answers, in place of the shipped file.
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
}
