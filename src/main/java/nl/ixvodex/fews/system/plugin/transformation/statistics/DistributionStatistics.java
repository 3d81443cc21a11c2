/*
 * Fits an empirical distribution to time series values and writes one value drawn from it. The
 * single-series path pools the whole input into one value stamped at time0. The ensemble path does
 * the same at each time, over the non-NaN member values at that time. Both go through
 * evaluateStats(double[]), which needs at least two values and accepts only function names
 * beginning with "empirical".
 */
package nl.ixvodex.fews.system.plugin.transformation.statistics;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.commons.math.random.EmpiricalDistributionImpl;
import org.apache.log4j.Logger;

public class DistributionStatistics extends Statistics {

    private static final Logger log = Logger.getLogger(DescriptiveStatistics.class);

    public DistributionStatistics(String statisticsFunction, boolean isEnsemble, long time0   ) {
        // The superclass always gets isBlockFunction false and seasonal true, whatever the caller
        // passes.
        super(statisticsFunction, false, isEnsemble, true, time0);
    }

    /**
     * @see Statistics
     */
    public void evaluateStats(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        // With fewer than two points nothing is written to the output series.
        if (inputTimeSeries.size() <= 1) {
            log.debug("Can not Run Statistics on input time series " + inputTimeSeries.getHeader() + " as it contains 1 or less data point.");
            return;
        }
        long[] times = { time0 };
        double[] dValues = inputTimeSeries.toDoubleArray(false);
        float[] values = new float[1];
        values[0] = evaluateStats(dValues);
        populateDataInTimeSeries(outputTimeSeries, times, values);
    }

    /**
     * @see Statistics
     */
    public void evaluateStats(TimeSeriesArrays inputTimeSeriesArray, TimeSeriesArray outputTimeSeries) {

        int nTimeSeries = inputTimeSeriesArray.size();
        if (nTimeSeries <= 0)
            throw new RuntimeException("Can not Run Statistics as No Input TimeSeries paased, inputTimeSeriesArray.size() <= 0");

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
                // Only NaN is filtered here; reliability flags are not checked.
                if (indexTime >= 0 && !Double.isNaN(seriesArray.getValue(indexTime))) {
                    dValues[count] = seriesArray.getValue(indexTime);
                    count++;
                }
            }
            // A time trimmed to zero or one value still goes to evaluateStats, which returns NaN
            // for it.
            dValues = DoubleArrayUtils.resize(dValues, count);
            values[iTime] = evaluateStats(dValues);
        }
        populateDataInTimeSeries(outputTimeSeries, times, values);
    }

    private float evaluateStats(double[] inputValues) {
        float value = Float.NaN;
        // One value or none gives NaN with a warning.
        if (inputValues.length <= 1) {
            log.warn("can not run standard stats, No Values passed, size = " + inputValues.length);
            return value;
        }

        if (statisticsFunction.startsWith("empirical")) {
            EmpiricalDistributionImpl empiricalDistribution = new EmpiricalDistributionImpl();
            empiricalDistribution.load(inputValues);
            empiricalDistribution.getSampleStats().getMean();
            empiricalDistribution.getSampleStats().getN();
            // getNextValue draws a random value from the loaded distribution, so the same input
            // can give different results on each run.
            value = (float)empiricalDistribution.getNextValue();
        } else {
            throw new RuntimeException("Statistical Function " + statisticsFunction + " not Supported under 'DescriptiveStatistics' routine");
        }
        return value;
    }
}
