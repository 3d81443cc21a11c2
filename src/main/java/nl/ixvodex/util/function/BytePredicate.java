package nl.ixvodex.util.function;

/**
 * Functional interface for a test on a byte that may throw E.
 */
@FunctionalInterface
public interface BytePredicate<E extends Throwable> {

    boolean test(byte value) throws E;
}
