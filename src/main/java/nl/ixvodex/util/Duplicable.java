package nl.ixvodex.util;

/**
 * An object that can make a copy of itself that can be changed without changing the original.
 */
public interface Duplicable<T> {
    T duplicate();
}
