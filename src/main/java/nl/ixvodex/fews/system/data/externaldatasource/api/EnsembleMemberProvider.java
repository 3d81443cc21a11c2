package nl.ixvodex.fews.system.data.externaldatasource.api;

import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.util.Period;

/**
 * Enables retrieving ensemble member ids.
 *
 * @see ExternalHistoricalSeamlessIntegration
 */
public interface EnsembleMemberProvider {

	/**
	 * Obtain the available ensemble member ids from the primary archive.
	 * @return a set with ensemble member ids or <code>null</code> when not applicable
	 */
	Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periods, int timesLimit);

}
