/*
 * Adapts an ExternalDataSourceFactory to the TimeSeriesBlobs.ExternalDataIntegrationHook
 * interface. After a time series read it downloads extra values from an external data source into
 * the arrays already read. Its catalogue queries (ensemble members, module instance ids, forecast
 * times, task runs, time series sets) forward to the factory's external catalogue. The factory is
 * fetched into each call, so the hook itself keeps only the factory and the error-severity flag.
 * clearCache, logStatistics and dispose pass the matching lifecycle calls on to the factory.
 */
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The hook owns no data sources between calls: each afterTimeSeriesRead creates its own source and
 * disposes it before returning.
 */
public class ExternalDataSourceHook implements TimeSeriesBlobs.ExternalDataIntegrationHook {
    private static final Logger log = LogManager.getLogger();

    /**
     * Source of both the per-read data sources and the external catalogue; every method
     * dereferences it, so it must be non-null.
     */
    private ExternalDataSourceFactory externalDataSourceFactory = null;
    /**
     * When true, a CatalogueException during the download is logged as a warning instead of an
     * error; every other exception type is logged as an error whatever this flag says.
     */
    private boolean ignoreSeamlessIntegrationErrors = false;

    public ExternalDataSourceHook(final ExternalDataSourceFactory externalDataSourceFactory, final boolean ignoreSeamlessIntegrationErrors) {
        this.externalDataSourceFactory = externalDataSourceFactory;
        this.ignoreSeamlessIntegrationErrors = ignoreSeamlessIntegrationErrors;
    }

    /**
     * Leaves ignoreSeamlessIntegrationErrors false, so every download failure is logged at error
     * level.
     */
    public ExternalDataSourceHook(final ExternalDataSourceFactory externalDataSourceFactory) {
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
     * Returns true only when a data source was created and downloadSynchronously reported that it
     * read data; every exception is logged and swallowed, leaving the result false, so a failing
     * external source never breaks the caller's read.
     */
    @Override
    public boolean afterTimeSeriesRead(final FewsTimeSeriesHeaders timeSeriesHeaders, final TimeSeriesArrays timeSeriesArrays, final Period availableValuesPeriod,
                                       final Period timeSeriesPeriod, final int iMaxNrMissingValues) {
        boolean readExternalData = false;

        // A new source is requested on every call and released in the finally block below, whether
        // the download succeeds or throws.
        final ExternalDataSource externalDataSource = externalDataSourceFactory.createExternalDataSource(false, true);
        // ExternalDataSource.NONE is compared by identity; when the factory returns it, nothing is
        // downloaded, nothing is disposed and the method returns false.
        if (externalDataSource != ExternalDataSource.NONE) {
            try {
                // A bounded requested period is used as is; an open or missing one is replaced by
                // the span of the external historical headers' view periods.
                final Period period = getObservedDataDownloadPeriod(timeSeriesHeaders, timeSeriesPeriod);
                readExternalData = externalDataSource.downloadSynchronously(timeSeriesHeaders, timeSeriesArrays, period, true, availableValuesPeriod);
            } catch (final Exception e) {
                // Only the combination of the flag and a CatalogueException lowers the severity;
                // for example a NullPointerException is logged as an error even with the flag set.
                final boolean logWarn = ignoreSeamlessIntegrationErrors && e instanceof CatalogueException;
                final String msg = "An error when thrown when trying to import data from an external datasource";
                if (logWarn) {
                    log.warn(msg, e);
                } else {
                    log.error(msg, e);
                }
            } finally {
                externalDataSource.dispose();
            }
        }
        return readExternalData;
    }

    /**
     * Chooses the download window: the caller's period when it is bounded on both sides, otherwise
     * the smallest period covering the view periods of the EXTERNAL_HISTORICAL headers. For
     * example, with timeSeriesPeriod ANY_TIME and two such headers viewing [100,200] and
     * [150,300], the loop yields Period(100,300).
     */
    private static Period getObservedDataDownloadPeriod(final FewsTimeSeriesHeaders timeSeriesHeaders, final Period timeSeriesPeriod) {
        // NEVER and ANY_TIME are matched by identity, and a start of Long.MIN_VALUE or an end of
        // Long.MAX_VALUE also counts as open, so any of these falls through to the header scan.
        if (timeSeriesPeriod != null
        &&  timeSeriesPeriod != Period.NEVER
        &&  timeSeriesPeriod != Period.ANY_TIME
        &&  timeSeriesPeriod.getStartTime() != Long.MIN_VALUE
        &&  timeSeriesPeriod.getEndTime() != Long.MAX_VALUE)
            return timeSeriesPeriod;

        long minStartTime = Long.MAX_VALUE;
        long maxStartTime = Long.MIN_VALUE;
        // Headers of other time series types are skipped, and an unbounded start or end of a view
        // period never widens the window.
        for (int i = 0; i < timeSeriesHeaders.size(); i++) {
            final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);
            if (timeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                final long startTime = timeSeriesHeader.getViewPeriod().getStartTime();
                if (startTime < minStartTime && startTime != Long.MIN_VALUE) minStartTime = startTime;

                final long endTime = timeSeriesHeader.getViewPeriod().getEndTime();
                if (endTime > maxStartTime && endTime != Long.MAX_VALUE) maxStartTime = endTime;
            }
        }
        // When no external historical header contributed either bound, including an empty header
        // list, the result is Period.NEVER.
        return minStartTime == Long.MAX_VALUE && maxStartTime == Long.MIN_VALUE ? Period.NEVER : new Period(minStartTime, maxStartTime);
    }

