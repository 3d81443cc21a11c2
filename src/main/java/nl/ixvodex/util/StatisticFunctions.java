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
}
