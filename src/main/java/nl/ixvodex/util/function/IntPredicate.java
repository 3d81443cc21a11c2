package nl.ixvodex.util.function;

/**
 * Functional interface for a test on a int that may throw E.
 */
@FunctionalInterface
public interface IntPredicate<E extends Throwable> {

    boolean test(int value) throws E;
}
