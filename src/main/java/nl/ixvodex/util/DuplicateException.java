package nl.ixvodex.util;

/**
 * Thrown when a key or value is added that is already present.
 */
public class DuplicateException extends IllegalArgumentException {
    public DuplicateException(Object key, Object existingValue, Object newValue) {
        super("Duplicate " + (key == null ? "" : "key " + key + ' ') + "existing " + existingValue + " new " + newValue);
    }
}
