/*
 * Fills only the end gap of a time series, starting from the last present value. With a window and
 * base value, the first steps move linearly from that value to the base value over the number of
 * time steps in the window, and later steps repeat the previous value. Without a window each gap
 * step simply copies its predecessor. Every filled step is marked with the optional output
 * comment.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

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

public class ExtrapolateToBaseInterpolator implements SerialInterpolator {
    private static final Logger log = LogManager.getLogger();
    private final int maxGapLength;
    private float baseValue = 0;
    private TimeSpanComplexType window;
    private TimeSpan windowSpan;
    private String outputComment;

    /**
     * Window plus base value takes priority, then a gap length other than -1, and otherwise the
     * gap length is unlimited.
     */
    public static ExtrapolateToBaseInterpolator createFromCastor(final SerialInterpolationComplexType complexType) throws Exception {
        if (complexType.hasBaseValue() && complexType.getWindow() != null) {
            return new ExtrapolateToBaseInterpolator(complexType.getWindow(), complexType.getBaseValue());
        }
        if (complexType.hasGapLength() && complexType.getGapLength() != -1) {
            return new ExtrapolateToBaseInterpolator(complexType.getGapLength());
        }
        return new ExtrapolateToBaseInterpolator();
    }

    public void setOutputComment(String outputComment) {
        this.outputComment = outputComment;
    }

    public ExtrapolateToBaseInterpolator() {
        maxGapLength = Integer.MAX_VALUE;
        baseValue = Float.MAX_VALUE;
    }

    public ExtrapolateToBaseInterpolator(final int maxGapLength) {
        if (maxGapLength < 0) {
            throw new IllegalArgumentException("maxGapLength < 0");
        }
        this.maxGapLength = maxGapLength;
        if (log.isDebugEnabled()) {
            log.debug("Using Gap Length = " + maxGapLength);
        }
    }

    public ExtrapolateToBaseInterpolator(final TimeSpanComplexType window, final float baseValue) throws Exception {
        this.window = window;
        windowSpan = new TimeSpan(window, ConfigFile.NONE);
        this.baseValue = baseValue;
        // With a window the gap-length limit is never checked, because the filler tests it only
        // when windowSpan is null.
        maxGapLength = 0;
        if (log.isDebugEnabled()) {
            log.debug("Using Gap Length = " + maxGapLength);
        }
    }

    @Override
    public boolean interpolate(final TimeSeriesArray array) {
        return array.fillEndGap(endFiller);
    }

    private final TimeSeriesArrayFiller endFiller = new TimeSeriesArrayFiller() {
        @Override
        public boolean fill(final TimeSeriesArray array, final int startIndex, final int gapLength) {
            assert startIndex + gapLength == array.size();
            assert gapLength < array.size();
            assert gapLength > 0;
            // The gap-length limit applies only in the no-window modes.
            if (windowSpan == null && gapLength > maxGapLength) {
                return false;
            }

            final int index1 = startIndex - 1;
            final float v1 = array.getMeanFloatValue(index1, 1);
            final float v2 = baseValue;
            // calculate end time of window
            final long t1 = array.getTime(startIndex - 1);
            // Without a window the period has zero length and nrGapSteps is 0, so the loop only
            // copies values and deltav is never used.
            final long t2 = windowSpan == null ? t1 : t1 + windowSpan.getLong();

            final Period p = new Period(t1, t2);
            // One less than the times in the window period; for example, if a four-hour window on
            // an hourly step holds 5 times, nrGapSteps is 4.
            final int nrGapSteps = windowSpan == null ? 0 : array.getTimeStep().getNrOfTimesInPeriod(p) - 1;

            final float deltav = (v2 - v1) / nrGapSteps;
            for (int i = 0; i < gapLength; i++) {
                if (i < nrGapSteps) {
                    // Each ramp step adds deltav to the previous value; with v1 = 10, base 2 and 4
                    // steps, deltav is -2, giving 8, 6, 4, 2, and later steps repeat 2.
                    array.copyFrom(array, startIndex - 1 + i, startIndex + i, 1.0F, deltav);
                } else {
                    array.copyFrom(array, startIndex - 1 + i, startIndex + i);
                }
                // mark as filled
                TimeSeriesUtils.setComments(outputComment, startIndex + i, 1, array);
            }
            // Reports the gap as filled once it has been filled.
            return true;
        }
    };

}
