/*
 * Connects time-series reading to external data sources: each hook method forwards to the
 * catalogue returned by the factory, or to a scheduler it creates. After a read,
 * afterTimeSeriesRead creates a scheduler and downloads the missing data synchronously. When the
 * read period is unbounded, the download period is taken from the historical headers, and the
 * scheduler is disposed again afterwards. Errors from that download are logged rather than thrown
 * and reported as false, and a flag decides whether catalogue errors are logged as warnings. Two
 * searches either clear the factory cache or wrap a checked exception.
 */
package nl.ixvodex.fews.system.data.externaldatasource;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.archive.client.CatalogueException;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.externaldatasource.catalogue.ExternalDataSources;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSearchResult;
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
 * Hook to enable seamless integration of ExternalDataSource's
 */
public final class ExternalDataSourceHook implements TimeSeriesBlobs.ExternalDataIntegrationHook {
	private static final Logger log = LogManager.getLogger();
	@Nullable
	private ExternalDataSourceFactory externalDataSourceFactory = null;
	/**
	 * When true, a CatalogueException during afterTimeSeriesRead is logged as a warning; any other
	 * exception is still logged as an error.
	 */
	private boolean ignoreSeamlessIntegrationErrors;
	public ExternalDataSourceHook(final ExternalDataSourceFactory externalDataSourceFactory, boolean ignoreSeamlessIntegrationErrors) {
		this.externalDataSourceFactory = externalDataSourceFactory;
		this.ignoreSeamlessIntegrationErrors = ignoreSeamlessIntegrationErrors;
	}
	/**
	 * With this constructor, every import failure is logged as an error.
	 */
	public ExternalDataSourceHook(final ExternalDataSourceFactory externalDataSourceFactory) {
    ignoreSeamlessIntegrationErrors = false;
		this.externalDataSourceFactory = externalDataSourceFactory;
	}

  @Override
  public void clearCache() {
    externalDataSourceFactory.clearCache();
  }

	@Override
	public void dispose() {
		externalDataSourceFactory.dispose();
	}

	@Override
	public final boolean isCatalogueConnected() {
		return externalDataSourceFactory.getExternalCatalogue().isCatalogueConnected();
	}

	@Override
	public StateSearchResult searchForMostRecentStateInOpenArchive(String moduleInstanceId, String stateKey, Period period) {
		return externalDataSourceFactory.getExternalCatalogue().searchForStatesInArchive(moduleInstanceId,stateKey,period);
	}

	@Override
	public boolean afterTimeSeriesRead(FewsTimeSeriesHeaders headers, TimeSeriesArrays timeSeriesArrays,
                                     Period seriesPeriod, Period readPeriod, int numberOfEnsembles) {
		// A new scheduler is made on each call, with false and true passed as the factory's
		// actuallyConnects and blobsEnabled; NONE means there is nothing to import, and the method
		// returns false.
		ExternalDataSourcesScheduler executeImportsSynchronously = externalDataSourceFactory.createExternalDataSource(false, true);
		if (executeImportsSynchronously != ExternalDataSourcesScheduler.NONE) {
			try {
				// Passes true for the seamless import flag; the scheduler returns false when no
				// new import requests were scheduled.
				return executeImportsSynchronously.downloadSynchronously(headers,timeSeriesArrays,
						getObservedOrSimulatedHistoricalDownloadPeriod(headers,readPeriod), true, seriesPeriod);
			}
			catch (Exception e) {
				// Failures are logged, not rethrown, so the caller goes on with what was already
				// read and gets false.
				boolean ignoreRequestFailures = ignoreSeamlessIntegrationErrors && (e instanceof CatalogueException);
				String errorMessage = "An error was thrown when trying to import data from an external datasource";
				if (ignoreRequestFailures) {
					log.warn(errorMessage,e);
				} else {
					log.error(errorMessage,e);
				}
			} finally {
				// Runs on success and failure alike; disposing the scheduler also disposes the
				// data sources it holds.
				executeImportsSynchronously.dispose();
			}
		}
		return false;
	}

	@Override
	public Location getLocation(String locationId) {
		 return externalDataSourceFactory.getExternalCatalogue().getLocation(locationId);
	}

