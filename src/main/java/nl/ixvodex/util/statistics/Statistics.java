/*
 * Base class that holds the function name, the block and ensemble flags, the base time time0 and
 * the missing-value flag that subclasses read when computing. Its evaluateStats overloads,
 * convertDataToTimeSeriesPoints and processCurrentValue throw until a subclass overrides them. The
 * populate helpers write computed results into output series through putValue or putAll. The order
 * of use is: construct, optionally call setAllowMissingValues, then call evaluateStats.
 */
package nl.ixvodex.util.statistics;
import nl.ixvodex.fews.system.plugin.transformation.statistics.TimeSeriesPoint;

import java.util.ArrayList;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class Statistics {

    private static final Logger log = Logger.getLogger(Statistics.class);
    protected boolean isEnsemble;
    /**
     * Base time: DescriptiveStatistics starts its default interval here, and
     * DistributionStatistics stamps its single output here.
     */
    protected long time0;
    protected String statisticsFunction;
    protected boolean isBlockFunction;
    /**
     * False by default, so the subclasses skip missing or unreliable values unless told otherwise.
     */
    protected boolean allowMissingValues = false;

    public Statistics(String statisticsFunction, boolean isBlockFunction, boolean isEnsemble, long time0) {
        this.statisticsFunction = statisticsFunction;
        this.isBlockFunction = isBlockFunction;
        this.isEnsemble = isEnsemble;
        this.time0 = time0;
    }

    public String getStatisticsFunction() {
        return statisticsFunction;
    }

    public boolean isEnsemble() {
        return isEnsemble;
    }

    /**
     * Throws unless a subclass overrides it.
     */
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
     * The lengths are checked before any write, so a mismatch leaves every series unchanged. Each
     * series in the collection receives the same time and value pairs.
     */
    public void populateDataInTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, long[] times, float[] values) {
        if (values.length != times.length) {
            throw new IllegalArgumentException("the number of values required to populate time series must match the number of data points.");
        }
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            for (int j = 0; j < values.length; j++) {
                timeSeriesArray.putValue(times[j], values[j]);
            }
        }
    }

    /**
     * Writes pairs by index, so times[j] receives values[j]. A mismatch throws before the first
     * write.
     */
    public void populateDataInTimeSeries(TimeSeriesArray timeSeriesArray, long[] times, float[] values) {
        if (values.length != times.length) {
            throw new IllegalArgumentException("the number of values required to populate time series must match the number of data points.");
        }
        for (int j = 0; j < values.length; j++) {
            timeSeriesArray.putValue(times[j], values[j]);
        }
    }

    /**
     * Coverage version of the writer above. Null entries, which come from intervals without time
     * steps, are passed to putValue as they are.
     */
    public void populateDataInTimeSeries(TimeSeriesArray timeSeriesArray, long[] times, Coverage[] coverageValues) {
        if (coverageValues.length != times.length) {
            throw new IllegalArgumentException("the number of values required to populate time series must match the number of data points.");
        }
        for (int j = 0; j < coverageValues.length; j++) {
            timeSeriesArray.putValue(times[j], coverageValues[j]);
        }
    }

    /**
     * Each output series receives, in array order, every calculated array through putAll.
     */
    public void populateDataInTimeSeriesArrays(TimeSeriesArrays outputTimeSeriesArrays, TimeSeriesArray[] calcOutputTimeSeriesFloatArray) {
        for (int i = 0; i < outputTimeSeriesArrays.size(); i++) {
            TimeSeriesArray curTimeSeriesArray = outputTimeSeriesArrays.get(i);
            for (int j = 0; j < calcOutputTimeSeriesFloatArray.length; j++) {
                curTimeSeriesArray.putAll(calcOutputTimeSeriesFloatArray[j]);
            }
        }
    }

    /**
     * The list is raw, so each element is cast to TimeSeriesPoint; any other element type throws
     * ClassCastException partway through the writes.
     */
    public void populateDataInTimeSeriesArrays(TimeSeriesArrays outputTimeSeriesArrays, ArrayList timeSeriesPoints) {
        for (int i = 0; i < outputTimeSeriesArrays.size(); i++) {
            TimeSeriesArray curTimeSeriesArray = outputTimeSeriesArrays.get(i);
            for (int j = 0; j < timeSeriesPoints.size(); j++) {
                TimeSeriesPoint curTimeSeriesPoint = (TimeSeriesPoint) timeSeriesPoints.get(j);
                curTimeSeriesArray.putValue(curTimeSeriesPoint.getTime(), curTimeSeriesPoint.getValue());
            }
        }
    }

    /**
     * Must be called before evaluateStats to take effect. It changes both which values are read
     * and which statistic functions are chosen.
     */
    public void setAllowMissingValues(boolean allowMissingValues) {
        this.allowMissingValues = allowMissingValues;
    }
}
