package nl.ixvodex.util.function;

/**
 * Functional interface for a test on two values that may throw E.
 */
@FunctionalInterface
public interface BiPredicate<T, U, E extends Throwable> {

    boolean test(T t, U u) throws E;

    /**
     * True when both this and other hold; other is not tested when this does not.
     */
    default BiPredicate<T, U, E> and(BiPredicate<? super T, ? super U, ? extends E> other) {
        return (t, u) -> test(t, u) && other.test(t, u);
    }
}
