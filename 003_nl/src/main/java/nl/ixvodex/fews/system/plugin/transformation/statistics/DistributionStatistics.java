/*
 * Produces a single draw from an empirical distribution fitted to the data, for function names
 * starting with empirical. The single-series overload fits the whole input and writes the draw at
 * time0. The ensemble overload fits the non-NaN member values at each time and writes one draw per
 * time. Because a random value is drawn, repeated runs on the same input can give different
 * output.
 */
package nl.ixvodex.fews.system.plugin.transformation.statistics;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.commons.math.random.EmpiricalDistributionImpl;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DistributionStatistics extends Statistics {
    private static final Logger log = LogManager.getLogger();

    public DistributionStatistics(String statsFunction, boolean isEnsemble, long time0) {
        // For this subclass block mode is always off and seasonal mode always on.
        super(statsFunction, false, isEnsemble, true, time0);
    }

    @Override
    public void evaluateStats(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        // Series with one point or none are skipped, and the output is left untouched.
        if (inputTimeSeries.size() <= 1) {
            if (log.isDebugEnabled())
                log.debug("Can not Run Statistics on input time series " + inputTimeSeries.getHeader()
                        + " as it contains 1 or less data point.");
            return;
        }
        long[] timesArray = new long[] {time0};
        double[] data = inputTimeSeries.toDoubleArray();
        float[] values = new float[1];
        values[0] = evaluateStats(data);
        populateDataInTimeSeries(outputTimeSeries, timesArray, values);
    }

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
                    // Member values at this time are used; missing (NaN) values are excluded.
                    double value = timeSeries.getValue(indexOfTime);
                    if (!Double.isNaN(value)) doubles[size++] = value;
                }
            }
            // A time with zero or one usable member value yields NaN from the reduction below.
            values[i] = evaluateStats(Clasz.doubles.resizeArray(doubles, size));
        }
        populateDataInTimeSeries(outputTimeSeries, times, values);
    }

    private float evaluateStats(double[] data) {
        float result = Float.NaN;
        // Needs at least two values, otherwise it logs a warning and returns NaN; any name not
        // starting with empirical throws.
        if (data.length <= 1) {
            log.warn("can not run standard stats, No Values passed, size = " + data.length);
            return result;
        }
        if (statisticsFunction.startsWith("empirical")) {
            EmpiricalDistributionImpl dist = new EmpiricalDistributionImpl();
            // load bins the data into the distribution, and getNextValue then draws one value from
            // it.
            dist.load(data);
            dist.getSampleStats().getMean();
            dist.getSampleStats().getN();
            return (float) dist.getNextValue();
        } else {
            throw new RuntimeException("Statistical Function " + statisticsFunction
                    + " not Supported under 'DescriptiveStatistics' routine");
        }
    }
}
