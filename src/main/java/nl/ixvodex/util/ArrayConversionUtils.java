package nl.ixvodex.util;

/**
 * Converts arrays of one primitive type to another.
 */
public class ArrayConversionUtils {

    /**
     * Each double is narrowed to the nearest float; NaN stays NaN.
     */
    public static float[] toFloatArray(double[] array) {
        float[] res = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = (float) array[i];
        }
        return res;
    }
}
