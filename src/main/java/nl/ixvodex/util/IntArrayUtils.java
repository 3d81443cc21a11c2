package nl.ixvodex.util;

/**
 * Helpers for int arrays.
 */
public final class IntArrayUtils {

    private IntArrayUtils() {
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static void arraycopy(int[] source, int sourcePosition, int[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    public static void fill(int[] array, int fromPosition, int length, int value) {
        for (int i = fromPosition, to = fromPosition + length; i < to; i++)
            array[i] = value;
    }

    public static final int[] EMPTY_ARRAY = new int[0];

    /**
     * Number of elements equal to value.
     */
    public static int count(int[] array, int value) {
        int res = 0;
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) res++;
        return res;
    }
}
