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

    /**
     * Adds delta to value; an overflow throws ArithmeticException instead of wrapping around.
     */
    public static long inc(long value, long delta) {
        return Math.addExact(value, delta);
    }

    public static long round(double value) {
        return Math.round(value);
    }
}
