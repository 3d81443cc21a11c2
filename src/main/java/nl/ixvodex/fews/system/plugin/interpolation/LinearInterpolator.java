/*
 * Fills gaps inside a time series by straight-line interpolation between the known values on
 * either side, optionally refusing gaps longer than a maximum length. interpolate passes a filler
 * callback to the array's fillInnerGaps. Each call to fill receives a gap's start index and
 * length, then either interpolates that run in place or declines it.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;

import org.apache.log4j.Logger;

public class LinearInterpolator extends Object implements SerialInterpolator {

    private final static Logger log = Logger.getLogger(LinearInterpolator.class);

    private final int maxGapLength;

    public static SerialInterpolator createFromCastor(SerialInterpolationComplexType config) {
        // A missing gap length or -1 means unlimited, so the no-argument constructor with
        // Integer.MAX_VALUE is used.
        if (!config.hasGapLength() || config.getGapLength() == -1) {
            return new LinearInterpolator();
        } else {
            return new LinearInterpolator(config.getGapLength());
        }
    }

    public LinearInterpolator() {
        maxGapLength = Integer.MAX_VALUE;
    }

    public LinearInterpolator(int maxGapLength) {
        if (maxGapLength < 0)
            throw new IllegalArgumentException("maxGapLength < 0");
        this.maxGapLength = maxGapLength;
        if (maxGapLength != Integer.MAX_VALUE)
            if (log.isDebugEnabled())
                log.debug("Gap Length = " + maxGapLength);

    }

    public boolean interpolate(TimeSeriesArray timeSeriesArray) {
        return timeSeriesArray.fillInnerGaps(filler);
    }

    private final TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            // The asserts state that only interior gaps are expected: non-empty, not at index 0
            // and shorter than the series minus its two ends.
            assert start > 0;
            assert length < timeSeriesArray.size() - 1;
            assert length > 0;
            // Returning false leaves the gap as it is. With maxGapLength 3, a gap of 3 is filled
            // and a gap of 4 is not. A value of 0 refuses every gap.
            if (length > maxGapLength)
                return false;
            timeSeriesArray.interpolateLinear(start, length);
            return true;
        }
    };

}
