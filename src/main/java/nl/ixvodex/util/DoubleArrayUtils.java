package nl.ixvodex.util;

/**
 * Helpers for double arrays.
 */
public final class DoubleArrayUtils {
    public static final Class<double[]> ARRAY_CLASS = double[].class;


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

    // (used by transformation module): the length elements from pos, as FloatArrayUtils.copyOfRange
    public static double[] copyOfRange(double[] array, int pos, int length) {
        return java.util.Arrays.copyOfRange(array, pos, pos + length);
    }

    public static void replaceNaN(double[] array, double value) {
        for (int i = 0; i < array.length; i++)
            if (Double.isNaN(array[i])) array[i] = value;
    }

    // (used by explorer: ShapeResourceLayer): the elements at the indices, in that order
    public static double[] select(double[] array, int[] indices) {
        double[] res = new double[indices.length];
        for (int i = 0; i < indices.length; i++) res[i] = array[indices[i]];
        return res;
    }

    // (used by explorer: ShapeResourceLayer): y at x by linear interpolation between the points
    // (xs[i], ys[i]), xs ascending; below the first or above the last x the end value is taken
    public static double getInterpolatedValueY(double[] xs, double[] ys, double x) {
        if (xs.length == 0) return Double.NaN;
        if (x <= xs[0]) return ys[0];
        int last = xs.length - 1;
        if (x >= xs[last]) return ys[last];
        int i = 1;
        while (xs[i] < x) i++;
        double x0 = xs[i - 1], x1 = xs[i];
        if (x1 == x0) return ys[i];
        return ys[i - 1] + (ys[i] - ys[i - 1]) * (x - x0) / (x1 - x0);
    }

    public static boolean containsNaN(double[] array) {
        for (int i = 0; i < array.length; i++)
            if (Double.isNaN(array[i])) return true;
        return false;
    }

    // (used by explorer: Grids): the number of elements equal to value; NaN counts the NaN elements
    public static int count(double[] array, double value) {
        int res = 0;
        for (double v : array) {
            if (v == value || Double.isNaN(value) && Double.isNaN(v)) res++;
        }
        return res;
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

    // (used by XYPlotPlus): the shared empty array
    public static final double[] EMPTY_ARRAY = new double[0];

    // (used by XYPlotPlus): the elements of a followed by those of b
    public static double[] join(double[] a, double[] b) {
        double[] res = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, res, a.length, b.length);
        return res;
    }

    // (used by ScaleBarLayer): index of the element of the ascending array nearest to value (the lower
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

    /** (used by chart's sigma layers): the smallest of array[pos..pos+length-1] that is not NaN; NaN when there is none. */
    public static double minSkipNaN(double[] array, int pos, int length) {
        double res = Double.NaN;
        for (int i = pos, n = pos + length; i < n; i++) {
            double value = array[i];
            if (!Double.isNaN(value) && !(value >= res)) res = value;
        }
        return res;
    }

    public static double minSkipNaN(double[] array) {
        return minSkipNaN(array, 0, array.length);
    }

    /** (used by chart's sigma layers): the largest of array[pos..pos+length-1] that is not NaN; NaN when there is none. */
    public static double maxSkipNaN(double[] array, int pos, int length) {
        double res = Double.NaN;
        for (int i = pos, n = pos + length; i < n; i++) {
            double value = array[i];
            if (!Double.isNaN(value) && !(value <= res)) res = value;
        }
        return res;
    }

    /** (used by chart): the sorted array without repeated values; the array itself when it has none. */
    public static double[] removeDuplicates(double[] sortedArray) {
        if (sortedArray.length < 2) return sortedArray;
        int size = 1;
        for (int i = 1; i < sortedArray.length; i++) if (Double.compare(sortedArray[i], sortedArray[i - 1]) != 0) size++;
        if (size == sortedArray.length) return sortedArray;
        double[] res = new double[size];
        res[0] = sortedArray[0];
        for (int i = 1, j = 1; i < sortedArray.length; i++) if (Double.compare(sortedArray[i], res[j - 1]) != 0) res[j++] = sortedArray[i];
        return res;
    }

    // (used by error model plug-ins): the first index of the length values from fromIndex with a NaN,
    // or with a value that is not NaN; -1 when there is none
    public static int indexOfNaN(double[] array, int fromIndex, int length) {
        for (int i = fromIndex; i < fromIndex + length; i++) {
            if (Double.isNaN(array[i])) return i;
        }
        return -1;
    }

    public static int indexOfNonNaN(double[] array, int fromIndex, int length) {
        for (int i = fromIndex; i < fromIndex + length; i++) {
            if (!Double.isNaN(array[i])) return i;
        }
        return -1;
    }

    public static int indexOfNonNaN(double[] array) {
        return indexOfNonNaN(array, 0, array.length);
    }

    public static Double[] box(double[] array) {
        Double[] res = new Double[array.length];
        for (int i = 0; i < array.length; i++)
            res[i] = array[i];
        return res;
    }

    /**
     * True when every element is larger than the one before it (strictly ascending).
     */
    public static boolean isAscending(double[] array) {
        for (int i = 1; i < array.length; i++) {
            if (!(array[i] > array[i - 1])) return false;
        }
        return true;
    }
}
