/*
 * Maps a loop location to its input sets; implemented by MatchingLocationsInputSelector.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public interface InputSelector {
    TimeSeriesSet[] getTimeSeriesSets(Location location) throws Exception;
}
