package nl.ixvodex.util;

import java.util.Arrays;

/**
 * A string array that is equal to another wrapper holding equal strings in the same order, so it
 * can be a key in a set.
 */
public final class StringArrayWrapper {
    private final String[] array;

    public StringArrayWrapper(String[] array) {
        this.array = array;
    }

    public String[] getArray() {
        return array;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringArrayWrapper && Arrays.equals(array, ((StringArrayWrapper) o).array);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(array);
    }
}
