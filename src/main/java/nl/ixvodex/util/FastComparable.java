package nl.ixvodex.util;

/**
 * Comparable with the fast equality of FastEquals.
 */
public interface FastComparable<T> extends Comparable<T>, FastEquals<T> {
}
