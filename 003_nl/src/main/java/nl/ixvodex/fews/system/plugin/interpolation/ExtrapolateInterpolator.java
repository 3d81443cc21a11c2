/*
 * Fills the gap at the start and/or end of a time series by repeating the nearest present value.
 * The configured direction decides which fillers run, and each filler leaves any gap longer than
 * maxGapLength untouched.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extrapolates the start and/or end gap of a time series by repeating the nearest available value.
 */
public class ExtrapolateInterpolator implements SerialInterpolator {
    private static final Logger log = LogManager.getLogger();
    private final int maxGapLength;
    private final String extrapolateDirection;

    /**
     * A missing direction defaults to "both", and an absent gap length or -1 means there is no
     * limit (Integer.MAX_VALUE).
     */
    public static ExtrapolateInterpolator createFromCastor(final SerialInterpolationComplexType complexType) {
        final String extrapolateDirection = complexType.getExtrapolateDirection() == null?
                "both" : complexType.getExtrapolateDirection().toString();
        final int maxGapLength = (complexType.hasGapLength() && complexType.getGapLength() != -1) ?
                complexType.getGapLength() : Integer.MAX_VALUE;
        return new ExtrapolateInterpolator(maxGapLength, extrapolateDirection);
    }

    public ExtrapolateInterpolator(final int maxGapLength, final String extrapolateDirection) {
        if (maxGapLength < 0) {
            throw new IllegalArgumentException("maxGapLength < 0");
        }
        this.maxGapLength = maxGapLength;
        this.extrapolateDirection=extrapolateDirection;
        if (log.isDebugEnabled()) {
            log.debug("Using Gap Length = " + maxGapLength);
        }
    }

    @Override
    public boolean interpolate(final TimeSeriesArray timeSeriesArray) {
        boolean updated = false;
        // Any direction other than start, end or both (compared ignoring case) fills nothing and
        // returns false.
        if (extrapolateDirection.equalsIgnoreCase("start"))
            updated = timeSeriesArray.fillStartGap(beginFiller);
        else if (extrapolateDirection.equalsIgnoreCase("end"))
            updated |= timeSeriesArray.fillEndGap(endFiller);
        else if (extrapolateDirection.equalsIgnoreCase("both")){
            updated = timeSeriesArray.fillStartGap(beginFiller);
            // The end result is ORed in, so the call reports an update if either gap was filled.
            updated |= timeSeriesArray.fillEndGap(endFiller);
        }
        return updated;
    }

    /**
     * TimeSeriesArrayFiller which sets the input value after the gap as the fill value
     */
    private final TimeSeriesArrayFiller beginFiller = new TimeSeriesArrayFiller() {
        @Override
        public boolean fill(final TimeSeriesArray array, final int startIndex, final int gapLength) {
            assert startIndex == 0;
            assert gapLength > 0;
            assert gapLength < array.size();
            // An over-long gap is rejected as a whole, not partly filled.
            if (gapLength > maxGapLength){
                return false;
            }
            // The first present value sits at index gapLength; for example with gapLength 3, the
            // value at index 3 is copied into indexes 0 to 2.
            array.copySingleValueToRange(array, gapLength, startIndex, gapLength);
            return true;
        }
    };

    /**
     * TimeSeriesArrayFiller which sets the input value before the gap as the fill value
     */
    private final TimeSeriesArrayFiller endFiller = new TimeSeriesArrayFiller() {
        @Override
        public boolean fill(final TimeSeriesArray array, final int startIndex, final int gapLength) {
            assert startIndex + gapLength == array.size();
            assert gapLength < array.size();
            assert gapLength > 0;
            // Returning false leaves the whole end gap as it is.
            if (gapLength > maxGapLength){
                return false;
            }
            final int index = startIndex - 1;
            // Copies the last present value, at startIndex - 1, into every slot of the end gap.
            array.copySingleValueToRange(array, index, startIndex,  gapLength);
            return true;
        }
    };

}
