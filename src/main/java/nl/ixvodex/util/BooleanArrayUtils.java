package nl.ixvodex.util;

/**
 * Helpers for boolean arrays.
 */
public final class BooleanArrayUtils {

    private BooleanArrayUtils() {
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static void arraycopy(boolean[] source, int sourcePosition, boolean[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    public static void fill(boolean[] array, int fromPosition, int length, boolean value) {
        for (int i = fromPosition, to = fromPosition + length; i < to; i++)
            array[i] = value;
    }

    // S4 (NumberAxisPlus): the shared empty array
    public static final boolean[] EMPTY_ARRAY = new boolean[0];
}
