package nl.ixvodex.util.function;

/**
 * Functional interface for a test on a double that may throw E.
 */
@FunctionalInterface
public interface DoublePredicate<E extends Throwable> {

    boolean test(double value) throws E;
}
