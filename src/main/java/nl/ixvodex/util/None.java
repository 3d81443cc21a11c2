package nl.ixvodex.util;

/**
 * A value type with one shared instance that stands for "nothing set".
 */
public interface None {

    /**
     * True for the shared instance that stands for nothing.
     */
    boolean isNone();
}
