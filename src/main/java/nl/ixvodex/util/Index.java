package nl.ixvodex.util;

/**
 * A counter that lambdas can advance, e.g. to fill an array from a forEach:
 * {@code list.forEach(e -> array[index.next()] = e);}
 */
public final class Index {
    private int value;

    public Index() {
        this(0);
    }

    public Index(int start) {
        this.value = start;
    }

    /**
     * Returns the current value and advances to the next one.
     */
    public int next() {
        return value++;
    }

    public int get() {
        return value;
    }
}
