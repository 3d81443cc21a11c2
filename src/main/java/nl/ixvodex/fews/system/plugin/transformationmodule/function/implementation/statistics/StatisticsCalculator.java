/*
 * Static helpers that reduce an array of doubles to one number with Apache Commons Math: a
 * percentile, a quartile, or one statistic chosen by a StatisticsType switch. The three statistics
 * functions call these from calculate() with the values they collected. Median, standard
 * deviation, kurtosis and skewness use evaluator objects held in static fields shared by every
 * caller; the other statistics go straight to StatUtils.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math.stat.descriptive.moment.Skewness;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.rank.Median;

public class StatisticsCalculator {

    /**
     * These fields start null and are assigned only inside calculateStatistic, when a request for
     * their statistic first reaches its case.
     */
    private static StandardDeviation standardDeviation = null;
    private static Median median = null;
    private static Kurtosis kurtosis = null;
    private static Skewness skewness = null;

    /**
     * Only the static methods are meant to be used, so no instances are created.
     */
    private StatisticsCalculator() {
    }

    /**
     * StatUtils.percentile needs a percentile in (0, 100] and returns NaN for an empty array; with
     * a single value it returns that value.
     */
    public static double calculatePercentileNonExceedence(final double[] doubles,
                                                          final float percentileNonExceendence) {
        return StatUtils.percentile(doubles, percentileNonExceendence);
    }

    public static double calculatePercentileExceedence(final double[] doubles,
                                                       final float percentileExceedence) {
        // An exceedance level is turned into its non-exceedance percentile, e.g. a value exceeded
        // 10 percent of the time is the 100 - 10 = 90th percentile.
        return StatUtils.percentile(doubles, 100 - percentileExceedence);
    }

    public static double calculateQuartile(final double[] doubles, final int quartile) {
        // Quartiles 1, 2 and 3 map to percentiles 25, 50 and 75, and 4 maps to 100, the maximum;
        // quartile 0 or the -1 default gives 0 or -25, which StatUtils rejects with an exception.
        return StatUtils.percentile(doubles, 25 * quartile);
    }

    /**
     * EXCEEDENCE, NONEXCEEDENCE and QUARTILE have no case here and reach default, so callers route
     * them to the percentile methods above instead.
     */
    public static double calculateStatistic(final double[] doubles, final StatisticsType
            statisticsType)
            throws Exception {
        switch (statisticsType) {
            case MAX:
                return StatUtils.max(doubles);
            case SUM:
                return StatUtils.sum(doubles);
            case COUNT:
                // The count is the array length, so it counts whatever the caller left in the
                // array, NaN entries included; a null array gives NaN.
                return doubles != null ? (float) doubles.length : Double.NaN;
            case MEAN:
                return StatUtils.mean(doubles);
            case MEDIAN:
                median = median == null ? new Median() : median;
                return median.evaluate(doubles);
            case MIN:
                return StatUtils.min(doubles);
            case STANDARDDEVIATION:
                standardDeviation = standardDeviation == null ? new StandardDeviation() : standardDeviation;
                return standardDeviation.evaluate(doubles);
            case KURTOSIS:
                kurtosis = kurtosis == null ? new Kurtosis() : new Kurtosis();
                return kurtosis.evaluate(doubles);
            case RSQUARED:
                double sumSq = StatUtils.sumSq(doubles);
                if (!Double.isNaN(sumSq))
                    return Math.sqrt(sumSq);
                else
                    return Double.NaN;
            case SKEWNESS:
                skewness = skewness == null ? new Skewness() : skewness;
                return skewness.evaluate(doubles);
            case VARIANCE:
                return StatUtils.variance(doubles);
            // Any type without a case above lands here and fails the calculation.
            default:
                throw new Exception("Statistics type " + statisticsType + " is not supported by this method.");

        }
    }
}
