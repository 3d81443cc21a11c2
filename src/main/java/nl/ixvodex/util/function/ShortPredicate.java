package nl.ixvodex.util.function;

/**
 * Functional interface for a test on a short that may throw E.
 */
@FunctionalInterface
public interface ShortPredicate<E extends Throwable> {

    boolean test(short value) throws E;
}
