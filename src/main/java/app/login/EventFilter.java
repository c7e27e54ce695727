package app.login;

import java.util.Arrays;

import util.ConfigReader;

/**
 * Event names that the settings list as blocked (not reported) or ignored (by Facebook).
 */
public class EventFilter {
    private static final EventFilter instance = new EventFilter();

    public static EventFilter getInstance() {
        return instance;
    }

    public boolean isBlocked(String name) {
        return listed("blocked_events", name);
    }

    public boolean isIgnored(String name) {
        return listed("ignored_events", name);
    }

    private static boolean listed(String key, String name) {
        return Arrays.asList(ConfigReader.getValue(key).split("\\s*,\\s*")).contains(name);
    }
}
