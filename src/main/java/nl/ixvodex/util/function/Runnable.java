/*
 * Defines a run method that may throw a checked exception of type E. none() returns the shared raw
 * NONE instance, which does nothing and never throws.
 */
package nl.ixvodex.util.function;

@FunctionalInterface
public interface Runnable<E extends Throwable> {

    static <E extends Throwable> Runnable<E> none() {
        return NONE;
    }

    Runnable NONE = new Runnable() {

        @Override
        public void run() {
        }

        @Override
        public String toString() {
            return "NULL";
        }
    };

    void run() throws E;
}
