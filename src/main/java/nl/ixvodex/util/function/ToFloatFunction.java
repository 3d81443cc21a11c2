package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a float and may throw E.
 */
@FunctionalInterface
public interface ToFloatFunction<T, E extends Throwable> {

    float applyAsFloat(T t) throws E;
}
