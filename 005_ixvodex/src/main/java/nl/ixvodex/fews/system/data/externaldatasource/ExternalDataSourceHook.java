package nl.ixvodex.fews.system.data.externaldatasource;

import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.CatalogueException;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceImportRequestBuilder;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hook that serves time series reads from an external data source or catalogue. Every call
 * delegates to the factory given at construction, and the factory is never null-checked.
 */
public class ExternalDataSourceHook implements TimeSeriesBlobs.ExternalDataIntegrationHook {
    private static final Logger log = LogManager.getLogger();
    private ExternalDataSourceFactory externalDataSourceFactory = null;
    private boolean ignoreSeamlessIntegrationErrors = false;

    public ExternalDataSourceHook(ExternalDataSourceFactory externalDataSourceFactory, boolean ignoreSeamlessIntegrationErrors) {
        this.externalDataSourceFactory = externalDataSourceFactory;
        this.ignoreSeamlessIntegrationErrors = ignoreSeamlessIntegrationErrors;
    }

    /**
     * With this constructor ignoreSeamlessIntegrationErrors stays false, so every download failure
     * is logged at ERROR.
     */
    public ExternalDataSourceHook(ExternalDataSourceFactory externalDataSourceFactory) {
        this.externalDataSourceFactory = externalDataSourceFactory;
    }

    @Override
    public void clearCache() {
        externalDataSourceFactory.clearCache();
    }

    public void logStatistics() {
        externalDataSourceFactory.logStatistics();
    }

    public void dispose() {
        externalDataSourceFactory.dispose();
    }

    /**
     * Called to read external historical time series from the external data source
     *
     * @param headers              headers of the time series to import
     * @param values               arrays to store the imported time series values
     * @param readTimeSeriesPeriod the read time series period
     * @param observedPeriod       the period for which observed values should be read; when not specified it is derived from the view periods of the external historical headers
     * @param maxValues            not used
     * @return the result of the download, false when no external data source is available or the download failed
     */
    @Override
    public boolean afterTimeSeriesRead(FewsTimeSeriesHeaders headers, TimeSeriesArrays values, Period readTimeSeriesPeriod, Period observedPeriod, int maxValues) {
        // A new external data source is created for each read and disposed in the finally block,
        // so none is reused between reads. NONE means no source is available: nothing is
        // downloaded and false is returned.
        ExternalDataSource externalDataSource = externalDataSourceFactory.createExternalDataSource(false, true);
        if (externalDataSource != ExternalDataSource.NONE) {
            try {
                return externalDataSource.downloadSynchronously(headers, values, getObservedDataDownloadPeriod(headers, observedPeriod),
                        true, readTimeSeriesPeriod);
            } catch (Exception e) {
                // Only a CatalogueException is downgraded to WARN, and only when
                // ignoreSeamlessIntegrationErrors is set. The exception is never rethrown; the
                // caller only sees false.
                boolean archiveException = ignoreSeamlessIntegrationErrors && e instanceof CatalogueException;
                String message = String.format("Error when trying to import data from an external datasource: %s", e.getMessage());
                Level level = archiveException ? Level.WARN : Level.ERROR;
                log.log(level, message);
                log.log(level, e);
            } finally {
                externalDataSource.dispose();
            }
        }
        return false;
    }

    /**
     * Try to determine the actual download period in order to limit the actual download of the external historical time series
     */
    private static Period getObservedDataDownloadPeriod(FewsTimeSeriesHeaders headers, Period observedPeriod) {
        // The observed period counts as unspecified when it is null, NEVER or ANY_TIME, or is open
        // at either end. Only then is it derived from the view periods.
        if (observedPeriod == null || observedPeriod == Period.NEVER || observedPeriod == Period.ANY_TIME
                || observedPeriod.getStartTime() == Long.MIN_VALUE || observedPeriod.getEndTime() == Long.MAX_VALUE) {
            // determine download period from the view periods when the observed period is not specified
            long min = Long.MAX_VALUE;
            long max = Long.MIN_VALUE;

            // Only EXTERNAL_HISTORICAL headers contribute. Open bounds (Long.MIN_VALUE start,
            // Long.MAX_VALUE end) are skipped, so a bound comes only from headers that have one.
            // Example: view periods [10, 50] and [20, open] give start 10 and end 50.
            for (int i = 0; i < headers.size(); i++) {
                FewsTimeSeriesHeader header = headers.get(i);
                if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                    long viewPeriodStartTime = header.getViewPeriod().getStartTime();
                    if (viewPeriodStartTime < min && viewPeriodStartTime != Long.MIN_VALUE)
                        min = viewPeriodStartTime;

                    long viewPeriodEndTime = header.getViewPeriod().getEndTime();
                    if (viewPeriodEndTime > max && viewPeriodEndTime != Long.MAX_VALUE)
                        max = viewPeriodEndTime;
                }
            }

            // No bound was found, either because no external historical header exists or because
            // all are open on both ends, so nothing is downloaded.
            if (min == Long.MAX_VALUE && max == Long.MIN_VALUE)
                return Period.NEVER;
            else
                return new Period(min == Long.MAX_VALUE ? Long.MIN_VALUE : min, max == Long.MIN_VALUE ? Long.MAX_VALUE : max);
        }

