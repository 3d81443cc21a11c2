package nl.ixvodex.util.function;

/**
 * Functional interface for a test on a long that may throw E.
 */
@FunctionalInterface
public interface LongPredicate<E extends Throwable> {

    boolean test(long value) throws E;
}
