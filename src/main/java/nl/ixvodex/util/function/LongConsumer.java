package nl.ixvodex.util.function;

/**
 * Functional interface for an action on a long that may throw E.
 */
@FunctionalInterface
public interface LongConsumer<E extends Throwable> {

    void accept(long value) throws E;

    /** A consumer that ignores the value. */
    static <E extends Throwable> LongConsumer<E> none() {
        return value -> {
        };
    }

    /** (blob streams without a read monitor): ignores the value. */
    @SuppressWarnings("rawtypes")
    LongConsumer NULL = value -> {
    };
}
