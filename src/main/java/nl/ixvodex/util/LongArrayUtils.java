package nl.ixvodex.util;

/**
 * Helpers for long arrays.
 */
public final class LongArrayUtils {

    private LongArrayUtils() {
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static void arraycopy(long[] source, int sourcePosition, long[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    /**
     * Returns the same array when the length already matches; otherwise a copy that is cut off or
     * padded with zeros.
     */
    public static long[] resize(long[] array, int newSize) {
        if (array.length == newSize) return array;
        long[] newArray = new long[newSize];
        arraycopy(array, 0, newArray, 0, Math.min(newSize, array.length));
        return newArray;
    }
}
