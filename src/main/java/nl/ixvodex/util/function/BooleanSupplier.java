/*
 * Supplies a boolean from getAsBoolean, which may throw a checked exception of type E. The shared
 * raw TRUE and FALSE constants never throw, so the generic factories can return them for any E.
 */
package nl.ixvodex.util.function;

@FunctionalInterface
public interface BooleanSupplier<E extends Throwable> {

    static <E extends Throwable> BooleanSupplier<E> alwaysTrue() {
        return TRUE;
    }

    /**
     * Returns the shared FALSE instance. It never throws, so it fits any E.
     */
    static <E extends Throwable> BooleanSupplier<E> alwaysFalse() {
        return FALSE;
    }
    /**
     * The raw type lets this one instance serve every E. toString names the constant.
     */
    BooleanSupplier TRUE = new BooleanSupplier() {
        public boolean getAsBoolean() {
            return true;
        }

        public String toString() {
            return "TRUE";
        }
    };

    BooleanSupplier FALSE = new BooleanSupplier() {
        public boolean getAsBoolean() {
            return false;
        }

        public String toString() {
            return "FALSE";
        }
    };

    boolean getAsBoolean() throws E;
}
