/*
 * Finds low values in a time series through ThresholdTimeSeriesUtils, and then trims a series in
 * place, either to a window of entries around a time zero or to its first entries. The
 * getLowValues overloads fill a target series. The two limit methods change the series passed to
 * them: they copy the kept entries into local arrays, clear the series, and put the entries back
 * in order. The only state the class shares is its logger.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LowValues {
    private static final Logger log = LogManager.getLogger();

    /**
     * Passes -1 as the time zero to the three-argument overload.
     */
    public static void getLowValues(TimeSeriesArray source, TimeSeriesArray target) {
        getLowValues(source, target, -1);
    }

    /**
     * Extracts low values from source and store them in target.
     *  @param source  source
     * @param target  target
     * @param timeZero t0
     */
    public static void getLowValues(TimeSeriesArray source, TimeSeriesArray target, long timeZero) {
        // Hands the whole index range of source, from 0 up to but not including its size, to
        // ThresholdTimeSeriesUtils.
        ThresholdTimeSeriesUtils.getLowValues(source, target, timeZero, 0, source.size());
    }

    /**
     * Keeps the entries that lie between minBeforeT0 and maxBeforeT0 positions before the split
     * index, and between minAfterT0 and maxAfterT0 positions after it, so the min counts drop the
     * entries nearest T0. Example: six entries with T0 at index 2 give split 3; with max 2/2 and
     * min 0/1 the method keeps indices 1, 2 and 4.
     */
    public static void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray source, int maxBeforeT0, int maxAfterT0, int minBeforeT0, int minAfterT0, long timeZero) {
        if (source.size() == 0) {
            log.warn("Number of lows is zero. Exiting lows selection");
            return;
        }

        int selectedTimeIndex = 0; // index of the first value after T0
        int maximumAvailableBeforeT0;
        int maximumAvailableAfterT0;

        // When T0 lies before the first time, every entry counts as after T0 and the split stays
        // 0.
        if (timeZero < source.getStartTime()) {
            maximumAvailableBeforeT0 = 0;
            maximumAvailableAfterT0 = source.size();
        } else if (timeZero == source.getStartTime()) {
            maximumAvailableBeforeT0 = 1;
            maximumAvailableAfterT0 = source.size() - 1;
            selectedTimeIndex = 1;
        } else if (timeZero < source.getEndTime()) {
            maximumAvailableBeforeT0 = 0;
            maximumAvailableAfterT0 = 0;
            // An exact match counts as before T0, so the split is one past it; otherwise the first
            // later time is the split. In both cases the before count equals the split index.
            for (int i = 0; i < source.size(); i++) {
                long currentTime = source.getTime(i);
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
            // When T0 is at or past the end time, every entry counts as before T0.
            maximumAvailableBeforeT0 = source.size();
            selectedTimeIndex = source.size();
            maximumAvailableAfterT0 = 0;
        }

        // check if desired number of lows exceeds the number of available timeSeries values.
        if (maximumAvailableBeforeT0 < maxBeforeT0) {
            // The guard avoids building the message string when debug logging is off.
            if (log.isDebugEnabled())
                log.debug("Desired number of lows before T0 (" + maxBeforeT0 + ") exceeds available number of lows before T0  in current timeseries (" + maximumAvailableBeforeT0 + "). All lows returned.");
            maxBeforeT0 = maximumAvailableBeforeT0;
        }

        if (maximumAvailableAfterT0 < maxAfterT0) {
            if (log.isDebugEnabled())
                log.debug("Desired number of lows after T0 (" + maxAfterT0 + ") exceeds available number of lows after T0  in current timeseries (" + maximumAvailableAfterT0 + "). All lows returned.");
            maxAfterT0 = maximumAvailableAfterT0;
        }

        // Each side adds its max minus its min, floored at zero, so a min above its max selects
        // nothing on that side and that loop runs zero times.
        int desiredTotalLength = Math.max(0, maxBeforeT0 - minBeforeT0) + Math.max(0, maxAfterT0 - minAfterT0);
        float[] selectionValues = new float[desiredTotalLength];
        long[] selectionTimeStamps = new long[desiredTotalLength];

        int targetIndex = 0;

        for (int i = selectedTimeIndex - maxBeforeT0; i < selectedTimeIndex - minBeforeT0; i++, targetIndex++) {
            selectionValues[targetIndex] = source.getValue(i);
            selectionTimeStamps[targetIndex] = source.getTime(i);
        }

        for (int i = selectedTimeIndex + minAfterT0; i < selectedTimeIndex + maxAfterT0; i++, targetIndex++) {
            selectionValues[targetIndex] = source.getValue(i);
            selectionTimeStamps[targetIndex] = source.getTime(i);
        }

        // The selection is copied out before this point because clear empties the series that the
        // loops read from.
        source.clear();
        for (int i = 0; i < selectionValues.length; i++) {
            source.putValue(selectionTimeStamps[i], selectionValues[i]);
        }
    }

    /**
     * @param source source
     * @param maximum maximum
     */
    public static void limitTotalValuesToAllowableMaximum(TimeSeriesArray source, final int maximum) {
        // Only a series longer than maximum is trimmed, keeping the first maximum entries by
        // index: ten entries and maximum 3 keep indices 0 to 2. A negative maximum reaches the
        // array allocation and throws NegativeArraySizeException.
        int availableMaximum = source.size();

        if (availableMaximum <= maximum) {
            if (log.isDebugEnabled())
                log.debug("Desired number of lows (" + maximum + ") not smaller than available number of lows in current timeseries (" + availableMaximum + "). All lows returned.");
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
