package nl.ixvodex.util.function;

/**
 * Functional interface that supplies a value and may throw E.
 */
@FunctionalInterface
public interface Supplier<T, E extends Throwable> {

    T get() throws E;

    // (MemoryResultSet keeps arrays of blob stream suppliers)
    nl.ixvodex.util.Clasz<Supplier> clasz = nl.ixvodex.util.Clasz.get(Supplier.class);
}
