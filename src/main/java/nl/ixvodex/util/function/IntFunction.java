package nl.ixvodex.util.function;

/**
 * Functional interface that maps an int to a result and may throw E.
 */
@FunctionalInterface
public interface IntFunction<R, E extends Throwable> {

    R apply(int value) throws E;
}