        // A fully bounded observed period is used as given and is not narrowed to the view
        // periods.
        return observedPeriod;
    }

    /**
     * Returns a set of ensemble members for an external forecast
     */
    @Override
    public Set<String> getEnsembleMembersExternalForecastsFromArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period searchPeriod, int limit) {
        return externalDataSourceFactory.getExternalCatalogue().searchForEnsembleMembersExternalForecastsInOpenArchive(timeSeriesSet, location, ensemble, searchPeriod, limit);
    }

    @Override
    public Set<String> getModuleInstanceIdsFromOpenArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int limit) {
        return externalDataSourceFactory.getExternalCatalogue().searchForModuleInstanceIdsInOpenArchive(timeSeriesSet, location, ensemble, period, limit);
    }

    /**
     * Returns a set of ensemble members for an external forecast
     */
    @Override
    public Set<String> getEnsembleMembersExternalForecastsFromNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period searchPeriod, int limit) {
        return externalDataSourceFactory.getExternalCatalogue().searchForEnsembleMembersExternalForecastsInNetcdfStorage(timeSeriesSet, location, ensemble, searchPeriod, limit);
    }

    /**
     * Retrieve the mapping from archive parameter/location combinations to FEWS-PI parameter/location.
     * 
     * @param adapterId   the ID of the archive database to query
     * @return            a pair of maps that contain for the parameters and locations respectively the mapping to use.
     */
    public Box<Map<String, String>, Map<String, String>> getArchiveParameterLocationMapping(String adapterId) {
        return externalDataSourceFactory.getExternalCatalogue().getArchiveParameterLocationMapping(adapterId);
    }

    @Override
    public LongUnmodifiableList getExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor mid, Location location, Ensemble ensemble, Period searchPeriod, int limit) {
        return externalDataSourceFactory.getExternalCatalogue().searchForExternalForecastTimesInOpenArchive(timeSeriesSet, mid, location, ensemble, searchPeriod, limit);
    }

    /**
     * Returns a list of external forecast times within search period for specified time series set, location and ensemble
     */
    @Override
    public LongUnmodifiableList getExternalForecastTimesFromNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period searchPeriod, int limit) {
        return externalDataSourceFactory.getExternalCatalogue().searchForExternalForecastTimesInNetcdfStorage(timeSeriesSet, location, ensemble, searchPeriod, limit);
    }

    /**
     * Returns a list of observed times from external datasource for a set of datastore timeseries sets and a search period
     */
    public LongUnmodifiableList getObservedTimesFromNetcdfStorage(TimeSeriesSets datastoreTimeSeriesSets, Period searchPeriod) {
        return externalDataSourceFactory.getExternalCatalogue().searchForObservedDataTimesInNetcdfStorage(datastoreTimeSeriesSets, searchPeriod);
    }

    /**
     * Returns a map of available timesteps per external forecast time from external datasource within search period for the specified time series sets
     */
    public Map<Long, Box<TimeSet, Set<String>>> getExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets timeSeriesSets, Period searchPeriod, int limit) {
        return externalDataSourceFactory.getExternalCatalogue().searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(timeSeriesSets, searchPeriod, limit);
    }

    @Override
    public Set<ModuleRunDescriptor> beforeSimulatedTimeSeriesRead(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor mid, Location location, Ensemble ensemble, Period timeSeriesPeriod, int limit, RegionConfig regionConfig) {
        ExternalDataSourceImportRequestBuilder externalCatalogue = externalDataSourceFactory.getExternalCatalogue();
        try {
            return externalCatalogue.searchTaskRuns(timeSeriesSet, mid, location, ensemble, timeSeriesPeriod, limit, regionConfig);
        } catch (DataStoreException e) {
            // The checked DataStoreException is wrapped unchecked, so a failed run search
            // propagates to the caller instead of returning an empty set.
            throw new RuntimeException(e);
        }
    }

    public void extendRegionConfig(RegionConfig regionConfig, long importTimeStamp) {
        externalDataSourceFactory.getExternalCatalogue().extendRegionConfig(regionConfig, importTimeStamp);
    }

    /**
     * Creates an set of TimeSeriesSets from portable and external timeseries set ids
     */
    public TimeSeriesSets getTimeSeriesSets(String archiveId, String[] portableTimeSeriesSets, String[] phenomenonIds, String[] locationIds, String[] tsetExternalIds, Period metaDataPeriod){
        return externalDataSourceFactory.getExternalCatalogue().createTimeSeriesSets(archiveId, portableTimeSeriesSets, phenomenonIds, locationIds, tsetExternalIds, metaDataPeriod);
    }
}
