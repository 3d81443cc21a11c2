package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Helpers for float arrays.
 */
public final class FloatArrayUtils {
    public static final float[] EMPTY_ARRAY = new float[0];

    private FloatArrayUtils() {
    }

    public static void replaceNaN(float[] array, float value) {
        for (int i = 0; i < array.length; i++)
            if (Float.isNaN(array[i])) array[i] = value;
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
}
