package nl.ixvodex.fews.system.data.externaldatasource.api;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;

/**
 * Enables retrieving grid data available times.
 *
 * @see ExternalHistoricalSeamlessIntegration
 */
public interface GridDataAvailableTimesProvider {
	
	/**
	 * Obtain the available times for grid data. The available times of every grid within a time series set should be the same, so the result applies for all locations and parameters within the time series set.
	 *
	 * @return a LongUnmodifiableList with available times for grid data or null when not applicable
	 *
	 * <b>Pre conditions</b><br>
	 * timeSeriesSets.getParameterType().isGrid()
	 */
	LongUnmodifiableList getAvailableTimesForGridData(TimeSeriesSets timeSeriesSets, Period period);
	
}
