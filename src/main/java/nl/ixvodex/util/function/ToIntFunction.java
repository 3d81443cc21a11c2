package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a int and may throw E.
 */
@FunctionalInterface
public interface ToIntFunction<T, E extends Throwable> {

    int applyAsInt(T t) throws E;
}
