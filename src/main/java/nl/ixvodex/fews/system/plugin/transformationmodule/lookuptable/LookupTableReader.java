/*
 * Declares a source that returns a lookup table as a time series array for a given location,
 * parameter, unit conversion parameter and qualifier set.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface LookupTableReader {
	TimeSeriesArray readLookupTable(Location location, Parameter parameter, Parameter unitConversionParameter,
	                                QualifierSet qualifierSet) throws Exception;
}