    /**
     * Searches the open archive for ensemble members of external forecasts matching the set,
     * location and ensemble within searchPeriod; the catalogue is fetched from the factory on each
     * call.
     */
    @Override
    public Set<String> getEnsembleMembersExternalForecastsFromArchive(final TimeSeriesSet timeSeriesSet,
                                                                      final Location location,
                                                                      final Ensemble ensemble,
                                                                      final Period searchPeriod,
                                                                      final int maximumBatchSize) {
        return externalDataSourceFactory.getExternalCatalogue().searchForEnsembleMembersExternalForecastsInOpenArchive(timeSeriesSet,
                                                                                                                       location,
                                                                                                                       ensemble,
                                                                                                                       searchPeriod,
                                                                                                                       maximumBatchSize);
    }

    /**
     * Same query shape as the ensemble member search, but returns the module instance ids found in
     * the open archive.
     */
    @Override
    public Set<String> getModuleInstanceIdsFromOpenArchive(final TimeSeriesSet timeSeriesSet,
                                                           final Location location,
                                                           final Ensemble ensemble,
                                                           final Period searchPeriod,
                                                           final int maximumBatchSize) {
        return externalDataSourceFactory.getExternalCatalogue().searchForModuleInstanceIdsInOpenArchive(timeSeriesSet,
                                                           location,
                                                           ensemble,
                                                           searchPeriod,
                                                           maximumBatchSize);
    }

    /**
     * NetCDF-storage counterpart of the open-archive ensemble member search, with identical
     * arguments.
     */
    @Override
    public Set<String> getEnsembleMembersExternalForecastsFromNetcdfStorage(final TimeSeriesSet timeSeriesSet,
                                                                            final Location location,
                                                                            final Ensemble ensemble,
                                                                            final Period searchPeriod,
                                                                            final int maximumBatchSize) {
        return externalDataSourceFactory.getExternalCatalogue().searchForEnsembleMembersExternalForecastsInNetcdfStorage(timeSeriesSet,
                                                                                                                         location,
                                                                                                                         ensemble,
                                                                                                                         searchPeriod,
                                                                                                                         maximumBatchSize);
    }

    /**
     * Returns the catalogue's pair of string-to-string maps for the given module instance id.
     */
    public Box<Map<String, String>, Map<String, String>> getArchiveParameterLocationMapping(final String moduleInstanceId) {
        return externalDataSourceFactory.getExternalCatalogue().getArchiveParameterLocationMapping(moduleInstanceId);
    }

    /**
     * Lists external forecast times found in the open archive; unlike the NetCDF variant it also
     * narrows by the module instance descriptor.
     */
    @Override
    public LongUnmodifiableList getExternalForecastTimes(final TimeSeriesSet timeSeriesSet,
                                                         final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                         final Location location,
                                                         final Ensemble ensemble,
                                                         final Period searchPeriod,
                                                         final int maximumBatchSize) {
        return externalDataSourceFactory.getExternalCatalogue().searchForExternalForecastTimesInOpenArchive(timeSeriesSet, 
                                                                                                            moduleInstanceDescriptor, 
                                                                                                            location, 
                                                                                                            ensemble, 
                                                                                                            searchPeriod, 
                                                                                                            maximumBatchSize);
    }

