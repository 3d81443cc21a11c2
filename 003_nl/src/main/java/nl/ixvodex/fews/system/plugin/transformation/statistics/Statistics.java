/*
 * Base class holding the configuration shared by the statistics subclasses: the function name, the
 * block, ensemble and seasonal flags, a reference time and the missing-value setting. Its two
 * evaluateStats overloads, one for a single series and one for an ensemble, throw unless a
 * subclass overrides them, as do the point-based methods. The populate helpers write computed
 * times and values or coverages into output series, and the array-based ones first check that the
 * times and values arrays have equal lengths.
 */
package nl.ixvodex.fews.system.plugin.transformation.statistics;

import java.util.ArrayList;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Statistics {
    private static final Logger log = LogManager.getLogger();
    protected boolean isEnsemble;
    /**
     * Reference time; DistributionStatistics writes its single result at this time.
     */
    protected long time0;
    protected String statisticsFunction;
    protected boolean isBlockFunction;
    protected boolean seasonal;
    /**
     * Defaults to false, so missing values are excluded unless setAllowMissingValues(true) is
     * called.
     */
    protected boolean allowMissingValues = false;

    public Statistics(String statsFunction, boolean isBlockFunction, boolean isEnsemble, boolean seasonal,
                      long time0) {
        this.statisticsFunction = statsFunction;
        this.isBlockFunction = isBlockFunction;
        this.isEnsemble = isEnsemble;
        this.seasonal = seasonal;
        this.time0 = time0;
    }

    public String getStatisticsFunction() {
        return statisticsFunction;
    }

    public boolean isEnsemble() {
        return this.isEnsemble;
    }

    public ArrayList convertDataToTimeSeriesPoints() {
        throw new RuntimeException("Statistics convertDataToTimeSeriesPoints must be overridden to implement.");
    }

    public void processCurrentValue(float value) {
        throw new RuntimeException("Statistics processCurrentValue must be overridden to implement.");
    }

    public void evaluateStats(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        throw new RuntimeException("Statistics evaluate Stats must be overridden to implement.");
    }

    public void evaluateStats(TimeSeriesArrays inputTimeSeriesArray, TimeSeriesArray outputTimeSeries) {
        throw new RuntimeException("Statistics evaluate Stats must be overridden to implement.");
    }

    /**
     * Writes the same times and values into every series of the set; a length mismatch throws
     * before anything is written.
     */
    public void populateDataInTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, long[] timesArray,
                                               float[] valuesArray) {
        if (valuesArray.length != timesArray.length)
            throw new IllegalArgumentException(
                    "the number of values required to populate time series must match the number of data points.");
        int size = timeSeriesArrays.size();

        for (int i = 0; i < size; i++) {
            TimeSeriesArray tsaRef = timeSeriesArrays.get(i);
            for (int j = 0; j < valuesArray.length; j++) {
                tsaRef.putValue(timesArray[j], valuesArray[j]);
            }
        }
    }

    public void populateDataInTimeSeries(TimeSeriesArray timeSeriesArray, long[] timesArray, float[] valuesArray) {
        if (valuesArray.length != timesArray.length)
            throw new IllegalArgumentException(
                    "the number of values required to populate time series must match the number of data points.");

        // putValue is called once per time in order, and the length check ensures each time has a
        // matching value.
        for (int i = 0; i < valuesArray.length; i++) {
            timeSeriesArray.putValue(timesArray[i], valuesArray[i]);
        }
    }

    public void populateDataInTimeSeries(TimeSeriesArray timeSeriesArray, long[] timesArray, Coverage[] coverages) {
        if (coverages.length != timesArray.length)
            throw new IllegalArgumentException(
                    "the number of values required to populate time series must match the number of data points.");
        // Null entries, such as the null an empty non-count coverage window produces, are passed
        // on to putValue unchanged.
        for (int i = 0; i < coverages.length; i++) {
            timeSeriesArray.putValue(timesArray[i], coverages[i]);
        }
    }

    /**
     * Copies every source series into every target series in order; no lengths or times are
     * checked.
     */
    public void populateDataInTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesArray[] sourceTimeSeries) {
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray tsaRef = timeSeriesArrays.get(i);
            for (int j = 0; j < sourceTimeSeries.length; j++) {
                tsaRef.putAll(sourceTimeSeries[j]);
            }
        }
    }

    /**
     * Each element must be a TimeSeriesPoint, or the cast throws ClassCastException partway
     * through, after the earlier points have been written.
     */
    public void populateDataInTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, ArrayList points) {
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray tsaRef = timeSeriesArrays.get(i);
            for (int j = 0; j < points.size(); j++) {
                TimeSeriesPoint point = (TimeSeriesPoint) points.get(j);
                tsaRef.putValue(point.getTime(), point.getValue());
            }
        }
    }

    /**
     * Subclasses read this flag while evaluating, so it must be set before evaluateStats is called
     * to take effect.
     */
    public void setAllowMissingValues(boolean allowMissingValues) {
        this.allowMissingValues = allowMissingValues;
    }

}
