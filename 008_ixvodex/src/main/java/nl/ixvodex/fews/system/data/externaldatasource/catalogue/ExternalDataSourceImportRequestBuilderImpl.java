/*
 * Turns requests for time series that are not held locally into queued import requests against an
 * archive catalogue and external NetCDF storages, and answers catalogue searches for forecast
 * times, ensemble members, task runs and available years. Callers first call
 * scheduleNewDataImportRequests, which records the headers, arrays, period and download flag in
 * fields; buildExternalDataSourceImportRequests then reads those fields and fills the primary
 * queue through four sub-builders created in the constructor. scheduleDownloadForYearlyPeriod
 * fills a separate secondary queue. Consumers drain the queues with the poll methods. Catalogue
 * records for unknown locations, parameters, qualifiers or module instances become temporary
 * entries in the region config.
 */
package nl.ixvodex.fews.system.data.externaldatasource.catalogue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.ExternalStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.TimeSeriesSetRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceSet;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.NetcdfStorageImportRequestsBuilder;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.OpenArchiveExternalForecastImportRequestBuilder;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.OpenArchiveObservedTimeSeriesImportRequestBuilder;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.OpenArchiveSimulatedTimeSeriesImportRequestBuilder;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceImportRequestBuilder;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalDataSourceImportRequestBuilderImpl implements ExternalDataSourceImportRequestBuilder {
    private static final Logger log = LogManager.getLogger();
    /**
     * Separator for the packed qualifier id string in catalogue records; for example "q1;;;q2"
     * splits into the ids "q1" and "q2".
     */
    private static final Pattern COMPILE = Pattern.compile(";;;");

    /**
     * Shared zero-length result for getModuleInstanceIds when a time series set has no module
     * instance descriptors.
     */
    public static final String[] EMPTY_ARRAY = new String[0];

    /**
     * No-op builder that queues nothing and finds nothing. Searches return empty collections or
     * TimeSeriesSets.NONE. The NetCDF time-step search and both poll methods return null, so
     * callers of this instance must handle null.
     */
    public static final ExternalDataSourceImportRequestBuilder NONE = new ExternalDataSourceImportRequestBuilder() {
        public boolean hasQueuedSecondaryDataImportRequests() {
            return false;
        }

        @Override
        public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> selectedYears) {
        }

        public Map<Long, LongArrayList> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets originalTimeSeriesSets, Period period, int maxNrTimes) {
            return null;
        }

        @Override
        public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
            return new HashSet<>();
        }

        @Override
        public void buildExternalDataSourceImportRequests() {
        }

        public LongArrayList searchForExternalForecastTimesInOpenArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxTimesNr) {
            return new LongArrayList(0);
        }

        public LongArrayList searchForExternalForecastTimesInNetcdfStorage(TimeSeriesSet timeSerisSet, Location location, Ensemble ensemble, Period period, int maxTimesNr) {
            return new LongArrayList(0);
        }

        public Set<String> searchForEnsembleMembersExternalForecasts(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxEnsemle) {
            return new HashSet<>();
        }

        @Override
        public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays timeSeriesArrays, Period period, boolean allowDownloadingSimulatedDataSets, Period forecastSearchPeriod) {
            return false;
        }

        @Override
        public boolean hasQueuedPrimaryDataImportRequests() {
            return false;
        }

        @Override
        public void clearDataImportRequestQueue() {
            //do not do anything
        }

        public SingleExternalDataImportRequest pollSecondaryQueue() {
            return null;
        }

        @Override
        public SingleExternalDataImportRequest pollPrimaryQueue() {
            return null;
        }

        public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxTimes, RegionConfig rc) {
            return Collections.emptySet();
        }

        public void extendRegionConfig(RegionConfig rc, long nowPeriod) {
        }

        public TimeSeriesSets createTimeSeriesSets(String ensembleId, String[] moduleInstanceIds, String[] parameterKeys, String[] locationKeys,
                                                   String[] qualifierKeys, Period allowedSearchPeriod) {
            return TimeSeriesSets.NONE;
        }

        @Override
        public void dispose() {
        }
    };
    /**
     * Requests built by buildExternalDataSourceImportRequests, consumed in FIFO order by
     * pollPrimaryQueue. Not final because dispose swaps in a new list.
     */
    private LinkedList<SingleExternalDataImportRequest> primaryDataImportQueue = new LinkedList<>();
    /**
     * Requests for whole past years added by scheduleDownloadForYearlyPeriod and consumed by
     * pollSecondaryQueue. Neither clearDataImportRequestQueue nor dispose touches this queue.
     */
    private final LinkedList<SingleExternalDataImportRequest> secondaryDataImportQueue = new LinkedList<>();
    private TimeSeriesArrays timeSeriesArrays = null;
    private FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
    /**
     * Stays NEVER until a scheduleNewDataImportRequests call returns true. The simulated-series
     * sub-builder reads it.
     */
    private Period forecastSearchPeriod = Period.NEVER;
    /**
     * Keys accepted on the last successful schedule call. The next call compares against them to
     * tell whether anything is new.
     */
    private TimeSeriesKeys selectedTimeSeriesKeys = new TimeSeriesKeys();
    /**
     * Last requested period, set by every schedule call. getAvailableYears and
     * scheduleDownloadForYearlyPeriod use it as their yearly window, so they need a schedule call
     * first.
     */
    private Period period = null;
    private boolean allowDownloadingSimulatedDataSets = false;
    private CatalogueClient catalogueClient;
    private DataStore dataStore;
    private final RegionConfig regionConfig;
    /**
     * Built lazily by getModuleInstanceIds and then reused. Its creation time stays fixed at the
     * first use.
     */
    private TimeSeriesView view = null;
    private final NetcdfStorageImportRequestsBuilder netcdfStorageImportRequestsBuilder;
    private final OpenArchiveObservedTimeSeriesImportRequestBuilder openArchiveObservedTimeSeriesImportRequestBuilder;
    private final OpenArchiveExternalForecastImportRequestBuilder openArchiveExternalForecastImportRequestBuilder;
    private final OpenArchiveSimulatedTimeSeriesImportRequestBuilder openArchiveSimulatedTimeSeriesImportRequestBuilder;

    @Override
    public SingleExternalDataImportRequest pollPrimaryQueue() {
        // Returns null when the queue is empty, so callers can loop until null.
        return primaryDataImportQueue.pollFirst();
    }

    public SingleExternalDataImportRequest pollSecondaryQueue() {
        return secondaryDataImportQueue.pollFirst();
    }

    /**
     * Unmarshals the region config once. The same instance is shared with the NetCDF sub-builder,
     * so temporary entries added here are visible to it.
     */
    public ExternalDataSourceImportRequestBuilderImpl(CatalogueClient catalogueClient, DataStore dataStore) {
        this.dataStore = dataStore;
        regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        this.catalogueClient = catalogueClient;
        netcdfStorageImportRequestsBuilder = new NetcdfStorageImportRequestsBuilder(dataStore, regionConfig, this.catalogueClient);
        openArchiveObservedTimeSeriesImportRequestBuilder = new OpenArchiveObservedTimeSeriesImportRequestBuilder(dataStore, this.catalogueClient);
        openArchiveExternalForecastImportRequestBuilder = new OpenArchiveExternalForecastImportRequestBuilder(this.catalogueClient);
        openArchiveSimulatedTimeSeriesImportRequestBuilder = new OpenArchiveSimulatedTimeSeriesImportRequestBuilder(this.catalogueClient);
    }

    @Override
    public void dispose() {
        // Later calls that use the catalogue or data store will fail after this. Only the primary
        // queue is reset.
        catalogueClient = null;
        this.dataStore = null;
        primaryDataImportQueue = new LinkedList<>();
    }

    /**
     * Appends to the primary queue without clearing it, so calling twice without polling queues
     * the same requests twice. Observed requests are always built from the stored period and
     * arrays. Simulated, external-forecast and NetCDF requests are added only when the last
     * schedule call allowed data downloads.
     */
    @Override
    public void buildExternalDataSourceImportRequests() {
        primaryDataImportQueue.addAll(openArchiveObservedTimeSeriesImportRequestBuilder.createImportRequests(period, timeSeriesArrays));
        if (!allowDownloadingSimulatedDataSets) return;
        primaryDataImportQueue.addAll(openArchiveSimulatedTimeSeriesImportRequestBuilder.createImportRequests(fewsTimeSeriesHeaders, timeSeriesArrays,
                forecastSearchPeriod));
        primaryDataImportQueue.addAll(openArchiveExternalForecastImportRequestBuilder.createImportRequests(fewsTimeSeriesHeaders));
        primaryDataImportQueue.addAll(netcdfStorageImportRequestsBuilder.createImportRequests(fewsTimeSeriesHeaders));
    }

    /**
     * Maps one catalogue record to a TimeSeriesSet, resolving each id against the region config.
     * Any id the config lacks becomes a temporary module instance, parameter, location or
     * qualifier, so the result never depends on the catalogue ids being configured.
     */
    private TimeSeriesSet createTimeSeriesSet(TimeSeriesSetRecord metaData) {
        ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(metaData.getModuleInstanceId());
        if (moduleInstanceDescriptor == null) {
            // addTemporaryIfAbsent returns nothing used here, so the descriptor is looked up again
            // after it is registered.
            regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(metaData.getModuleInstanceId());
            moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(metaData.getModuleInstanceId());
        }
        Parameter parameter = regionConfig.getParameters().getByPersistentId(metaData.getParameterId());
        if (parameter == null)
            parameter = regionConfig.getParameters().createTemporaryParameterBuilder().setId(metaData.getParameterId()).build();
        Location location = regionConfig.getLocations().getByPersistentId(metaData.getLocationId());
        if (location == null) {
            // Only for unknown locations is the catalogue asked for the name and lat/lon needed to
            // build the temporary location.
            LocationRecord metaDataLocation = catalogueClient.getLocation(metaData.getLocationId());
            Wgs1984Point geoPoint = new Wgs1984Point(metaDataLocation.getLat(), metaDataLocation.getLon());
            location = regionConfig.getLocations().createTemporaryLocationBuilder().setId(metaDataLocation.getLocationId()).setName(metaDataLocation.getLocationName())
                    .setGeoPoint(geoPoint).build();
        }
        QualifierSet qualifierSet = QualifierSet.NONE;
        String qualifierIdsString = metaData.getQualifierIds();
        // A null or literal "none" qualifier string leaves the set as QualifierSet.NONE.
        if (qualifierIdsString != null && !TextUtils.equals("none", qualifierIdsString)) {
            String[] qualifierIds = COMPILE.split(qualifierIdsString);
            Qualifier[] qualifiers = new Qualifier[qualifierIds.length];
            for (int i = 0; i < qualifierIds.length; i++) {
                String qualifierId = qualifierIds[i];
                Qualifier qualifier = regionConfig.getQualifiers().getByPersistentId(qualifierId);
                if (qualifier == null) qualifier = regionConfig.getQualifiers().createTemporaryQualifierBuilder().setId(qualifierId).build();
                qualifiers[i] = qualifier;
            }
            // Qualifiers are kept in split order, and the region config supplies the matching
            // qualifier set.
            qualifierSet = regionConfig.getQualifiers().getQualifierSet(qualifiers);
        }
        TimeSeriesType timeSeriesType = getTimeSeriesTypeFromArchiveType(metaData.getTimeSeriesType());
        // Time step ids are always resolved in GMT, whatever the local time zone.
        TimeStep timeStep = regionConfig.getTimeSteps().get(metaData.getTimeStepId(), TimeZoneUtils.GMT);

        // The ensemble ids "none" and "main" both map to a set without an ensemble selection. Any
        // other id gets an EnsembleSelection with the record's member id.
        if (TextUtils.equals(metaData.getEnsembleId(), "none") || TextUtils.equals(metaData.getEnsembleId(), "main"))
            return new TimeSeriesSet("", moduleInstanceDescriptor, TimeSeriesValueType.SCALAR, parameter, qualifierSet, LocationUtils.asList(location), timeSeriesType,
                    timeStep, RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.NEVER, TimeSeriesReadWriteMode.ADD_ORIGINALS,
                    regionConfig.getTimeSeriesSetBuilderFactory().create());


        EnsembleSelection ensembleSelection = new EnsembleSelection(metaData.getEnsembleId(), metaData.getEnsembleMemberId());
        return new TimeSeriesSet("", moduleInstanceDescriptor, TimeSeriesValueType.SCALAR, parameter, qualifierSet, LocationUtils.asList(location), timeSeriesType,
                timeStep, RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.NEVER, TimeSeriesReadWriteMode.ADD_ORIGINALS, ensembleSelection,
                regionConfig.getTimeSeriesSetBuilderFactory().create());
    }

    /**
     * Observed maps to external historical and simulated to simulated forecasting. Every other
     * archive type code, including unknown ones, falls through to external forecasting.
     */
    private static TimeSeriesType getTimeSeriesTypeFromArchiveType(int archiveType) {
        if (archiveType == ArchiveTimeSeriesType.OBSERVED.getType()) return TimeSeriesType.EXTERNAL_HISTORICAL;
        else if (archiveType == ArchiveTimeSeriesType.SIMULATED.getType()) return TimeSeriesType.SIMULATED_FORECASTING;
        else return TimeSeriesType.EXTERNAL_FORECASTING;
    }

    @Override
    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
        List<TimeSeriesRecord> timeSeriesRecordList = new ArrayList<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);
            TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromHeader(header);
            timeSeriesRecordList.add(timeSeriesRecord);
        }
        FastGregorianCalendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        calendar.setTimeInMillis(this.period.getStartTime());
        FastGregorianCalendar calendarEnd = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        calendarEnd.setTimeInMillis(this.period.getEndTime());
        FastGregorianCalendar calendarResponse = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        Set<Integer> years = new HashSet<>();
        // only years without any records count towards the limit of 20
        for (int i = 0; i < 20; ) {
            Period period = new Period(calendar.getTimeInMillis(), calendarEnd.getTimeInMillis());
            ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = catalogueClient.getObservedMetaDataRecords(period, timeSeriesRecordList);

            if (observedMetaDataRecords.isEmpty()) i++;
            for (int i1 = 0; i1 < observedMetaDataRecords.size(); i1++) {
                ObservedMetaDataRecord observedMetaDataRecord = observedMetaDataRecords.get(i1);
                calendarResponse.setTimeInMillis(observedMetaDataRecord.getStartTime());
                years.add(calendarResponse.get(Calendar.YEAR));
            }
            // roll changes only the YEAR field, so the month and day of both ends stay put. For
            // 2020-03-01 to 2020-09-01 the next window is 2019-03-01 to 2019-09-01.
            calendar.roll(Calendar.YEAR, -1);
            calendarEnd.roll(Calendar.YEAR, -1);
        }
        return years;
    }

    @Override
    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> selectedYears) {
        if (selectedYears.isEmpty()) return;
        List<TimeSeriesRecord> timeSeriesRecordList = new ArrayList<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);
            TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromHeader(header);
            timeSeriesRecordList.add(timeSeriesRecord);
        }
        FastGregorianCalendar startPeriod = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        startPeriod.setTimeInMillis(this.period.getStartTime());
        FastGregorianCalendar endPeriod = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        endPeriod.setTimeInMillis(this.period.getEndTime());
        // Keeps the year span of the stored period. For 2020-11-01 to 2021-02-01, delta is 1, so
        // selected year 2015 gives 2015-11-01 to 2016-02-01.
        int delta = endPeriod.get(Calendar.YEAR) - startPeriod.get(Calendar.YEAR);
        for (Integer year : selectedYears) {
            startPeriod.set(Calendar.YEAR, year);
            endPeriod.set(Calendar.YEAR, year + delta);
            Period period = new Period(startPeriod.getTimeInMillis(), endPeriod.getTimeInMillis());
            ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = catalogueClient.getObservedMetaDataRecords(period, timeSeriesRecordList);
            for (int i = 0; i < observedMetaDataRecords.size(); i++) {
                ObservedMetaDataRecord observedMetaDataRecord = observedMetaDataRecords.get(i);
                SingleObservedDataOpenDapImportRequest openDapImportRequest = new SingleObservedDataOpenDapImportRequest(observedMetaDataRecord);
                // Every header's key is attached to every request, so each download can be matched
                // to all requested groups, whichever series the record holds.
                for (int j = 0; j < fewsTimeSeriesHeaders.size(); j++) {
                    FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(j);
                    openDapImportRequest.getTimeSeriesKeys().add(header.getTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember());
                }
                secondaryDataImportQueue.add(openDapImportRequest);
            }
        }
    }

    /**
     * Collects distinct ensemble member ids from the catalogue for each module instance involved.
     * External types query external forecast records and all other types query simulated records.
     * A null or NEVER period returns an empty set without asking the catalogue.
     */
    public Set<String> searchForEnsembleMembersExternalForecasts(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxEnsemble) {
        if (period == null || period == Period.NEVER) return new HashSet<>();
        String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location);
        Set<String> ensemblesIds = new HashSet<>();
        for (String moduleInstanceId : moduleInstanceIds) {
            TimeSeriesRecord requestTimeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);
            if (timeSeriesSet.getTimeSeriesType().isExternal()) {
                // maxEnsemble is passed on as the catalogue's result limit. It does not cap the
                // size of the returned set.
                ArrayList<ExternalForecastMetaDataRecord> records = catalogueClient.getExternalForecastMetaDataRecords(period, requestTimeSeriesRecord, maxEnsemble);
                for (ExternalForecastMetaDataRecord externalForecastMetaDataRecord : records)
                    ensemblesIds.addAll(externalForecastMetaDataRecord.getEnsembleMembers());
            } else {
                ArrayList<SimulatedMetaDataRecord> records = catalogueClient.getSimulatedMetaDataRecords(period, requestTimeSeriesRecord, maxEnsemble);
                for (SimulatedMetaDataRecord record : records) ensemblesIds.addAll(record.getEnsembleMembers());
            }
        }
        return ensemblesIds;
    }


    /**
     * Returns null, with an error logged, when the id map file is not active or cannot be parsed.
     * Callers skip the storage in that case.
     */
    private static IdMap getIdMap(String externalNetCdfStorageIdMap, Config config, RegionConfig regionConfig) {
        ConfigFile idMapFile = config.getDefaultConfigFiles().getActiveIdMapFiles().get(externalNetCdfStorageIdMap);
        if (idMapFile == null) {
            log.error("DataStore.Error: Cannot find id map config file for " + externalNetCdfStorageIdMap);
            return null;
        }

        try {
            // Long.MAX_VALUE is passed as the last argument of IdMapFactory.createFromConfigFile.
            return IdMapFactory.createFromConfigFile(idMapFile, regionConfig, false, Long.MAX_VALUE);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Concatenates forecast times over all module instance ids without removing duplicates.
     * maxNrTimes limits each catalogue query, not the total.
     */
    public LongArrayList searchForExternalForecastTimesInOpenArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxNrTimes) {
        String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location);
        LongArrayList externalForecastTimes = new LongArrayList();
        for (String moduleInstanceId : moduleInstanceIds) {
            TimeSeriesRecord requestTimeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);
            ArrayList<ExternalForecastMetaDataRecord> records = catalogueClient.getExternalForecastMetaDataRecords(period, requestTimeSeriesRecord, maxNrTimes);
            for (ExternalForecastMetaDataRecord externalForecastMetaDataRecord : records)
                externalForecastTimes.add(externalForecastMetaDataRecord.getExternalForecastTime());
        }
        return externalForecastTimes;
    }

    public LongArrayList searchForExternalForecastTimesInNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxNrTimes) {
        Set<ExternalStorageForecastMetaDataRecord> records = getNetcdfStorageForecastRecords(timeSeriesSet.getParameter(), timeSeriesSet.getQualifierSet(), location, ensemble,
                period, maxNrTimes);
        LongArrayList times = new LongArrayList();
        // The list is deduplicated with a linear contains, so the cost grows with the square of
        // the record count. The order follows HashSet iteration and is not sorted.
        records.forEach(record -> {
            if (!times.contains(record.getForecastTime())) times.add(record.getForecastTime());
        });
        return times;
    }

    /**
     * Maps the internal location, parameter and qualifiers to external ids through each configured
     * NetCDF storage's id map. Then it queries the catalogue for every external id and unions the
     * results in a set.
     */
    private Set<ExternalStorageForecastMetaDataRecord> getNetcdfStorageForecastRecords(Parameter parameter, QualifierSet qualifierSet, Location location, Ensemble ensemble,
                                                                                       Period period, int maxNrTimes) {
        Set<ExternalStorageForecastMetaDataRecord> records = new HashSet<>();
        dataStore.getConfig().getSystemConfig().getArchives();
        // Both objects are reused across storages. The qualifier set is assigned only when it is
        // not NONE, so a NONE call keeps whatever the InternalId already holds.
        InternalId internalId = new InternalId();
        ExternalIds externalIds = new ExternalIds();
        for (ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage : dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorages()) {
            String idmapId = externalCFCompliantNetCdfStorage.getIdMapId();
            String nCfStorageId = externalCFCompliantNetCdfStorage.getId();
            IdMap idMap = getIdMap(idmapId, dataStore.getConfig(), regionConfig);
            if (idMap == null) continue;
            internalId.setLocation(location);
            internalId.setParameter(parameter);
            if (qualifierSet != QualifierSet.NONE) internalId.setQualifierSet(qualifierSet);
            // externalIds is read right after this call, so the mapping results are expected in
            // it.
            idMap.toExternal(internalId, externalIds);
            for (int i = 0; i < externalIds.size(); i++) {
                ExternalId externalId = externalIds.get(i);
                // Set.of rejects duplicate or null elements with an exception, so a qualifier id
                // repeated in one external id would abort the search.
                Set<String> qualifierIds = Set.of(externalId.getQualifierIds());
                ExternalTimeSeriesRecord externalTimeSeriesRecord = ArchiveIntegrationUtil.createExternalForecastRecordFromTimeSeriesSet(externalId.getLocationId(), externalId.getParameterId(),
                        ensemble);
                records.addAll(catalogueClient.getExternalNetcdfStorageForecastRecords(period, nCfStorageId, qualifierIds, externalTimeSeriesRecord, maxNrTimes));
            }
        }
        return records;
    }

    /**
     * Builds one TimeSeriesSet per observed catalogue record that matches the filters. Equal sets
     * collapse in the HashSet before wrapping.
     */
    public TimeSeriesSets createTimeSeriesSets(String moduleInstanceId, String[] parameterKeys, String[] geographicalKeys, String[] regionKeys, String[] qualifierKeys,
                                               Period period) {
        Set<TimeSeriesSet> timeSeriesSets = new HashSet<>();
        catalogueClient.getObservedMetaDataRecords(moduleInstanceId, period, parameterKeys, geographicalKeys, regionKeys, qualifierKeys).forEach(record ->
                timeSeriesSets.add(createTimeSeriesSet(record)));
        return new TimeSeriesSets(timeSeriesSets);
    }

    public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxTimeReturned,
                                                   RegionConfig rc) throws DataStoreException {
        String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location);
        Set<ModuleRunDescriptor> moduleRunDescriptor = new LinkedHashSet<>();
        // This check comes after getModuleInstanceIds, so the view may already be built even when
        // no search follows.
        if (period == null || period == Period.NEVER) return moduleRunDescriptor;
        for (String moduleInstanceId : moduleInstanceIds) {
            TimeSeriesRecord requestTimeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);
            ArrayList<SimulatedMetaDataRecord> records = catalogueClient.getSimulatedMetaDataRecords(period, requestTimeSeriesRecord, maxTimeReturned);
            for (SimulatedMetaDataRecord record : records) {
                String taskRunId = record.getTaskRunId();
                String taskWorkflowId = record.getWorkflowId();
                long taskTimeZero = record.getTimeZero();
                long taskDispatchTime = record.getDispatchTime();
                WorkflowDescriptor workflowDescriptor = rc.getWorkflowDescriptors().get(taskWorkflowId);
                // A workflow id unknown to the region config falls back to the first forecast
                // workflow. If there is none, a RuntimeException is thrown.
                if (workflowDescriptor == null) workflowDescriptor = getFirstApplicableDescriptor(rc);
                ModuleInstanceDescriptor modDesc = rc.getModuleInstanceDescriptors().getByPersistentId(requestTimeSeriesRecord.getModuleInstanceId());
                // If the task run and its module run for this module instance and ensemble already
                // exist, the record adds nothing.
                if (dataStore.getRuns().getTaskRunDescriptors().get(taskRunId) != null) {
                    TaskRunDescriptor tRD = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
                    if (dataStore.getRuns().getModuleRunDescriptors().get(tRD, modDesc, ensemble) != null) continue;
                }
                TaskRunDescriptor taskRunDescriptor =
                        getTaskRunDescriptor(taskRunId, taskTimeZero, taskDispatchTime, workflowDescriptor);
                // addIfAbsent returns the module run, which is collected in insertion order.
                moduleRunDescriptor.add(dataStore.getRuns().getModuleRunDescriptors().addIfAbsent(taskRunDescriptor, modDesc, ensemble));
            }
        }
        return moduleRunDescriptor;
    }

    /**
     * With one module instance descriptor its id is used directly. With several, the set is
     * narrowed to this location and the view's headers decide which module instances actually hold
     * data. The result contains distinct non-null ids in no set order.
     */
    private String[] getModuleInstanceIds(TimeSeriesSet timeSeriesSet, Location location) {
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
            return new String[]{timeSeriesSet.getModuleInstanceDescriptors().get(0).getId()};
        } else if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1) {
            try {
                Locations locations = LocationUtils.asList(location);
                //create subset for single location.
                if (view == null)
                    view = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
                TimeSeriesSet subSet = timeSeriesSet.createSubSet(locations);
                FewsTimeSeriesHeaders fewsTimeSeriesHeaders = view.createTimeSeriesHeaders(subSet);
                Set<String> moduleInstances = new HashSet<>();
                fewsTimeSeriesHeaders.forEach(f -> {
                    if (f.getModuleInstanceId() == null) return;
                    moduleInstances.add(f.getModuleInstanceId());
                });
                String[] strings = moduleInstances.toArray(new String[moduleInstances.size()]);
                return strings;
            } catch (DataStoreException e) {
                // The checked exception is wrapped so the public search methods need not declare
                // it.
                throw new RuntimeException(e);
            }
        } else return EMPTY_ARRAY;
    }

    private TaskRunDescriptor getTaskRunDescriptor(String taskRunId, long taskTimeZero, long taskDispatchTime, WorkflowDescriptor workflowDescriptor)
            throws DataStoreException {
        TaskProperties taskProperties = new TaskProperties(workflowDescriptor, taskTimeZero);
        // Archived task runs are tagged ARCHIVE_INTEGRATION. downloadSimulationsFromArchive later
        // uses that tag to find simulations that came from the archive.
        return dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(taskRunId, SystemActivityType.ARCHIVE_INTEGRATION, taskProperties, taskDispatchTime);
    }

    private static WorkflowDescriptor getFirstApplicableDescriptor(RegionConfig rc) {
        for (int i1 = 0; i1 < rc.getWorkflowDescriptors().size(); i1++) {
            WorkflowDescriptor w = rc.getWorkflowDescriptors().get(i1);
            if (w.isForecast()) return w;
        }
        throw new RuntimeException("no applicable descriptor found");
    }

    /**
     * Collects keys for external historical series. Headers without a module instance id expand
     * into one key per module instance of their set. The result is empty when both the keys and
     * the period match the last accepted call, which stops the same observed request from being
     * scheduled again.
     */
    private TimeSeriesKeys getNewlyDownloadableTimeSeriesGroups(TimeSeriesArrays timeSeriesArrays, Period period) {
        TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                TimeSeriesGroup group = header.getTimeSeriesGroup();
                if (header.getModuleInstanceId() != null) timeSeriesKeys.add(header);
                else {
                    ModuleInstanceSet moduleInstanceSet = header.getTimeSeriesSet().getModuleInstanceSet();
                    if (moduleInstanceSet != null) {
                        for (int i1 = 0; i1 < moduleInstanceSet.size(); i1++) {
                            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceSet.get(i1);
                            timeSeriesKeys.add(group, moduleInstanceDescriptor, header.getEnsembleMember());
                        }
                    }
                }
            }
        }
        // TimeSeriesKeys equality decides whether the selection changed. A different period with
        // the same keys still counts as new.
        if (timeSeriesKeys.equals(this.selectedTimeSeriesKeys)) {
            if (period.equals(this.period)) {
                return new TimeSeriesKeys();
            }
        }
        return timeSeriesKeys;
    }

    /**
     * True as soon as any external forecast header is flagged for download from the archive or
     * from NetCDF storage.
     */
    private static boolean downloadExternalForecasts(FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
            if (fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING &&
                    (fewsTimeSeriesHeader.isDownloadFromArchive() || fewsTimeSeriesHeader.isDownloadFromNetcdfStorage()))
                return true;
        }
        return false;
    }

    /**
     * True when any header from an archive-integration task run has no usable local data: its
     * array is absent, empty, entirely missing, or lacks a reliable value whose source differs
     * from 2.
     */
    private static boolean downloadSimulationsFromArchive(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
            // getTaskRunDescriptor() is dereferenced on every header, so each header must carry a
            // task run descriptor.
            if (fewsTimeSeriesHeader.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(fewsTimeSeriesHeaders.get(i));
                if (timeSeriesArray == null) return true;
                else if (timeSeriesArray.isEmpty()) return true;
                else if (timeSeriesArray.isCompletelyMissing()) return true;
                else if (!containsUnmodifiedReliableValues(timeSeriesArray)) return true;
            }
        }
        return false;
    }

    /**
     * Returns at the first reliable value whose value source is not 2. An array made only of
     * unreliable values or of values with source 2 returns false.
     */
    private static boolean containsUnmodifiedReliableValues(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            if (!timeSeriesArray.isValueUnreliable(i)) {
                if (timeSeriesArray.getValueSource(i) != 2) return true;
            }
        }
        return false;
    }

    @Override
    public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays timeSeriesArrays, Period period, boolean downloadData,
                                                 Period forecastSearchPeriod) {
        TimeSeriesKeys newlyDownloadableTimeSeriesGroups = getNewlyDownloadableTimeSeriesGroups(timeSeriesArrays, period);
        this.timeSeriesArrays = timeSeriesArrays;
        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
        this.period = period;
        this.allowDownloadingSimulatedDataSets = downloadData;
        // With downloadData false, only newly selected observed keys can make the result true.
        boolean queueSimulations = downloadData && downloadSimulationsFromArchive(fewsTimeSeriesHeaders, timeSeriesArrays);
        boolean queueExternalForecasts = downloadData && downloadExternalForecasts(fewsTimeSeriesHeaders);

        if (newlyDownloadableTimeSeriesGroups.isEmpty() && !queueSimulations && !queueExternalForecasts) return false;
        // The forecast period and selected keys change only on a true result. A false call leaves
        // the previous selection as the baseline for the next comparison.
        this.forecastSearchPeriod = forecastSearchPeriod;
        selectedTimeSeriesKeys = newlyDownloadableTimeSeriesGroups;
        return true;
    }

    @Override
    public boolean hasQueuedPrimaryDataImportRequests() {
        return !primaryDataImportQueue.isEmpty();
    }

    public boolean hasQueuedSecondaryDataImportRequests() {
        return !secondaryDataImportQueue.isEmpty();
    }

    @Override
    public void clearDataImportRequestQueue() {
        // Clears only the primary queue. Requests from scheduleDownloadForYearlyPeriod stay in the
        // secondary queue.
        primaryDataImportQueue.clear();
    }

    /**
     * Registers every catalogue location, parameter, module instance and qualifier for nowPeriod
     * that rc does not know yet as a temporary entry. Existing entries are never replaced.
     */
    public void extendRegionConfig(RegionConfig rc, long nowPeriod) {
        catalogueClient.getLocations(nowPeriod).forEach(location -> {
            if (rc.getLocations().getByPersistentId(location.getLocationId()) != null) return;
            Wgs1984Point geoPoint = new Wgs1984Point(location.getLat(), location.getLon());
            rc.getLocations().createTemporaryLocationBuilder().setId(location.getLocationId()).setName(location.getLocationName()).setGeoPoint(geoPoint).build();
        });
        catalogueClient.getParameters(nowPeriod).forEach(parameter -> {
            if (rc.getParameters().getByPersistentId(parameter.getParameterId()) != null) return;
            rc.getParameters().createTemporaryParameterBuilder().setId(parameter.getParameterId()).build();
        });
        catalogueClient.getModuleInstances(nowPeriod).forEach(moduleInstance -> {
            String moduleInstanceId = moduleInstance.getModuleInstanceId();
            if (rc.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId) != null) return;
            rc.getModuleInstanceDescriptors().addTemporaryIfAbsent(moduleInstanceId);
        });
        catalogueClient.getQualifiers(nowPeriod).forEach(qualifier -> {
            String qualifierId = qualifier.getQualifierId();
            if (rc.getQualifiers().getByPersistentId(qualifierId) != null) return;
            rc.getQualifiers().createTemporaryQualifierBuilder().setId(qualifier.getQualifierId()).build();
        });
    }

    /**
     * Splits the sets into one set per location at the period start and gathers main-ensemble
     * NetCDF records for each. It returns each forecast time mapped to the distinct time steps
     * merged from all its records. For example, records (t0, [1,2]) and (t0, [2,3]) give t0 mapped
     * to [1,2,3].
     */
    public Map<Long, LongArrayList> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets originalTimeSeriesSets, Period period, int maxNrTimes) {
        Set<ExternalStorageForecastMetaDataRecord> records = new HashSet<>();
        TimeSeriesSets timeSeriesSets = originalTimeSeriesSets.createTimeSeriesSetPerLocation(originalTimeSeriesSets.getLocations(period), period.getStartTime());
        for (int i = 0; i < timeSeriesSets.size(); i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Location location = timeSeriesSet.getLocations(period.getStartTime()).getFirst();
            records.addAll(
                    getNetcdfStorageForecastRecords(timeSeriesSet.getParameter(), timeSeriesSet.getQualifierSet(), location, Ensemble.ONLY_MAIN, period, maxNrTimes));
        }
        Map<Long, LongArrayList> timeToSteps = new HashMap<>();
        records.forEach(record -> {
            // putIfAbsent followed by get makes sure each forecast time shares one list across all
            // records that carry it.
            timeToSteps.putIfAbsent(record.getForecastTime(), new LongArrayList());
            LongArrayList timeSteps = timeToSteps.get(record.getForecastTime());
            record.getTimes().forEach(time -> {
                if (!timeSteps.contains(time)) timeSteps.add(time);
            });
        });
        return timeToSteps;
    }


}
