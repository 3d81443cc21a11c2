/*
 * Supplies the output set driving the location loop and, per location, the other output sets
 * checked with it.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public interface OutputProvider {
    TimeSeriesSet getTimeSeriesSetUsedInLoop();
    TimeSeriesSet[] getOtherValidatingTimeSeriesSet(Location location) throws Exception;
}
