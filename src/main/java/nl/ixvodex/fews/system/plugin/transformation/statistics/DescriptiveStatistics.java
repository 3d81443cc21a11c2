/*
 * Computes one named descriptive statistic, either over intervals of a single series or per time
 * across ensemble members. For one series, evaluateStats builds interval boundaries from the
 * periods, from the output times of a block function, or from the input's start and end. It then
 * cuts the input into sub-series and reduces each: scalar values through the double[] overload,
 * which dispatches on the name to commons-math, and coverages through a StatisticFunction chosen
 * by name. setPercentile and setQuartile must be called before the functions that read them, and
 * setPeriods switches to period intervals. Results go to populateDataInTimeSeries, one time per
 * interval.
 */
package nl.ixvodex.fews.system.plugin.transformation.statistics;

import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math.stat.descriptive.moment.Skewness;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.rank.Median;
import org.apache.log4j.Logger;

public class DescriptiveStatistics extends Statistics {

    private static final Logger log = Logger.getLogger(DescriptiveStatistics.class);

    /**
     * NaN means not set; the percentile functions throw at evaluation while it is still NaN. It is
     * a percentage as taken by StatUtils.percentile.
     */
    private float percentile = Float.NaN;
    /**
     * -1 means not set; quartile evaluation throws unless setQuartile has stored a value from 0 to
     * 4.
     */
    private int quartile = -1;
    /**
     * Null keeps evaluateStats on block or whole-span intervals; once set, the intervals come from
     * these periods.
     */
    private Period[] periods = null;

    public DescriptiveStatistics(String statisticsFunction, boolean isBlockFunction, boolean isEnsemble, boolean seasonal, long time0) {
        super(statisticsFunction, isBlockFunction, isEnsemble, seasonal, time0);
    }

    public void setPercentile(float percentile) {
        // Only NaN is rejected; a value StatUtils.percentile cannot take, such as 0 for
        // non-exceedence or 100 for exceedence (which asks for the 0th percentile), fails later at
        // evaluation.
        if (Float.isNaN(percentile)) throw new IllegalArgumentException("Percentile should not be NAN ");
        this.percentile = percentile;
    }

    public void setQuartile(int quartile) {
        // Bounds are inclusive: 0 selects the minimum and 4 the 100th percentile, the maximum.
        if (quartile < 0 || quartile > 4) {
            throw new IllegalArgumentException("Quartile should be within 0 and 4");
        }
        this.quartile = quartile;
    }

    public void setPeriods(Period[] periods) {
        // An empty array is rejected here, since evaluateStats reads periods[0] without checking
        // the length.
        if (null == periods || periods.length <= 0) {
            throw new IllegalArgumentException("Periods should not be NULL and atleast one valid  period should be passed");
        }
        this.periods = periods;
        if (isEnsemble) throw new RuntimeException("Not Implemented: Ensembles with Periods (Season)");
    }

