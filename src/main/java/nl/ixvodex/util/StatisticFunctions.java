package nl.ixvodex.util;

/**
 * The statistic functions. MIN and MAX give NaN as soon as a value is NaN.
 */
public final class StatisticFunctions {

    private StatisticFunctions() {
    }

    public static final StatisticFunction MIN = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
            float res = Float.POSITIVE_INFINITY;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) return Float.NaN;
                    res = Math.min(res, values[i]);
                }
            }
            return res == Float.POSITIVE_INFINITY ? Float.NaN : res;
        }
    };

    public static final StatisticFunction MAX = new StatisticFunction() {
        public float calc(float[] values, ArraySegmentIterator iterator) {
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
            double res = 0;
            int count = 0;
            while (iterator.next()) {
                for (int i = iterator.getSegmentPos(), n = i + iterator.getSegmentLength(); i < n; i++) {
                    if (Float.isNaN(values[i])) return Float.NaN;
                    res += values[i];
                    count++;
                }
            }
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
            return count == 0 ? Float.NaN : (float) (res / count);
        }
    };
}
