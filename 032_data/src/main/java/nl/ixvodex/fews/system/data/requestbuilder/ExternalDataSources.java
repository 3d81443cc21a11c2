/*
 * Defines the request builder that ExternalDataSource drives: scheduling requests, building them
 * into primary and secondary import queues, importing from those queues, and searching the
 * external catalogue for runs, forecast times, ensemble members and available years.
 * ExternalDataSource calls scheduleNewDataImportRequests, then
 * buildExternalDataSourceImportRequests, then drains the primary queue and steps the secondary
 * one, while clearDataImportRequestQueue discards pending work. Three default methods give
 * fallbacks: a connected catalogue, an empty module instance set and Location.NONE.
 */
package nl.ixvodex.fews.system.data.requestbuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface ExternalDataSources extends Disposable {

	/**
	 * Defaults to true, so implementations that do not override it always report connected.
	 */
	default boolean isCatalogueConnected() {
		return true;
	}

	/**
	 * Builds the data import requests for the scheduled data
	 */
	void buildExternalDataSourceImportRequests();

	/**
	 * Schedules new data import requests
	 *
	 * @return whether new requests were scheduled
	 */
	boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders timeSeriesHeaders,
			TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
			Period importHistoricForecasts,
			boolean requestPrimaryData,
			Period primaryRequestStoragePeriod);

	/**
	 * ExternalDataSource calls importFromPrimaryQueue until this turns false, so repeated imports
	 * must eventually empty the queue or its loops never end.
	 */
	boolean hasQueuedPrimaryDataImportRequests();

	/**
	 * ExternalDataSource calls importFromSecondaryQueue once per poll while this is true, so one
	 * call need not empty the queue.
	 */
	boolean hasQueuedSecondaryDataImportRequests();

	void importFromPrimaryQueue();

	/**
	 * Called by ExternalDataSource right after interrupting its threads, when building is
	 * disallowed or new requests replace the old ones.
	 */
	void clearDataImportRequestQueue();

	void importFromSecondaryQueue();

	Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet,
			ModuleInstanceDescriptor moduleInstance, Location location, Ensemble ensemble,
			Period timeStep, int maxRuns, RegionConfig regionConfig)
			throws DataStoreException;

	LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet,
			ModuleInstanceDescriptor moduleInstance, Location location, Ensemble ensemble,
			Period timeStep, int maxRuns, LongMap<Period> rejectTimeSteps);

	Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(
			TimeSeriesSets timeSeriesSets, Period period, int maxTimeSteps);

	LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets timeSeriesSets,
			Period requestTimeStep);

	Set<String> searchForEnsembleMembers(TimeSeriesSet timeSeriesSet,
			Location location, Ensemble ensemble,
			Period[] timeSteps, int maxTimeStepsPerRun);

	/**
	 * Default returns an empty immutable set, reporting no module instances found.
	 */
	default Set<String> searchForModuleInstanceIdsInArchive(TimeSeriesSet timeSeriesSet,
			Location location, Ensemble ensemble, Period requestTimeStep) {
		return Collections.emptySet();
	}

	void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders ts, List<Integer> nonCachedYears,
			Period requestPeriod);

	Set<Integer> getAvailableYears(FewsTimeSeriesHeaders ts, Period period);

	/**
	 * Redeclared from Disposable; ExternalDataSource.dispose calls it before stopping its threads.
	 */
	@Override
	void dispose();

	/**
	 * Default returns Location.NONE for any id.
	 */
	default Location getLocation(String locationId) {
		return Location.NONE;
	}
}
