package nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Represents a list of ratingCurveSeries.
 * Each series belongs to a TimeSeriesArray.
 * For each series one ratingCurve is loaded: the last one before or at a given
 * time, or else the first one after the time.
 * The class also holds methods for updating, and to get the start time of the different curves.
 */

public class RatingCurveSeriesSets {
	/**
	 * Keyed by header identity: lookups need the same header instance, and a repeated header keeps
	 * only the later series here.
	 */
	private final IdentityHashMap<Object, RatingCurveSeries> map = new IdentityHashMap<>(0);
	/**
	 * Keeps the order of timeSeriesArrays, so index i here matches array i.
	 */
	private final ArrayList<RatingCurveSeries> values = new ArrayList<>(0);
	public RatingCurveSeriesSets(TimeSeriesArrays timeSeriesArrays, long time, boolean stageAxisVertical) {
		if (timeSeriesArrays == null) {
			throw new NullPointerException("argument timeSeriesArrays == null");
		}
		if (timeSeriesArrays.containsScalars() || timeSeriesArrays.containsCoverages()) {
			throw new IllegalArgumentException("timeSeriesArray must contain only  rating curve arrays !");
		}
		int n = timeSeriesArrays.size();
		for (int i = 0; i<n; i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			RatingCurveSeries series = new RatingCurveSeries(array, stageAxisVertical);
			map.put(array.getHeader(), series);
			values.add(series);
		}
		// Every series is loaded for the given time before the constructor returns.
		update(time);
	}

	public RatingCurveSeries get(Object key) {
		return map.get(key);
	}

	public RatingCurveSeries get(int index) {
		return values.get(index);
	}

	public int size() {
		return values.size();
	}

	public long getStartTime(int index) {
		if (index < 0 || index > values.size() - 1) {
			throw new IllegalArgumentException("index < 0 || index > values.size()-1");
		}
		// Long.MIN_VALUE when that array had no curve for the time.
		return values.get(index).getStartTime();
	}

	private void update(long time) {
		for (int i = 0; i<values.size(); i ++)  {
			RatingCurveSeries series = values.get(i);
			series.update(time);
		}
	}
}
