package nl.ixvodex.util;

/**
 * Number helpers.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Like ==, except that NaN equals NaN, so a NaN missing value can be matched.
     */
    public static boolean equals(float a, float b) {
        return a == b || (Float.isNaN(a) && Float.isNaN(b));
    }

    public static boolean equals(double a, double b) {
        return a == b || (Double.isNaN(a) && Double.isNaN(b));
    }

    /**
     * Adds delta to value; an overflow throws ArithmeticException instead of wrapping around.
     */
    public static long inc(long value, long delta) {
        return Math.addExact(value, delta);
    }

    public static long round(double value) {
        return Math.round(value);
    }

    /**
     * Length of the vector (x, y).
     */
    public static double modules(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

    public static double min(double a, double b, double c) {
        return Math.min(Math.min(a, b), c);
    }

    public static double max(double a, double b, double c) {
        return Math.max(Math.max(a, b), c);
    }

    public static float min(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    public static float max(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    /**
     * The largest int not above value.
     */
    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static double pow(double a, double b) {
        return Math.pow(a, b);
    }
}
