package nl.ixvodex.util.function;

/**
 * Functional interface that maps two values to a byte and may throw E.
 */
@FunctionalInterface
public interface ToByteBiFunction<T, U, E extends Throwable> {

    byte applyAsByte(T t, U u) throws E;
}
