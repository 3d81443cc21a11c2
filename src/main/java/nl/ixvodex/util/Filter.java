package nl.ixvodex.util;

/**
 * Accepts or rejects a value. A filter that looks up one key in a hash based collection also
 * returns the hash code of the key it accepts from hashCode().
 */
public interface Filter<T> {
    boolean accept(T value);
}
