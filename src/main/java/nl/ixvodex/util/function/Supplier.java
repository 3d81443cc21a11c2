package nl.ixvodex.util.function;

/**
 * Functional interface that supplies a value and may throw E.
 */
@FunctionalInterface
public interface Supplier<T, E extends Throwable> {

    T get() throws E;
}
