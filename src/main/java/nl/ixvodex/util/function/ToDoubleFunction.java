package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a double and may throw E.
 */
@FunctionalInterface
public interface ToDoubleFunction<T, E extends Throwable> {

    double applyAsDouble(T t) throws E;
}
