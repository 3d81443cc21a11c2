package nl.ixvodex.util.function;

/**
 * Functional interface for an action on two values that may throw E.
 */
@FunctionalInterface
public interface BiConsumer<T, U, E extends Throwable> {

    void accept(T t, U u) throws E;
}
