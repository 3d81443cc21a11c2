package nl.ixvodex.util.variables;

import java.util.Map;

/**
 * The global property variables of a running instance, such as PI_SCHEMALOCATION. A process that
 * has not set them up has no instance, and callers then fall back to their defaults.
 */
public final class PropertyVariables {
    private static PropertyVariables instance = null;

    private final Map<String, String> values;

    private PropertyVariables(Map<String, String> values) {
        this.values = values;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized PropertyVariables getInstance() {
        if (instance == null) throw new IllegalStateException("Property variables not initialized");
        return instance;
    }

    /** The value of the variable, defaultValue when it is not set. */
    public String getValue(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /**
     * The value as a URL text; a value that does not end with '/' gets one, so a file name can be
     * appended.
     */
    public String getURL(String key) {
        String value = values.get(key);
        if (value == null) return null;
        return value.endsWith("/") ? value : value + '/';
    }
}
