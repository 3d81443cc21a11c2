package nl.ixvodex.util.function;

/**
 * Functional interface that maps two values to a result and may throw E.
 */
@FunctionalInterface
public interface BiFunction<T, U, R, E extends Throwable> {

    R apply(T t, U u) throws E;
}
