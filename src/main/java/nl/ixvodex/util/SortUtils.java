package nl.ixvodex.util;

/**
 * Sorting of parallel arrays.
 */
public final class SortUtils {

    private SortUtils() {
    }

    /**
     * Natural order; buffer is scratch space of at least the array's length (not needed here).
     */
    public static <T extends Comparable<? super T>> void sort(T[] array, T[] buffer) {
        java.util.Arrays.sort(array);
    }

    /**
     * Sorts array in place by the comparator (stable; used by ThresholdBackgroundRenderer); buffer is
     * scratch space of at least the array's length (not needed here).
     */
    public static <T> void sort(T[] array, T[] buffer, java.util.Comparator<? super T> comparator) {
        java.util.Arrays.sort(array, comparator);
    }

    /**
     * Sorts keys ascending and moves values[i] along with keys[i]; the sort is stable, so values
     * with equal keys keep their order.
     */
    public static void sort(int[] keys, Object[] values) {
        if (keys.length != values.length) throw new IllegalArgumentException("keys.length != values.length");
        int n = keys.length;
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Integer.compare(keys[a], keys[b]));
        int[] sortedKeys = new int[n];
        Object[] sortedValues = new Object[n];
        for (int i = 0; i < n; i++) {
            sortedKeys[i] = keys[order[i]];
            sortedValues[i] = values[order[i]];
        }
        System.arraycopy(sortedKeys, 0, keys, 0, n);
        System.arraycopy(sortedValues, 0, values, 0, n);
    }

    /** (used by MemoryResultSet): compares two row indices. */
    @FunctionalInterface
    public interface IntComparator {
        int compare(int a, int b);
    }

    /**
     * Puts src[from..to-1] into dst[from..to-1] sorted by the comparator (stable); src is left as
     * it is.
     */
    public static <T> void sort(T[] src, T[] dst, int from, int to, java.util.Comparator<? super T> comparator) {
        System.arraycopy(src, from, dst, from, to - from);
        java.util.Arrays.sort(dst, from, to, comparator);
    }

    /**
     * (used by MemoryResultSet.sort): sorts keys[from..to-1] by the comparator, stable (merge
     * sort); buffer holds at least to elements and is used as scratch.
     */
    public static void sort(int[] keys, int[] buffer, int from, int to, IntComparator comparator) {
        if (to - from < 2) return;
        final int middle = (from + to) >>> 1;
        sort(keys, buffer, from, middle, comparator);
        sort(keys, buffer, middle, to, comparator);
        if (comparator.compare(keys[middle - 1], keys[middle]) <= 0) return;
        System.arraycopy(keys, from, buffer, from, to - from);
        int i = from, j = middle, k = from;
        while (i < middle && j < to) keys[k++] = comparator.compare(buffer[j], buffer[i]) < 0 ? buffer[j++] : buffer[i++];
        while (i < middle) keys[k++] = buffer[i++];
        while (j < to) keys[k++] = buffer[j++];
    }

    /**
     * (used by MemoryResultSet.insertOrMergeWithExistingSortedRow): searches the sorted indices
     * from..to-1 for one the comparator finds equal to key; its index, else -(insertion point) - 1.
     */
    public static int binarySearch(int from, int to, int key, IntComparator comparator) {
        int low = from;
        int high = to - 1;
        while (low <= high) {
            final int middle = (low + high) >>> 1;
            final int c = comparator.compare(middle, key);
            if (c < 0) low = middle + 1;
            else if (c > 0) high = middle - 1;
            else return middle;
        }
        return -(low + 1);
    }

    // (used by GeoDatumShapeLayer): sorts keys ascending and moves values[i] along with keys[i]
    // (stable)
    // (used by explorer: ShapeResourceLayer): sorts keys[from..to) ascending and moves values[i] along
    // with keys[i]; stable for equal keys
    public static void sort(double[] keys, int[] values, int from, int to) {
        Integer[] order = new Integer[to - from];
        for (int i = 0; i < order.length; i++) order[i] = from + i;
        java.util.Arrays.sort(order, (a, b) -> Double.compare(keys[a], keys[b]));
        double[] sortedKeys = new double[order.length];
        int[] sortedValues = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            sortedKeys[i] = keys[order[i]];
            sortedValues[i] = values[order[i]];
        }
        System.arraycopy(sortedKeys, 0, keys, from, order.length);
        System.arraycopy(sortedValues, 0, values, from, order.length);
    }

    // (used by common.sql RowSetChunker, RowIdsWithModifications): sorts keys[from..to) ascending and
    // moves values[j][i] of every values array along with keys[i]; stable for equal keys
    public static void sort(long[] keys, int from, int to, long[] values) {
        sort(keys, from, to, new long[][]{values});
    }

    public static void sort(long[] keys, int from, int to, long[][] values) {
        Integer[] order = new Integer[to - from];
        for (int i = 0; i < order.length; i++) order[i] = from + i;
        java.util.Arrays.sort(order, (a, b) -> Long.compare(keys[a], keys[b]));
        long[] sorted = new long[order.length];
        for (int i = 0; i < order.length; i++) sorted[i] = keys[order[i]];
        System.arraycopy(sorted, 0, keys, from, order.length);
        for (long[] array : values) {
            for (int i = 0; i < order.length; i++) sorted[i] = array[order[i]];
            System.arraycopy(sorted, 0, array, from, order.length);
        }
    }

    // (used by explorer: ExplorerParameterNode merges folders into name-sorted parameters): the order of
    // names, ignoring case first and then by case; null first
    public static int compare(String s1, String s2) {
        if (s1 == null) return s2 == null ? 0 : -1;
        if (s2 == null) return 1;
        int res = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
        return res != 0 ? res : s1.compareTo(s2);
    }

    /**
     * Sorts keys ascending and moves values[i] along with keys[i] (stable; used by
     * TableBackgroundColors).
     */
    public static void sort(int[] keys, int[] values) {
        if (keys.length != values.length) throw new IllegalArgumentException("keys.length != values.length");
        int n = keys.length;
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Integer.compare(keys[a], keys[b]));
        int[] sortedKeys = new int[n];
        int[] sortedValues = new int[n];
        for (int i = 0; i < n; i++) {
            sortedKeys[i] = keys[order[i]];
            sortedValues[i] = values[order[i]];
        }
        System.arraycopy(sortedKeys, 0, keys, 0, n);
        System.arraycopy(sortedValues, 0, values, 0, n);
    }

    /**
     * Sorts keys ascending and moves values[i] along with keys[i] (stable).
     */
    public static void sort(float[] keys, int[] values) {
        if (keys.length != values.length) throw new IllegalArgumentException("keys.length != values.length");
        int n = keys.length;
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Float.compare(keys[a], keys[b]));
        float[] sortedKeys = new float[n];
        int[] sortedValues = new int[n];
        for (int i = 0; i < n; i++) {
            sortedKeys[i] = keys[order[i]];
            sortedValues[i] = values[order[i]];
        }
        System.arraycopy(sortedKeys, 0, keys, 0, n);
        System.arraycopy(sortedValues, 0, values, 0, n);
    }

    /**
     * Sorts keys ascending and moves values[i] along with keys[i] (stable).
     */
    public static void sort(double[] keys, int[] values) {
        if (keys.length != values.length) throw new IllegalArgumentException("keys.length != values.length");
        sort(keys, values, 0, keys.length);
    }

    public static void sort(float[] keys, float[] values) {
        if (keys.length != values.length) throw new IllegalArgumentException("keys.length != values.length");
        int n = keys.length;
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Float.compare(keys[a], keys[b]));
        float[] sortedKeys = new float[n];
        float[] sortedValues = new float[n];
        for (int i = 0; i < n; i++) {
            sortedKeys[i] = keys[order[i]];
            sortedValues[i] = values[order[i]];
        }
        System.arraycopy(sortedKeys, 0, keys, 0, n);
        System.arraycopy(sortedValues, 0, values, 0, n);
    }

    // (used by runs.LocalIntIdList): sorts keys[from..to) ascending and moves values1[i] and values2[i]
    // along with keys[i] (stable)
    public static void sort(int[] keys, Object[] values1, Object[] values2, int from, int to) {
        if (from < 0 || to > keys.length || to > values1.length || to > values2.length || from > to) throw new IllegalArgumentException("invalid range " + from + ".." + to);
        int n = to - from;
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = from + i;
        java.util.Arrays.sort(order, (a, b) -> Integer.compare(keys[a], keys[b]));
        int[] sortedKeys = new int[n];
        Object[] sortedValues1 = new Object[n];
        Object[] sortedValues2 = new Object[n];
        for (int i = 0; i < n; i++) {
            sortedKeys[i] = keys[order[i]];
            sortedValues1[i] = values1[order[i]];
            sortedValues2[i] = values2[order[i]];
        }
        System.arraycopy(sortedKeys, 0, keys, from, n);
        System.arraycopy(sortedValues1, 0, values1, from, n);
        System.arraycopy(sortedValues2, 0, values2, from, n);
    }

    // (used by MessageResourceBundle): sorts keys ascending and moves values1[i] and values2[i] along
    // with keys[i] (stable)
    public static void sort(int[] keys, Object[] values1, Object[] values2) {
        if (keys.length != values1.length || keys.length != values2.length) throw new IllegalArgumentException("keys.length != values.length");
        int n = keys.length;
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Integer.compare(keys[a], keys[b]));
        int[] sortedKeys = new int[n];
        Object[] sortedValues1 = new Object[n];
        Object[] sortedValues2 = new Object[n];
        for (int i = 0; i < n; i++) {
            sortedKeys[i] = keys[order[i]];
            sortedValues1[i] = values1[order[i]];
            sortedValues2[i] = values2[order[i]];
        }
        System.arraycopy(sortedKeys, 0, keys, 0, n);
        System.arraycopy(sortedValues1, 0, values1, 0, n);
        System.arraycopy(sortedValues2, 0, values2, 0, n);
    }
}
