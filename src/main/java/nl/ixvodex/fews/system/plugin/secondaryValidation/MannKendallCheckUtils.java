package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.castor.MannKendallCheckComplexType;
import nl.ixvodex.fews.castor.types.SecondaryValidationMannKendallTestTypeEnumStringType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * The statistics of the Mann-Kendall trend test (MannKendallCheck): Kendall's S over the values in
 * time order, its variance with ties in the values and in the times, Sen's slope (the median of the
 * slopes of all pairs of values at different times) and the drift over the series period, and the
 * standard normal quantile for the critical z value.
 */
final class MannKendallCheckUtils {

    static final class TimeValuePair {
        private final long time;
        private final double value;

        TimeValuePair(long time, double value) {
            this.time = time;
            this.value = value;
        }

        long getTime() {
            return time;
        }

        double getValue() {
            return value;
        }
    }

    static final class MannKendallStatistics {
        private final int kendallStatistic;
        private final double sensSlope;
        private final double drift;

        MannKendallStatistics(int kendallStatistic, double sensSlope, double drift) {
            this.kendallStatistic = kendallStatistic;
            this.sensSlope = sensSlope;
            this.drift = drift;
        }

        int getKendallStatistic() {
            return kendallStatistic;
        }

        /**
         * Per millisecond, of the values or (logSensSlope) of their natural logarithms.
         */
        double getSensSlope() {
            return sensSlope;
        }

        /**
         * Sen's slope times the duration of the series period.
         */
        double getDrift() {
            return drift;
        }
    }

    /**
     * The reliable and doubtful values of the array in time order; count is their number.
     */
    static TimeValuePair[] getNonMissingTimeValuePairs(TimeSeriesArray array, int count) {
        TimeValuePair[] res = new TimeValuePair[count];
        int j = 0;
        for (int i = 0, n = array.size(); i < n && j < count; i++) {
            if (array.isMissingValue(i) || array.isValueUnreliable(i)) continue;
            res[j++] = new TimeValuePair(array.getTime(i), array.getValue(i));
        }
        return j == count ? res : Arrays.copyOf(res, j);
    }

    /**
     * S = the sum over all pairs i before j of sign(value j - value i); pairs at the same time count
     * 0 and have no slope. With logSensSlope the slopes are those of the logarithms of the values
     * (pairs with a value of 0 or less have no slope).
     */
    static MannKendallStatistics calculateMannKendallStatistics(long duration, TimeValuePair[] pairs, boolean logSensSlope) {
        int s = 0;
        ArrayList<Double> slopes = new ArrayList<Double>();
        for (int i = 0; i < pairs.length; i++) {
            for (int j = i + 1; j < pairs.length; j++) {
                long dt = pairs[j].getTime() - pairs[i].getTime();
                if (dt == 0) continue;
                double dv = pairs[j].getValue() - pairs[i].getValue();
                s += dt > 0 ? (int) Math.signum(dv) : -(int) Math.signum(dv);
                if (logSensSlope) {
                    if (pairs[i].getValue() <= 0 || pairs[j].getValue() <= 0) continue;
                    dv = Math.log(pairs[j].getValue()) - Math.log(pairs[i].getValue());
                }
                slopes.add(dv / dt);
            }
        }
        double sensSlope = median(slopes);
        return new MannKendallStatistics(s, sensSlope, sensSlope * duration);
    }

    private static double median(ArrayList<Double> values) {
        if (values.isEmpty()) return Double.NaN;
        double[] sorted = new double[values.size()];
        for (int i = 0; i < sorted.length; i++) sorted[i] = values.get(i);
        Arrays.sort(sorted);
        int half = sorted.length / 2;
        return sorted.length % 2 == 1 ? sorted[half] : (sorted[half - 1] + sorted[half]) / 2;
    }

    /**
     * The sizes of the groups of equal times, in time order; null when all times differ.
     */
    static int[] getTiedTimeOccurrences(TimeValuePair[] pairs) {
        long[] times = new long[pairs.length];
        for (int i = 0; i < pairs.length; i++) times[i] = pairs[i].getTime();
        Arrays.sort(times);
        ArrayList<Integer> groups = new ArrayList<Integer>();
        boolean tied = false;
        for (int i = 0; i < times.length; ) {
            int j = i + 1;
            while (j < times.length && times[j] == times[i]) j++;
            groups.add(j - i);
            tied |= j - i > 1;
            i = j;
        }
        return tied ? toArray(groups) : null;
    }

