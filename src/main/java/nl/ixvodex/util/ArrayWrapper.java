/*
 * Wraps an array so maps and sets compare it by its elements rather than by identity; the array is
 * kept as passed in, so changing it later changes its hash.
 */
package nl.ixvodex.util;

import java.util.Arrays;

/**
 * An array as a map key: equal and hashed by content.
 */
public final class ArrayWrapper<T> {
    private final T[] array;

    public ArrayWrapper(T[] array) {
        this.array = array;
    }

    public T[] getArray() {
        return array;
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares element by element with equals, so two wrappers of different
        // element types with equal elements are equal.
        return o instanceof ArrayWrapper && Arrays.equals(array, ((ArrayWrapper<?>) o).array);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(array);
    }

    @Override
    public String toString() {
        return Arrays.toString(array);
    }
}
