package nl.ixvodex.util.function;

/**
 * Functional interface that maps one value to a result and may throw E.
 */
@FunctionalInterface
public interface Function<T, R, E extends Throwable> {

    R apply(T t) throws E;

    @SuppressWarnings("rawtypes")
    nl.ixvodex.util.Clasz<Function> clasz = nl.ixvodex.util.Clasz.get(Function.class);

    // (used by explorer: InteractiveExportFormats): a function that gives null for every value
    static <T, R, E extends Throwable> Function<T, R, E> alwaysNull() {
        return t -> null;
    }
}
