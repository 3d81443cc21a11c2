package nl.ixvodex.util.function;

/**
 * Functional interface for a test on two values that may throw E.
 */
@FunctionalInterface
public interface BiPredicate<T, U, E extends Throwable> {

    boolean test(T t, U u) throws E;
}
