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

    public static int[] resize(int[] array, int newSize) {
        return java.util.Arrays.copyOf(array, newSize);
    }

    /**
     * True when a value occurs more than once.
     */
    public static boolean containsDuplicates(int[] array) {
        int[] sorted = array.clone();
        java.util.Arrays.sort(sorted);
        for (int i = 1; i < sorted.length; i++) {
            if (sorted[i] == sorted[i - 1]) return true;
        }
        return false;
    }

    public static int max(int[] array) {
        int res = Integer.MIN_VALUE;
        for (int i = 0; i < array.length; i++)
            if (array[i] > res) res = array[i];
        return res;
    }

    public static boolean contains(int[] array, int value) {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return true;
        return false;
    }

    public static Integer[] box(int[] array) {
        Integer[] res = new Integer[array.length];
        for (int i = 0; i < array.length; i++)
            res[i] = array[i];
        return res;
    }
}
