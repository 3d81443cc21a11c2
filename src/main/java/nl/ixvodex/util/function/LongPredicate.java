package nl.ixvodex.util.function;

/**
 * Functional interface for a test on a long that may throw E.
 */
@FunctionalInterface
public interface LongPredicate<E extends Throwable> {

    boolean test(long value) throws E;

    /** A predicate that accepts every value. */
    static <E extends Throwable> LongPredicate<E> all() {
        return value -> true;
    }
}
