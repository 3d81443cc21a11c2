package nl.ixvodex.fews.system.data.externaldatasource.api;

import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.util.Period;

/**
 * Optional interface to enable retrieving available module instance ids of time series
 * of an external data source outside of FEWS Hibernate.
 *
 * @see ExternalHistoricalSeamlessIntegration
 */
public interface ModuleInstanceIdProvider {

    /**
     * Retrieve all available module instance ids for provided time series set and location that has actual data in the given period.
     *
     * @return a set with module instance ids or <code>null</code> when not applicable
     */
    Set<String> getModuleInstanceIdsFromArchive(Period period, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble);

}
