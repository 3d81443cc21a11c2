/*
 * Keeps the statistics as shared stateless StatisticFunction constants and finds one by a
 * configured name through reflection. Each calc pulls segments from the iterator with next() and
 * reads values from getSegmentPos() for getSegmentLength() positions, so only the positions the
 * iterator yields are counted. The _SKIP_NAN variants skip NaN values while the others stop at the
 * first NaN. Every function returns NaN when it counts no value.
 */
package nl.ixvodex.util;

/**
 * The statistic functions. MIN and MAX give NaN as soon as a value is NaN.
 */
public final class StatisticFunctions {

    /**
     * Only the static constants are used, so no instance is ever made.
     */
    private StatisticFunctions() {
    }

    /**
     * The function for a configured name such as "mean", "max" or "meanSkipNaN": the constant of
     * this class whose name equals it with case and underscores ignored; null when there is none.
     */
    public static StatisticFunction get(String name) {
        if (name == null) return null;
        // Underscores are dropped and the name is upper-cased in the root locale, so
        // "meanSkipNaN", "mean_skip_nan" and "MEAN_SKIP_NAN" all give "MEANSKIPNAN", and the
        // default locale cannot change the match.
        String key = name.replace("_", "").toUpperCase(java.util.Locale.ROOT);
        for (java.lang.reflect.Field field : StatisticFunctions.class.getFields()) {
            // Compares the declared field type, so each constant counts even though its object is
            // an anonymous subclass.
            if (field.getType() != StatisticFunction.class) continue;
            // Field names get their underscores removed too, so MEAN_SKIP_NAN becomes
            // "MEANSKIPNAN" and matches the key.
            if (!field.getName().replace("_", "").equals(key)) continue;
            try {
                // The fields are static, so no instance is passed.
                return (StatisticFunction) field.get(null);
            } catch (IllegalAccessException e) {
                // The checked exception is rethrown unchecked, so callers need not handle it.
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    public static final StatisticFunction MIN = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            // Positive infinity is the start because any finite value is smaller; if it is still
            // there at the end, nothing was counted.
            float res = Float.POSITIVE_INFINITY;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    // Returns at once, without reading later segments.
                    if (Float.isNaN(values[i])) return Float.NaN;
                    res = Math.min(res, values[i]);
                }
            }
            // With no values counted the sentinel is left unchanged, and NaN is returned instead.
            return res == Float.POSITIVE_INFINITY ? Float.NaN : res;
        }
    };

    public static final StatisticFunction MAX = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            // Starts at negative infinity, the mirror of MIN.
            float res = Float.NEGATIVE_INFINITY;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) return Float.NaN;
                    res = Math.max(res, values[i]);
                }
            }
            return res == Float.NEGATIVE_INFINITY ? Float.NaN : res;
        }
    };

    // for libx.jep JepPlus (serial and spatial statistics): the _SKIP_NAN functions leave NaN
    // values out, the others give NaN as soon as a value is NaN; all give NaN without values

    public static final StatisticFunction MIN_SKIP_NAN = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            float res = Float.POSITIVE_INFINITY;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    // Skipping NaN means values {NaN, 3, 1} give 1, where MIN gives NaN.
                    if (Float.isNaN(values[i])) continue;
                    res = Math.min(res, values[i]);
                }
            }
            return res == Float.POSITIVE_INFINITY ? Float.NaN : res;
        }
    };

    public static final StatisticFunction MAX_SKIP_NAN = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            float res = Float.NEGATIVE_INFINITY;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) continue;
                    res = Math.max(res, values[i]);
                }
            }
            return res == Float.NEGATIVE_INFINITY ? Float.NaN : res;
        }
    };

    public static final StatisticFunction SUM = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            // A double holds the running total, so adding many floats loses less precision before
            // the final cast.
            double res = 0;
            // The count tells an empty input apart from values that add up to 0.
            int count = 0;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) return Float.NaN;
                    res += values[i];
                    count++;
                }
            }
            // For {1.5, 2.5} the result is 4; with no values it is NaN, not 0.
            return count == 0 ? Float.NaN : (float) res;
        }
    };

    public static final StatisticFunction SUM_SKIP_NAN = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            double res = 0;
            int count = 0;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) continue;
                    res += values[i];
                    count++;
                }
            }
            return count == 0 ? Float.NaN : (float) res;
        }
    };

    public static final StatisticFunction MEAN = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            double res = 0;
            int count = 0;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) return Float.NaN;
                    res += values[i];
                    count++;
                }
            }
            // For {1, 2, NaN} this returns NaN, since the NaN returned early; MEAN_SKIP_NAN gives
            // 1.5 for the same values.
            return count == 0 ? Float.NaN : (float) (res / count);
        }
    };

    // (used by statistics: Gaussian curve): the mean of the values that are not NaN, NaN when none is
    public static final StatisticFunction MEAN_SKIP_NAN = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            double res = 0;
            int count = 0;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) continue;
                    res += values[i];
                    count++;
                }
            }
            return count == 0 ? Float.NaN : (float) (res / count);
        }
    };

    // (used by statistics: Gaussian curve): the sample standard deviation (n - 1) of the values that are
    // not NaN, NaN for fewer than two such values
    public static final StatisticFunction STANDARD_DEVIATION_SKIP_NAN = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            double sum = 0;
            double sumOfSquares = 0;
            int count = 0;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) continue;
                    sum += values[i];
                    // Widening to double before the multiply keeps the square from overflowing or
                    // rounding as a float product would.
                    sumOfSquares += (double) values[i] * values[i];
                    count++;
                }
            }
            if (count < 2) return Float.NaN;
            // Uses the one-pass formula (sumOfSquares - sum²/n)/(n - 1). For {2, 4, 6}: sum 12,
            // sumOfSquares 56, (56 - 48)/2 = 4.
            double variance = (sumOfSquares - sum * sum / count) / (count - 1);
            // Cancellation in the one-pass formula can leave a tiny negative variance for nearly
            // equal values. Clamping to 0 keeps sqrt from giving NaN. For {2, 4, 6} the result is
            // sqrt(4) = 2.
            return (float) Math.sqrt(Math.max(0, variance));
        }
    };
}
