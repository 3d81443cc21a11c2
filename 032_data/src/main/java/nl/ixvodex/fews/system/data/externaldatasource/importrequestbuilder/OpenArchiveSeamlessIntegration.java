/*
 * Links the data store to the open archive catalogue in two ways: it turns time series headers or
 * arrays into import requests and queues them, and it answers catalogue queries such as available
 * years, module instance ids, ensemble members, task runs and forecast times. Requests wait in two
 * deques that are drained one request per call: the primary deque is filled by the
 * createImportRequests methods, and the secondary deque is filled by
 * scheduleDownloadForYearlyPeriod. importData sends each request to the importer that matches its
 * type, and all three importers share one NetCDF file importer. Most queries first check the
 * archive configuration and return an empty result when the time series is not archived.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveExternalForecastImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveNetcdfFileImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveObservationsImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveSimulationsImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleExternalForecastImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleSimulatedDataImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.LongListBuilder;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenArchiveSeamlessIntegration implements ArchiveSeamlessIntegration {

    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    private final CatalogueClient catalogueClient;
    private final RegionConfig regionConfig;

    /**
     * Created on the first call to getModuleInstanceIds that sees more than one module instance
     * descriptor, using the clock time of that call. Later calls reuse it, so its time stays that
     * of the first creation.
     */
    private TimeSeriesView view = null;

    private final OpenArchiveObservedTimeSeriesImportRequestBuilder openArchiveObservedTimeSeriesImportRequestBuilder;
    private final OpenArchiveExternalForecastImportRequestBuilder openArchiveExternalForecastImportRequestBuilder;
    private final OpenArchiveSimulatedTimeSeriesImportRequestBuilder openArchiveSimulatedTimeSeriesImportRequestBuilder;

    private final OpenArchiveExternalForecastImporter openArchiveExternalForecastImporter;
    private final OpenArchiveObservationsImporter openArchiveObservationsImporter;
    private final OpenArchiveSimulationsImporter openArchiveSimulationsImporter;

    /**
     * The concurrent deques let requests be added and polled without extra locking. This deque is
     * filled by the three createImportRequests methods, and dispose and
     * clearDataImportRequestQueue empty it.
     */
    private final ConcurrentLinkedDeque<SingleExternalDataImportRequest> primaryImportQueue  = new ConcurrentLinkedDeque<>();
    /**
     * Only scheduleDownloadForYearlyPeriod adds to this deque. Neither dispose nor
     * clearDataImportRequestQueue clears it, so requests queued here stay until they are polled.
     */
    private final ConcurrentLinkedDeque<SingleExternalDataImportRequest> secondaryDataImportQueue = new ConcurrentLinkedDeque<>();

    public OpenArchiveSeamlessIntegration(DataStore dataStore, CatalogueClient catalogueClient, RegionConfig regionConfig, boolean secondaryFileCache) {
        this.catalogueClient = catalogueClient;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.openArchiveObservedTimeSeriesImportRequestBuilder = new OpenArchiveObservedTimeSeriesImportRequestBuilder(dataStore, catalogueClient);
        this.openArchiveExternalForecastImportRequestBuilder = new OpenArchiveExternalForecastImportRequestBuilder(catalogueClient);
        this.openArchiveSimulatedTimeSeriesImportRequestBuilder = new OpenArchiveSimulatedTimeSeriesImportRequestBuilder(catalogueClient);

        // The archive's data folder and OpenDAP URL configure a single NetCDF file importer. The
        // observed, external forecast and simulated importers all share that one instance.
        Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter = new OpenArchiveNetcdfFileImporter(secondaryFileCache, archive.getDataFolder(), archive.getOpenDAPUrl());
        this.openArchiveObservationsImporter = new OpenArchiveObservationsImporter(dataStore, openArchiveNetcdfFileImporter);
        this.openArchiveExternalForecastImporter = new OpenArchiveExternalForecastImporter(dataStore, openArchiveNetcdfFileImporter);
        this.openArchiveSimulationsImporter = new OpenArchiveSimulationsImporter(dataStore, openArchiveNetcdfFileImporter);
    }

    @Override
    public void importFromSecondaryQueue(){
        if(this.secondaryDataImportQueue.isEmpty()) return;
        SingleExternalDataImportRequest singleExternalDataImportRequest;
        // The isEmpty check above is only a quick exit. Another caller can take the last request
        // between that check and this poll, so pollFirst may still return null, and the null check
        // below covers that case.
        singleExternalDataImportRequest = secondaryDataImportQueue.pollFirst();
        if(singleExternalDataImportRequest == null) return;
        importData(singleExternalDataImportRequest);
    }

    @Override
    public boolean hasQueuedSecondaryDataImportRequests(){
        return !secondaryDataImportQueue.isEmpty();
    }

    @Override
    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders headers, List<Integer> availableYears, Period period) {
        // The filtered headers only decide whether to go on. The catalogue records and the time
        // series keys below are built from every header in headers.
        FewsTimeSeriesHeaders suitableHeaders = dataStore.getConfig().getSystemConfig().getArchives().getArchive().findSuitableHeaders(headers, regionConfig);
        if(suitableHeaders == FewsTimeSeriesHeaders.NONE) return;
        if (availableYears.isEmpty()) return;
        ArrayList<TimeSeriesRecord> tsRecords = new ArrayList<>();

        for (int i = 0; i < headers.size(); i++) {
            TimeSeriesRecord tsRecord = ArchiveIntegrationUtil.createRecordFromHeader(headers.get(i));
            tsRecords.add(tsRecord);
        }

        FastGregorianCalendar startYear = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        startYear.setTimeInMillis(period.getStartTime());

        FastGregorianCalendar endYear = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        endYear.setTimeInMillis(period.getEndTime());

        // Only the year field is moved for each available year, so the month, day and time of the
        // original period are kept. For example, a period from 1 Nov 2020 to 1 Feb 2021 gives a
        // span of 1, and available year 2015 then gives a sub period from 1 Nov 2015 to 1 Feb
        // 2016.
        int amountOfYearsInPeriod = endYear.get(Calendar.YEAR) - startYear.get(Calendar.YEAR);

        for (int yearInPeriod : availableYears) {
            startYear.set(Calendar.YEAR, yearInPeriod);
            endYear.set(Calendar.YEAR, yearInPeriod + amountOfYearsInPeriod);
            Period subPeriod = new Period(startYear.getTimeInMillis(), endYear.getTimeInMillis());
            List<ArchiveTimeSeriesRecord> records = catalogueClient.getObservedMetaDataRecordsFromOpenArchive(subPeriod, tsRecords);
            for (int i = 0; i < records.size(); i++) {
                ArchiveTimeSeriesRecord tsRecord = records.get(i);
                // One request is made for each catalogue record in each sub period. Every request
                // carries the group, module instance and ensemble member keys of all headers, and
                // it goes to the secondary deque.
                SingleObservedDataOpenDapImportRequest singleObservedDataOpenDapImportRequest = new SingleObservedDataOpenDapImportRequest(tsRecord);
                for (int j = 0; j < headers.size(); j++) {
                    FewsTimeSeriesHeader header = headers.get(j);
                    singleObservedDataOpenDapImportRequest.getTimeSeriesKeys().add(header.getTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember());
                }
                secondaryDataImportQueue.add(singleObservedDataOpenDapImportRequest);
            }
        }

    }

    @Override
    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders headers, Period period){
        FewsTimeSeriesHeaders suitableHeaders = dataStore.getConfig().getSystemConfig().getArchives().getArchive().findSuitableHeaders(headers, regionConfig);
        if(suitableHeaders == FewsTimeSeriesHeaders.NONE) return Collections.emptySet();

        ArrayList<TimeSeriesRecord> tsRecords = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            TimeSeriesRecord tsRecord = ArchiveIntegrationUtil.createRecordFromHeader(headers.get(i));
            tsRecords.add(tsRecord);
        }

        FastGregorianCalendar startYear = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        startYear.setTimeInMillis(period.getStartTime());

        FastGregorianCalendar endYear = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        endYear.setTimeInMillis(period.getEndTime());

        FastGregorianCalendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);

        Set<Integer> availableYears = new HashSet<>();
        int hasNoRecordsForConsecutiveYears = 0;
        // The counter is reset by a window that has records. The search ends after 20 empty
        // windows in a row.
        while (hasNoRecordsForConsecutiveYears < 20) {
            Period subPeriod = new Period(startYear.getTimeInMillis(), endYear.getTimeInMillis());
            List<ArchiveTimeSeriesRecord> timeSeriesRecords = catalogueClient.getObservedMetaDataRecordsFromOpenArchive(subPeriod, tsRecords);
            if (timeSeriesRecords.isEmpty()) hasNoRecordsForConsecutiveYears++;
            else hasNoRecordsForConsecutiveYears = 0;

            for (int i = 0; i < timeSeriesRecords.size(); i++) {
                ArchiveTimeSeriesRecord record = timeSeriesRecords.get(i);
                // The year comes from the record's own start time, not from the window year, so a
                // record that starts before its window adds that earlier year.
                calendar.setTimeInMillis(record.getStartTime());
                availableYears.add(calendar.get(Calendar.YEAR));
            }
            // roll changes only the year field and leaves the other fields alone. For example, a
            // window for 2023 becomes 2022, and a gap of up to 19 empty years in a row does not
            // end the search.
            startYear.roll(Calendar.YEAR, -1);
            endYear.roll(Calendar.YEAR, -1);
        }
        return availableYears;
    }

    @Override
    public Set<String> getModuleInstanceIdsFromArchive(Period period, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) {
        // A new mutable empty set is returned when the archive does not hold this set. Otherwise
        // the record is built without a module instance id, so the catalogue query covers all
        // module instances, and the call is routed by time series type.
        if(!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, regionConfig)) return new HashSet<>();
        TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, null, ensemble);
        return getModuleInstanceIdsFromOpenArchive(timeSeriesSet.getTimeSeriesType(), period, record);
    }

    @Override
    public List<SimulatedTaskRunInfo> getSimulatedTaskRuns(TimeSeriesSet timeSeriesSet, Location location, ModuleInstanceDescriptor tset, Ensemble ensemble, Period period, int maxRecords) {
        if(!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, regionConfig)) return Collections.emptyList();
        TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, tset.getId(),ensemble);
        List<ArchiveTimeSeriesRecord> records = catalogueClient.getSimulatedMetaDataRecords(period, record, maxRecords);

        List<SimulatedTaskRunInfo> taskRuns = new ArrayList<>();
        records.forEach(taskrun ->taskRuns.add(new SimulatedTaskRunInfo(taskrun.getWorkflowId(), taskrun.getTaskRunId(), taskrun.getForecastTime(), taskrun.getDispatchTime())));
        return taskRuns;
    }

    @Override
    public void dispose() {
        this.primaryImportQueue.clear();
    }

    @Override
    public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor descriptor, Location location, Ensemble ensemble, Period period, int maxRecords) {
        LongListBuilder forecastTimes = Clasz.longs.newListBuilder();

        if(!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, regionConfig)) return forecastTimes.build();

        TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, descriptor.getId(), ensemble);

        List<ArchiveTimeSeriesRecord> timeSeriesRecords = catalogueClient.getExternalForecastMetaDataRecords(period, record, maxRecords);
        for (ArchiveTimeSeriesRecord timeSeriesRecord : timeSeriesRecords) {
            forecastTimes.add(timeSeriesRecord.getForecastTime());
        }

        return forecastTimes.build();
    }


    @Override
    public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeSteps(TimeSeriesSets timeSeriesSets, Period period, int maxRecords) {
        return Collections.emptyMap();
    }

    @Override
    public LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets timeSeriesSets, Period period) {
        return Clasz.longs.emptyList();
    }

    @Override
    public void createImportRequestsForSimulatedData(FewsTimeSeriesHeaders headers, TimeSeriesArrays<FewsTimeSeriesHeader> array, Period period) {
        FewsTimeSeriesHeaders suitableHeaders = dataStore.getConfig().getSystemConfig().getArchives().getArchive().findSuitableHeaders(headers, regionConfig);
        primaryImportQueue.addAll(openArchiveSimulatedTimeSeriesImportRequestBuilder.createImportRequests(suitableHeaders, array, period));
    }

    @Override
    public Location getLocationAlias(String alias) {
        return Location.NONE;
    }

    @Override
    public void importFromPrimaryQueue() {
        if(primaryImportQueue.isEmpty()) return;
        long time = System.nanoTime();
        try {
            SingleExternalDataImportRequest singleExternalDataImportRequest;
            singleExternalDataImportRequest = primaryImportQueue.pollFirst();
            if(singleExternalDataImportRequest == null) return;
            importData(singleExternalDataImportRequest);
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - time, RunTimeStatistics.TYPE.IMPORT_DATA_FROM_OPEN_ARCHIVE);
        }
    }

    /**
     * Sends the request to the importer that matches its type, and a request of any other type is
     * dropped without notice. Any exception is logged and not rethrown, so one failing request
     * does not stop the caller from polling the next one.
     */
    private void importData(SingleExternalDataImportRequest singleExternalDataImportRequest) {
        try {
            if (singleExternalDataImportRequest instanceof SingleObservedDataOpenDapImportRequest) {
                openArchiveObservationsImporter.importFromExternalDataSource((SingleObservedDataOpenDapImportRequest) singleExternalDataImportRequest);
            } else if (singleExternalDataImportRequest instanceof SingleExternalForecastImportRequest) {
                openArchiveExternalForecastImporter.importFromExternalDataSource((SingleExternalForecastImportRequest) singleExternalDataImportRequest);
            } else if (singleExternalDataImportRequest instanceof SingleSimulatedDataImportRequest) {
                openArchiveSimulationsImporter.importFromExternalDataSource((SingleSimulatedDataImportRequest) singleExternalDataImportRequest);
            }
        } catch (Exception e) {
            log.error("An error was thrown when trying to import data from an external data source");
            log.error(e);
        }
    }

    @Override
    public boolean hasQueuedPrimaryDataImportRequests() {
        return !primaryImportQueue.isEmpty();
    }

    @Override
    public void clearDataImportRequestQueue(){
        this.primaryImportQueue.clear();
    }

    @Override
    public void createImportRequestsForExternalForecasts(FewsTimeSeriesHeaders headers) {
        FewsTimeSeriesHeaders suitableHeaders = dataStore.getConfig().getSystemConfig().getArchives().getArchive().findSuitableHeaders(headers, regionConfig);
        primaryImportQueue.addAll(openArchiveExternalForecastImportRequestBuilder.createImportRequests(suitableHeaders));
    }

    @Override
    public void createImportRequestsForObservedData(Period period, TimeSeriesArrays<FewsTimeSeriesHeader> array) {
        TimeSeriesArrays<FewsTimeSeriesHeader> suitableArrays = dataStore.getConfig().getSystemConfig().getArchives().getArchive().findSuitableArrays(array, regionConfig);
        List<SingleExternalDataImportRequest> singleObservedDataImportRequest = openArchiveObservedTimeSeriesImportRequestBuilder.createImportRequests(period,
                suitableArrays);
        primaryImportQueue.addAll(singleObservedDataImportRequest);
    }

    @Override
    public void createImportRequestForStitchedSimulatedHistorical(Period createPeriod, TimeSeriesArrays<FewsTimeSeriesHeader> array) {
        // stitching not used with open archive
    }

    /**
     * EXTERNAL_FORECASTING and EXTERNAL_HISTORICAL each have their own catalogue query. Every
     * other type, including null, is treated as a simulated forecast.
     */
    private Set<String> getModuleInstanceIdsFromOpenArchive(TimeSeriesType timeSeriesType, Period period, TimeSeriesRecord record) {
        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            return catalogueClient.getModuleInstanceIdsForExternalForecastsFromOpenArchive(period, record);
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL) {
            return catalogueClient.getModuleInstanceIdsForExternalHistoricalFromOpenArchive(period, record);
        } else{
            return catalogueClient.getModuleInstanceIdsForSimulatedForecastsFromOpenArchive(period, record);
        }
    }

    @Override
    public Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periods, int amountOfRecords) {
        if(!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, regionConfig)) return Collections.emptySet();

        Set<String> ensembleMemberIds = new HashSet<>();
        for(Period period : periods) {
            if (period == null || period == Period.NEVER) return new HashSet<>();
            if( !dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, regionConfig)) return new HashSet<>();

            String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location, ensemble, period);

            for(String id : moduleInstanceIds) {
                TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, id, ensemble);
                // External types query external forecast records and all other types query
                // simulated records. Both are limited to amountOfRecords per module instance id
                // and per period.
                if (timeSeriesSet.getTimeSeriesType().isExternal()) {
                    List<ArchiveTimeSeriesRecord> records = catalogueClient.getExternalForecastMetaDataRecords(period, record, amountOfRecords);
                    for (ArchiveTimeSeriesRecord eventRecord : records) {
                        ensembleMemberIds.addAll(eventRecord.getEnsembleMemberIds());
                    }
                } else {
                    List<ArchiveTimeSeriesRecord> records = catalogueClient.getSimulatedMetaDataRecords(period, record, amountOfRecords);
                    for (ArchiveTimeSeriesRecord eventRecord : records) {
                        ensembleMemberIds.addAll(eventRecord.getEnsembleMemberIds());
                    }
                }
            }
        }
        return ensembleMemberIds;
    }

    /**
     * With exactly one descriptor, its id is returned without any lookup. With more than one, the
     * ids come from the view's headers for this location. With none, the result is an empty array.
     */
    private String[] getModuleInstanceIds(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period){
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) return new String[]{timeSeriesSet.getModuleInstanceDescriptors().get(0).getId()};
        else if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1) {
            try {
                Locations locations = LocationUtils.asList(location);
                if(view == null) view = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
                FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSet.createSubSet(locations, new HashMap<>()));

                Set<String> ids = new HashSet<>();
                headers.forEach(header -> {
                    // Headers without a module instance id are skipped, so the set holds only
                    // non-null ids and holds each id once.
                    if(header.getModuleInstanceId() == null) return;
                    ids.add(header.getModuleInstanceId());
                });

                if(ids.isEmpty()){
                    // When the view gives no ids, the catalogue is asked instead, with a record
                    // that has no module instance id.
                    TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, null, ensemble);
                    ids.addAll(getModuleInstanceIdsFromOpenArchive(timeSeriesSet.getTimeSeriesType(), period, timeSeriesRecord));
                }
                return ids.toArray(new String[ids.size()]);
            } catch (DataStoreException e) {
                // A DataStoreException from creating the view or its headers is wrapped unchecked,
                // so it reaches the callers of getEnsembleMembers.
                throw new RuntimeException(e);
            }
        }
        return Clasz.strings.emptyArray();
    }
}
