package nl.ixvodex.util.function;

/**
 * Consumer of an int that may throw E.
 */
@FunctionalInterface
public interface IntConsumer<E extends Throwable> {

    void accept(int value) throws E;
}
