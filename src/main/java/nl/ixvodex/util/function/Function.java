package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a result and may throw E.
 */
@FunctionalInterface
public interface Function<T, R, E extends Throwable> {

    R apply(T t) throws E;
}
