package nl.ixvodex.util;

/**
 * Number helpers.
 */
public final class MathUtils {

    // (used by runs.ArchiveMetaDataBuilder): the larger of two shorts
    public static short max(short a, short b) {
        return a >= b ? a : b;
    }

    private MathUtils() {
    }

    /**
     * The number of decimals needed to write the value exactly, e.g. 0.01 gives 2 and 5 gives 0;
     * Integer.MAX_VALUE when no short decimal form exists (NaN, infinity, more than 10 decimals).
     */
    public static int getNumberOfDecimals(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return Integer.MAX_VALUE;
        java.math.BigDecimal decimal = new java.math.BigDecimal(Float.toString(value)).stripTrailingZeros();
        int scale = Math.max(0, decimal.scale());
        return scale > 10 ? Integer.MAX_VALUE : scale;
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

    /**
     * True when min <= value <= max.
     */
    public static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }

    // ModuleInstanceResourceParser: 1.4 rounds to 1, 1.5 to 2
    public static long roundToLong(double value) {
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

    /**
     * Lowers the value of atomic to value when value is smaller, also when other threads change it.
     */
    public static void setWhenSmaller(java.util.concurrent.atomic.AtomicLong atomic, long value) {
        long current = atomic.get();
        while (value < current && !atomic.compareAndSet(current, value)) current = atomic.get();
    }

    /**
     * Raises the value of atomic to value when value is larger, also when other threads change it.
     */
    public static void setWhenLarger(java.util.concurrent.atomic.AtomicLong atomic, long value) {
        long current = atomic.get();
        while (value > current && !atomic.compareAndSet(current, value)) current = atomic.get();
    }

    public static int max(int a, int b, int c) {
        return Math.max(Math.max(a, b), c);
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

    public static float log10(float value) {
        return (float) Math.log10(value);
    }

    /**
     * 10 to the power n, also for negative n.
     */
    public static float exp10(int n) {
        return (float) Math.pow(10, n);
    }

    /**
     * The decimals of the shortest decimal text of the float value: 1.25f gives 2, 0.1f gives 1
     * and 100f gives 0.
     */
    public static int getMaxNumberOfDecimals(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0;
        return Math.max(0, new java.math.BigDecimal(Float.toString(value)).stripTrailingZeros().scale());
    }

    /**
     * Writes value as ASCII digits into chars from pos, rounded to at most decimals decimals
     * (none when decimals is negative), without trailing zeros. The value times 10^decimals must
     * stay within the long range. Returns the position after the last character written.
     */
    public static int format(byte[] chars, int pos, float value, int decimals) {
        if (decimals < 0) decimals = 0;
        long factor = 1;
        for (int i = 0; i < decimals; i++) factor *= 10;
        long scaled = Math.round((double) value * factor);
        if (scaled < 0) {
            chars[pos++] = (byte) '-';
            scaled = -scaled;
        }
        pos = writeDigits(chars, pos, scaled / factor, 1);
        long fraction = scaled % factor;
        if (fraction == 0) return pos;
        int digits = decimals;
        while (fraction % 10 == 0) {
            fraction /= 10;
            digits--;
        }
        chars[pos++] = (byte) '.';
        return writeDigits(chars, pos, fraction, digits);
    }

    private static int writeDigits(byte[] chars, int pos, long value, int minDigits) {
        int start = pos;
        do {
            chars[pos++] = (byte) ('0' + value % 10);
            value /= 10;
        } while (value != 0 || pos - start < minDigits);
        for (int i = start, j = pos - 1; i < j; i++, j--) {
            byte b = chars[i];
            chars[i] = chars[j];
            chars[j] = b;
        }
        return pos;
    }

    // (used by OneArgFloatMathFunctions): hyperbolic functions and their inverses of a float
    public static double sinh(float value) {
        return Math.sinh(value);
    }

    public static double cosh(float value) {
        return Math.cosh(value);
    }

    public static double tanh(float value) {
        return Math.tanh(value);
    }

    public static double asinh(float value) {
        return Math.log(value + Math.sqrt((double) value * value + 1.0));
    }

    public static double acosh(float value) {
        return Math.log(value + Math.sqrt((double) value * value - 1.0));
    }

    public static double atanh(float value) {
        return 0.5 * Math.log((1.0 + value) / (1.0 - value));
    }

    // (used by Floats): equal within half the resolution; NaN equals NaN; a NaN or non-positive
    // resolution asks for exact equality
    public static boolean equals(float a, float b, float resolution) {
        if (Float.isNaN(a) || Float.isNaN(b)) return Float.isNaN(a) && Float.isNaN(b);
        if (!(resolution > 0)) return a == b;
        return Math.abs(a - b) <= resolution / 2;
    }

    // (used by TaskRunIdDecorationUtils): the int as a short, ArithmeticException when it does not fit
    public static short toShortExact(int value) {
        if ((short) value != value) throw new ArithmeticException("short overflow " + value);
        return (short) value;
    }

    /** (used by SqlUtils): value, or what defaultValue gives when value is negative. */
    public static int defaultIfNegative(int value, java.util.function.IntSupplier defaultValue) {
        return value < 0 ? defaultValue.getAsInt() : value;
    }

    // (used by chart's grid class breaks): 1 / resolution, e.g. 10 for 0.1; multiplying by it avoids
    // the binary rounding errors of dividing by a decimal fraction
    public static float getReciprocalResolution(float resolution) {
        if (!(resolution > 0)) throw new IllegalArgumentException("resolution " + resolution);
        return 1f / resolution;
    }

    // (used by chart's grid class breaks): value rounded to the nearest multiple of 1 / reciprocalResolution
    public static float roundToReciprocalResolution(float value, float reciprocalResolution) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return value;
        return (float) (Math.rint(value * (double) reciprocalResolution) / reciprocalResolution);
    }

    // (used by chart's table edits): value rounded to the nearest multiple of resolution; a NaN or
    // non-positive resolution leaves it as it is
    public static float roundToResolution(float value, float resolution) {
        if (!(resolution > 0)) return value;
        // 0.1f is not exactly a tenth; its reciprocal is snapped to the whole number 10
        double reciprocal = 1d / resolution;
        if (Math.abs(reciprocal - Math.rint(reciprocal)) < 1e-4 * reciprocal) reciprocal = Math.rint(reciprocal);
        return roundToReciprocalResolution(value, (float) reciprocal);
    }

    // (used by CoverageLayer): Math.atan2 for floats
    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    // (used by CoverageLayer): like equals(float, float, float) for doubles
    public static boolean equals(double a, double b, double resolution) {
        return equals(a, b) || Math.abs(a - b) <= resolution;
    }

    // S5a (ImportStatusTable): like floor, rounded up
    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }
}
