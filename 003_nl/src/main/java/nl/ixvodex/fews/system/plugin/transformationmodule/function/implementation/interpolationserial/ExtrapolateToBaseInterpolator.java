/*
 * Fills the trailing gap after the last value of a series. With a window and a base value, the
 * first filled steps move linearly from the last value toward the base value, and the remaining
 * steps repeat the value reached. Without a window, a gap no longer than maxGapLength repeats the
 * last value, and a longer gap is left open. createFromCastor picks the mode from configuration,
 * and interpolate passes endFiller to fillEndGap, which calls it for the gap at the end.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fills the end gap of a time series by stepping from the last value towards the base value
 * over the configured window.
 */
public class ExtrapolateToBaseInterpolator implements SerialInterpolator {

    private static final Logger log = LogManager.getLogger();
    private final int maxGapLength;
    private float baseValue = 0f;
    private TimeSpanComplexType window;
    private TimeSpan windowSpan;
    private String outputComment;

    /**
     * Window mode needs both a base value and a window. Otherwise a gap length other than -1
     * limits the gap, and when neither is set the gap length is unlimited.
     */
    public static ExtrapolateToBaseInterpolator createFromCastor(SerialInterpolationComplexType type) throws Exception {
        if (type.hasBaseValue() && type.getWindow() != null) {
            return new ExtrapolateToBaseInterpolator(type.getWindow(), type.getBaseValue());
        } else if (type.hasGapLength() && type.getGapLength() != -1) {
            return new ExtrapolateToBaseInterpolator(type.getGapLength());
        } else {
            return new ExtrapolateToBaseInterpolator();
        }
    }

    public void setOutputComment(String outputComment) {
        this.outputComment = outputComment;
    }

    public ExtrapolateToBaseInterpolator() {
        // Without a window the base value is never used, so this instance repeats the last value
        // over an end gap of any length.
        maxGapLength = Integer.MAX_VALUE;
        baseValue = Float.MAX_VALUE;
    }

    public ExtrapolateToBaseInterpolator(int maxGapLength) {
        // A negative limit is rejected.
        if (maxGapLength < 0) {
            throw new IllegalArgumentException("maxGapLength < 0");
        } else {
            this.maxGapLength = maxGapLength;
            if (log.isDebugEnabled())
                log.debug("Using Gap Length = " + maxGapLength);
        }
    }

    public ExtrapolateToBaseInterpolator(TimeSpanComplexType window, float baseValue) throws Exception {
        this.window = window;
        // A non-null windowSpan is what switches the filler into window mode.
        windowSpan = new TimeSpan(window, ConfigFile.NONE);
        this.baseValue = baseValue;
        this.maxGapLength = 0; // not used but should be excluded from undefined state
        if (log.isDebugEnabled())
            log.debug("Using Gap Length = " + maxGapLength);
    }

    @Override
    public boolean interpolate(TimeSeriesArray array) {
        boolean fillEndgap = array.fillEndGap(endFiller);
        return fillEndgap;
    }

    /**
     * This filler does the real work of filling the gap after the last value. Changes here need to be investigated
     * carefully.
     */
    private final TimeSeriesArrayFiller endFiller = new TimeSeriesArrayFiller() {
        @Override
        public boolean fill(TimeSeriesArray array, int index, int count) {
            // The gap must run to the end of the array and leave at least one value before it to
            // extrapolate from.
            assert index + count == array.size();
            assert count < array.size();
            assert count > 0;

            int lastIndex = index - 1;
            float meanFloatValue = array.getMeanFloatValue(lastIndex, 1);
            float baseValue = ExtrapolateToBaseInterpolator.this.baseValue;
            int nrOfSteps;
            if (windowSpan != null) {
                long time = array.getTime(index - 1);
                // The window starts at the time of the last existing value.
                long endTime = time + windowSpan.getLong();
                Period period = new Period(time, endTime);
                // number of steps within the window in which the base value is reached
                nrOfSteps = array.getTimeStep().getNrOfTimesInPeriod(period) - 1;
            } else {
                // without a window a gap up to the configured gap length repeats the last value
                if (count > maxGapLength) return false;
                // With zero steps the increment below is not finite, but it is never applied
                // because k < 0 never holds, so every filled element repeats its predecessor.
                nrOfSteps = 0;
            }
            // Gives the per-step change needed to reach the base value in nrOfSteps steps. For
            // example, last value 10, base 0 and 5 steps give an increment of -2.
            float increment = (baseValue - meanFloatValue) / nrOfSteps;

            for (int k = 0; k < count; ++k) {
                // Each element is derived from the element before it with factor 1f and the
                // increment, so the changes build on each other: 10 becomes 8, 6, 4, 2, 0.
                // Elements after the window copy the previous value unchanged, leaving 0 repeated.
                if (k < nrOfSteps)
                    array.copyFrom(array, lastIndex + k, index + k, 1f, increment);
                else
                    array.copyFrom(array, lastIndex + k, index + k);
                // Every filled element gets the configured output comment.
                TimeSeriesUtils.setComments(outputComment, index + k, 1, array);
            }

            return true;
        }
    };

}
