package nl.ixvodex.fews.system.data.externaldatasource.api;

import java.util.Set;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.TimeSet;

/**
 * Search result of available forecast times and ensemble members for the
 * external forecasting data sources.
 */
public record ForecastTimesWithEnsembles(TimeSet timeSet, Set<String> ensembleMembers) {

	/**
	 * Packs the components into a Box, timeSet first and ensembleMembers second.
	 */
	public Box<TimeSet,Set<String>> toBox() {
		return new Box<>(timeSet, ensembleMembers);
	}

}
