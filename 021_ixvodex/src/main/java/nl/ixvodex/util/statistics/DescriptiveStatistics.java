/*
 * Reduces time-series values to one statistic, such as min, max, mean, a percentile or a quartile,
 * either over time intervals of one series or per time step across several series. The
 * single-series evaluateStats builds interval boundaries in one of three ways: one span starting
 * at time0, each output time step when block mode is on, or the Periods given to setPeriods. It
 * cuts out each interval's sub-series and reduces it with the private double-array overload for
 * scalar data or the coverage overload otherwise. Results are written to the output series at each
 * interval's start. Percentile and quartile must be set through their setters before a function
 * that needs them is evaluated.
 */
package nl.ixvodex.util.statistics;

import java.util.Date;

import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math.stat.descriptive.moment.Skewness;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.rank.Median;
import org.apache.log4j.Logger;

/**
 * DescriptiveStatistics: Statistics (like mean, median, variance ) that describe or summarize the observable data in a quantitative manner.
 *
 * This class currently implements the either block statistics or interval statistics considering the start and end time of the time series.
 * By default Non-Block statistics are generated.
 *
 * Note:
 *        1. This class uses the time0 field value as the base time from which the statistics interval is computed.
 *
 */
public class DescriptiveStatistics extends Statistics {

    private static final Logger log = Logger.getLogger(DescriptiveStatistics.class);

    /**
     * NaN means "not set". The scalar percentile function throws while it is NaN, and the coverage
     * path passes the value on as it stands.
     */
    private float percentile = Float.NaN;
    /**
     * -1 means "not set". The quartile function rejects anything outside 1..4 and maps quartile q
     * to percentile q*25.
     */
    private int quartile = -1;
    /**
     * When not null, these periods replace the computed interval boundaries in evaluateStats and
     * supply the output times.
     */
    private Period[] periods = null;

    public DescriptiveStatistics(String statisticsFunction, boolean isBlockFunction, boolean isEnsemble, long time0) {
        super(statisticsFunction, isBlockFunction, isEnsemble, time0);
    }

    /**
     * Only NaN is rejected, because NaN is the "not set" marker; the value's range is not checked
     * here.
     */
    public void setPercentile(float percentile) {
        if (Float.isNaN(percentile)) {
            throw new IllegalArgumentException("Percentile should not be NAN ");
        } else {
            this.percentile = percentile;
        }
    }

    /**
     * Accepts only 1 to 4; every other value throws.
     */
    public void setQuartile(int quartile) {
        if (quartile < 1 || quartile > 4) {
            throw new IllegalArgumentException("Quartile should be within 0 and 4");
        } else {
            this.quartile = quartile;
        }
    }

    /**
     * The periods are stored before the ensemble check, so an ensemble instance throws but has
     * already kept them.
     */
    public void setPeriods(Period[] periods) {
        if (periods != null && periods.length > 0) {
            this.periods = periods;
            if (isEnsemble) {
                throw new RuntimeException("Not Implemented: Ensembles with Periods (Season)");
            }
        } else {
            throw new IllegalArgumentException("Periods should not be NULL and atleast one valid  period should be passed");
        }
    }