    /**
     * Lists external forecast times found in NetCDF storage for one set, location and ensemble
     * within searchPeriod.
     */
    @Override
    public LongUnmodifiableList getExternalForecastTimesFromNetcdfStorage(final TimeSeriesSet timeSeriesSet,
                                                                          final Location location,
                                                                          final Ensemble ensemble,
                                                                          final Period searchPeriod,
                                                                          final int maximumBatchSize) {
        return externalDataSourceFactory.getExternalCatalogue().searchForExternalForecastTimesInNetcdfStorage(timeSeriesSet, 
                                                                                                              location, 
                                                                                                              ensemble, 
                                                                                                              searchPeriod, 
                                                                                                              maximumBatchSize);
    }

    /**
     * Takes a whole TimeSeriesSets and a period only, with no batch size, and returns the observed
     * data times found in NetCDF storage.
     */
    public LongUnmodifiableList getObservedTimesFromNetcdfStorage(final TimeSeriesSets timeSeriesSets,
                                                                  final Period searchPeriod) {
        return externalDataSourceFactory.getExternalCatalogue().searchForObservedDataTimesInNetcdfStorage(timeSeriesSets, searchPeriod);
    }

    /**
     * Returns, per forecast time key, the pair of a TimeSet and a set of strings that the
     * catalogue found in NetCDF storage for all given sets.
     */
    public Map<Long, Box<TimeSet, Set<String>>> getExternalForecastTimesAndTimeStepsInNetcdfStorage(final TimeSeriesSets timeSeriesSets,
                                                                                                    final Period searchPeriod,
                                                                                                    final int maximumBatchSize) {
        return externalDataSourceFactory.getExternalCatalogue().searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(timeSeriesSets, 
                                                                                                                          searchPeriod,
                                                                                                                          maximumBatchSize);
    }

    /**
     * Finds the module runs to read for a simulated series; a DataStoreException is rethrown
     * inside an unchecked RuntimeException with the original as cause, while unchecked exceptions
     * from the catalogue pass through as they are.
     */
    @Override
    public Set<ModuleRunDescriptor> beforeSimulatedTimeSeriesRead(final TimeSeriesSet timeSeriesSet,
                                                                  final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                  final Location location,
                                                                  final Ensemble ensemble,
                                                                  final Period searchPeriod,
                                                                  final int maximumBatchSize,
                                                                  final RegionConfig regionConfig) {
        final ExternalDataSourceImportRequestBuilder externalCatalog = externalDataSourceFactory.getExternalCatalogue();
        try {
            return externalCatalog.searchTaskRuns(timeSeriesSet, 
                                                  moduleInstanceDescriptor, 
                                                  location, 
                                                  ensemble, 
                                                  searchPeriod, 
                                                  maximumBatchSize, 
                                                  regionConfig);
        } catch (final DataStoreException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Passes the region config and modification id to the catalogue's extendRegionConfig.
     */
    public void extendRegionConfig(final RegionConfig regionConfig,
                                   final long modificationId) {
        externalDataSourceFactory.getExternalCatalogue().extendRegionConfig(regionConfig, modificationId);
    }

    /**
     * Builds TimeSeriesSets for a module instance through the catalogue, narrowed by the
     * parameter, location, qualifier and user input filter ids and by timeSeriesPeriod.
     */
    public TimeSeriesSets getTimeSeriesSets(final String moduleInstanceId,
                                            final String[] filterParameterIds, final String[] filterLocationIds,
                                            final String[] filterQualifierIds, final String[] userInputFilterIds, 
                                            final Period timeSeriesPeriod) {
        return externalDataSourceFactory.getExternalCatalogue().createTimeSeriesSets(moduleInstanceId, 
                                                                                     filterParameterIds, 
                                                                                     filterLocationIds, 
                                                                                     filterQualifierIds, 
                                                                                     userInputFilterIds, 
                                                                                     timeSeriesPeriod);
    }
}
