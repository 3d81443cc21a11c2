/*
 * Functional interface for an action on a float that may throw E.
 */
package nl.ixvodex.util.function;

@FunctionalInterface
public interface FloatConsumer<E extends Throwable> {

    void accept(float value) throws E;
}
