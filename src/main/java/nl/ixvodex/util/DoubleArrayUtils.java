package nl.ixvodex.util;

/**
 * Helpers for double arrays.
 */
public final class DoubleArrayUtils {

    private DoubleArrayUtils() {
    }

    /**
     * Same contract as System.arraycopy; overlapping ranges in one array are copied correctly.
     */
    public static void arraycopy(double[] source, int sourcePosition, double[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    public static void fill(double[] array, int fromPosition, int length, double value) {
        for (int i = fromPosition, to = fromPosition + length; i < to; i++)
            array[i] = value;
    }

    public static boolean containsNaN(double[] array) {
        for (int i = 0; i < array.length; i++)
            if (Double.isNaN(array[i])) return true;
        return false;
    }

    public static boolean containsNonNaN(double[] array) {
        for (int i = 0; i < array.length; i++)
            if (!Double.isNaN(array[i])) return true;
        return false;
    }
}
