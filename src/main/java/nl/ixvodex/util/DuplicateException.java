package nl.ixvodex.util;

/**
 * Thrown when a key or value is added that is already present.
 */
public class DuplicateException extends IllegalArgumentException {
    public DuplicateException(Object key, Object existingValue, Object newValue) {
        super("Duplicate " + (key == null ? "" : "key " + key + ' ') + "existing " + existingValue + " new " + newValue);
        this.existingValue = existingValue;
        this.key = key;
        this.newValue = newValue;
    }

    private final Object newValue;

    /** The value that was being added. */
    public Object getNewValue() {
        return newValue;
    }

    private final Object key;

    /**
     * The key that was already present; null when the duplicate was found by value.
     */
    public Object getKey() {
        return key;
    }

    // (DefaultExtendedDataSource logs the index a duplicate key clashed with)
    private final Object existingValue;

    /** The value already present; set by the constructor. */
    public Object getExistingValue() {
        return existingValue;
    }
}
