package nl.ixvodex.util.function;

/**
 * Functional interface for an action on one value that may throw E.
 */
@FunctionalInterface
public interface Consumer<T, E extends Throwable> {

    /**
     * Returns the shared NONE instance. It ignores the value and never throws, so it fits any E.
     */
    static <T, E extends Throwable> Consumer<T, E> none() {
        return NONE;
    }

    Consumer NONE = new Consumer() {
        @Override
        public void accept(Object o) {
        }

        @Override
        public String toString() {
            return "NONE";
        }
    };

    void accept(T t) throws E;
}
