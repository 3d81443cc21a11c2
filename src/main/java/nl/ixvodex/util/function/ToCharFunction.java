package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a char and may throw E.
 */
@FunctionalInterface
public interface ToCharFunction<T, E extends Throwable> {

    char applyAsChar(T t) throws E;
}
