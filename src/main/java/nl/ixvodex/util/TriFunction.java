package nl.ixvodex.util;

/**
 * Function of three arguments that may throw E.
 */
@FunctionalInterface
public interface TriFunction<A, B, C, R, E extends Throwable> {

    /**
     * Gives null for any arguments (for instance: no SQL type overrides).
     */
    @SuppressWarnings("rawtypes")
    TriFunction NULL = (a, b, c) -> null;

    R apply(A a, B b, C c) throws E;
}
