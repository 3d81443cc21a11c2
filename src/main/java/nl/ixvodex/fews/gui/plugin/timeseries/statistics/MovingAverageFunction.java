/*
 * Computes a moving average over a window of time span divided by step length points, trailing by
 * default or central for CENTRALMOVINGAVERAGE. A rolling DescriptiveStatistics window feeds each
 * mean into a clone of the source, written by time. With ignoreMissings, missing and unreliable
 * values stay out of the window, and the window shrinks to the number of usable values. Points
 * without a full window end up missing.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.apache.log4j.Logger;

public class MovingAverageFunction extends TimeSeriesStatisticalFunction {
    private static final Logger log = Logger.getLogger(MovingAverageFunction.class);

    public MovingAverageFunction(FunctionType averageFunctionType, Long timeSpan, Boolean ignoreMissings) {
        super(averageFunctionType, timeSpan, ignoreMissings);
    }

    public static boolean requiresRealEquidistantTimeSeries() {
        return true;
    }

    protected TimeSeriesArray calculate(final TimeSeriesArray source) {

        DescriptiveStatistics statistics = new DescriptiveStatistics();
        // Integer division truncates: a three-hour span with an hourly step gives 3, and a
        // 90-minute span gives 1.
        final int maxWindowSize = (int) (getTimeSpan() / source.getTimeStep().getStepMillis());

        TimeSeriesArray result = source.clone();
        if (result == null) {
            log.error("Unable to clone time series array " + source);
            return result;
        }

        // A window that is zero, negative or longer than the series leaves nothing to average, so
        // the result is emptied.
        if (maxWindowSize <= 0 || maxWindowSize > source.size()) {
            if (log.isDebugEnabled()) {
                log.debug("Unable to calculate moving average with time span " + getTimeSpan() + " and time step " + source.getTimeStep().getStepMillis());
            }
            result.clear();
            return result;
        }

        final boolean centralMovingAverage = FunctionType.CENTRALMOVINGAVERAGE == getFunctionType();
        if (getIgnoreMissings()) {
            for (int index = 0; index < source.size(); index++) {
                // Counts the missing or unreliable points among the last window positions up to
                // this index, so windowSize is the number of usable values in that span.
                int windowSize = maxWindowSize - countMissings(source, index - maxWindowSize + 1, index);
                if (!source.isMissingValue(index) && !(TimeSeriesArray.isUnreliable(source.getFlag(index)))) {
                    statistics.addValue(source.getValue(index));
                }
                if (index >= maxWindowSize) {
                    int storeIndex = index;
                    if (centralMovingAverage) {
                        // Example with window 4: the mean ending at index 4 is stored at index 2.
                        storeIndex -= maxWindowSize / 2;
                    }
                    if (windowSize == 0) {
                        result.setMissingValues(storeIndex, 1, (byte) 9);
                    } else {
                        // Shrinking the window drops the oldest stored values, so the mean covers
                        // only the usable values of the current span.
                        statistics.setWindowSize(windowSize);
                        result.putOriginal(result.getTime(storeIndex), (float) statistics.getMean());
                    }
                }
            }
        } else {
            // Here the window size is fixed, and every value, missing ones included, enters the
            // mean.
            statistics.setWindowSize(maxWindowSize);
            for (int index = 0; index < source.size(); index++) {
                statistics.addValue(source.getValue(index));
                if (index >= maxWindowSize) {
                    int storeIndex = index;
                    if (centralMovingAverage) {
                        storeIndex -= maxWindowSize / 2;
                    }
                    result.putOriginal(result.getTime(storeIndex), (float) statistics.getMean());
                }
            }
        }
        // Points without a full window are set missing, overwriting what was stored there.
        // Central: the points before the first stored index (window - window/2) and window/2 at
        // the end. Otherwise: the first window points.
        if (centralMovingAverage) {
            result.setMissingValues(0, maxWindowSize - maxWindowSize / 2, (byte) 9);
            result.setMissingValues(result.size() - maxWindowSize / 2, maxWindowSize / 2, (byte) 9);
        } else {
            result.setMissingValues(0, maxWindowSize, (byte) 9);
        }

        return result;
    }


    /**
     * Counts with both ends inclusive; a negative start is clamped to 0.
     */
    private static int countMissings(TimeSeriesArray source, int indexFrom, int indexTo) {
        int result = 0;
        for (int index = Math.max(0, indexFrom); index <= indexTo; index++) {
            if (source.isMissingValue(index) || TimeSeriesArray.isUnreliable(source.getFlag(index))) {
                result++;
            }
        }
        return result;
    }
}
