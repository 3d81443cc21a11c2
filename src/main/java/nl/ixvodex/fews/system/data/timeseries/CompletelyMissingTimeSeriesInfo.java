/*
 * Time series info built from only a time series set and a location, which still reports itself as
 * available somewhere.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

class CompletelyMissingTimeSeriesInfo extends TimeSeriesInfo{
	CompletelyMissingTimeSeriesInfo(final TimeSeriesSet timeSeriesSet, final Location location) {
		super(timeSeriesSet, location);
	}
	@Override
	public boolean isSomewhereAvailable() {
		return true;
	}
}
