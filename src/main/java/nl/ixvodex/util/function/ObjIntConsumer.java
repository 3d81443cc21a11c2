package nl.ixvodex.util.function;

/**
 * Functional interface for an action on a value and an int (for example its index) that may throw E.
 */
@FunctionalInterface
public interface ObjIntConsumer<T, E extends Throwable> {
    void accept(T t, int value) throws E;
}
