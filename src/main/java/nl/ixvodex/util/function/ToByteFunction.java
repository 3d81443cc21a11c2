package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a byte and may throw E.
 */
@FunctionalInterface
public interface ToByteFunction<T, E extends Throwable> {

    byte applyAsByte(T t) throws E;
}
