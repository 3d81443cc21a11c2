package nl.ixvodex.util.function;

/**
 * Functional interface for a test on a char that may throw E.
 */
@FunctionalInterface
public interface CharPredicate<E extends Throwable> {

    boolean test(char value) throws E;
}
