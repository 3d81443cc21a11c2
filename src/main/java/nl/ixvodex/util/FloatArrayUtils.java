package nl.ixvodex.util;

/**
 * Helpers for float arrays.
 */
public final class FloatArrayUtils {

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
}
