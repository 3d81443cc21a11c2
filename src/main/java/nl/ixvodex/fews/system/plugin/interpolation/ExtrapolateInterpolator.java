/*
 * Fills missing values at the start and/or end of a series by repeating the nearest valid value,
 * chosen by a direction of start, end or both. interpolate hands one of two fillers to the series'
 * start or end gap fill, and each filler refuses gaps longer than maxGapLength, leaving them
 * missing.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;

import org.apache.log4j.Logger;

/**
 * Extrapolates values in gaps
 */
public class ExtrapolateInterpolator implements SerialInterpolator
{
	private static final Logger log = Logger.getLogger(ExtrapolateInterpolator.class);

	private final int maxGapLength;
	private final String extrapolateDirection;

	public static ExtrapolateInterpolator createFromCastor(SerialInterpolationComplexType config)
	{
		String extrapolateDirection = config.getExtrapolateDirection() == null ? "both" : config.getExtrapolateDirection().toString();
		// An absent gap length or -1 means no limit, so Integer.MAX_VALUE is used.
		final int gapLength = config.hasGapLength() && config.getGapLength() != -1 ? config.getGapLength() : Integer.MAX_VALUE;
		return new ExtrapolateInterpolator(gapLength, extrapolateDirection);
	}

	public ExtrapolateInterpolator(int maxGapLength, String extrapolateDirection)
	{
		if(maxGapLength < 0) throw new IllegalArgumentException("maxGapLength < 0");
		this.maxGapLength = maxGapLength;
		this.extrapolateDirection = extrapolateDirection;
		if(log.isDebugEnabled())
			log.debug("Using Gap Length = " + maxGapLength);
	}

	public boolean interpolate(TimeSeriesArray series)
	{
		boolean anyGapFilled = false;

		// Direction is matched ignoring case; any other text fills nothing and returns false.
		if (extrapolateDirection.equalsIgnoreCase("start"))
		{
			anyGapFilled = series.fillStartGap(beginFiller);
		}
		else if (extrapolateDirection.equalsIgnoreCase("end"))
		{
			anyGapFilled |= series.fillEndGap(endFiller);
		}
		else if (extrapolateDirection.equalsIgnoreCase("both"))
		{
			anyGapFilled = series.fillStartGap(beginFiller);
			anyGapFilled |= series.fillEndGap(endFiller);
		}

		return anyGapFilled;
	}

	private final TimeSeriesArrayFiller beginFiller = new TimeSeriesArrayFiller()
	{
		public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length)
		{
			assert start == 0;
			assert length > 0;
			assert length < timeSeriesArray.size();

			if (length > maxGapLength)
				return false;

			// The leading gap covers indexes 0 to length-1, so index length holds the first valid
			// value, e.g. a gap of 3 copies index 3 into 0..2.
			int indexOfValidValue = length;
			timeSeriesArray.copySingleValueToRange(timeSeriesArray, indexOfValidValue, start, length);
			return true;
		}
	};

	private final TimeSeriesArrayFiller endFiller = new TimeSeriesArrayFiller()
	{
		public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length)
		{
			assert start + length == timeSeriesArray.size();
			assert length < timeSeriesArray.size();
			assert length > 0;

			if (length > maxGapLength)
				return false;

			// The trailing gap runs to the end, so start-1 holds the last valid value, which is
			// repeated.
			int indexOfValidValue = start - 1;
			timeSeriesArray.copySingleValueToRange(timeSeriesArray, indexOfValidValue, start, length);
			return true;
		}
	};
}
