package nl.ixvodex.util.function;

/**
 * Functional interface that maps two values to a double and may throw E.
 */
@FunctionalInterface
public interface ToDoubleBiFunction<T, U, E extends Throwable> {

    double applyAsDouble(T t, U u) throws E;
}
