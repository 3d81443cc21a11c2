/*
 * Builds a histogram of a series' values with a fixed number of equal-width bins. The range runs
 * from the floor of the smallest to the ceiling of the largest reliable or doubtful value. The
 * bins cover it closed on the left, and the last bin is also closed on the right. Each value that
 * is neither missing nor unreliable is added as one observation, and the dataset is named after
 * the location and parameter. The per-series calculate only returns a clone.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.data.statistics.SimpleHistogramBin;
import org.jfree.data.statistics.SimpleHistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;

public class FrequencyDistributionFunction extends TimeSeriesStatisticalFunction {
	private long samples = 0;

	public FrequencyDistributionFunction(FunctionType statisticalFunctionType, long samples) {
		super(statisticalFunctionType, 0L, false);
		this.samples = samples;
	}

	public long getSamples() {
		return samples;
	}

	@SuppressWarnings("unused")
    public static boolean requiresRealEquidistantTimeSeries() {
		return true;
	}

	@Override
	protected TimeSeriesArray calculate(TimeSeriesArray source) {
		TimeSeriesArray result = source.clone();
		return result;
	}

	@Override
	protected IntervalXYDataset calculateStats(TimeSeriesArray source) {
		int indexMax = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(source, 0, source.size());
		float valueMax = indexMax == -1? Float.NaN: source.getMaxFloatValue(indexMax);
		int indexMin = TimeSeriesUtils.indexOfMinReliableOrDoubtful(source, 0, source.size());
		float valueMin = indexMin == -1? Float.NaN: source.getMinFloatValue(indexMin);
		Location location = FewsInstance.getEnvironment()
		.getDataStore().getConfig().getDefaultRegionConfig()
		.getLocations().get(source.getHeader().getLocationId());
		Parameter parameter = FewsInstance.getEnvironment()
		.getDataStore().getConfig()
		.getDefaultRegionConfig().getParameters()
		.get(source.getHeader().getParameterId());
		String seriesName = location.getName() + " "
		+ parameter.getName();
		SimpleHistogramDataset dataset = new SimpleHistogramDataset(seriesName);
		// Turning off bin-size adjustment makes the y values raw counts per bin rather than counts
		// divided by bin width.
		dataset.setAdjustForBinSize(false);
		// When there is no reliable or doubtful value, the dataset is returned without bins.
		if (Float.isNaN(valueMax) ||  Float.isNaN(valueMin)) {
			return dataset;
		}
		//calculate ranges
		long numberOfRanges = getSamples();  
		// Zero samples gives a dataset without bins, which also avoids dividing by zero below.
		if (numberOfRanges == 0)
			return dataset;

		float startValue = (float) Math.floor(valueMin);
		float endValue = (float) Math.ceil(valueMax);
		// Floor and ceiling are equal only when the extremes are the same whole number; for
		// example, all values 5 gives the range 5 to 6.
		if (endValue == startValue) endValue = startValue + 1;


		// The width is rounded up to whole units, so the bins can run past the end value. For
		// example, min 0.3, max 9.5 and 4 bins give start 0, end 10 and width ceil(2.5) = 3, so
		// the bins are [0,3), [3,6), [6,9) and [9,12].
		float rangeWidth = (float) Math.ceil((endValue - startValue) / numberOfRanges);

		//add intervals
		for (int i = 0; i < numberOfRanges; i++) {
			// Only the last bin includes its upper edge, so the maximum value still falls into a
			// bin.
			boolean includeUpperbound = i >= numberOfRanges-1;
			dataset.addBin(new SimpleHistogramBin(startValue, startValue+rangeWidth, true, includeUpperbound));
			startValue += rangeWidth;
		}

		//add observations
		for (int index = 0; index < source.size(); index++) {
			// This uses the same filter as the box plot: missing and unreliable values are left
			// out of the counts.
			if (source.isMissingValue(index) || TimeSeriesArray.isUnreliable(source.getFlag(index)))
				continue;
			Float value = source.getValue(index);

			dataset.addObservation(value);
		}
		return dataset;
	}
}
