package nl.ixvodex.util;

/**
 * Converts arrays from one primitive element type to another.
 */
public final class ArrayConversionUtils {

    private ArrayConversionUtils() {
    }

    public static float[] toFloatArray(int[] array) {
        final float[] result = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    /**
     * Each double is narrowed to the nearest float; NaN stays NaN.
     */
    public static float[] toFloatArray(double[] array) {
        final float[] result = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = (float) array[i];
        }
        return result;
    }

    // (used by explorer: ShapeResourceLayer properties): the numbers in the texts ('.' or ',' as
    // decimal separator), NaN for a text that is no number
    public static double[] toDoubleArray(String[] texts) {
        double[] res = new double[texts.length];
        for (int i = 0; i < texts.length; i++) {
            try {
                res[i] = TextUtils.parseDouble(texts[i]);
            } catch (NumberFormatException | NullPointerException e) {
                res[i] = Double.NaN;
            }
        }
        return res;
    }

    public static byte[] toByteArray(int[] array) {
        final byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = (byte) array[i];
        }
        return result;
    }

    public static double[] toDoubleArray(int[] array) {
        final double[] result = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static double[] toDoubleArray(float[] array) {
        final double[] result = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    /**
     * Values are truncated toward zero; NaN becomes missingValue.
     */
    public static int[] toIntArray(float[] array, int missingValue) {
        final int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = Float.isNaN(array[i]) ? missingValue : (int) array[i];
        }
        return result;
    }

    /**
     * The text of each buffer; a null entry stays null.
     */
    public static String[] toStringArray(StringBuffer[] array) {
        final String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] == null ? null : array[i].toString();
        }
        return result;
    }

    // (used by GeoDatumShapeLayer): the numbers the texts hold; a text that is no number gives NaN
    public static float[] toFloatArray(String[] array) {
        final float[] result = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            try {
                result[i] = Float.parseFloat(array[i].trim());
            } catch (NumberFormatException | NullPointerException e) {
                result[i] = Float.NaN;
            }
        }
        return result;
    }

    // S5b (DALib): each row converted by toDoubleArray
    public static double[][] toDoubleArrays(float[][] arrays) {
        double[][] res = new double[arrays.length][];
        for (int i = 0; i < arrays.length; i++)
            res[i] = toDoubleArray(arrays[i]);
        return res;
    }

    // (used by grid display contour labels): the plain text of each value, as String.valueOf gives it
    public static String[] toStringArray(float[] array) {
        final String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = String.valueOf(array[i]);
        }
        return result;
    }
}
