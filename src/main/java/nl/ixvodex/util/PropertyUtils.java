package nl.ixvodex.util;

/**
 * Helpers for {@link Properties}.
 */
public final class PropertyUtils {

    private PropertyUtils() {
    }

    /**
     * The value of the property with the given key as text (numbers, booleans and date-times by
     * their toString), null when the properties hold no such key.
     */
    public static String getPropertyAsString(Properties properties, String key) {
        int index = properties.indexOf(key);
        if (index == -1) return null;
        Object value = properties.getObject(index);
        return value == null ? null : value.toString();
    }
}