    /**
     * A series with fewer than two points is skipped with a warning, and the output series is left
     * untouched.
     */
    public void evaluateStats(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        if (inputTimeSeries.size() <= 1) {
            log.warn("Can not Run Statistics on input time series " + inputTimeSeries.getHeader().toString() + " as it contains 1 or less data point.");
            return;
        }

        // Default boundaries make one interval: with time0 = 1000 and a period duration of 500
        // they are {1000, 1500}, which gives one value stamped at 1000.
        long[] times = new long[]{time0, time0 + inputTimeSeries.getPeriod().getDuration()};
        // For blockStatistics consider Each timestep as boundary
        if (isBlockFunction) {
            // In block mode the output's own times are the boundaries, so n output times give n-1
            // blocks.
            times = outputTimeSeries.toTimesArray();
        }
        // if Periods availaible
        boolean isPeriodsAvaliable = periods != null;
        if (isPeriodsAvaliable) {
            // The array is one longer than periods so the loop below runs once per period. Only
            // the start times are filled in; they serve as output times, while each interval comes
            // from its Period object.
            times = new long[periods.length + 1];
            for (int i = 0; i < periods.length; i++) {
                times[i] = periods[i].getStartTime();
            }
        }
        int nTimes = times.length;

        // declare arrays to store values
        float[] values = new float[nTimes - 1];
        // One slot per interval. Coverage slots stay null and float slots stay 0 for intervals
        // that hold no time steps.
        Coverage[] outputCoverages = new Coverage[nTimes - 1];

        // For each Period(Intervals) do Calculation
        for (int i = 1; i < nTimes; i++) {
            Period period = null;
            if (isPeriodsAvaliable) {
                // With periods set, the interval is the given Period itself, not the span between
                // two boundaries.
                period = periods[i - 1];
            } else {
                period = new Period(times[i - 1], times[i]);
                if (isBlockFunction) {
                    // A block begins one time unit after the previous boundary. With output times
                    // 0, 100 and 200, the blocks are [1, 100] and [101, 200].
                    period = new Period(times[i - 1] + 1, times[i]);
                }
            }
            TimeSeriesArray subSeriesArray = inputTimeSeries.subArray(period);
            int nSubTimes = subSeriesArray.size();

            // skip periods without any time steps
            if (nSubTimes > 0) {
                // Scalar series are reduced to a float. Other series types go through the coverage
                // overload.
                if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
                    // do not skip NaN by default, because they might be needed in "count" statistics function
                    double[] dValues = subSeriesArray.toDoubleArray(!allowMissingValues);
                    values[i - 1] = evaluateStats(dValues);
                } else {
                    outputCoverages[i - 1] = evaluateStats(subSeriesArray);
                }
            }
        }
        // The last boundary is dropped so each value is stamped with its interval's start, for
        // example {1000, 1500} becomes {1000}.
        times = LongArrayUtils.subArray(times, 0, times.length - 1);
        if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
            populateDataInTimeSeries(outputTimeSeries, times, values);
        } else {
            populateDataInTimeSeries(outputTimeSeries, times, outputCoverages);
        }

    }

    // do statistics per time step across all input time series
    public void evaluateStats(TimeSeriesArrays inputTimeSeriesArray, TimeSeriesArray outputTimeSeries) {

        // Ensemble mode needs at least one series; an empty collection throws.
        int nTimeSeries = inputTimeSeriesArray.size();
        if (nTimeSeries <= 0) {
            throw new RuntimeException("Can not Run Statistics as No Input TimeSeries paased, inputTimeSeriesArray.size() <= 0");
        }

        // colect time
        long[] times = inputTimeSeriesArray.toAllTimesArray();
        // One output value per collected time, in the order toAllTimesArray returns them.
        float[] values = new float[times.length];
        int nTimes = times.length;
        for (int iTime = 0; iTime < nTimes; iTime++) {
            long time = times[iTime];
            // Sized for every series, filled from index 0 up to count, then trimmed.
            double[] dValues = new double[nTimeSeries];
            // number of reliable values, which are required to calculate function
            int count = 0;
            for (int iTimeSeries = 0; iTimeSeries < nTimeSeries; iTimeSeries++) {
                TimeSeriesArray seriesArray = inputTimeSeriesArray.get(iTimeSeries);
                // A series that lacks this time contributes nothing to it.
                int indexTime = seriesArray.indexOfTime(time);
                if (indexTime >= 0) {
                    // "count" is rejected as soon as any series holds the time, so it fails only
                    // when a match exists.
                    if (statisticsFunction.equalsIgnoreCase("count")) {
                        throw new UnsupportedOperationException("Statistics function count not " + "supported for ensembles.");
                    }
                    // only reliable values are used
                    if (!seriesArray.isValueReliable(indexTime)) {
                        // Unreliable values are skipped without taking a slot, so count tracks
                        // only the values that were stored.
                        continue;
                    }
                    dValues[count] = seriesArray.getValue(indexTime);
                    count++;
                }
            }
            // count and resize
            if (count <= 0) {
                // Warning: only at debug level!
                log.debug("Cannot perform statistics for time " + new Date(time) + ", " + "since no Reliable Values Found for timeseries " + inputTimeSeriesArray);
                // With no reliable values the result is NaN, and the reducer is never called on an
                // empty array.
                values[iTime] = Float.NaN;
            } else {
                // Trimming to count keeps the unused zero-filled tail out of the statistic. For
                // example, 3 series with 2 reliable values give a 2-element array.
                dValues = DoubleArrayUtils.resize(dValues, count);
                values[iTime] = evaluateStats(dValues);
            }

        }
        populateDataInTimeSeries(outputTimeSeries, times, values);
    }

    /**
     * min, max, sum, count and mean match case-insensitively and exactly. The other functions
     * match by case-sensitive prefix, so "standardDeviation" selects the standard-deviation
     * branch. Unknown names throw.
     */
    private float evaluateStats(double[] inputValues) {
        float value = Float.NaN;
        if (statisticsFunction.equalsIgnoreCase("min")) {
            value = (float) StatUtils.min(inputValues);
        } else if (statisticsFunction.equalsIgnoreCase("max")) {
            value = (float) StatUtils.max(inputValues);
        } else if (statisticsFunction.equalsIgnoreCase("sum")) {
            value = (float) StatUtils.sum(inputValues);
        } else if (statisticsFunction.equalsIgnoreCase("count")) {
            // Count is the array length, so any NaN entries that were passed in are counted as
            // well.
            value = inputValues != null ? inputValues.length : Float.NaN;
        } else if (statisticsFunction.equalsIgnoreCase("mean")) {
            value = (float) StatUtils.mean(inputValues);
        } else if (statisticsFunction.startsWith("standard")) {
            StandardDeviation standardDeviation = new StandardDeviation();
            value = (float) standardDeviation.evaluate(inputValues);
        } else if (statisticsFunction.startsWith("percentile")) {
            if (Float.isNaN(percentile)) {
                throw new RuntimeException("Percentile value required for Statistics Function  " + statisticsFunction);
            }
            // commons-math StatUtils.percentile expects a value above 0 and at most 100 and throws
            // IllegalArgumentException otherwise.
            value = (float) StatUtils.percentile(inputValues, percentile);
        } else if (statisticsFunction.startsWith("kurtosis")) {
            Kurtosis kurtosis = new Kurtosis();
            value = (float) kurtosis.evaluate(inputValues);
        } else if (statisticsFunction.startsWith("skewness")) {
            Skewness skewness = new Skewness();
            value = (float) skewness.evaluate(inputValues);
        } else if (statisticsFunction.startsWith("median")) {
            Median median = new Median();
            value = (float) median.evaluate(inputValues);
        } else if (statisticsFunction.startsWith("quartile")) {
            if (quartile < 1 || quartile > 4) {
                throw new RuntimeException("Quartile should be within 0 and 4. Current value = " + quartile);
            }
            // Quartile 2 gives percentile 50, quartile 4 gives 100, which is the maximum.
            value = (float) StatUtils.percentile(inputValues, quartile * 25);
        } else if (statisticsFunction.startsWith("variance")) {
            value = (float) StatUtils.variance(inputValues);
        } else if (statisticsFunction.startsWith("rsquared")) {
            // Square root of the sum of squares. If the sum is NaN, the result stays NaN.
            double sumSq = StatUtils.sumSq(inputValues);
            if (!Double.isNaN(sumSq))
                value = (float) Math.sqrt(sumSq);
        } else {
            throw new RuntimeException("Statistical Function " + statisticsFunction + " not Supported under 'DescriptiveStatistics' routine");
        }
        return value;
    }

    /**
     * With allowMissingValues, a single segment spans every index and the plain functions are
     * used. Otherwise the iterator covers only reliable or doubtful values and the SkipNaN
     * variants are used. Both percentile names are built from the percentile field, with true
     * marking exceedance. Other names are looked up by name.
     */
    private Coverage evaluateStats(TimeSeriesArray inputTimeSeriesArray) {
        String statisticsFunctionName = getStatisticsFunction();
        ArraySegmentIterator arraySegmentIterator = null;
        StatisticFunction statisticFunction = null;
        if (allowMissingValues) {
            arraySegmentIterator = ArraySegmentIteratorUtils.createSingleSegmenttIterator(0, inputTimeSeriesArray.size());
            if (statisticsFunctionName.equalsIgnoreCase("exceedancePercentile")) {
                statisticFunction = StatisticFunctions.createPercentileStatisticFunction(this.percentile, true);
            } else if (statisticsFunctionName.equalsIgnoreCase("percentile")) {
                statisticFunction = StatisticFunctions.createPercentileStatisticFunction(this.percentile, false);
            } else {
                statisticFunction = StatisticFunctions.get(statisticsFunctionName);
            }
        } else {
            arraySegmentIterator = TimeSeriesUtils.createReliableOrDoubtfulIterator(inputTimeSeriesArray);
            if (statisticsFunctionName.equalsIgnoreCase("exceedancePercentile")) {
                statisticFunction = StatisticFunctions.createPercentileSkipNaNStatisticFunction(this.percentile, true);
            } else if (statisticsFunctionName.equalsIgnoreCase("percentile")) {
                statisticFunction = StatisticFunctions.createPercentileSkipNaNStatisticFunction(this.percentile, false);
            } else {
                // The lookup name gets a suffix, so "mean" becomes "meanSkipNaN".
                statisticFunction = StatisticFunctions.get(statisticsFunctionName + "SkipNaN");
            }
        }
        // A name the lookup does not know yields null, which is reported as unsupported for
        // coverage series.
        if (statisticFunction == null) {
            throw new UnsupportedOperationException("Statistics function " + statisticsFunctionName + " not supported for " + "time series of type coverage.");
        }
        return statisticFunction.calc(inputTimeSeriesArray.getCoverageValues(), arraySegmentIterator);
    }
}