    /**
     * The sizes of the groups of two or more equal values.
     */
    static int[] getTiedValueOccurrences(TimeValuePair[] pairs) {
        double[] values = new double[pairs.length];
        for (int i = 0; i < pairs.length; i++) values[i] = pairs[i].getValue();
        Arrays.sort(values);
        ArrayList<Integer> groups = new ArrayList<Integer>();
        for (int i = 0; i < values.length; ) {
            int j = i + 1;
            while (j < values.length && values[j] == values[i]) j++;
            if (j - i > 1) groups.add(j - i);
            i = j;
        }
        return toArray(groups);
    }

    private static int[] toArray(ArrayList<Integer> list) {
        int[] res = new int[list.size()];
        for (int i = 0; i < res.length; i++) res[i] = list.get(i);
        return res;
    }

    /**
     * The variance of S for n values with the groups of tied values and of tied times (null: none):
     * [n(n-1)(2n+5) - sum t(t-1)(2t+5) - sum u(u-1)(2u+5)] / 18
     * + sum t(t-1)(t-2) * sum u(u-1)(u-2) / (9n(n-1)(n-2)) + sum t(t-1) * sum u(u-1) / (2n(n-1)).
     */
    static double varianceS(int n, int[] valueTies, int[] timeTies) {
        double nn = n;
        double res = nn * (nn - 1) * (2 * nn + 5);
        double t1 = 0, t2 = 0, u1 = 0, u2 = 0;
        for (int t : valueTies) {
            res -= (double) t * (t - 1) * (2 * t + 5);
            t1 += (double) t * (t - 1);
            t2 += (double) t * (t - 1) * (t - 2);
        }
        if (timeTies != null) {
            for (int u : timeTies) {
                res -= (double) u * (u - 1) * (2 * u + 5);
                u1 += (double) u * (u - 1);
                u2 += (double) u * (u - 1) * (u - 2);
            }
        }
        res /= 18;
        if (n > 2) res += t2 * u2 / (9 * nn * (nn - 1) * (nn - 2));
        if (n > 1) res += t1 * u1 / (2 * nn * (nn - 1));
        return res;
    }

    /**
     * The quantile of the standard normal distribution for probability p (0 < p < 1), by the
     * rational approximations of P. J. Acklam (relative error below 1.2e-9).
     */
    static double inverseCDF(double p) {
        if (p <= 0) return Double.NEGATIVE_INFINITY;
        if (p >= 1) return Double.POSITIVE_INFINITY;
        final double[] a = {-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02, 1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00};
        final double[] b = {-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02, 6.680131188771972e+01, -1.328068155288572e+01};
        final double[] c = {-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00, -2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00};
        final double[] d = {7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00, 3.754408661907416e+00};
        final double pLow = 0.02425;
        if (p < pLow) {
            double q = Math.sqrt(-2 * Math.log(p));
            return (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5]) / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
        }
        if (p > 1 - pLow) {
            double q = Math.sqrt(-2 * Math.log(1 - p));
            return -(((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5]) / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
        }
        double q = p - 0.5;
        double r = q * q;
        return (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q / (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
    }

    static MannKendallCheck.TrendType getTrendType(SecondaryValidationMannKendallTestTypeEnumStringType testTrend) {
        switch (testTrend.getType()) {
            case SecondaryValidationMannKendallTestTypeEnumStringType.UPWARD_TYPE:
                return MannKendallCheck.TrendType.UPWARD;
            case SecondaryValidationMannKendallTestTypeEnumStringType.DOWNWARD_TYPE:
                return MannKendallCheck.TrendType.DOWNWARD;
            default:
                return MannKendallCheck.TrendType.TWO_TAILED;
        }
    }

    /**
     * The variables whose values the check flags: the output variables.
     */
    static String[] getValidationVariableIds(MannKendallCheckComplexType checkComplexType) {
        return checkComplexType.getOutputVariableId();
    }

    private MannKendallCheckUtils() {
    }
}
