/*
 * Finds peak values in a time series through ThresholdTimeSeriesUtils, and then trims a series in
 * place around a time zero or to a maximum count. The getValues overloads fill a target series.
 * The limit methods read the kept entries into local arrays, clear the source, and re-put those
 * entries in order. The time-zero selection splits the series at the first entry after T0 and
 * takes counted ranges on each side. An entry exactly at T0 falls on the before side.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeakValues {
    private static final Logger log = LogManager.getLogger();

    /**
     * Passes -1 as the time zero to the three-argument overload.
     */
    public static void getValues(final TimeSeriesArray source, final TimeSeriesArray target) {
        getValues(source, target, -1);
    }

    /**
     * Extracts peak values from source and store them in target.
     *  @param source  source
     * @param target  target
     * @param timeZero t0
     */
    public static void getValues(final TimeSeriesArray source, final TimeSeriesArray target, final long timeZero) {
        // Hands the whole index range of source, from 0 up to but not including its size, to
        // ThresholdTimeSeriesUtils.
        ThresholdTimeSeriesUtils.getPeakValues(source, target, timeZero, 0, source.size());
    }

    /**
     * Select events before/after t0
     */
    public static void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray source, int maxBeforeT0, int maxAfterT0, int minBeforeT0, int minAfterT0, long timeZero) {
        // test if there exists a selection
        if (source.size() == 0) {
            log.warn("Number of peaks is zero. Exiting peaks selection");
            return; // --- early exit ---
        }
        // Worked case: times at indices 0 to 5 with T0 equal to the time at index 3 give split 4,
        // so 4 entries are before and 2 after. With maxBeforeT0 5 the before count is clamped to
        // 4.
        int selectedTimeIndex = 0; // index of the first value after T0
        int maximumAvailableBeforeT0;
        int maximumAvailableAfterT0;

        // bepaling van het aantal beschikbare waarden voor en na T0
        if (timeZero < source.getStartTime()) {
            maximumAvailableBeforeT0 = 0;
            maximumAvailableAfterT0 = source.size();
        } else if (timeZero == source.getStartTime()) {
            // The first entry sits exactly on T0, so it counts as before and the split moves to 1.
            maximumAvailableBeforeT0 = 1;
            selectedTimeIndex = 1;
            maximumAvailableAfterT0 = source.size() - 1;
        } else if (timeZero < source.getEndTime()) {
            // include timeZero in before T0 events
            maximumAvailableBeforeT0 = 0;
            maximumAvailableAfterT0 = 0;
            long currentTime;
            // The scan stops at the first time at or past T0. The split is one past an exact
            // match, or at the first later time, and the before count then equals the split.
            for (int i = 0; i < source.size(); i++) {
                currentTime = source.getTime(i);
                if (currentTime == timeZero) {
                    selectedTimeIndex = i + 1;
                    maximumAvailableAfterT0 = source.size() - selectedTimeIndex;
                    maximumAvailableBeforeT0 = source.size() - maximumAvailableAfterT0;
                    break;
                }
                if (currentTime > timeZero) {
                    selectedTimeIndex = i;
                    maximumAvailableAfterT0 = source.size() - selectedTimeIndex;
                    maximumAvailableBeforeT0 = source.size() - maximumAvailableAfterT0;
                    break;
                }
            }
        } else // if (timeZero >= source.getEndTime())
        {
            // When T0 is at or after the end time, all entries are before T0 and none are after.
            maximumAvailableBeforeT0 = source.size();
            selectedTimeIndex = source.size();
            maximumAvailableAfterT0 = 0;
        }

        // check if desired number of peaks exceeds the number of available timeSeries values.
        if (maximumAvailableBeforeT0 < maxBeforeT0) {
            // The guard skips the string concatenation when debug logging is off.
            if (log.isDebugEnabled())
                log.debug("Desired number of peaks before T0 (" + maxBeforeT0 + ") exceeds available number of peaks before T0  in current timeseries (" + maximumAvailableBeforeT0 + "). All peaks returned.");
            maxBeforeT0 = maximumAvailableBeforeT0;
        }

        if (maximumAvailableAfterT0 < maxAfterT0) {
            if (log.isDebugEnabled())
                log.debug("Desired number of peaks after T0 (" + maxAfterT0 + ") exceeds available number of peaks after T0  in current timeseries (" + maximumAvailableAfterT0 + "). All peaks returned.");
            maxAfterT0 = maximumAvailableAfterT0;
        }

        // Each side adds max minus min, floored at zero, so the arrays match exactly what the two
        // loops write, even when a min exceeds its max.
        int desiredSelectionLength = Math.max(0, maxBeforeT0 - minBeforeT0) + Math.max(0, maxAfterT0 - minAfterT0);
        float[] selectionValues = new float[desiredSelectionLength];
        long[] selectionTimeStamps = new long[desiredSelectionLength];

        int targetIndex = 0;
        // The start index is floored at 0, so the before loop never reads below the first entry.
        int start = selectedTimeIndex > maxBeforeT0 ? selectedTimeIndex - maxBeforeT0 : 0;
        // add the peaks before T0
        for (int i = start; i < selectedTimeIndex - minBeforeT0; i++, targetIndex++) {
            selectionValues[targetIndex] = source.getValue(i);
            selectionTimeStamps[targetIndex] = source.getTime(i);
        }

        // add the peaks after T0
        for (int i = selectedTimeIndex + minAfterT0; i < selectedTimeIndex + maxAfterT0; i++, targetIndex++) {
            selectionValues[targetIndex] = source.getValue(i);
            selectionTimeStamps[targetIndex] = source.getTime(i);
        }

        // The copies must be taken before clear, because clear empties the series that the loops
        // read.
        source.clear();
        for (int i = 0; i < selectionValues.length; i++) {
            source.putValue(selectionTimeStamps[i], selectionValues[i]);
        }
    }

    /**
     * Leaves a series of at most maximum entries untouched. Otherwise it keeps the earliest
     * maximum entries by index: eight entries with maximum 5 keep indices 0 to 4. A negative
     * maximum passes the size check and makes the array allocation throw
     * NegativeArraySizeException.
     */
    public static void limitTotalValuestoAllowableMaximum(TimeSeriesArray source, final int maximum) {
        int availableMaximum = source.size();

        if (availableMaximum <= maximum) {
            if (log.isDebugEnabled())
                log.debug("Desired number of peaks (" + maximum + ") not smaller than available number of peaks in current timeseries (" + availableMaximum + "). All peaks returned.");

            return; // -- early exit --
        }

        float[] values = new float[maximum];
        long[] timeStamps = new long[maximum];

        for (int i = 0; i < maximum; i++) {
            values[i] = source.getValue(i);
            timeStamps[i] = source.getTime(i);
        }

        source.clear();
        for (int i = 0; i < values.length; i++) {
            source.putValue(timeStamps[i], values[i]);
        }
    }
}