  /**
   * Adjusts download period to make sure it corresponds to the observed or simulated historical period.
   * @param headers data header for which data should be downloaded
   * @param dataPeriod period requested for import
   * @return period to use for import
   */
	private static Period getObservedOrSimulatedHistoricalDownloadPeriod(FewsTimeSeriesHeaders headers,
			Period dataPeriod) {
		//if the period is not specified or represents an infinite period calculate the import period based on the observed or simulated historical period
		if(dataPeriod==null || dataPeriod==Period.NEVER || dataPeriod==Period.ANY_TIME || dataPeriod.getStartTime()==Long.MIN_VALUE || dataPeriod.getEndTime()==Long.MAX_VALUE){
			// These sentinels start above and below every real time, so the first qualifying
			// header sets both values; a header whose view period is open on one side does not
			// move that side.
			long startTime=Long.MAX_VALUE;
			long endTime=Long.MIN_VALUE;
			for (int i = 0; i < headers.size(); i++) {
				FewsTimeSeriesHeader header = headers.get(i);
				// Only external and simulated historical headers count; other series types do not
				// affect the period.
				if(header.getTimeSeriesType()==TimeSeriesType.EXTERNAL_HISTORICAL || header.getTimeSeriesType()==TimeSeriesType.SIMULATED_HISTORICAL){
					long hStartTime = header.getViewPeriod().getStartTime();
					if (hStartTime < startTime && (hStartTime!=Long.MIN_VALUE)) {
						startTime = hStartTime;
					}
					long hEndTime = header.getViewPeriod().getEndTime();
					if (hEndTime > endTime && (hEndTime!=Long.MAX_VALUE)) {
						endTime = hEndTime;
					}
				}
			}
			// For example, view periods [100, 500] and [50, open end] give start 50 and end 500,
			// so Period(50, 500). If only starts were found, the end stays open at Long.MAX_VALUE,
			// and the same holds the other way round. If no header qualified, or every qualifying
			// one is open on both sides, the result is Period.NEVER.
			return startTime==Long.MAX_VALUE && endTime==Long.MIN_VALUE?Period.NEVER:new Period(startTime==Long.MAX_VALUE?Long.MIN_VALUE:startTime, endTime==Long.MIN_VALUE?Long.MAX_VALUE:endTime);
		} else {
			// A read period that is bounded on both sides is used unchanged.
			return dataPeriod;
		}
	}

	@Override
	public Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble,
                Period[] searchPeriods, int seriesViewPeriodDuration) {
		return externalDataSourceFactory.getExternalCatalogue().searchForEnsembleMembers(timeSeriesSet,location, ensemble, searchPeriods,seriesViewPeriodDuration);
	}

	@Override
	public Set<String> getModuleInstanceIdsFromArchive(TimeSeriesSet timeSeriesSet, Location location,
                Ensemble ensemble, Period searchPeriod) {
		return externalDataSourceFactory.getExternalCatalogue().searchForModuleInstanceIdsInArchive(timeSeriesSet, location, ensemble, searchPeriod);
	}

	@Override
	public LongUnmodifiableList getExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor module,
                Location location, Ensemble ensemble, Period maxPeriod, int memberIndex) {
		return externalDataSourceFactory.getExternalCatalogue().searchForExternalForecastTimes(timeSeriesSet,module,location, ensemble, maxPeriod, memberIndex);
	}

	@Override
	public LongUnmodifiableList getObservedTimesFromArchive(final TimeSeriesSets timeSeriesSets,
                  final Period searchPeriod) {
		return externalDataSourceFactory.getExternalCatalogue().getAvailableTimesForObservedData(timeSeriesSets, searchPeriod);
	}

  @Override
  public Map<Long, Box<TimeSet, Set<String>>> getExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets timeSeriesSets,
                                                                                                  Period queryPeriod,
                                                                                                  int seriesViewPeriodDuration) {
    ExternalDataSources dataSources = externalDataSourceFactory.getExternalCatalogue();
    try {
      return
        dataSources.searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(timeSeriesSets,queryPeriod, seriesViewPeriodDuration);
    }
    finally {
      // The factory cache is cleared after this search, whether the search returned or threw.
      externalDataSourceFactory.clearCache();
    }
  }

  @Override
  public Set<ModuleRunDescriptor> beforeSimulatedTimeSeriesRead(TimeSeriesSet timeSeriesSet,
                                                                ModuleInstanceDescriptor module, Location location,
                                                                Ensemble ensemble, Period queryPeriod,
                                                                int seriesViewPeriodDuration, RegionConfig regionConfig) {
    ExternalDataSources dataSources = externalDataSourceFactory.getExternalCatalogue();
    try {
      return dataSources.searchTaskRuns(timeSeriesSet, module, location, ensemble, queryPeriod,
          seriesViewPeriodDuration, regionConfig);
    } catch (DataStoreException e) {
      // The checked DataStoreException is rethrown unchecked, because this hook method does not
      // declare it.
      throw new RuntimeException(e);
    }
  }
}
