package nl.ixvodex.util;

/**
 * An object known by a string id.
 */
public interface Identifiable {
    String getId();
}