    public void evaluateStats(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        long[] times;

        boolean isPeriodsAvaliable = periods != null;
        // Each consecutive pair of times bounds one output interval, and the last entry only
        // closes the final one. Without seasons all periods are pooled into one result, so two
        // entries suffice and only the first is filled; with seasons there is one interval per
        // period and the periods themselves serve as intervals below, so only their starts are
        // stored.
        if (isPeriodsAvaliable) {
            if (!seasonal) {
                times = new long[2];
                times[0] = periods[0].getStartTime();
            } else {
                times = new long[periods.length + 1];
                for (int i = 0; i < periods.length; i++) times[i] = periods[i].getStartTime();
            }
        } else if (isBlockFunction) {
            // For a block function the output series' own times are the boundaries; output times
            // T0, T1, T2 give two blocks, stamped at T0 and T1.
            times = outputTimeSeries.toTimesArray();
        } else {
            if (outputTimeSeries.getTimeStep().isRegular() && outputTimeSeries.indexOfTime(inputTimeSeries.getEndTime()) < 0) {
            }
            // Otherwise a single interval spans the whole input series.
            times = new long[] { inputTimeSeries.getStartTime(), inputTimeSeries.getEndTime() };
        }
        int nTimes = times.length;
        // One slot per interval; a scalar series fills values and a coverage series fills
        // outputCoverages, never both.
        float[] values = new float[nTimes - 1];
        Coverage[] outputCoverages = new Coverage[nTimes - 1];

        // Pooled mode: the data of all periods is joined first and reduced once into slot 0.
        if (isPeriodsAvaliable && !seasonal) {
            double[] dValues = new double[0];
            Coverage[] inputCoverages = new Coverage[0];
            ArraySegmentIterator arraySegmentIterator = ArraySegmentIterator.EMPTY;
            for (int i = 0; i < periods.length; i++) {
                TimeSeriesArray subSeriesArray = inputTimeSeries.subArray(periods[i]);
                int nSubTimes = subSeriesArray.size();
                // Periods with no input values are skipped, so they add nothing to the pool.
                if (nSubTimes > 0) {
                    if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
                        double[] tempDValues = subSeriesArray.toDoubleArray(!allowMissingValues);
                        dValues = DoubleArrayUtils.join(dValues, tempDValues);
                    } else {
                        ArraySegmentIterator tempArraySegmentIterator =
                            createArraySegmentIterator(subSeriesArray);
                        // The length is taken before the coverages are joined below and passed as
                        // the offset of the new segments, so their indices point into the joined
                        // coverage array rather than into the sub-series alone.
                        int inputCoveragesLengthBeforeJoining = inputCoverages.length;
                        arraySegmentIterator = ArraySegmentIteratorUtils.createJoinedSegmentIterator(arraySegmentIterator,
                            inputCoveragesLengthBeforeJoining, tempArraySegmentIterator);
                        Coverage[] tempInputCoverages = subSeriesArray.getCoverageValues();
                        inputCoverages = ObjectArrayUtils.join(inputCoverages, tempInputCoverages);
                    }
                }
            }
            if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
                values[0] = evaluateStats(dValues);
            } else {
                outputCoverages[0] = evaluateStats(inputCoverages, arraySegmentIterator, inputTimeSeries);
            }
        } else {
            for (int i = 1; i < nTimes; i++) {
                Period period;
                // In seasonal mode each period is used as its interval directly; otherwise the
                // interval is rebuilt from the two boundary times.
                if (isPeriodsAvaliable) {
                    period = periods[i - 1];
                } else {
                    period = new Period(times[i - 1], times[i]);
                    if (isBlockFunction) {
                        // Blocks start one millisecond after the earlier output time, so a value
                        // stamped exactly at that time is excluded from the block that begins
                        // there.
                        period = new Period(times[i - 1] + 1, times[i]);
                    }
                }
                TimeSeriesArray subSeriesArray = inputTimeSeries.subArray(period);
                if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
                    double[] dValues = subSeriesArray.toDoubleArray(!allowMissingValues);
                    values[i - 1] = evaluateStats(dValues);
                } else {
                    ArraySegmentIterator arraySegmentIterator =
                        createArraySegmentIterator(subSeriesArray);
                    outputCoverages[i - 1] = evaluateStats(subSeriesArray.getCoverageValues(),
                        arraySegmentIterator, inputTimeSeries);
                }
            }
        }

        // The closing boundary is dropped so each result is stamped with the start of its
        // interval.
        times = LongArrayUtils.copyOfRange(times, 0, times.length - 1);
        if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
            populateDataInTimeSeries(outputTimeSeries, times, values);
        } else {
            populateDataInTimeSeries(outputTimeSeries, times, outputCoverages);
        }
    }

    /**
     * Reduces across ensemble members at each time of the combined time set, using only the values
     * marked reliable at that time.
     */
    public void evaluateStats(TimeSeriesArrays inputTimeSeriesArray, TimeSeriesArray outputTimeSeries) {
        int nTimeSeries = inputTimeSeriesArray.size();
        if (nTimeSeries <= 0) throw new RuntimeException("Can not Run Statistics as No Input TimeSeries paased, inputTimeSeriesArray.size() <= 0");

        long[] times = inputTimeSeriesArray.toAllTimesArray();
        float[] values = new float[times.length];
        int nTimes = times.length;
        for (int iTime = 0; iTime < nTimes; iTime++) {
            long time = times[iTime];
            double[] dValues = new double[nTimeSeries];
            int count = 0;
            for (int iTimeSeries = 0; iTimeSeries < nTimeSeries; iTimeSeries++) {

                TimeSeriesArray seriesArray = inputTimeSeriesArray.get(iTimeSeries);
                int indexTime = seriesArray.indexOfTime(time);

                if (indexTime >= 0) {
                    // count is refused as soon as any member has a value at the current time;
                    // times that no member holds skip this check.
                    if (statisticsFunction.equalsIgnoreCase("count")) {
                        throw new UnsupportedOperationException("Statistics function count not supported for ensembles.");
                    }
                    if (seriesArray.isValueReliable(indexTime)) {
                        dValues[count] = seriesArray.getValue(indexTime);
                        count++;
                    }
                }
            }
            // A time with no reliable member value gets NaN without calling the reducer.
            if (count <= 0) {
                if (log.isDebugEnabled()) {
                    log.debug("Cannot perform statistics for time " + new Date(time) + ", since no Reliable Values Found for timeseries "
                            + inputTimeSeriesArray);
                }
                values[iTime] = Float.NaN;
            } else {
                // dValues was sized for every member; trimming to count keeps the unfilled zero
                // slots out of the statistic, e.g. 3 members with 2 reliable values reduce over 2
                // numbers.
                dValues = DoubleArrayUtils.resize(dValues, count);
                values[iTime] = evaluateStats(dValues);
            }

        }
        populateDataInTimeSeries(outputTimeSeries, times, values);
    }

    /**
     * Dispatches on statisticsFunction: the first five names match case-insensitively, the later
     * ones by case-sensitive prefix, so any name starting with "median" selects the median. A null
     * or empty input gives NaN, except for count, which gives the input length, or 0 for null; an
     * unknown name throws.
     */
    private float evaluateStats(double[] inputValues) {
        float value = Float.NaN;
        if (statisticsFunction.equalsIgnoreCase("min")) {
            if (inputValues != null && inputValues.length > 0) {
                value = (float) StatUtils.min(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.equalsIgnoreCase("max")) {
            if (inputValues != null && inputValues.length > 0) {
                value = (float) StatUtils.max(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.equalsIgnoreCase("sum")) {
            if (inputValues != null && inputValues.length > 0) {
                value = (float) StatUtils.sum(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.equalsIgnoreCase("count")) {
            if (inputValues != null) {
                value = inputValues.length;
            } else {
                value = 0.0f;
            }
        } else if (statisticsFunction.equalsIgnoreCase("mean")) {
            if (inputValues != null && inputValues.length > 0) {
                value = (float) StatUtils.mean(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("standard")) {
            if (inputValues != null && inputValues.length > 0) {
                StandardDeviation standardDeviation = new StandardDeviation();
                // StandardDeviation, like StatUtils.variance below, uses the bias-corrected n - 1
                // form by default.
                value = (float) standardDeviation.evaluate(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("percentileExceedence")) {
            if (Float.isNaN(percentile)) {
                throw new RuntimeException("Percentile value required for Statistics Function  " + statisticsFunction);
            }
            if (inputValues != null && inputValues.length > 0) {
                // Exceedence asks for the value exceeded by the given share of samples, so it
                // reads the complementary percentile: percentile 10 gives the 90th percentile.
                value = (float) StatUtils.percentile(inputValues, 100 - percentile);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("percentileNonExceedence")) {
            if (Float.isNaN(percentile)) {
                throw new RuntimeException("Percentile value required for Statistics Function  " + statisticsFunction);
            }
            if (inputValues != null && inputValues.length > 0) {
                value = (float) StatUtils.percentile(inputValues, percentile);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("kurtosis")) {
            if (inputValues != null && inputValues.length > 0) {
                Kurtosis kurtosis = new Kurtosis();
                value = (float) kurtosis.evaluate(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("skewness")) {
            if (inputValues != null && inputValues.length > 0) {
                Skewness skewness = new Skewness();
                value = (float) skewness.evaluate(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("median")) {
            if (inputValues != null && inputValues.length > 0) {
                Median median = new Median();
                value = (float) median.evaluate(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("quartile")) {
            if (quartile < 0 || quartile > 4) {
                throw new RuntimeException("Quartile should be within 0 and 4. Current value = " + quartile);
            }
            if (inputValues != null && inputValues.length > 0) {
                // Quartile q reads percentile q * 25, so 1 gives the 25th and 4 the 100th; 0 uses
                // the minimum, since StatUtils.percentile does not accept 0.
                value = (float) (quartile == 0 ? StatUtils.min(inputValues) : StatUtils.percentile(inputValues, quartile * 25));
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("variance")) {
            if (inputValues != null && inputValues.length > 0) {
                value = (float) StatUtils.variance(inputValues);
            } else {
                value = Float.NaN;
            }
        } else if (statisticsFunction.startsWith("rsquared")) {
            if (inputValues != null && inputValues.length > 0) {
                // The result is the square root of the sum of squares, e.g. {3, 4} gives 5; a NaN
                // sum yields NaN.
                double sumSq = StatUtils.sumSq(inputValues);
                if (!Double.isNaN(sumSq))
                    value = (float) Math.sqrt(sumSq);
                else value = Float.NaN;
            } else {
                value = Float.NaN;
            }
        } else {
            throw new RuntimeException("Statistical Function " + statisticsFunction + " not Supported under 'DescriptiveStatistics' routine");
        }
        return value;
    }

    /**
     * Reduces coverages through a StatisticFunction picked by name, with the segment iterator
     * selecting which coverage indices take part. When missing values are not allowed the SkipNaN
     * variant is chosen, and the percentile functions are built from the percentile field with a
     * flag for exceedence.
     */
    private Coverage evaluateStats(Coverage[] inputCoverageValues,
                                   ArraySegmentIterator arraySegmentIterator,
                                   TimeSeriesArray inputTimeSeries) {
        String statisticsFunctionName = getStatisticsFunction();
        Coverage coverage;
        if (inputCoverageValues != null && inputCoverageValues.length > 0) {
            StatisticFunction statisticFunction = null;
            if (allowMissingValues) {
                if (statisticsFunctionName.equalsIgnoreCase("percentileExceedence")) {
                    statisticFunction = TransformationUtils.createPercentileStatisticFunction(percentile, true);
                } else if (statisticsFunctionName.equalsIgnoreCase("percentileNonExceedence")) {
                    statisticFunction = TransformationUtils.createPercentileStatisticFunction(percentile, false);
                } else {
                    statisticFunction = StatisticFunctions.get(statisticsFunctionName);
                }
            } else {
                if (statisticsFunctionName.equalsIgnoreCase("percentileExceedence")) {
                    statisticFunction = TransformationUtils.createPercentileSkipNaNStatisticFunction(percentile, true);
                } else if (statisticsFunctionName.equalsIgnoreCase("percentileNonExceedence")) {
                    statisticFunction = TransformationUtils.createPercentileSkipNaNStatisticFunction(percentile, false);
                } else  {
                    statisticFunction = StatisticFunctions.get(statisticsFunctionName + "SkipNaN");
                }
            }
            // A name with no registered function, including a SkipNaN variant that does not exist,
            // fails here instead of passing null on.
            if (statisticFunction == null) {
                throw new UnsupportedOperationException("Statistics function " +
                                statisticsFunctionName + " not supported for time series of type coverage.");
            }
            coverage = statisticFunction.calc(inputCoverageValues, arraySegmentIterator);
        } else {
            // With no coverages, count still yields a coverage of zeros over the series' geometry;
            // every other function yields null.
            if (statisticsFunctionName.equalsIgnoreCase("count")) {
                Geometry geometry = getGeometry(inputTimeSeries);
                float[] values = new float[geometry.size()];
                Arrays.fill(values, 0);
                coverage = new Coverage(geometry, values);
            } else {
                coverage = null;
            }
        }

        return coverage;
    }

    /**
     * Iterates over all values when missing values are allowed, otherwise over the reliable or doubtful ones only.
     */
    private ArraySegmentIterator createArraySegmentIterator(TimeSeriesArray timeSeriesArray) {
        ArraySegmentIterator arraySegmentIterator = null;
        if (allowMissingValues) {
            arraySegmentIterator = ArraySegmentIteratorUtils.createSingleSegmentIterator(0, timeSeriesArray.size());
        } else {
            arraySegmentIterator = TimeSeriesUtils.createReliableOrDoubtfulIterator(timeSeriesArray);
        }
        return arraySegmentIterator;
    }

    /**
     * Takes the geometry of the first coverage and falls back to the series' required geometry
     * when there is none.
     */
    private static Geometry getGeometry(TimeSeriesArray timeSeriesArray) {
        Coverage value = timeSeriesArray.getFirstCoverage();
        if (value == null) return timeSeriesArray.getRequiredGeometry();
        return value.getGeometry();
    }
}
