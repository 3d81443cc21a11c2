/*
 * Connects the system to external CF-compliant NetCDF storages through the catalogue client.
 * Forecast and observed import requests from the two request builders are appended to one shared
 * primary queue. importFromPrimaryQueue later drains that queue and hands each request to the
 * importer, latest start time first. The search methods map the internal location, parameter and
 * qualifier id of a time series set to external ids through each matching storage's id map, query
 * the catalogue once per external id, and reduce the returned metadata records to forecast times,
 * time steps, ensemble members or observed times. Several interface methods do nothing here or
 * return an empty result.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationAliasRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importers.NetcdfStorageImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageDataImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongListBuilder;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetcdfStorageSeamlessIntegration implements ArchiveSeamlessIntegration {
	private static final Logger log = LogManager.getLogger();

	private final DataStore dataStore;
	private final CatalogueClient catalogueClient;
	private final RegionConfig regionConfig;
	private final NetcdfStorageObservedImportRequestsBuilder netcdfStorageObservedImportRequestsBuilder;
	private final NetcdfStorageForecastImportRequestsBuilder netcdfStorageImportRequestsBuilder;
	private final NetcdfStorageImporter netcdfStorageImporter;
	/**
	 * Filled by createImportRequestsForExternalForecasts and createImportRequestsForObservedData,
	 * emptied by importFromPrimaryQueue, dispose and clearDataImportRequestQueue; every element
	 * must be a SingleNetcdfStorageDataImportRequest, because importFromPrimaryQueue casts each
	 * entry to that type.
	 */
	private final LinkedList<SingleExternalDataImportRequest> primaryImportQueue = new LinkedList<>();

	public NetcdfStorageSeamlessIntegration(final DataStore dataStore, final CatalogueClient catalogueClient,
			final RegionConfig regionConfig) {
		this.dataStore = dataStore;
		this.catalogueClient = catalogueClient;
		this.regionConfig = regionConfig;
		// The two builders and the importer are given the same data store, region config and
		// catalogue client that this class uses for its own searches.
		netcdfStorageObservedImportRequestsBuilder = new NetcdfStorageObservedImportRequestsBuilder(catalogueClient,
				dataStore, regionConfig);
		netcdfStorageImportRequestsBuilder = new NetcdfStorageForecastImportRequestsBuilder(dataStore, regionConfig,
				catalogueClient);
		netcdfStorageImporter = new NetcdfStorageImporter(dataStore, regionConfig);
	}

	@Override
	public Set<String> getModuleInstanceIdsFromArchive(final Period period, final TimeSeriesSet timeSeriesSet,
			final Location location, final Ensemble ensemble) {
		// Module instance ids are not looked up in the netcdf storage; an empty set is returned
		// for any input.
		return Collections.emptySet();
	}

	@Override
	public void scheduleDownloadForYearlyPeriod(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
			final List<Integer> years, final Period period) {
	}

	@Override
	public void createImportRequestsForSimulatedData(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
			final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, final Period generationPeriod) {

	}

	@Override
	public List<SimulatedTaskRunInfo> getSimulatedTaskRuns(final TimeSeriesSet timeSeriesSet, final Location location,
			final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final Period period,
			final int deltaTriggerTime) {
		// Simulated task runs are not offered by this source, so callers always get an empty list.
		return Collections.emptyList();
	}

	@Override
	public boolean hasQueuedSecondaryDataImportRequests() {
		// Nothing is ever put in a secondary queue, so there is never secondary work to report.
		return false;
	}

	@Override
	public void importFromPrimaryQueue() {
		// The whole queue is drained before any import starts. A failed import is logged and the
		// remaining imports of this batch continue; a failed request is not put back in the queue.
		if(primaryImportQueue.isEmpty()) {
			return;
		}
		List<SingleNetcdfStorageDataImportRequest> importRequests = new ArrayList<>();
		while(!primaryImportQueue.isEmpty()) {
			// Polling from the head empties the shared queue, so requests added while this batch
			// runs wait for the next call.
			importRequests.add((SingleNetcdfStorageDataImportRequest) primaryImportQueue.pollFirst());
		}
		// Latest start time first
		importRequests.sort((SingleNetcdfStorageDataImportRequest request1, SingleNetcdfStorageDataImportRequest request2) -> Long.compare(request2.getStartTime(), request1.getStartTime()));
		// The clock starts after sorting, so the timer covers only the imports. The timer is
		// incremented once every request of the batch has been attempted.
		long t = System.nanoTime();
		if (importRequests.isEmpty()) {
			return;
		}
		try {
			// Requests run in the sorted order; for example, start times 100, 300 and 200 are
			// imported as 300, 200, 100.
			for(SingleExternalDataImportRequest request : importRequests) {
				SingleNetcdfStorageDataImportRequest netcdfStorageRequest = (SingleNetcdfStorageDataImportRequest) request;
				log.info(String.format("Start import data from netcdf storage file %s", netcdfStorageRequest.getUrl()));
				try {
					netcdfStorageImporter.importFromExternalDataSource(netcdfStorageRequest);
				} catch(Exception e) {
					log.error(e);
					log.error("An error was thrown when trying to import data from an external netcdf storage");
				}
			}
			RunTimeStatistics.incrementTimer(System.nanoTime() - t, RunTimeStatistics.TYPE.IMPORTING_DATA_FROM_NETCDF_STORAGE);
		} catch(Exception e) {
			// Reached only for failures outside a single import, such as in logging or the
			// statistics call; the timer is then not incremented for this batch.
			log.error(e);
			log.error("An error was thrown when trying to import data from an external netcdf storage");
		}
	}

	@Override
	public void importFromSecondaryQueue() {

	}

	@Override
	public Location getLocationAlias(final String alias) {
		// The alias is resolved by the catalogue, not by the region config.
		LocationAliasRecord aliasRecord = catalogueClient.getLocationAlias(alias);
		if(aliasRecord != null) {
			// When the catalogue knows the alias, the region config's location for the record's
			// location id is returned as is; Location.NONE is returned only when the catalogue
			// gives no alias record.
			return regionConfig.getLocations().get(aliasRecord.getLocationId());
		}
		return Location.NONE;
	}

	@Override
	public void dispose() {
		primaryImportQueue.clear();
	}

	@Override
	public boolean hasQueuedPrimaryDataImportRequests() {
		return !primaryImportQueue.isEmpty();
	}

	@Override
	public void clearDataImportRequestQueue() {
		primaryImportQueue.clear();
	}

	@Override
	public void createImportRequestsForExternalForecasts(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
		// Forecast requests are appended to the tail without any check against requests already
		// queued.
		primaryImportQueue.addAll(netcdfStorageImportRequestsBuilder.createImportRequests(fewsTimeSeriesHeaders));
	}

	@Override
	public Set<Integer> getAvailableYears(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period period) {
		return Collections.emptySet();
	}

	@Override
	public void createImportRequestsForObservedData(final Period period,
			final TimeSeriesArrays<FewsTimeSeriesHeader> fewsTimeSeriesHeaders) {
		List<? extends SingleExternalDataImportRequest> observedImportRequests = netcdfStorageObservedImportRequestsBuilder.createImportRequests(period, fewsTimeSeriesHeaders);
		// Observed requests share the forecast queue, so one importFromPrimaryQueue call imports
		// both kinds together, ordered by start time only.
		primaryImportQueue.addAll(observedImportRequests);
	}

	@Override
	public void createImportRequestForStitchedSimulatedHistorical(final Period period,
			final TimeSeriesArrays<FewsTimeSeriesHeader> fewsTimeSeriesHeaders) {

	}

	@Override
	public LongUnmodifiableList searchForExternalForecastTimes(final TimeSeriesSet timeSeriesSet, final ModuleInstanceDescriptor moduleInstanceDescriptor,
			final Location location,
			final Ensemble ensemble, final Period periodToSearch, final int timeZero) {

		// Records are merged from every configured storage that holds this time series set and
		// from each external id it maps to.
		Set<NetcdfStorageForecastMetaDataRecord> netcdfStorageForecastMetaDataRecords = getNetcdfStorageForecastRecords(timeSeriesSet, location,
				ensemble, periodToSearch, timeZero);

		LongListBuilder forecastTimes = Clasz.longs.newListBuilder();
		// Each forecast time is kept once, in the iteration order of the record set; for example,
		// records with forecast times 10, 20 and 10 give two entries.
		TimeSet addedForecastTimes = new TimeSet();
		netcdfStorageForecastMetaDataRecords.forEach(r -> {
			if(addedForecastTimes.add(r.getForecastTime())) {
				forecastTimes.add(r.getForecastTime());
			}
		});

		return forecastTimes.build();
	}

	@Override
	public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeSteps(final TimeSeriesSets timeSeriesSets,
			final Period requestedPeriod, final int timeZero) {

		Set<NetcdfStorageForecastMetaDataRecord> netcdfStorageForecastMetaDataRecords = new HashSet<>();

		// One time series set per location is made, using the locations valid at the start of the
		// requested period.
		TimeSeriesSets timeSeriesSetsPerLocation = timeSeriesSets.createTimeSeriesSetPerLocation(timeSeriesSets.getLocations(requestedPeriod), requestedPeriod.getStartTime());

		for(int i = 0; i < timeSeriesSetsPerLocation.size(); i++) {
			TimeSeriesSet timeSeriesSet = timeSeriesSetsPerLocation.get(i);
			// Each per-location set is queried with its first location at the period start and for
			// the main ensemble only.
			Set<NetcdfStorageForecastMetaDataRecord> records = getNetcdfStorageForecastRecords(timeSeriesSet, timeSeriesSet.getLocations(requestedPeriod.getStartTime()).getFirst(),
					Ensemble.ONLY_MAIN, requestedPeriod, timeZero);
			// Records from all locations go into one HashSet, so equal records found for several
			// locations are kept once.
			netcdfStorageForecastMetaDataRecords.addAll(records);
		}

		Map<Long, Box<TimeSet, Set<String>>> timesAndTimestepsWithMembers = new HashMap<>();
		netcdfStorageForecastMetaDataRecords.forEach(r -> {
			// One entry per forecast time, created on the first record with that time; object0
			// gathers the record times and object1 the ensemble member ids.
			Box<TimeSet, Set<String>> timeSetSetBox = timesAndTimestepsWithMembers.computeIfAbsent(r.getForecastTime(), k -> new Box<>(new TimeSet(), new HashSet<>()));
			TimeSet timeSet = timeSetSetBox.getObject0();
			ArchiveIntegrationUtil.getTimesForRecord(r).forEach(t -> {
				// The contains check keeps each time once; for example, two records for forecast
				// time T covering times a, b and b, c give {a, b, c}.
				if(!timeSet.contains(t)) {
					timeSet.add(t);
				}
			});
			Set<String> ensembleMembers = timeSetSetBox.getObject1();
			ensembleMembers.addAll(r.getEnsembleMembers());
		});
		return timesAndTimestepsWithMembers;
	}

	/**
	 * Same mapping and per-storage steps as getNetcdfStorageForecastRecords, but it asks the
	 * catalogue for observed records, always for the main ensemble and without a member count.
	 */
	private Set<NetcdfStorageObservedMetaDataRecord> getNetcdfStorageObservedRecords(final TimeSeriesSet timeSeriesSet,
			Location location, final Period periodToSearch) {
		Set<NetcdfStorageObservedMetaDataRecord> netcdfStorageForecastMetaDataRecords = new HashSet<>();
		// One InternalId and one ExternalIds buffer serve every storage; location and parameter
		// are set again on each pass.
		InternalId internalId = new InternalId();
		ExternalIds mappedExternalIds = new ExternalIds();
		Set<TimeSeriesSet> timeSeriesSets = new HashSet<>();
		timeSeriesSets.add(timeSeriesSet);

		dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorages().forEach(s -> {
			// The return only ends this storage's lambda pass, acting like continue in a loop.
			if(!s.containsTimeSeries(timeSeriesSet, regionConfig)) {
				return;
			}
			String idMapId = s.getIdMapId();
			String externalDataSource = s.getId();
			IdMap idMap = ArchiveIntegrationUtil.getIdMap(idMapId, dataStore.getConfig(), regionConfig);
			// A storage whose id map cannot be resolved contributes no records.
			if(idMap == null) {
				return;
			}

			internalId.setLocation(location);
			internalId.setParameter(timeSeriesSet.getParameter());
			// A qualifier set is only put into the internal id when the time series set has one.
			if(timeSeriesSet.getQualifierSet() != QualifierSet.NONE) {
				internalId.setQualifierSet(timeSeriesSet.getQualifierSet());
			}

			// One internal id may map to several external ids, and the catalogue is queried once
			// for each of them.
			idMap.toExternal(internalId, mappedExternalIds);
			for(int i = 0; i < mappedExternalIds.size(); i++) {
				ExternalId externalId = mappedExternalIds.get(i);

				// Set.of throws when the qualifier ids hold a duplicate or a null, so each
				// external id's qualifier ids must be distinct.
				Set<String> qualifiers = Set.of(externalId.getQualifierIds());
				ExternalTimeSeriesRecord externalTimeSeriesRecord = ArchiveIntegrationUtil.createExternalForecastRecordFromTimeSeriesSet(externalId.getLocationId(),
						externalId.getParameterId(), Ensemble.ONLY_MAIN);
				List<TimeSeriesRecord> timeSeriesRecords = new ArrayList<>();
				timeSeriesRecords.add(externalTimeSeriesRecord);
				// The storage id, the module instance of the set and the searched period narrow
				// the catalogue query.
				Set<NetcdfStorageObservedMetaDataRecord> timeSeriesMetaDataRecords = catalogueClient
						.getNetcdStorageObservedMetaDataRecords(externalDataSource, timeSeriesSet.getModuleInstanceDescriptor().getId(), qualifiers,
								periodToSearch, timeSeriesRecords);
				netcdfStorageForecastMetaDataRecords.addAll(timeSeriesMetaDataRecords);
			}
		});

		return netcdfStorageForecastMetaDataRecords;
	}

	@Override
	public LongUnmodifiableList getAvailableTimesForObservedData(final TimeSeriesSets timeSeriesSets,
			final Period requestedPeriod) {

		// Search for timesteps per location
		TimeSeriesSets timeSeriesSetsPerLocation = timeSeriesSets.createTimeSeriesSetPerLocation(timeSeriesSets.getLocations(requestedPeriod), requestedPeriod.getStartTime());
		// Times from every location's records are appended in the order the records are visited.
		LongListBuilder builder = Clasz.longs.newListBuilder();
		for(int i = 0; i < timeSeriesSetsPerLocation.size(); i++) {
			TimeSeriesSet timeSeriesSet = timeSeriesSetsPerLocation.get(i);
			Set<NetcdfStorageObservedMetaDataRecord> records = getNetcdfStorageObservedRecords(timeSeriesSet,
					timeSeriesSet.getLocations(requestedPeriod.getStartTime()).getFirst(), requestedPeriod);
			records.forEach(r -> {
				ArchiveIntegrationUtil.getTimesForRecord(r).forEach(builder::add);
			});
		}

		return builder.build();
	}

	@Override
	public Set<String> getEnsembleMembers(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble,
			final Period[] periods, final int numberOfMembersToReadAtOnce) {
		// The result is the union of the members found over all given periods.
		Set<String> availableMembers = new HashSet<>();
		for(Period searchPeriod : periods) {
			// numberOfMembersToReadAtOnce is passed unchanged to the catalogue query for each
			// period.
			Set<NetcdfStorageForecastMetaDataRecord> netcdfStorageForecastMetaDataRecords = getNetcdfStorageForecastRecords(timeSeriesSet, location,
					ensemble, searchPeriod, numberOfMembersToReadAtOnce);
			netcdfStorageForecastMetaDataRecords.forEach(r -> {
				availableMembers.addAll(r.getEnsembleMembers());
			});
		}
		return availableMembers;
	}

	/**
	 * Walks the configured netcdf storages; each storage that holds the time series set and has a
	 * resolvable id map turns the set's location, parameter and optional qualifiers into external
	 * ids, and each external id gets its own catalogue query with the given ensemble; all results
	 * are unioned.
	 */
	private Set<NetcdfStorageForecastMetaDataRecord> getNetcdfStorageForecastRecords(final TimeSeriesSet timeSeriesSet,
			Location location, final Ensemble ensemble, final Period periodToSearch, final int numberOfMembersToReadAtOnce) {
		Set<NetcdfStorageForecastMetaDataRecord> netcdfStorageForecastMetaDataRecords = new HashSet<>();
		InternalId internalId = new InternalId();
		ExternalIds mappedExternalIds = new ExternalIds();
		for(ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage : dataStore.getConfig().getSystemConfig().getArchives()
				.getExternalCFCompliantNetCdfStorages()) {
			if(!externalCFCompliantNetCdfStorage.containsTimeSeries(timeSeriesSet, regionConfig)) {
				continue;
			}
			String idMapId = externalCFCompliantNetCdfStorage.getIdMapId();
			String externalDataSource = externalCFCompliantNetCdfStorage.getId();
			IdMap idMap = ArchiveIntegrationUtil.getIdMap(idMapId, dataStore.getConfig(), regionConfig);
			if(idMap == null) {
				continue;
			}

			internalId.setLocation(location);
			internalId.setParameter(timeSeriesSet.getParameter());
			if(timeSeriesSet.getQualifierSet() != QualifierSet.NONE) {
				internalId.setQualifierSet(timeSeriesSet.getQualifierSet());
			}

			// Transform the internal ids to external id
			idMap.toExternal(internalId, mappedExternalIds);
			// Each external id's location, parameter and qualifier ids become the search keys of
			// one catalogue query.
			for(int i = 0; i < mappedExternalIds.size(); i++) {
				ExternalId externalId = mappedExternalIds.get(i);

				// Set.of throws on duplicate or null qualifier ids, as in the observed search.
				Set<String> qualifiers = Set.of(externalId.getQualifierIds());

				ExternalTimeSeriesRecord externalTimeSeriesRecord = ArchiveIntegrationUtil.createExternalForecastRecordFromTimeSeriesSet(externalId.getLocationId(),
						externalId.getParameterId(), ensemble);

				// The storage id and the module instance of the set restrict this query to one
				// storage and one module.
				Set<NetcdfStorageForecastMetaDataRecord> timeSeriesMetaDataRecords = catalogueClient
						.getExternalNetcdfStorageForecastRecords(periodToSearch, timeSeriesSet.getModuleInstanceDescriptor().getId(), externalDataSource,
								qualifiers, externalTimeSeriesRecord, numberOfMembersToReadAtOnce);
				netcdfStorageForecastMetaDataRecords.addAll(timeSeriesMetaDataRecords);
			}
		}
		return netcdfStorageForecastMetaDataRecords;
	}

}
