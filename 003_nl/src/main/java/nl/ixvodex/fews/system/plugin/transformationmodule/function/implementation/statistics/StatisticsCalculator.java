/*
 * Static helpers that map a statistics type or a percentile or quartile parameter onto Apache
 * Commons Math routines. The skewness, median, standard deviation and kurtosis evaluators are
 * created on first use and cached in static fields, so all callers share the same instances.
 * Percentile arguments use the 0 to 100 scale.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math.stat.descriptive.moment.Skewness;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.rank.Median;

public final class StatisticsCalculator {

    private static StandardDeviation standardDeviation = null;
    private static Median median = null;
    private static Kurtosis kurtosis = null;
    private static Skewness skewness = null;

    private StatisticsCalculator() {
    }

    /**
     * The non-exceedence percentage is used directly as the percentile: 90 gives the value that
     * 90% of the values do not exceed.
     */
    static double calculatePercentileNonExceedence(double[] values, float percentileNonExceedence) {

        return StatUtils.percentile(values, percentileNonExceedence);
    }

    /**
     * An exceedence percentage p becomes percentile 100 − p: 10% exceedence gives the 90th
     * percentile.
     */
    public static double calculatePercentileExceedence(double[] values, float percentileExceedence) {

        return StatUtils.percentile(values, 100 - percentileExceedence);
    }

    /**
     * A quartile q becomes percentile 25 × q, so 1, 2 and 3 give 25, 50 (the median) and 75, and 4
     * gives 100.
     */
    static double calculateQuartile(double[] values, int quartile) {

        return StatUtils.percentile(values, 25d * quartile);
    }

    /**
     * Each listed type returns from its case; any type that is not listed, such as the percentile,
     * quartile or flag-count types, falls out of the switch to the exception at the end.
     */
    public static double calculateStatistic(double[] values, StatisticsType statisticsType) throws Exception {

        switch (statisticsType) {
            case SKEWNESS -> {
                // The evaluator is created once and kept in a static field; later calls reuse the
                // same instance.
                StatisticsCalculator.skewness = StatisticsCalculator.skewness == null ? new Skewness() : StatisticsCalculator.skewness;
                return StatisticsCalculator.skewness.evaluate(values);
            }
            case MAX -> {
                return StatUtils.max(values);
            }
            case MEAN -> {
                return StatUtils.mean(values);
            }
            case MEDIAN -> {
                StatisticsCalculator.median = StatisticsCalculator.median == null ? new Median() : StatisticsCalculator.median;
                return StatisticsCalculator.median.evaluate(values);
            }
            case MIN -> {
                return StatUtils.min(values);
            }
            case SUM -> {
                return StatUtils.sum(values);
            }
            case VARIANCE -> {
                return StatUtils.variance(values);
            }
            case STANDARD_DEVIATION -> {
                StatisticsCalculator.standardDeviation = StatisticsCalculator.standardDeviation == null ? new StandardDeviation() : StatisticsCalculator.standardDeviation;
                return StatisticsCalculator.standardDeviation.evaluate(values);
            }
            case COUNT -> {
                // COUNT returns the number of array elements, including any NaN entries, and NaN
                // for a null array.
                return values != null ? (float) values.length : Float.NaN;
            }
            case KURTOSIS -> {
                StatisticsCalculator.kurtosis = StatisticsCalculator.kurtosis == null ? new Kurtosis() : StatisticsCalculator.kurtosis;
                return StatisticsCalculator.kurtosis.evaluate(values);
            }
            case RMSQ -> {
                // root mean square of the values
                final double s = StatUtils.sumSq(values);
                // StatUtils.sumSq returns NaN for an empty array, and a NaN element also makes the
                // sum NaN; both cases return NaN here instead of dividing.
                if (!Double.isNaN(s)) {
                    // Root mean square is sqrt(sumSq / n): for 3 and 4, sumSq is 25, divided by 2
                    // gives 12.5, and the root is about 3.54.
                    return Math.sqrt(s / values.length);
                } else {
                    return Float.NaN;
                }
            }
            case RSQUARED -> {
                final double s = StatUtils.sumSq(values);
                if (!Double.isNaN(s)) {
                    // Unlike RMSQ, the sum of squares is not divided by the count: 3 and 4 give
                    // sqrt(25) = 5.
                    return Math.sqrt(s);
                } else {
                    return Float.NaN;
                }
            }
            case GEOMETRICMEAN -> {
                return StatUtils.geometricMean(values);
            }
        }

        // Reached only for statistics types without a case above.
        throw new Exception("Statistics type " + statisticsType + " is not supported by this method.");
    }
}
