package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a long and may throw E.
 */
@FunctionalInterface
public interface ToLongFunction<T, E extends Throwable> {

    long applyAsLong(T t) throws E;
}
