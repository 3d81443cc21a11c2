/*
 * Fills the trailing gap of a series, continuing from the last valid value. With a window and base
 * value it steps toward the base value over the time steps in the window and copies values beyond
 * it; otherwise it carries the last value forward up to maxGapLength.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;

import org.apache.log4j.Logger;

/**
 * Extrapolates values to baseline if within indicated window
 */
public class ExtrapolateToBaseInterpolator implements SerialInterpolator
{
	private static final Logger log = Logger.getLogger(ExtrapolateToBaseInterpolator.class);

	private final int maxGapLength;
	private float baseValue = 0;
	private TimeSpanComplexType window;
	private TimeSpan windowSpan;

	/**
	 * A base value with a window takes precedence over a gap length; with neither, gap length is
	 * unlimited.
	 */
	public static ExtrapolateToBaseInterpolator createFromCastor(SerialInterpolationComplexType config)
	{
		if (config.hasBaseValue() && config.getWindow()!=null)
			return new ExtrapolateToBaseInterpolator(config.getWindow(),config.getBaseValue());
		else if (config.hasGapLength() && config.getGapLength() != -1)
			return new ExtrapolateToBaseInterpolator(config.getGapLength());
		else
			return new ExtrapolateToBaseInterpolator();

	}

	public ExtrapolateToBaseInterpolator()
	{
		this.maxGapLength = Integer.MAX_VALUE;
		baseValue = Float.MAX_VALUE; // A default value for base value
	}

	public ExtrapolateToBaseInterpolator(int maxGapLength)
	{
		if(maxGapLength < 0) throw new IllegalArgumentException("maxGapLength < 0");
		this.maxGapLength = maxGapLength;
		if(log.isDebugEnabled())
			log.debug("Using Gap Length = " + maxGapLength);
	}

	public ExtrapolateToBaseInterpolator(TimeSpanComplexType window, float baseValue)
	{
		this.window =window;
		this.windowSpan = new TimeSpan(window);
		this.baseValue = baseValue;
		// The filler checks maxGapLength only without a window, so this zero does not limit
		// filling.
		this.maxGapLength = 0;
		if (log.isDebugEnabled())
			log.debug("Using Gap Length = " + maxGapLength);
	}

	public boolean interpolate(TimeSeriesArray series)
	{
		boolean anyGapFilled = false;
		anyGapFilled = series.fillEndGap(endFiller);
		return anyGapFilled;
	}

	private final TimeSeriesArrayFiller endFiller = new TimeSeriesArrayFiller()
	{
		public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length)
		{
			assert start + length == timeSeriesArray.size();
			assert length < timeSeriesArray.size();
			assert length > 0;

			int indexOfValidValue = start - 1;
			// Without a window, gaps longer than maxGapLength stay missing.
			if (windowSpan == null && length > maxGapLength) return false;
			float startValue = timeSeriesArray.getMeanFloatValue(indexOfValidValue, 1);
			float endValue = baseValue;
			int nrOfTimeSteps = 0;
			float incrementor = 0;
			if (windowSpan != null)
			{
				long startTime = timeSeriesArray.getTime(start-1);
				long endTime = startTime + windowSpan.getLong();

				Period period = new Period(startTime,endTime);
				// The count excludes the starting point: a window holding 6 time steps from the
				// last valid time gives 5 steps, and from a last value of 10 toward base 0 the
				// increment is -2 per step.
				nrOfTimeSteps = timeSeriesArray.getTimeStep().getNrOfTimesInPeriod(period)-1;
				incrementor = (endValue-startValue)/nrOfTimeSteps;
			}

			// Fill the window period and otherwise copy the single value
			for (int i=0;i<length;i++)
			{
				// Each position is copied from the one before it, which this loop has just filled,
				// so the value travels along the gap; inside the window the copy also receives
				// factor 1.0F and the increment.
				if (i< nrOfTimeSteps)
					timeSeriesArray.copyFrom(timeSeriesArray, indexOfValidValue+i,start+i,1.0F,incrementor);
				else
					timeSeriesArray.copyFrom(timeSeriesArray, indexOfValidValue+i,start+i);
			}

			return true;
		}
	};
}
