package nl.ixvodex.util;

/**
 * Equality against an instance of the same type, without the instanceof test of equals(Object).
 */
public interface FastEquals<T> {
    boolean fastEquals(T o);
}
