package nl.ixvodex.util.function;

/**
 * Functional interface for an action on three values that may throw E.
 */
@FunctionalInterface
public interface TriConsumer<T, U, V, E extends Throwable> {

    void accept(T t, U u, V v) throws E;
}
