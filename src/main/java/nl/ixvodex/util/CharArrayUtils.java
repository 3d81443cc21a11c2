package nl.ixvodex.util;

/**
 * Helpers for char arrays.
 */
public final class CharArrayUtils {

    private CharArrayUtils() {
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static void arraycopy(char[] source, int sourcePosition, char[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    public static void fill(char[] array, int fromPosition, int length, char value) {
        for (int i = fromPosition, to = fromPosition + length; i < to; i++)
            array[i] = value;
    }
}
