package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Helpers for float arrays.
 */
public final class FloatArrayUtils {
    public static final float[] EMPTY_ARRAY = new float[0];

    private FloatArrayUtils() {
    }

    /**
     * The sum of all values, as a double; NaN when any value is NaN.
     */
    public static double sum(float[] array) {
        double res = 0d;
        for (float value : array) res += value;
        return res;
    }

    /**
     * The sum of the values that are not NaN; NaN when all are NaN or there are none.
     */
    public static float sumSkipNaN(float[] array) {
        double res = 0d;
        boolean any = false;
        for (float value : array) {
            if (Float.isNaN(value)) continue;
            res += value;
            any = true;
        }
        return any ? (float) res : Float.NaN;
    }

    public static void replaceNaN(float[] array, float value) {
        for (int i = 0; i < array.length; i++)
            if (Float.isNaN(array[i])) array[i] = value;
    }

    /**
     * Copies all of src into the start of dst; dst must be at least as long.
     */
    public static void copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }

    /**
     * Every element equal to one of oldValues (NaN matching NaN) becomes newValue.
     */
    public static void replace(float[] array, float[] oldValues, float newValue) {
        for (int i = 0; i < array.length; i++) {
            for (float oldValue : oldValues) {
                if (MathUtils.equals(array[i], oldValue)) {
                    array[i] = newValue;
                    break;
                }
            }
        }
    }

    /**
     * True when the array holds value; NaN matches NaN.
     */
    public static boolean contains(float[] array, float value) {
        for (float v : array) {
            if (MathUtils.equals(v, value)) return true;
        }
        return false;
    }

    /**
     * A copy of array of the same length.
     */
    public static float[] copyOf(float[] array) {
        return Arrays.copyOf(array, array.length);
    }

    /**
     * A copy of array with newSize elements, cut off or padded with zeros.
     */
    public static float[] resize(float[] array, int newSize) {
        return Arrays.copyOf(array, newSize);
    }

    /**
     * Replaces every oldValue in array by newValue.
     */
    public static void replace(float[] array, float oldValue, float newValue) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == oldValue) array[i] = newValue;
        }
    }

    /**
     * Replaces every value from min to max, both included, by newValue.
     */
    public static void replace(float[] array, float min, float max, float newValue) {
        for (int i = 0; i < array.length; i++) {
            if (min <= array[i] && array[i] <= max) array[i] = newValue;
        }
    }

    /**
     * The largest value that is not NaN; NaN when there is none.
     */
    public static float maxSkipNaN(float[] array) {
        float max = Float.NaN;
        for (float v : array) {
            if (Float.isNaN(v)) continue;
            if (Float.isNaN(max) || v > max) max = v;
        }
        return max;
    }

    /**
     * The y at x on the line through the points (xs[i], ys[i]); xs must ascend. Outside the xs
     * the first or last y is returned.
     */
    public static float getInterpolatedValueY(float[] xs, float[] ys, float x) {
        if (xs.length != ys.length) throw new IllegalArgumentException("xs.length != ys.length");
        for (int i = 1; i < xs.length; i++) {
            if (xs[i] < xs[i - 1]) throw new IllegalArgumentException("xs not ascending at " + i);
        }
        return getInterpolatedValueYWithNoCheck(xs, ys, x);
    }

    /**
     * As getInterpolatedValueY without checking the arrays.
     */
    public static float getInterpolatedValueYWithNoCheck(float[] xs, float[] ys, float x) {
        if (xs.length == 0 || Float.isNaN(x)) return Float.NaN;
        if (x <= xs[0]) return ys[0];
        final int last = xs.length - 1;
        if (x >= xs[last]) return ys[last];
        int i = 1;
        while (xs[i] < x) i++;
        final float x0 = xs[i - 1];
        final float x1 = xs[i];
        if (x1 == x0) return ys[i];
        return ys[i - 1] + (x - x0) / (x1 - x0) * (ys[i] - ys[i - 1]);
    }

    /**
     * As getInterpolatedValueY for times as y values (e.g. the time at which an accumulated value
     * is reached), rounded to whole milliseconds; xs must be ascending and not empty.
     */
    public static long getInterpolatedValueY(float[] xs, long[] ys, float x) {
        if (xs.length != ys.length) throw new IllegalArgumentException("xs.length != ys.length");
        if (xs.length == 0) throw new IllegalArgumentException("xs.length == 0");
        if (Float.isNaN(x) || x <= xs[0]) return ys[0];
        final int last = xs.length - 1;
        if (x >= xs[last]) return ys[last];
        int i = 1;
        while (xs[i] < x) i++;
        final float x0 = xs[i - 1];
        final float x1 = xs[i];
        if (x1 == x0) return ys[i];
        return ys[i - 1] + Math.round((double) (x - x0) / (x1 - x0) * (ys[i] - ys[i - 1]));
    }

    // UruguayHydroEstimatorTimeSeriesParser: as Arrays.fill, from fromIndex up to (not including) toIndex
    public static void fill(float[] array, int fromIndex, int toIndex, float value) {
        java.util.Arrays.fill(array, fromIndex, toIndex, value);
    }

    // (used by Floats)
    public static void arraycopy(float[] source, int sourcePosition, float[] destination, int destinationPosition, int length) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
    }

    // (used by Floats): value * multiplier + increment for the length values from pos; NaN stays NaN
    public static void applyUnitConversion(float[] array, int pos, int length, float multiplier, float increment) {
        for (int i = pos; i < pos + length; i++) array[i] = array[i] * multiplier + increment;
    }

    // (used by Floats): same length and every pair equal within the resolution (MathUtils.equals)
    public static boolean equals(float[] array1, int pos1, int length1, float[] array2, int pos2, int length2, float resolution) {
        if (length1 != length2) return false;
        for (int i = 0; i < length1; i++) {
            if (!MathUtils.equals(array1[pos1 + i], array2[pos2 + i], resolution)) return false;
        }
        return true;
    }

    // (used by grid display): same length and every pair exactly equal (NaN equals NaN)
    public static boolean equals(float[] array1, int pos1, int length1, float[] array2, int pos2, int length2) {
        if (length1 != length2) return false;
        for (int i = 0; i < length1; i++) {
            if (Float.floatToIntBits(array1[pos1 + i]) != Float.floatToIntBits(array2[pos2 + i])) return false;
        }
        return true;
    }

    // (used by TableConverter): whether every value is greater than the one before it
    public static boolean isAscending(float[] array) {
        return getFirstNonAscendingIndex(array) == -1;
    }

    // (used by TableConverter): index of the first value not greater than the one before it, -1 when none
    public static int getFirstNonAscendingIndex(float[] array) {
        for (int i = 1; i < array.length; i++) if (!(array[i] > array[i - 1])) return i;
        return -1;
    }

    // (used by TableConverter): reverses the array in place
    public static void reverseOrder(float[] array) {
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            float tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
    }

    // (used by TableConverter): as getInterpolatedValueY; outside the xs the first or last y when
    // extrapolate, else NaN
    public static float getInterpolatedValueY(float[] xs, float[] ys, float x, boolean extrapolate) {
        if (!extrapolate && xs.length > 0 && (x < xs[0] || x > xs[xs.length - 1])) return Float.NaN;
        return getInterpolatedValueY(xs, ys, x);
    }

    // (used by GeoDatumShapeLayer): whether an element is NaN
    public static boolean containsNaN(float[] array) {
        for (float value : array) if (Float.isNaN(value)) return true;
        return false;
    }

    // (used by CoverageLayer): smallest and largest element, NaN elements skipped (NaN when none is
    // left)
    public static float min(float[] array) {
        float res = Float.NaN;
        for (float value : array) if (!Float.isNaN(value) && !(value >= res)) res = value;
        return res;
    }

    public static float max(float[] array) {
        float res = Float.NaN;
        for (float value : array) if (!Float.isNaN(value) && !(value <= res)) res = value;
        return res;
    }

    // S5b (FliwasTimeSeriesSerializer): whether an element is not NaN
    public static boolean containsNonNaN(float[] array) {
        for (float value : array) if (!Float.isNaN(value)) return true;
        return false;
    }

    // (used by PaintScaleLegendBean): arithmetic mean of the elements (NaN for an empty array)
    public static float mean(float[] array) {
        double sum = 0;
        for (float value : array) sum += value;
        return (float) (sum / array.length);
    }

    /**
     * The mean of the values that are not NaN, NaN when there are none.
     */
    public static float meanSkipNaN(float[] array) {
        double sum = 0;
        int count = 0;
        for (float value : array) {
            if (Float.isNaN(value)) continue;
            sum += value;
            count++;
        }
        return count == 0 ? Float.NaN : (float) (sum / count);
    }

    public static Float[] box(float[] array) {
        Float[] res = new Float[array.length];
        for (int i = 0; i < array.length; i++)
            res[i] = array[i];
        return res;
    }

    // (used by import, transformation module): infinite values
    public static boolean containsInfinite(float[] array) {
        for (float v : array) {
            if (Float.isInfinite(v)) return true;
        }
        return false;
    }

    public static void replaceInfinity(float[] array, float value) {
        for (int i = 0; i < array.length; i++) {
            if (Float.isInfinite(array[i])) array[i] = value;
        }
    }

    // (used by transformation module): the length elements from pos
    public static float[] copyOfRange(float[] array, int pos, int length) {
        return java.util.Arrays.copyOfRange(array, pos, pos + length);
    }

    /**
     * The number of elements equal to value; NaN counts the NaN elements.
     */
    public static int count(float[] array, float value) {
        int res = 0;
        for (float v : array) {
            if (v == value || Float.isNaN(value) && Float.isNaN(v)) res++;
        }
        return res;
    }

    /**
     * The values of the array; null elements become NaN.
     */
    public static float[] unbox(Float[] array) {
        float[] res = new float[array.length];
        for (int i = 0; i < array.length; i++) res[i] = array[i] == null ? Float.NaN : array[i];
        return res;
    }

    /**
     * The array cut into rows of rowLength values, e.g. 6 values with row length 2 give 3 rows.
     */
    public static float[][] split(float[] array, int rowLength) {
        float[][] res = new float[array.length / rowLength][];
        for (int i = 0; i < res.length; i++) res[i] = copyOfRange(array, i * rowLength, rowLength);
        return res;
    }
}
