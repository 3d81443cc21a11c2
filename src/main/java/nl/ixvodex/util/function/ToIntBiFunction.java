package nl.ixvodex.util.function;

/**
 * Functional interface that maps two values to a int and may throw E.
 */
@FunctionalInterface
public interface ToIntBiFunction<T, U, E extends Throwable> {

    int applyAsInt(T t, U u) throws E;
}
