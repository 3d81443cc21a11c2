package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a short and may throw E.
 */
@FunctionalInterface
public interface ToShortFunction<T, E extends Throwable> {

    short applyAsShort(T t) throws E;
}
