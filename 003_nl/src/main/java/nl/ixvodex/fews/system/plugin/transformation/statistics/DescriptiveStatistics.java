/*
 * Computes one descriptive statistic, chosen by the function name held in Statistics, over windows
 * of a scalar or coverage time series, or across ensemble members at each time. The single-series
 * evaluateStats first builds an array of boundary times from the periods, from the output times
 * (block mode) or from the input start and end. It then evaluates each window between consecutive
 * boundaries and writes each result at the window's first boundary. Scalar windows go through the
 * double[] overload, which maps the function name onto Commons Math calls. Coverage windows go
 * through the Coverage[] overload, which picks a StatisticFunction and a segment iterator
 * according to allowMissingValues. The percentile and quartile setters must be called before
 * evaluating the functions that read them.
 */
package nl.ixvodex.fews.system.plugin.transformation.statistics;

import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DescriptiveStatistics extends Statistics {
    private static final Logger log = LogManager.getLogger();
    /**
     * NaN means unset; the percentile functions throw if they run while it is still NaN.
     */
    private float percentile = Float.NaN;
    /**
     * -1 means unset; the quartile function throws unless setQuartile has stored a value in 0..4.
     */
    private int quartile = -1;
    /**
     * When null, windows come from the output times or the input span; when set, they come from
     * these periods.
     */
    private Period[] periods = null;

    public DescriptiveStatistics(String statsFunction, boolean isBlockFunction, boolean isEnsemble, boolean seasonal,
                                 long time0) {
        super(statsFunction, isBlockFunction, isEnsemble, seasonal, time0);
    }

    public void setPercentile(float percentileValue) {
        // Only NaN is rejected here; no range check is made before the value reaches the
        // percentile calculation.
        if (Float.isNaN(percentileValue)) throw new IllegalArgumentException("Percentile should not be NAN ");
        this.percentile = percentileValue;
    }

    public void setQuartile(int value) {
        if (value < 0 || value > 4) throw new IllegalArgumentException("Quartile should be within 0 and 4");
        this.quartile = value;
    }

    public void setPeriods(Period[] periods) {
        if (periods == null || periods.length <= 0)
            throw new IllegalArgumentException(
                    "Periods should not be NULL and atleast one valid  period should be passed");
        this.periods = periods;
        // Ensemble instances reject periods with a RuntimeException, since the ensemble overload
        // has no period handling.
        if (isEnsemble) throw new RuntimeException("Not Implemented: Ensembles with Periods (Season)");
    }

    @Override
    public void evaluateStats(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        boolean isPeriods = periods != null;
        long[] data = null;
        if (isPeriods) {
            long[] periodTimes = null;
            // Non-seasonal periods are pooled into one window, so only the first period's start is
            // needed as a boundary; the second slot stays 0 and serves to size the result arrays
            // to one element.
            if (!seasonal) {
                periodTimes = new long[2];
                periodTimes[0] = periods[0].getStartTime();
            } else {
                // Seasonal mode gets one window per period: the array holds each period start plus
                // one spare slot, so data.length - 1 equals periods.length.
                periodTimes = new long[periods.length + 1];
                for (int i = 0; i < periods.length; i++) {
                    periodTimes[i] = periods[i].getStartTime();
                }
            }
            data = periodTimes;
        } else {
            if (isBlockFunction) {
                // Block mode uses the output time steps as window boundaries, e.g. output times 0,
                // 10, 20 give two windows.
                data = outputTimeSeries.toTimesArray();
            } else {
                // The whole input span becomes a single window from its start time to its end
                // time.
                if (outputTimeSeries.getTimeStep().isRegular() && outputTimeSeries.indexOfTime(inputTimeSeries.getEndTime()) >= 0)
                    data = new long[]{inputTimeSeries.getStartTime(), inputTimeSeries.getEndTime()};
                else
                    data = new long[]{inputTimeSeries.getStartTime(), inputTimeSeries.getEndTime()};
            }
        }
        // One result slot per window between consecutive boundaries; only one of the two arrays is
        // filled, depending on the input type.
        float[] convertedData = new float[data.length - 1];
        Coverage[] convertedCoverages = new Coverage[data.length - 1];

        // Pooled periods: the values of every non-empty period subarray are concatenated, and one
        // statistic is computed over the whole set.
        if (isPeriods && !seasonal) {
            double[] doubles = Clasz.doubles.emptyArray();
            Coverage[] joinedCoverages = Coverage.clasz.emptyArray();
            ArraySegmentIterator iterator = ArraySegmentIterator.EMPTY;
            for (int i = 0; i < periods.length; i++) {
                TimeSeriesArray subArray = inputTimeSeries.subArray(periods[i]);
                if (subArray.size() > 0) {
                    if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
                        doubles = DoubleArrayUtils.join(doubles, subArray.toDoubleArray(!allowMissingValues));
                    } else {
                        ArraySegmentIterator subSegIterator = createArraySegmentIterator(subArray);
                        // The new segments are joined with an offset of joinedCoverages.length,
                        // the count before this period's coverages are appended, so their indices
                        // point into the joined array; appending first would shift them.
                        iterator = ArraySegmentIteratorUtils.createJoinedSegmentIterator(iterator,
                                joinedCoverages.length, subSegIterator);
                        Coverage[] coverages = new Coverage[subArray.size()];
                        for (int k = 0; k < coverages.length; k++) coverages[k] = subArray.getCoverage(k);
                        joinedCoverages = Coverage.clasz.join(joinedCoverages, coverages);
                    }
                }
            }
            if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
                convertedData[0] = evaluateStats(doubles);
            } else {
                convertedCoverages[0] = evaluateStats(joinedCoverages, iterator, inputTimeSeries,
                        outputTimeSeries.getDefaultValueResolution());
            }
        } else {
            // Each window runs from boundary i-1 to boundary i; with seasonal periods the period
            // itself is used instead.
            for (int i = 1; i < data.length; i++) {
                Period period = null;
                if (isPeriods) period = periods[i - 1];
                else {
                    period = new Period(data[i - 1], data[i]);
                    // Block windows start one unit after the previous boundary, so the previous
                    // output time is left out: output times 0, 10, 20 give windows starting at 1
                    // and 11 and ending at 10 and 20.
                    if (isBlockFunction) period = new Period((data[i - 1] + 1), data[i]);
                }
                TimeSeriesArray pSubArray = inputTimeSeries.subArray(period);
                if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
                    convertedData[i - 1] = evaluateStats(pSubArray.toDoubleArray(!allowMissingValues));
                } else {
                    ArraySegmentIterator iterator = createArraySegmentIterator(pSubArray);
                    Coverage[] coverages = new Coverage[pSubArray.size()];
                    for (int k = 0; k < coverages.length; k++) coverages[k] = pSubArray.getCoverage(k);
                    convertedCoverages[i - 1] = evaluateStats(coverages, iterator, inputTimeSeries,
                            outputTimeSeries.getDefaultValueResolution());
                }
            }
        }

        // set times in output time series
        long[] timesToSet = Clasz.longs.copyOfArrayRange(data, 0, data.length - 1);
        // Results are stored at the first boundary of each window, because the last boundary is
        // dropped from the times: in block mode the window 1..10 lands at time 0.
        if (inputTimeSeries.getType() == TimeSeriesArray.Type.SCALAR) {
            populateDataInTimeSeries(outputTimeSeries, timesToSet, convertedData);
        } else {
            populateDataInTimeSeries(outputTimeSeries, timesToSet, convertedCoverages);
        }
    }

    /**
     * Ensemble mode: at every time present in any member, collects the reliable member values at
     * that time and reduces them with the double[] overload; a time with no reliable value gets
     * NaN.
     */
    @Override
    public void evaluateStats(TimeSeriesArrays inputTimeSeriesArray, TimeSeriesArray outputTimeSeries) {
        int numTimeSeries = inputTimeSeriesArray.size();
        if (numTimeSeries <= 0)
            throw new RuntimeException(
                    "Can not Run Statistics as No Input TimeSeries paased, inputTimeSeriesArray.size() <= 0");

        final long[] times = inputTimeSeriesArray.toAllTimesArray();
        float[] values = new float[times.length];

        // format : <TIME,<VALUES>>
        for (int i = 0, N = times.length; i < N; ++i) {
            long time = times[i];
            double[] doubles = new double[numTimeSeries];
            int size = 0;

            for (int j = 0; j < numTimeSeries; ++j) {
                TimeSeriesArray timeSeries = inputTimeSeriesArray.get(j);
                int indexOfTime = timeSeries.indexOfTime(time);
                if (indexOfTime >= 0) {
                    // count is rejected as soon as any member has a value at a time, so it never
                    // completes for ensembles that hold data.
                    if (statisticsFunction.equalsIgnoreCase("count")) {
                        throw new UnsupportedOperationException("Statistics function count not supported for ensembles.");
                    } else if (timeSeries.isValueReliable(indexOfTime)) {
                        doubles[size++] = timeSeries.getValue(indexOfTime);
                    }
                }
            }
            if (size <= 0) {
                if (log.isDebugEnabled()) {
                    log.debug("Cannot perform statistics for time " + new Date(time)
                            + ", since no Reliable Values Found for timeseries " + inputTimeSeriesArray);
                }
                values[i] = Float.NaN;
            } else {
                // The scratch array is trimmed to the number of values gathered, so the statistic
                // ignores the unused slots.
                values[i] = evaluateStats(Clasz.doubles.resizeArray(doubles, size));
            }
        }
        populateDataInTimeSeries(outputTimeSeries, times, values);
    }

    /**
     * Maps the function name to a Commons Math call. The first five names are matched exactly,
     * ignoring case, and the rest by prefix, so any name starting with standard selects standard
     * deviation. Most functions return NaN for null or empty input; count returns 0 for null and
     * the length otherwise. An unknown name throws.
     */
    private float evaluateStats(double[] arr) {
        float result = Float.NaN;
        if (statisticsFunction.equalsIgnoreCase("min")) {
            if (arr != null && arr.length > 0) {
                result = (float) StatUtils.min(arr);
            }
        }
        else if (statisticsFunction.equalsIgnoreCase("max")) {
            if (arr != null && arr.length > 0) {
                result = (float) StatUtils.max(arr);
            }
        }
        else if (statisticsFunction.equalsIgnoreCase("sum")) {
            if (arr != null && arr.length > 0) {
                result = (float) StatUtils.sum(arr);
            }
        }
        else if (statisticsFunction.equalsIgnoreCase("count")) {
            if (arr != null) {
                result = (float) arr.length;
            } else {
                result = 0f;
            }
        }
        else if (statisticsFunction.equalsIgnoreCase("mean")) {
            if (arr != null && arr.length > 0) {
                result = (float) StatUtils.mean(arr);
            }
        }
        else if (statisticsFunction.startsWith("standard")) {
            if (arr != null && arr.length > 0) {
                StandardDeviation sd = new StandardDeviation();
                result = (float) sd.evaluate(arr);
            }
        }
        else if (statisticsFunction.startsWith("percentileExceedence")) {
            if (Float.isNaN(this.percentile)) {
                throw new RuntimeException("Percentile value required for Statistics Function  " + statisticsFunction);
            }
            if (arr != null && arr.length > 0) {
                // Exceedance uses the complementary percentile: with percentile 10 it returns the
                // 90th percentile, the value exceeded by roughly 10 percent of the data.
                result = (float) StatUtils.percentile(arr, 100 - this.percentile);
            }
        }
        else if (statisticsFunction.startsWith("percentileNonExceedence")) {
            if (Float.isNaN(this.percentile)) {
                throw new RuntimeException("Percentile value required for Statistics Function  " + statisticsFunction);
            }
            if (arr != null && arr.length > 0) {
                result = (float) StatUtils.percentile(arr, this.percentile);
            }
        }
        else if (statisticsFunction.startsWith("kurtosis")) {
            if (arr != null && arr.length > 0) {
                Kurtosis kurtosis = new Kurtosis();
                result = (float) kurtosis.evaluate(arr);
            }
        }
        else if (statisticsFunction.startsWith("skewness")) {
            if (arr != null && arr.length > 0) {
                Skewness skewness = new Skewness();
                result = (float) skewness.evaluate(arr);
            }
        }
        else if (statisticsFunction.startsWith("median")) {
            if (arr != null && arr.length > 0) {
                Median median = new Median();
                result = (float) median.evaluate(arr);
            }
        }
        else if (statisticsFunction.startsWith("quartile")) {
            if (quartile < 0 || quartile > 4) {
                throw new RuntimeException("Quartile should be within 0 and 4. Current value = " + quartile);
            }
            if (arr != null && arr.length > 0) {
                // Quartile q maps to percentile q*25, so q=2 gives the median and q=4 the maximum;
                // q=0 uses the minimum because StatUtils.percentile does not accept 0.
                result = (float) (quartile == 0 ? StatUtils.min(arr) : StatUtils.percentile(arr, quartile * 25));
            }
        }
        else if (statisticsFunction.startsWith("variance")) {
            // sample variance
            if (arr != null && arr.length > 0) {
                result = (float) StatUtils.variance(arr);
            }
        }
        else if (statisticsFunction.startsWith("rsquared")) {
            if (arr != null && arr.length > 0) {
                double sumSq = StatUtils.sumSq(arr);
                if (!Double.isNaN(sumSq)) {
                    // rsquared returns the square root of the sum of squares, e.g. values 3 and 4
                    // give 5; a NaN sum leaves the result NaN.
                    result = (float) Math.sqrt(sumSq);
                }
            }
        }
        else {
            throw new RuntimeException(
                    "Statistical Function " + statisticsFunction + " not Supported under 'DescriptiveStatistics' routine");
        }
        return result;
    }

    /**
     * Reduces a window of coverages cell by cell with a StatisticFunction chosen by name, then
     * compresses the result with the output's default value resolution, passed in as SDT. With no
     * coverages, count yields an all-zero coverage on the series geometry and every other function
     * yields null.
     */
    private Coverage evaluateStats(Coverage[] coverages, ArraySegmentIterator segmentIterator,
                                   TimeSeriesArray timeSeries, float SDT) {
        String fcName = getStatisticsFunction();
        if (coverages == null || coverages.length <= 0) // if no values found, populate coverage with count =0.
            if (fcName.equalsIgnoreCase("count")) {
                Geometry geometry = getGeometry(timeSeries);
                final float[] valueCounts = new float[geometry.size()];
                Arrays.fill(valueCounts, 0);
                return new Coverage(geometry, valueCounts, Float.NaN);
            } else {
                return null;
            }
        StatisticFunction sf = null;
        // With missing values allowed the plain function is used; otherwise the SkipNaN variant of
        // the same name is looked up. The two percentile functions are built from the stored
        // percentile in both cases.
        if (allowMissingValues) {
            // statistics functions including missing data (NaN-values)
            if (fcName.equalsIgnoreCase("percentileExceedence")) {
                sf = TransformationUtils.createPercentileStatisticFunction(this.percentile, true);
            } else if (fcName.equalsIgnoreCase("percentileNonExceedence")) {
                sf = TransformationUtils.createPercentileStatisticFunction(this.percentile, false);
            } else {
                sf = StatisticFunctions.get(fcName);
            }
        } else {
            // statistics functions skipping missing data (NaN-values)
            if (fcName.equalsIgnoreCase("percentileExceedence")) {
                sf = TransformationUtils.createPercentileSkipNaNStatisticFunction(this.percentile, true);
            } else if (fcName.equalsIgnoreCase("percentileNonExceedence")) {
                sf = TransformationUtils.createPercentileSkipNaNStatisticFunction(this.percentile, false);
            } else if (fcName.equalsIgnoreCase("count")) {
                sf = StatisticFunctions.get(fcName + "SkipNaN");
            } else {
                sf = StatisticFunctions.get(fcName + "SkipNaN");
            }
        }
        // A name that these lookups do not resolve leaves sf null and ends here.
        if (sf == null) {
            throw new UnsupportedOperationException(
                    "Statistics function " + fcName + " not supported for time series of type coverage.");
        }
        Coverage coverage = sf.calc(coverages, segmentIterator);
        // A null result from calc is returned as is, without compression.
        if (coverage != null) {
            coverage.compress(SDT);
            coverage.setInstantCompressionEnabled(true);
        }
        return coverage;
    }

    /**
     * Chooses which coverage indices take part: all of them when missing values are allowed,
     * otherwise the segments produced by TimeSeriesUtils.createReliableOrDoubtfulIterator.
     */
    private ArraySegmentIterator createArraySegmentIterator(TimeSeriesArray tsa) {
        ArraySegmentIterator segmentIterator = null;
        if (allowMissingValues) {
            segmentIterator = ArraySegmentIteratorUtils.createSingleSegmentIterator(0, tsa.size());
        } else {
            segmentIterator = TimeSeriesUtils.createReliableOrDoubtfulIterator(tsa);
        }
        return segmentIterator;
    }

    private static Geometry getGeometry(TimeSeriesArray timeSeries) {
        // Prefers the first coverage's geometry and falls back to the series' required geometry
        // when the series holds no coverage.
        Coverage coverage = timeSeries.getFirstCoverage();
        return coverage == null ? timeSeries.getRequiredGeometry() : coverage.getGeometry();
    }

}
