package nl.ixvodex.util;

/**
 * Helpers for boolean arrays.
 */
public final class BooleanArrayUtils {
    public static final Class<Boolean[]> BOXED_ARRAY_CLASS = Boolean[].class;

    public static int count(boolean[] array, boolean value) {
        return countValue(array, value);
    }

    public static int countValue(boolean[] array, boolean value) {
        int res = 0;
        for (boolean b : array) {
            if (b == value) res++;
        }
        return res;
    }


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

    // (used by NumberAxisPlus): the shared empty array
    public static final boolean[] EMPTY_ARRAY = new boolean[0];

    // (used by explorer: CachedShapesResource): a copy of newSize elements, cut off or padded with false
    public static boolean[] resize(boolean[] array, int newSize) {
        if (array.length == newSize) return array;
        return java.util.Arrays.copyOf(array, newSize);
    }
}
