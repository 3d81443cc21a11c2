package nl.ixvodex.util;

/**
 * A None type whose instances are something, except a shared NONE that overrides isNone.
 */
public interface NotNone extends None {

    @Override
    default boolean isNone() {
        return false;
    }
}
