package nl.ixvodex.util;

/**
 * Sorting of parallel arrays.
 */
public final class SortUtils {

    private SortUtils() {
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

    // S4 (GeoDatumShapeLayer): sorts keys ascending and moves values[i] along with keys[i]
    // (stable)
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
}
