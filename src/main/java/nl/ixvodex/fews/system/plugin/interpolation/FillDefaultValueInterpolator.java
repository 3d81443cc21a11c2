/*
 * Fills gaps in a series with a fixed default value, or marks them missing when the default is
 * NaN. interpolate always fills inner gaps, then start or end gaps by direction, where "both" also
 * covers a series with no valid value, all through one filler that skips gaps longer than
 * maxGapLength. Coverage series get a Coverage over their required geometry with every cell set to
 * the default, cached per geometry.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.util.Arrays;

import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;

import org.apache.log4j.Logger;

public class FillDefaultValueInterpolator implements SerialInterpolator
{
	private static final Logger log = Logger.getLogger(FillDefaultValueInterpolator.class);

	private final double defaultValue;
	private final int maxGapLength;
	private Coverage defaultObjectValue;
	private Geometry defaultGeometry;
	private String extrapolateDirection;

	public static FillDefaultValueInterpolator createFromCastor(SerialInterpolationComplexType config)
	{
		String extrapolateDirection = config.getExtrapolateDirection() == null ? "both" : config.getExtrapolateDirection().toString();
		final double defaultValue = config.getDefaultValue();
		final int gapLength = config.hasGapLength() && config.getGapLength() != -1 ? config.getGapLength() : Integer.MAX_VALUE;
		return new FillDefaultValueInterpolator(defaultValue, gapLength, extrapolateDirection);
	}

	public FillDefaultValueInterpolator(double defaultValue, int maxGapLength, String extrapolateDirection)
	{
		if(maxGapLength < 0) throw new IllegalArgumentException("maxGapLength < 0");
		this.defaultValue = defaultValue;
		this.maxGapLength = maxGapLength;
		this.extrapolateDirection = extrapolateDirection;
		if(log.isDebugEnabled())
			log.debug("Using Default Value = " + defaultValue + " & Gap Length = " + maxGapLength);
	}

	public boolean interpolate(TimeSeriesArray array)
	{
		// A coverage series needs a required geometry to build the default coverage, so its
		// absence fails before any gap is touched.
		if (!Double.isNaN(defaultValue) && array.isCoverage())
			if (array.getRequiredGeometry()==null)  throw new IllegalArgumentException("!Double.isNaN(defaultValue) && array.getValueType() == TimeSeriesValueType.GRID && array.getDefaultGeometry() == null");

		boolean anyGapFilled = array.fillInnerGaps(filler);

		if (extrapolateDirection.equalsIgnoreCase("start"))
		{
			anyGapFilled |= array.fillStartGap(filler);
		}
		else if (extrapolateDirection.equalsIgnoreCase("end"))
		{
			anyGapFilled |= array.fillEndGap(filler);
		}
		else if (extrapolateDirection.equalsIgnoreCase("both"))
		{
		anyGapFilled |= array.fillStartGap(filler);
		anyGapFilled |= array.fillEndGap(filler);
		anyGapFilled |= array.fillCompleteGap(filler);
		}

		return anyGapFilled;
	}

	private final TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller()
	{
		public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length)
		{
			assert start >= 0;
			assert length <= timeSeriesArray.size();
			assert length > 0;

			// Longer gaps are left as they are; without a configured gap length the limit is
			// Integer.MAX_VALUE.
			if (length > maxGapLength)
				return false;

			if (Double.isNaN(defaultValue))
				timeSeriesArray.setValuesMissing(start, length);
			else if (timeSeriesArray.isScalar())
				timeSeriesArray.setFloatValues(start, length, (float)defaultValue);
			else
			{
				timeSeriesArray.setValues(start, length, getDefaultObjectValue(timeSeriesArray.getRequiredGeometry()));
			}

			return true;
		}
	};

	/**
	 * Returns the cached coverage when the requested geometry equals the cached one, so series
	 * sharing a geometry share one Coverage; otherwise a buffer of def.size() cells filled with
	 * the default is wrapped.
	 */
	private Coverage getDefaultObjectValue(Geometry defaultValueDefintion)
	{
		if (defaultObjectValue != null && defaultGeometry != null && defaultGeometry.equals(defaultValueDefintion))
			return defaultObjectValue;

		final Geometry def = defaultValueDefintion;
		float[] buffer = new float[def.size()];
		Arrays.fill(buffer, (float) defaultValue);

		// Clearing the cached geometry first means that if building the Coverage throws, the old
		// coverage can no longer match a later request.
		defaultGeometry = null;
		defaultObjectValue = new Coverage(def, buffer);
		defaultGeometry = defaultValueDefintion;
		return defaultObjectValue;
	}
}
