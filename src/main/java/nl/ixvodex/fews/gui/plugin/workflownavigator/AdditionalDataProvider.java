/*
 * Declares a source of locations that no time series set covers.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;

public interface AdditionalDataProvider {

	Set<Location> getLocationsOutsideTimeSeriesSets();


}
