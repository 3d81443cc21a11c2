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

    public static void replaceNaN(double[] array, double value) {
        for (int i = 0; i < array.length; i++)
            if (Double.isNaN(array[i])) array[i] = value;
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

    public static double[] resize(double[] array, int newSize) {
        return java.util.Arrays.copyOf(array, newSize);
    }

    /**
     * NaN elements are left out; NaN when there is no other element.
     */
    public static double min(double[] array) {
        double res = Double.NaN;
        for (int i = 0; i < array.length; i++)
            if (!(array[i] >= res)) res = Double.isNaN(array[i]) ? res : array[i];
        return res;
    }

    /**
     * NaN elements are left out; NaN when there is no other element.
     */
    public static double max(double[] array) {
        double res = Double.NaN;
        for (int i = 0; i < array.length; i++)
            if (!(array[i] <= res)) res = Double.isNaN(array[i]) ? res : array[i];
        return res;
    }

    /**
     * True when no element is smaller than the one before it.
     */
    public static boolean isSortedAscending(double[] array) {
        for (int i = 1; i < array.length; i++)
            if (array[i] < array[i - 1]) return false;
        return true;
    }

    // S4 (XYPlotPlus): the shared empty array
    public static final double[] EMPTY_ARRAY = new double[0];

    // S4 (XYPlotPlus): the elements of a followed by those of b
    public static double[] join(double[] a, double[] b) {
        double[] res = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, res, a.length, b.length);
        return res;
    }

    // S4 (ScaleBarLayer): index of the element of the ascending array nearest to value (the lower
    // one on a tie); -1 for an empty array
    public static int binarySearchClosest(double[] array, double value) {
        if (array.length == 0) return -1;
        int index = java.util.Arrays.binarySearch(array, value);
        if (index >= 0) return index;
        int insertion = -index - 1;
        if (insertion == 0) return 0;
        if (insertion == array.length) return array.length - 1;
        return value - array[insertion - 1] <= array[insertion] - value ? insertion - 1 : insertion;
    }

    // S5b (Sig2ArmaE): index of the first element equal to value; -1 when none is
    public static int indexOf(double[] array, double value) {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return i;
        return -1;
    }

    // S5b (DALib): the rows one after the other in one array
    public static double[] join(double[][] arrays) {
        int length = 0;
        for (double[] array : arrays) length += array.length;
        double[] res = new double[length];
        int pos = 0;
        for (double[] array : arrays) {
            System.arraycopy(array, 0, res, pos, array.length);
            pos += array.length;
        }
        return res;
    }
}
