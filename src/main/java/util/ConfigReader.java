/*
 * Reads settings by key from the properties asset, loading the file once on first use and caching
 * it in values.
 */
package util;

import java.io.InputStream;
import java.util.Properties;

import core.AppContext;

/**
 * Reads the SDK's settings file shipped in the app's assets (alralor/config.properties).
 */
public class ConfigReader {
    static Properties values;

    public static String getValue(String key) {
        // If the file can't be read, an empty set is cached, so every key returns "" and the read
        // is never retried.
        if (values == null) {
            Properties properties = new Properties();
            try (InputStream in = AppContext.context.getAssets().open("alralor/config.properties")) {
                properties.load(in);
            } catch (Exception e) {
                Logger.error("AlraLor ConfigReader", "settings file not read: " + e);
            }
            values = properties;
        }
        // Missing keys give "", and values come back trimmed.
        return values.getProperty(key, "").trim();
    }
}
