package nl.ixvodex.util.function;

/**
 * Functional interface that maps two values to a char and may throw E.
 */
@FunctionalInterface
public interface ToCharBiFunction<T, U, E extends Throwable> {

    char applyAsChar(T t, U u) throws E;
}
