package nl.ixvodex.util.statistics;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.commons.math.random.EmpiricalDistributionImpl;
import org.apache.log4j.Logger;

/**
 *
 * DistributionStatistics: Distribution functions and statistical functions are mathematical functions that provide likelihood to other
 * quantitative variables based upon probability theory.
 *
 * This class currently implements the distribution which aren't either block or non-block as such.
 *
 * Note:
 *        1. This class uses the time0 field value as the time of the output value.
 *
 */
public class DistributionStatistics extends Statistics {

    private static final Logger log = Logger.getLogger(DescriptiveStatistics.class);

    public DistributionStatistics(String statisticsFunction, boolean isEnsemble, long time0) {
        super(statisticsFunction, false, isEnsemble, time0);
    }

    /**
     * The whole series is reduced to one value stamped at time0. A series with one or fewer points
     * only logs a warning and leaves the output untouched.
     */
    public void evaluateStats(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        if (inputTimeSeries.size() <= 1) {
            log.warn("Can not Run Statistics on input time series " + inputTimeSeries.getHeader().toString() + " as it contains 1 or less data point.");
            return;
        }
        long[] times = new long[]{time0};

        double[] dValues = inputTimeSeries.toDoubleArray();
        float[] values = new float[1];
        values[0] = evaluateStats(dValues);
        populateDataInTimeSeries(outputTimeSeries, times, values);
    }

    // do statistics per time step across all input time series
    public void evaluateStats(TimeSeriesArrays inputTimeSeriesArray, TimeSeriesArray outputTimeSeries) {

        // Unlike DescriptiveStatistics, reliability is not checked: every value present at a time
        // is used.
        int nTimeSeries = inputTimeSeriesArray.size();
        if (nTimeSeries <= 0) {
            throw new RuntimeException("Can not Run Statistics as No Input TimeSeries paased, inputTimeSeriesArray.size() <= 0");
        }

        // colect time
        long[] times = inputTimeSeriesArray.toAllTimesArray();
        float[] values = new float[times.length];
        int nTimes = times.length;
        for (int iTime = 0; iTime < nTimes; iTime++) {
            long time = times[iTime];
            double[] dValues = new double[nTimeSeries];
            // number of series that contain this time
            int count = 0;
            for (int iTimeSeries = 0; iTimeSeries < nTimeSeries; iTimeSeries++) {
                TimeSeriesArray seriesArray = inputTimeSeriesArray.get(iTimeSeries);
                int indexTime = seriesArray.indexOfTime(time);
                if (indexTime >= 0) {

                    dValues[count] = seriesArray.getValue(indexTime);
                    count++;
                }
            }
            // count and resize
            dValues = DoubleArrayUtils.resize(dValues, count);
            // Times held by fewer than two series yield NaN here rather than throwing.
            values[iTime] = evaluateStats(dValues);
        }
        populateDataInTimeSeries(outputTimeSeries, times, values);
    }

    /**
     * With fewer than two values the result is NaN before the function name is checked, so an
     * unknown name throws only when there are at least two values.
     */
    private float evaluateStats(double[] inputValues) {
        float value = Float.NaN;
        if (inputValues.length <= 1) {
            log.warn("can not run standard stats, No Values passed, size = " + inputValues.length);
            return value;
        }
        if (statisticsFunction.startsWith("empirical")) {
            EmpiricalDistributionImpl empiricalDistribution = new EmpiricalDistributionImpl();
            empiricalDistribution.load(inputValues);
            empiricalDistribution.getSampleStats().getMean();
            empiricalDistribution.getSampleStats().getN();
            // This is one random draw from the empirical distribution loaded above, so repeated
            // runs on the same input can give different values.
            Double score = empiricalDistribution.getNextValue();
            value = (float) score.doubleValue();
            return value;
        }
        throw new RuntimeException("Statistical Function " + statisticsFunction + " not Supported under 'DescriptiveStatistics' routine");
    }

}
