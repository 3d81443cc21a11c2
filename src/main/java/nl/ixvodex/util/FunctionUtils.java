package nl.ixvodex.util;

import nl.ixvodex.util.function.BiFunction;

/**
 * Shared function constants.
 */
public final class FunctionUtils {
    /**
     * A function of two arguments that always gives null, e.g. "no grid cell resolver" for a
     * coverage post processing that resolves the cells itself.
     */
    @SuppressWarnings("rawtypes")
    public static final BiFunction NULL_BI_FUNCTION = (a, b) -> null;

    private FunctionUtils() {
    }
}
