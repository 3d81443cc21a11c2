package nl.ixvodex.util.function;

/**
 * Functional interface for an action on a long that may throw E.
 */
@FunctionalInterface
public interface LongConsumer<E extends Throwable> {

    void accept(long value) throws E;
}
