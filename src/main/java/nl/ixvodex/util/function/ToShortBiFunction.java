package nl.ixvodex.util.function;

/**
 * Functional interface that maps two values to a short and may throw E.
 */
@FunctionalInterface
public interface ToShortBiFunction<T, U, E extends Throwable> {

    short applyAsShort(T t, U u) throws E;
}
