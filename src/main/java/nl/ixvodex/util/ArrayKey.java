package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Key of an array of values, equal when the arrays hold equal elements. The array is not copied and
 * must not be changed afterwards.
 */
public final class ArrayKey implements Key {
    public static final Clasz<ArrayKey> clasz = Clasz.get(ArrayKey[]::new);

    private final Object[] array;
    private final int hashCode;

    private ArrayKey(Object[] array) {
        this.array = array;
        this.hashCode = Arrays.hashCode(array);
    }

    public static ArrayKey asKey(Object[] array) {
        return new ArrayKey(array);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArrayKey)) return false;
        ArrayKey other = (ArrayKey) o;
        return hashCode == other.hashCode && Arrays.equals(array, other.array);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return Arrays.toString(array);
    }
}
