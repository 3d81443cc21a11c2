/*
 * Turns each series of a set into an XYSeries of its usable values for a box plot, keyed by sample
 * index rather than by time. Each series is named after the location and parameter looked up in
 * the default region configuration, and the parameter group becomes its description. Missing and
 * unreliable values are skipped and empty series are left out. The per-series calculate only
 * returns a clone.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class BoxPlotFunction extends TimeSeriesStatisticalFunction {

	public  BoxPlotFunction(FunctionType functionType) {
		super(functionType, 0L, false);
	}
	/**
	 * Returns an unchanged clone; the box plot itself is built in calculateStatistics.
	 */
	@SuppressWarnings("unused")
	protected TimeSeriesArray calculate(TimeSeriesArray source) {
		TimeSeriesArray result = source.clone();
		return result;
	}

	@Override
	public IntervalXYDataset calculateStatistics(TimeSeriesArrays source, String timeText) {
		if (source == null)
			return null;
		int n = source.size();
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray timeSeriesArray = source.get(i);
			// Irregular series are skipped only when requiresRealEquidistantTimeSeries is true.
			if (!requiresRealEquidistantTimeSeries() || timeSeriesArray.getTimeStep().isRegular()) {
				try {
					Location location = FewsInstance.getEnvironment()
							.getDataStore().getConfig().getDefaultRegionConfig()
							.getLocations()
							.get(timeSeriesArray.getHeader().getLocationId());
					Parameter parameter = FewsInstance.getEnvironment()
							.getDataStore().getConfig()
							.getDefaultRegionConfig().getParameters()
							.get(timeSeriesArray.getHeader().getParameterId());
					XYSeries series = new XYSeries(location.getName() + " "
							+ parameter.getName());
				    String description = parameter.getGroup().toString();
				    series.setDescription(description);
					long[] times = timeSeriesArray.toTimesArray();
					for (int j = 0; j < times.length; j++) {
						if (!timeSeriesArray.isMissingValue(j) && 
								!TimeSeriesArray.isUnreliable(timeSeriesArray.getFlag(j))) {
							// The x value is the index j, not times[j], so a skipped value leaves
							// a gap: with index 1 missing, x runs 0, 2, 3.
							series.add(j, timeSeriesArray.getValue(j));
						} 
					}
					if (!series.isEmpty()) {
						dataset.addSeries(series);
					}
				} catch (UnsupportedOperationException e) {
					if (log.isDebugEnabled()) {
						log.debug("Box plot calculation not supported for time series array "
								+ timeSeriesArray, e);
					}
				}
			} // if
		}// for i
		return dataset;
	}

}
