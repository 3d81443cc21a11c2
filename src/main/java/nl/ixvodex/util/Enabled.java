package nl.ixvodex.util;

/**
 * An item that can be shown disabled, for example a tree node whose user object is not available.
 */
public interface Enabled {
    boolean isEnabled();
}
