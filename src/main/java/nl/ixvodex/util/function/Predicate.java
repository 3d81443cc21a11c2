package nl.ixvodex.util.function;

/**
 * Functional interface for a test on one value that may throw E.
 */
@FunctionalInterface
public interface Predicate<T, E extends Throwable> {

    /** Accepts everything. */
    @SuppressWarnings("rawtypes")
    Predicate ALL = t -> true;

    boolean test(T t) throws E;
}
