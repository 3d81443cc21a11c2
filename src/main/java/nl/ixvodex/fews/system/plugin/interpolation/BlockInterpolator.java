/*
 * Fills inner gaps of a series by repeating the value just before each gap, optionally refusing
 * gaps longer than a maximum length. createFromCastor treats an absent gap length or -1 as
 * unlimited. interpolate hands the series to fillInnerGaps with a filler that copies the value at
 * start-1 over the gap's slots, or returns false for a gap that is too long.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;

import org.apache.log4j.Logger;

public class BlockInterpolator implements SerialInterpolator {
    private static final Logger log = Logger.getLogger(BlockInterpolator.class);

    private final int maxGapLength;
    
    public static BlockInterpolator createFromCastor(SerialInterpolationComplexType config) {
		// -1 and an absent setting both map to Integer.MAX_VALUE, so no gap is too long.
		if (!config.hasGapLength() || config.getGapLength() == -1) {
			return new BlockInterpolator();
		} else {
			return new BlockInterpolator(config.getGapLength());
		}
	}
	
	public BlockInterpolator() {
		maxGapLength = Integer.MAX_VALUE;
	}
	
	public BlockInterpolator(int maxGapLength) {
		// Negative limits are rejected. A limit of 0 makes the filler refuse every gap, because
		// gap lengths are at least 1.
		if (maxGapLength < 0) {
			throw (new IllegalArgumentException("maxGapLength < 0"));
		} else {
			this.maxGapLength = maxGapLength;
		}
	    if (log.isDebugEnabled()) {
	        log.debug("Using Gap Length = " + maxGapLength);
	    }
	}

	@Override
	public boolean interpolate(TimeSeriesArray series) {
		// The result is whatever fillInnerGaps reports for the series after running the filler on
		// its gaps.
		return series.fillInnerGaps(filler);
	}
	// fills each inner gap with the value preceding it, unless the gap is too long
	private final TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller() {
		public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
			assert start > 0;
			assert length < timeSeriesArray.size() - 1;
			assert length > 0;

			// With maxGapLength 3, a gap of 3 missing values is filled and a gap of 4 is left as
			// it is.
			if (length > maxGapLength)
				return false;

			// The single value at start-1 is copied into each of the length slots starting at
			// start, which gives the block-shaped fill.
			timeSeriesArray.copySingleValueToRange(timeSeriesArray, start - 1, start, length);
			return true;
		}
	};
	

}
