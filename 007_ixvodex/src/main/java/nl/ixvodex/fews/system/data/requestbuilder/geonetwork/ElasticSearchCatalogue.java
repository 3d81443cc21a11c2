/*
 * Connects the data store to an archive catalogue through a CatalogueClient: it turns catalogue
 * metadata into region config objects and time series sets, and it turns time series that are
 * missing locally into download requests. scheduleNewDataImportRequests stores the caller's
 * headers, arrays, period and flags in fields and reports whether anything needs downloading.
 * buildDataImportRequests then reads those fields and fills the primary queue with observed,
 * simulated and external forecast requests, which callers drain one at a time with
 * pollPrimaryQueue. scheduleDownloadForYearlyPeriod fills a separate secondary queue instead. The
 * search methods (task runs, forecast times, ensemble members, available years) query the
 * catalogue without touching the queues; getAvailableYears and scheduleDownloadForYearlyPeriod
 * read the period field, so they need a prior scheduleNewDataImportRequests call.
 */
package nl.ixvodex.fews.system.data.requestbuilder.geonetwork;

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
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.TimeSeriesSetRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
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
import nl.ixvodex.fews.system.data.requestbuilder.ExternalCatalogue;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.opendap.SingleExternalForecastImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.opendap.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.opendap.SingleSimulatedDataImportRequest;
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
import nl.ixvodex.util.Box;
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

/**
 * Catalogue backed by a CatalogueClient; one instance keeps its queues and last scheduling state
 * between calls, so it is stateful and meant to be driven in the schedule, build, poll order.
 */
public class ElasticSearchCatalogue implements ExternalCatalogue {

    /**
     * Do-nothing catalogue for use when no archive is configured: every search returns an empty
     * result, scheduling reports that nothing is needed, and both poll methods return null.
     */
    public static final ExternalCatalogue NONE = new ExternalCatalogue() {
        @Override
        public void dispose() {

        }

        @Override
        public void buildDataImportRequests() {
        }

        @Override
        public TimeSeriesSets createTimeSeriesSets(String source, String[] locationIds, String[] parameterIds,
                                                   String[] moduleInstanceIds, String[] qualifierIds, Period period) {
            // An empty list of sets, so callers can iterate the result without a null check.
            return new TimeSeriesSets(Collections.EMPTY_LIST);
        }

        @Override
        public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                                                     TimeSeriesArrays timeSeriesArrays,
                                                     Period period,
                                                     boolean allowDownloadingSimulatedDataSets,
                                                     Period forecastSearchPeriod) {
            return false;
        }

        @Override
        public boolean hasQueuedPrimaryDataImportRequests() {
            return false;
        }

        @Override
        public boolean hasQueuedSecondaryDataImportRequests() {
            return false;
        }

        @Override
        public void clearDataImportRequestQueue() {

        }

        @Override
        public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders headers, List<Integer> years) {

        }

        @Override
        public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet,
                                                       Location location, Ensemble ensemble,
                                                       Period period, int timeSeriesCount,
                                                       RegionConfig config) throws DataStoreException {
            return Collections.emptySet();
        }

        @Override
        public void extendRegionConfig(RegionConfig config, long period) {

        }

        @Override
        public LongArrayList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, Location location,
                                                            Ensemble ensemble, Period period, int recordLimit) {
            return new LongArrayList(0);
        }

        @Override
        public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders headers) {
            return Collections.emptySet();
        }

        @Override
        public SingleExternalDataImportRequest pollPrimaryQueue() {
            return null;
        }

        @Override
        public SingleExternalDataImportRequest pollSecondaryQueue() {
            return null;
        }

        @Override
        public Set<String>searchForEnsembleMembersExternalForecasts(
                TimeSeriesSet timeSeriesSet,
                Location location, Ensemble ensemble,
                Period period, int maxRecords) {
            return Collections.emptySet();
        }
    };

    private static final Logger log = LogManager.getLogger();
    /**
     * Qualifier ids arrive from the catalogue as one string joined by three semicolons, for
     * example "q1;;;q2", which splits into the two ids q1 and q2.
     */
    private static final Pattern QUALIFIER_ID_SEPARATOR = Pattern.compile(";;;");
    /**
     * Shared zero-length result of getModuleInstanceIds for a set without module instance
     * descriptors; a zero-length array cannot be changed, so sharing it is harmless.
     */
    public static final String[] EMPTY_ARRAY = new String[0];


    /**
     * Filled by buildDataImportRequests and drained first in, first out by pollPrimaryQueue.
     */
    private LinkedList<SingleExternalDataImportRequest> primaryDataImportQueue = new LinkedList<>();
    /**
     * Filled only by scheduleDownloadForYearlyPeriod and drained by pollSecondaryQueue;
     * clearDataImportRequestQueue leaves this queue untouched.
     */
    private LinkedList<SingleExternalDataImportRequest> secondaryDataImportQueue = new LinkedList<>();
    /**
     * This and the next five fields hold the arguments of the last scheduleNewDataImportRequests
     * call, which the build steps and the yearly methods read later.
     */
    private TimeSeriesArrays timeSeriesArrays = null;
    private FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
    private Period forecastSearchPeriod = Period.NEVER;
    /**
     * Keys chosen by the last scheduling call that needed downloads;
     * getNewlyDownloadableTimeSeriesGroups compares against them to spot a repeated request.
     */
    private TimeSeriesKeys selectedTimeSeriesKeys = new TimeSeriesKeys();
    private Period period = null;
    private boolean allowDownloadingSimulatedDataSets = false;
    private CatalogueClient catalogueClient;
    private DataStore dataStore;
    /**
     * Unmarshalled once in the constructor; createTimeSeriesSet and getModuleInstanceIds add
     * temporary items to this config.
     */
    private final RegionConfig regionConfig;
    /**
     * Created lazily by getModuleInstanceIds on first need and then reused, so later lookups see
     * the view as of its creation time.
     */
    private TimeSeriesView view = null;

    @Override
    public SingleExternalDataImportRequest pollPrimaryQueue() {
        // pollFirst returns null once the queue is empty, which callers can use as the end
        // condition.
        return primaryDataImportQueue.pollFirst();
    }

    @Override
    public SingleExternalDataImportRequest pollSecondaryQueue() {
        return secondaryDataImportQueue.pollFirst();
    }

    /**
     * The data store must be non-null here, because its config is read straight away to build the
     * region config.
     */
    public ElasticSearchCatalogue(CatalogueClient catalogueClient, DataStore dataStore) {
        this.dataStore = dataStore;
        regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        this.catalogueClient = catalogueClient;
    }


    /**
     * Drops the client and store references and starts a fresh primary queue; methods that use the
     * client or store will not work after this.
     */
    @Override
    public void dispose() {
        catalogueClient = null;
        dataStore = null;
        primaryDataImportQueue = new LinkedList<>();
    }

    /**
     * All three steps append to the primary queue in this order, so observed requests are polled
     * before simulated ones and simulated ones before external forecasts.
     */
    @Override
    public void buildDataImportRequests() {
        createObservedTimeSeriesDownloadRequests();
        createSingleSimulatedTimeSeriesDownloadRequest();
        createExternalForecastDownloadRequest();
    }



    /**
     * Builds a time series set for one catalogue record by resolving each id against the region
     * config. When an id is unknown, a temporary module instance, parameter, location or qualifier
     * is created, so the result always refers to config objects.
     */
    private TimeSeriesSet createTimeSeriesSet(TimeSeriesSetRecord metaDataRecord) {

        ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors()
                .getByPersistentId(metaDataRecord.getModuleInstanceId());
        // addTemporaryIfAbsent does not return the descriptor, so it is looked up again after it
        // has been registered.
        if (moduleInstanceDescriptor == null) {
            regionConfig.getModuleInstanceDescriptors()
                    .addTemporaryIfAbsent(metaDataRecord.getModuleInstanceId());
            moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors()
                    .getByPersistentId(metaDataRecord.getModuleInstanceId());
        }

        Parameter parameter = regionConfig.getParameters().getByPersistentId(metaDataRecord.getParameterId());
        if(parameter == null){
            parameter = regionConfig.getParameters().createTemporaryParameterBuilder()
                    .setId(metaDataRecord.getParameterId())
                    .build();
        }
        // Unknown locations need coordinates and a name, so these come from the catalogue's
        // location record rather than from the metadata record.
        Location regionLocation = regionConfig.getLocations().getByPersistentId(metaDataRecord.getLocationId());
        if (regionLocation == null) {
            LocationRecord locationRecord = catalogueClient.getLocation(metaDataRecord.getLocationId());
            Wgs1984Point point = new Wgs1984Point(locationRecord.getLat(), locationRecord.getLon());
            regionLocation = regionConfig.getLocations().createTemporaryLocationBuilder()
                    .setId(locationRecord.getLocationId())
                    .setName(locationRecord.getLocationName())
                    .setGeoPoint(point)
                    .build();
        }
        // The qualifier string "none" and a null qualifier string both leave the set without
        // qualifiers.
        QualifierSet qualifierSet = QualifierSet.NONE;
        String qualifierIds = metaDataRecord.getQualifierIds();
        if (qualifierIds != null && !TextUtils.equals("none", qualifierIds)) {
            String[] qualifierIdParts = QUALIFIER_ID_SEPARATOR.split(qualifierIds);
            Qualifier[] qualifiers = new Qualifier[qualifierIdParts.length];
            for (int i = 0; i < qualifierIdParts.length; i++) {
                String qualifierId = qualifierIdParts[i];
                Qualifier qualifier = regionConfig.getQualifiers().getByPersistentId(qualifierId);
                if(qualifier == null){
                    qualifier = regionConfig.getQualifiers().createTemporaryQualifierBuilder().setId(qualifierId).build();
                }
                qualifiers[i] = qualifier;
            }
            // The config turns the resolved qualifiers, kept in the order of the split string,
            // into a single qualifier set.
            qualifierSet = regionConfig.getQualifiers().getQualifierSet(qualifiers);
        }


        TimeSeriesType timeSeriesTypeFromArchiveType = getTimeSeriesTypeFromArchiveType(metaDataRecord.getTimeSeriesType());
        TimeStep step = regionConfig.getTimeSteps().get(metaDataRecord.getTimeStepId(), TimeZoneUtils.GMT);
        // The ensemble ids "none" and "main" give a set without an ensemble selection; any other
        // id gives a selection of that ensemble with the record's single member.
        if(TextUtils.equals(metaDataRecord.getEnsembleId(),"none") || TextUtils.equals(metaDataRecord.getEnsembleId(),"main")){
            return new TimeSeriesSet("",
                    moduleInstanceDescriptor,
                    TimeSeriesValueType.SCALAR,
                    parameter,
                    qualifierSet,
                    LocationUtils.asList(regionLocation),
                    timeSeriesTypeFromArchiveType,
                    step,
                    RelativePeriod.NEVER,
                    TimeSpan.NONE,
                    RelativePeriod.NEVER,
                    TimeSeriesReadWriteMode.ADD_ORIGINALS,
                    regionConfig.getTimeSeriesSetBuilderFactory().create());
        }
        EnsembleSelection ensembleSelection = new EnsembleSelection(metaDataRecord.getEnsembleId(),new String[]{metaDataRecord.getEnsembleMemberId()});
        return new TimeSeriesSet("",
                moduleInstanceDescriptor,
                TimeSeriesValueType.SCALAR,
                parameter,
                qualifierSet,
                LocationUtils.asList(regionLocation),
                timeSeriesTypeFromArchiveType,
                step,
                RelativePeriod.NEVER,
                TimeSpan.NONE,
                RelativePeriod.NEVER,
                TimeSeriesReadWriteMode.ADD_ORIGINALS,
                ensembleSelection,
                regionConfig.getTimeSeriesSetBuilderFactory().create());
    }

    /**
     * Maps the archive's integer type code: observed gives external historical and simulated gives
     * simulated forecasting.
     */
    private static TimeSeriesType getTimeSeriesTypeFromArchiveType(int type) {
        if(type == ArchiveTimeSeriesType.OBSERVED.getType()){
            return  TimeSeriesType.EXTERNAL_HISTORICAL;
        }
        else if(type == ArchiveTimeSeriesType.SIMULATED.getType()) {
            return TimeSeriesType.SIMULATED_FORECASTING;
        }
        else{
            // Any other code, including unknown ones, is treated as an external forecast.
            return TimeSeriesType.EXTERNAL_FORECASTING;
        }
    }



    /**
     * Builds one search record per header, then searches the stored period and, in turn, the same
     * calendar window one year earlier, and so on. It collects the calendar year (GMT) of each
     * matching observed record's start time.
     */
    @Override
    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders headers) {
        ArrayList<TimeSeriesRecord> timeSeriesRecords = new ArrayList<>();
        //create timeSeriesRecords from headers
        for(int i = 0; i < headers.size(); i++){
            FewsTimeSeriesHeader header = headers.get(i);
            timeSeriesRecords.add(ArchiveIntegrationUtil.createRecordFromHeader(header));
        }
        // The period field comes from scheduleNewDataImportRequests, so that call must have
        // happened first.
        FastGregorianCalendar searchStartTime = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        searchStartTime.setTimeInMillis(period.getStartTime());
        FastGregorianCalendar searchEndTime = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        searchEndTime.setTimeInMillis(period.getEndTime());
        FastGregorianCalendar metaDataTime = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        int emptyDetectionCounter = 0;
        Set<Integer> availableYears = new HashSet<>();
        // The counter grows on every empty search and never resets, so the walk stops after 20
        // empty years in total. For example, with data only in the current window and the two
        // years before it, 23 searches run.
        while (emptyDetectionCounter < 20) {
            Period searchPeriod = new Period(searchStartTime.getTimeInMillis(), searchEndTime.getTimeInMillis());
            ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = catalogueClient.getObservedMetaDataRecords(searchPeriod, timeSeriesRecords);

            if (observedMetaDataRecords.isEmpty()) {
                emptyDetectionCounter++;
            }
            for (int i = 0; i < observedMetaDataRecords.size(); i++) {
                ObservedMetaDataRecord metaDataRecord = observedMetaDataRecords.get(i);
                metaDataTime.setTimeInMillis(metaDataRecord.getStartTime());
                availableYears.add(metaDataTime.get(Calendar.YEAR));
            }
            // Both ends step back one year each time, so the window keeps its length and its place
            // in the year.
            searchStartTime.roll(Calendar.YEAR, -1);
            searchEndTime.roll(Calendar.YEAR, -1);
        }
        return availableYears;
    }

    /**
     * Queues one secondary request for each observed record found in each requested year, using
     * the month, day and time of the stored period.
     */
    @Override
    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders headers, List<Integer> years) {


        // An empty year list ends here before any header conversion or catalogue call.
        if (years.isEmpty()) {
            return;
        }
        ArrayList<TimeSeriesRecord> timeSeriesRecords = new ArrayList<>();
        for(int i = 0; i < headers.size(); i++){
            FewsTimeSeriesHeader header = headers.get(i);
            timeSeriesRecords.add(ArchiveIntegrationUtil.createRecordFromHeader(header));
        }
        FastGregorianCalendar searchStartTime = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        searchStartTime.setTimeInMillis(period.getStartTime());
        FastGregorianCalendar searchEndTime = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        searchEndTime.setTimeInMillis(period.getEndTime());
        // Keeps how many years the stored period spans. A period starting in year N and ending in
        // N+1 gives 1, so the entry 2015 searches from the same start moment in 2015 to the same
        // end moment in 2016.
        int endYearDiff = searchEndTime.get(Calendar.YEAR) - searchStartTime.get(Calendar.YEAR);
        for (int year : years) {
            // The two calendars are reused across years; only the year field is overwritten, so
            // each window keeps the original month, day and time.
            searchStartTime.set(Calendar.YEAR, year);
            searchEndTime.set(Calendar.YEAR, year + endYearDiff);
            Period searchPeriod = new Period(searchStartTime.getTimeInMillis(), searchEndTime.getTimeInMillis());
            ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = catalogueClient.getObservedMetaDataRecords(searchPeriod, timeSeriesRecords);
            for(int i = 0; i < observedMetaDataRecords.size(); i++) {
                ObservedMetaDataRecord metaDataRecord = observedMetaDataRecords.get(i);
                // Every header's key is attached to every request, because the catalogue query
                // covered all headers together.
                SingleObservedDataOpenDapImportRequest singleObservedDataOpenDapImportRequest = new SingleObservedDataOpenDapImportRequest(metaDataRecord);
                for(int j = 0; j < headers.size(); j++){
                    FewsTimeSeriesHeader header = headers.get(j);
                    singleObservedDataOpenDapImportRequest.getTimeSeriesKeys().add(header.getTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember());
                }
                secondaryDataImportQueue.add(singleObservedDataOpenDapImportRequest);
            }
        }
    }

    /**
     * Returns the union of ensemble member ids found for the set at one location, searching once
     * for each module instance id resolved for it.
     */
    @Override
    public Set<String>searchForEnsembleMembersExternalForecasts(TimeSeriesSet timeSeriesSet,
                                                                  Location location, Ensemble ensemble,
                                                                  Period period, int maxRecords){
        // No usable period means an empty result without a catalogue call.
        if(period == null || period == Period.NEVER){
            return new HashSet<>();
        }
        String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location);
        Set<String> ensembleIds = new HashSet<>();
        for (String moduleInstanceId : moduleInstanceIds) {
            TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);
            // External series types are searched among external forecast records; all others are
            // searched among simulated run records. maxRecords applies to each module instance
            // query separately.
            if(timeSeriesSet.getTimeSeriesType().isExternal()) {
                for(ExternalForecastMetaDataRecord metaDataRecord : catalogueClient.getExternalForecastMetaDataRecords(period, timeSeriesRecord, maxRecords)){
                    ensembleIds.addAll(metaDataRecord.getEnsembleMembers());
                }
            }
            else{
                for(SimulatedMetaDataRecord metaDataRecord : catalogueClient.getSimulatedMetaDataRecords(period, timeSeriesRecord, maxRecords)){
                    ensembleIds.addAll(metaDataRecord.getEnsembleMembers());
                }
            }
        }

        return ensembleIds;
    }

    /**
     * Collects the external forecast times of matching catalogue records in query order. The same
     * time can appear more than once when several module instances return it.
     */
    @Override
    public LongArrayList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxRecords) {
        LongArrayList externalForecastTimes = new LongArrayList();
        if(period == null || period == Period.NEVER){
            return new LongArrayList(0);
        }
        String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location);
        // Zero resolved module instance ids leave the list empty.
        for (String moduleInstanceId : moduleInstanceIds) {
            TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);
            for (ExternalForecastMetaDataRecord metaDataRecord : catalogueClient.getExternalForecastMetaDataRecords(period, timeSeriesRecord, maxRecords)) {
                externalForecastTimes.add(metaDataRecord.getExternalForecastTime());
            }
        }

        return externalForecastTimes;
    }


    /**
     * Asks the catalogue for observed records matching the id filters and period, and turns each
     * record into a time series set.
     */
    @Override
    public TimeSeriesSets createTimeSeriesSets(String source, String[] locationIds, String[] parameterIds, String[] moduleInstanceIds, String[] qualifierIds, Period period) {
        // A hash set, so records that produce equal time series sets give one entry.
        HashSet<TimeSeriesSet> timeSeriesSets = new HashSet<>();
        ArrayList<ObservedMetaDataRecord> metaDataRecords = catalogueClient.getObservedMetaDataRecords(source, period, locationIds, parameterIds, moduleInstanceIds, qualifierIds);
        metaDataRecords.forEach(metaDataRecord -> timeSeriesSets.add(createTimeSeriesSet(metaDataRecord)));
        return new TimeSeriesSets(timeSeriesSets);
    }



    /**
     * Groups external forecast headers by the catalogue record that holds their data and queues
     * one request per record. It is gated by the same flag as simulated downloads.
     */
    private void createExternalForecastDownloadRequest() {
        if (!allowDownloadingSimulatedDataSets) {
            return;
        }
        // Several headers can map to the same metadata record, so their keys are gathered per
        // record to give one download for all of them.
        Map<ExternalForecastMetaDataRecord, TimeSeriesKeys> timeSeriesMappedToMetaDataRecords = new HashMap<>();
        for (int index = 0; index < fewsTimeSeriesHeaders.size(); index++) {
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(index);
            // Only external forecast headers marked as downloaded from the archive are looked up,
            // each at its own external forecast time.
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && header.isDownloadedFromArchive()) {
                TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromHeader(header);
                ArrayList<ExternalForecastMetaDataRecord> metaDataRecords = catalogueClient.getExternalForecastMetaDataRecords(timeSeriesRecord, header.getExternalForecastTime());
                for (ExternalForecastMetaDataRecord metaDataRecord : metaDataRecords) {
                    if (!timeSeriesMappedToMetaDataRecords.containsKey(metaDataRecord)) {
                        timeSeriesMappedToMetaDataRecords.put(metaDataRecord, new TimeSeriesKeys());
                    }
                    TimeSeriesKeys timeSeriesKeys = timeSeriesMappedToMetaDataRecords.get(metaDataRecord);
                    timeSeriesKeys.add(header);
                }
            }
        }
        // Iteration follows hash map order, so requests from this step have no defined relative
        // order.
        timeSeriesMappedToMetaDataRecords.forEach((metaDataRecord, keys) ->{
            SingleExternalForecastImportRequest singleExternalForecastImportRequest = new SingleExternalForecastImportRequest(metaDataRecord, keys);
            primaryDataImportQueue.add(singleExternalForecastImportRequest);
        });
    }

    /**
     * Queues downloads for archive-integration simulations that have no usable local data, grouped
     * by task run.
     */
    private void createSingleSimulatedTimeSeriesDownloadRequest() {
        if (!allowDownloadingSimulatedDataSets) {
            return;
        }

        // Without a forecast search period this step does nothing, even when simulated downloads
        // are allowed.
        if (forecastSearchPeriod == null || forecastSearchPeriod == Period.NEVER) {
            log.debug("There is no forecast search period defined, fews will not search for simulations in the archive");
            return;

        }

        // Headers are grouped by task run id, so each task run needs only one catalogue query.
        HashMap<String, TimeSeriesKeys> seriesKeysMappedToTaskRunId = new HashMap<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);
            // Only simulated headers whose task run came from archive integration count; other
            // simulated runs are local and are not downloaded.
            if (header.getTimeSeriesType().isSimulated() && header.getTaskRunDescriptor().getSystemActivityDescriptor()
                    .getType() == SystemActivityType.ARCHIVE_INTEGRATION) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(header);
                // A header is collected only when its array has no usable value; a series that is
                // already available locally triggers no download.
                if (!isTimeSeriesAvailable(timeSeriesArray)) {
                    String taskRunId = header.getTaskRunDescriptor().getId();
                    if (!seriesKeysMappedToTaskRunId.containsKey(taskRunId)) {
                        seriesKeysMappedToTaskRunId.put(taskRunId, new TimeSeriesKeys());
                    }
                    seriesKeysMappedToTaskRunId.get(taskRunId).add(header);
                }
            }
        }
        // Every metadata record of a task run gets a request that shares the same TimeSeriesKeys
        // instance for that task run.
        seriesKeysMappedToTaskRunId.forEach((taskRunId, keys) -> {
            TimeSeriesKeys timeSeriesKeys = seriesKeysMappedToTaskRunId.get(taskRunId);
            ArrayList<SimulatedMetaDataRecord> metaDataRecords = catalogueClient.getSimulatedMetaDataRecords(taskRunId);
            for (SimulatedMetaDataRecord metaDataRecord : metaDataRecords) {
                primaryDataImportQueue.add(new SingleSimulatedDataImportRequest(metaDataRecord, timeSeriesKeys));
            }
        });
    }

    /**
     * Returns true if the array holds at least one reliable value whose value source is not 2.
     */
    private static boolean isTimeSeriesAvailable(TimeSeriesArray timeSeriesArray) {
        // Null, empty and completely missing arrays are rejected before the per-value scan, which
        // would otherwise visit every value.
        if (timeSeriesArray == null) {
            return false;
        }
        if (timeSeriesArray.isEmpty()) {
            return false;
        }
        if (timeSeriesArray.isCompletelyMissing()) {
            return false;
        }
        // Stops at the first qualifying value; an array made up only of unreliable values or
        // values with source 2 returns false.
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            if (!timeSeriesArray.isValueUnreliable(i) && timeSeriesArray.getValueSource(i) != 2) {
                return true;
            }
        }
        return false;
    }


    /**
     * Looks up simulated runs for the set at one location in the period and registers each run
     * found in the data store. It uses the config passed in, not the field.
     */
    @Override
    public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet,
                                                   Location location, Ensemble ensemble,
                                                   Period period, int maxRecordCount,
                                                   RegionConfig regionConfig) throws DataStoreException {
        // Module instance ids are resolved before the period check, so a set with several
        // descriptors can create the cached view even when the period is unusable.
        String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location);

        Set<ModuleRunDescriptor> moduleRunDescriptors = new LinkedHashSet<>();
        if (period == null || period == Period.NEVER) {
            return moduleRunDescriptors;
        }
        for (String moduleInstanceId : moduleInstanceIds) {
            TimeSeriesRecord searchRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);

            for (SimulatedMetaDataRecord metaDataRecord : catalogueClient.getSimulatedMetaDataRecords(period, searchRecord, maxRecordCount)) {
                String taskRunId = metaDataRecord.getTaskRunId();
                String workflowId = metaDataRecord.getWorkflowId();
                long timeZero = metaDataRecord.getTimeZero();
                long creationTime = metaDataRecord.getDispatchTime();
                // Workflows the config does not know fall back to its first forecast workflow,
                // which throws if the config has none.
                WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
                if (workflowDescriptor == null) {
                    workflowDescriptor = getFirstApplicableDescriptor(regionConfig);
                }
                // Registers the run as an archived archive-integration task run unless one with
                // this id exists, and returns the run either way.
                TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId, timeZero, creationTime, workflowDescriptor);
                // Runs whose descriptor reports they are not running are left out of the result.
                if (!taskRunDescriptor.isRunning()) {
                    continue;
                }
                ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors()
                        .getByPersistentId(searchRecord.getModuleInstanceId());
                // The set keeps insertion order and drops duplicate module runs found through
                // several records.
                moduleRunDescriptors.add(dataStore.getRuns().getModuleRunDescriptors()
                        .addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble));


            }
        }
        return moduleRunDescriptors;
    }

    /**
     * Returns the module instance ids to search for a set at one location. One descriptor gives
     * its id directly; several are narrowed to those that actually have headers for that location.
     */
    private String[] getModuleInstanceIds(TimeSeriesSet timeSeriesSet, Location location) {
        String[] moduleInstanceIds;
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
            moduleInstanceIds = new String[]{timeSeriesSet.getModuleInstanceDescriptors().get(0).getId()};
        } else if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1) {
            FewsTimeSeriesHeaders headers;
            Locations locations = LocationUtils.asList(location);
            try {
                // The view is built once against the field's region config and kept for later
                // calls.
                if(view == null){
                    view = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
                }
                headers = view.createTimeSeriesHeaders(timeSeriesSet.createSubSet(locations));
            } catch (DataStoreException e) {
                // A data store failure here is rethrown unchecked, so it reaches callers of the
                // search methods as a RuntimeException.
                throw new RuntimeException(e);
            }
            HashSet<String> moduleIds = new HashSet<>();
            headers.forEach(header -> {
                moduleIds.add(header.getModuleInstanceId());
            });
            moduleInstanceIds = moduleIds.toArray(new String[moduleIds.size()]);
        } else {
            // A set without descriptors gives no ids, so the search methods loop zero times and
            // return empty.
            moduleInstanceIds = EMPTY_ARRAY;
        }
        return moduleInstanceIds;
    }

    /**
     * Wraps the workflow and time zero in task properties and registers the task run as archived
     * if it is absent, returning the stored descriptor.
     */
    private TaskRunDescriptor getTaskRunDescriptor(String taskRunId, long timeZero, long creationTime,
                                                   WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        TaskProperties taskProperties = new TaskProperties(workflowDescriptor, timeZero);
        return dataStore.getRuns().getTaskRunDescriptors()
                .addArchivedIfAbsent(taskRunId, SystemActivityType.ARCHIVE_INTEGRATION,
                        taskProperties, creationTime);
    }

    /**
     * Returns the first forecast workflow in config order and throws if there is none.
     */
    private static WorkflowDescriptor getFirstApplicableDescriptor(RegionConfig regionConfig) {
        for (int i = 0; i < regionConfig.getWorkflowDescriptors().size(); i++) {
            WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(i);
            if (workflowDescriptor.isForecast()) {
                return workflowDescriptor;
            }
        }
        throw new RuntimeException("no applicable descriptor found");
    }


    /**
     * Splits the stored arrays and period into download periods and queries the catalogue per
     * period and per group of records. It then joins matching keys onto each returned observed
     * record and queues one request per record.
     */
    private void createObservedTimeSeriesDownloadRequests() {
        Map<ObservedMetaDataRecord, TimeSeriesKeys> timeSeriesMappedToMetaDataRecords = new HashMap<>();
        // The search request is built from the stored arrays, period and data store, so
        // scheduleNewDataImportRequests must have stored them first.
        ObservedTimeSeriesOpenArchiveSearchRequest archiveSearchRequest = new ObservedTimeSeriesOpenArchiveSearchRequest(
                timeSeriesArrays,
                period,
                dataStore
        );
        for (int i = 0; i < archiveSearchRequest.getPeriodCount(); i++) {
            DownloadPeriod downloadPeriod = archiveSearchRequest.getPeriod(i);
            Period seriesPeriod = downloadPeriod.getPeriod();
            // Records for a period come grouped by a box of time step and parameter, and each
            // group is sent to the catalogue as one query.
            Map<Box<TimeStep, Parameter>, ArrayList<TimeSeriesRecord>> mappedTimeSeriesRecords = archiveSearchRequest.getTimeSeriesRecord(seriesPeriod);
            if(mappedTimeSeriesRecords.isEmpty()){
                continue;
            }
            Set<Map.Entry<Box<TimeStep, Parameter>, ArrayList<TimeSeriesRecord>>> entries = mappedTimeSeriesRecords.entrySet();
            for(Map.Entry<Box<TimeStep, Parameter>, ArrayList<TimeSeriesRecord>> entry : entries){
                // A record returned again, equal as a map key, in a later period or group adds its
                // keys to the existing entry rather than making a second request.
                ArrayList<ObservedMetaDataRecord> metaDataRecords = catalogueClient.getObservedMetaDataRecords(seriesPeriod, entry.getValue());
                for(ObservedMetaDataRecord metaDataRecord : metaDataRecords){
                    if (!timeSeriesMappedToMetaDataRecords.containsKey(metaDataRecord)) {
                        timeSeriesMappedToMetaDataRecords.putIfAbsent(metaDataRecord, new TimeSeriesKeys());
                    }
                    TimeSeriesKeys timeSeriesKeys = downloadPeriod.getTimeSeriesKeys();
                    int size = timeSeriesKeys.size();
                    for(int i1 = 0; i1 < size; i1++){
                        // Only keys of the download period whose group's parameter id equals the
                        // id from the entry's box are attached to this record.
                        if(TextUtils.equals(timeSeriesKeys.getTimeSeriesGroup(i1).getParameterId(), entry.getKey().getObject1().getId())) {
                            timeSeriesMappedToMetaDataRecords.get(metaDataRecord).add(timeSeriesKeys, i1);
                        }
                    }
                }
            }
        }

        // One primary request per distinct record, carrying all keys gathered for it.
        timeSeriesMappedToMetaDataRecords.forEach((metaDataRecord, keys) -> primaryDataImportQueue.add(new SingleObservedDataOpenDapImportRequest(metaDataRecord, keys)));
    }

    private void addObservedDataDownloadRequestsToQueue(DownloadPeriod period,
                                                        ArrayList<ObservedMetaDataRecord> observedMetaDataRecordList,
                                                        Box<TimeStep, Parameter> tileStepParameterBox) {
        for (ObservedMetaDataRecord observedMetaDataRecord : observedMetaDataRecordList) {
            SingleObservedDataOpenDapImportRequest request = new SingleObservedDataOpenDapImportRequest(observedMetaDataRecord);
            TimeSeriesKeys timeSeriesKeys = period.getTimeSeriesKeys();
            int size = timeSeriesKeys.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(timeSeriesKeys.getTimeSeriesGroup(i).getParameterId(),
                        tileStepParameterBox.getObject1().getId())) {
                    request.getTimeSeriesKeys().add(timeSeriesKeys, i);
                }
            }
            if (request.getTimeSeriesKeys().isEmpty()) {
                continue;
            }
            log.debug("Added to the following observedMetaDataRecord to the download queue " + request.getObservedMetaDataRecord());
            primaryDataImportQueue.add(request);
        }
    }



    /**
     * Collects keys for every external historical array: headers with a module instance id are
     * added as they are, and the rest get one key per module instance in their set's module
     * instance set.
     */
    private TimeSeriesKeys getNewlyDownloadableTimeSeriesGroups(TimeSeriesArrays timeSeriesArrays, Period simulationPeriod) {
        TimeSeriesKeys newDownloadableTimeSeriesGroups = new TimeSeriesKeys();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
                if (header.getModuleInstanceId() != null) {
                    newDownloadableTimeSeriesGroups.add(header);
                } else {
                    // A header without a module instance id and without a module instance set
                    // contributes no key.
                    ModuleInstanceSet moduleInstanceSet = header.getTimeSeriesSet().getModuleInstanceSet();
                    if (moduleInstanceSet != null) {
                        for (int j = 0; j < moduleInstanceSet.size(); j++) {
                            newDownloadableTimeSeriesGroups.add(timeSeriesGroup, moduleInstanceSet.get(j), header.getEnsembleMember());
                        }
                    }
                }
            }
        }
        // When the keys and the period both equal those of the last call that scheduled downloads,
        // nothing is new and the result is emptied. For this reason the caller must run this
        // before it overwrites the fields.
        if (newDownloadableTimeSeriesGroups.equals(selectedTimeSeriesKeys) && simulationPeriod.equals(period)) {
            newDownloadableTimeSeriesGroups = new TimeSeriesKeys();
        }
        return newDownloadableTimeSeriesGroups;
    }

    /**
     * True as soon as one header is an external forecast marked as downloaded from the archive.
     */
    private static boolean downloadExternalForecastsFromArchive(FewsTimeSeriesHeaders headers) {
        for (int i = 0; i < headers.size(); i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && header.isDownloadedFromArchive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the first archive-integration header has no usable local data, and false
     * when that array has a reliable value with a source other than 2 or when no such header
     * exists.
     */
    private static boolean downloadSimulationsFromArchive(FewsTimeSeriesHeaders headers, TimeSeriesArrays timeSeriesArrays) {
        // only the first archive integration header is evaluated
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION) {
                TimeSeriesArray array = timeSeriesArrays.get(headers.get(i));
                if (array == null) {
                    return true;
                }
                if (array.isEmpty()) {
                    return true;
                }
                if (array.isCompletelyMissing()) {
                    return true;
                }
                for (int j = 0; j < array.size(); j++) {
                    if (!array.isValueUnreliable(j) && array.getValueSource(j) != 2) {
                        return false;
                    }
                }
                // Reached when every value is unreliable or has source 2, which counts as still
                // needing the download.
                return true;
            }
        }
        return false;
    }

    /**
     * Records the request in the fields and returns true when at least one kind of download is
     * needed. The caller then runs buildDataImportRequests, which reads these fields.
     */
    @Override
    public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays timeSeriesArrays,
                                                 Period period, boolean allowDownloadingSimulatedDataSets, Period forecastSearchPeriod) {

        // Computed before the fields are overwritten, so the comparison inside uses the previous
        // call's keys and period.
        TimeSeriesKeys newDownloadableTimeSeriesGroups = getNewlyDownloadableTimeSeriesGroups(timeSeriesArrays, period);
        this.timeSeriesArrays = timeSeriesArrays;
        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
        this.period = period;
        this.allowDownloadingSimulatedDataSets = allowDownloadingSimulatedDataSets;
        // Both checks also need the flag, so with simulated downloads disallowed only new observed
        // keys can make this return true.
        boolean downloadSimulations = allowDownloadingSimulatedDataSets && downloadSimulationsFromArchive(fewsTimeSeriesHeaders, timeSeriesArrays);
        boolean downloadExternalForecasts = allowDownloadingSimulatedDataSets && downloadExternalForecastsFromArchive(fewsTimeSeriesHeaders);
        // The arrays, headers, period and flag stay stored even when false is returned; only the
        // forecast search period and the selected keys are left unchanged.
        if (newDownloadableTimeSeriesGroups.isEmpty() && !downloadSimulations && !downloadExternalForecasts) {
            return false;
        }
        this.forecastSearchPeriod = forecastSearchPeriod;

        // Storing these keys makes an identical later call with the same period report no new
        // observed groups.
        this.selectedTimeSeriesKeys = newDownloadableTimeSeriesGroups;


        return true;
    }

    @Override
    public boolean hasQueuedPrimaryDataImportRequests() {
        return !primaryDataImportQueue.isEmpty();
    }

    @Override
    public boolean hasQueuedSecondaryDataImportRequests() {
        return !secondaryDataImportQueue.isEmpty();
    }

    /**
     * Only the primary queue is cleared; queued yearly requests stay.
     */
    @Override
    public void clearDataImportRequestQueue() {
        primaryDataImportQueue.clear();
    }

    /**
     * Adds the catalogue's locations, parameters, module instances and qualifiers for the given
     * time to the passed config as temporary entries. Entries already present are left unchanged.
     */
    @Override
    public void extendRegionConfig(RegionConfig regionConfig, long time) {
        // New locations get their id, name and a WGS 1984 point built from the record's latitude
        // and longitude.
        catalogueClient.getLocations(time).forEach(locationRecord -> {
            Location regionLocation = regionConfig.getLocations().getByPersistentId(locationRecord.getLocationId());
            if(regionLocation != null){
                return;
            }
            Wgs1984Point point = new Wgs1984Point(locationRecord.getLat(), locationRecord.getLon());
            regionConfig.getLocations().createTemporaryLocationBuilder()
                    .setId(locationRecord.getLocationId())
                    .setName(locationRecord.getLocationName())
                    .setGeoPoint(point)
                    .build();
        });

        // Parameters are created with only their id, the same way createTimeSeriesSet does for
        // unknown parameters.
        catalogueClient.getParameters(time).forEach(parameterRecord -> {
            Parameter regionParameter = regionConfig.getParameters().getByPersistentId(parameterRecord.getParameterId());
            if(regionParameter != null){
                return;
            }
            regionConfig.getParameters().createTemporaryParameterBuilder()
                    .setId(parameterRecord.getParameterId())
                    .build();
        });

        // The explicit lookup skips ids already present before addTemporaryIfAbsent is called.
        catalogueClient.getModuleInstances(time).forEach(moduleInstanceRecord -> {
            String moduleInstanceId = moduleInstanceRecord.getModuleInstanceId();
            ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId);
            if(moduleInstanceDescriptor != null){
                return;
            }
            regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(moduleInstanceId);
        });

        // Qualifiers are added one id at a time; qualifier sets are formed later in
        // createTimeSeriesSet.
        catalogueClient.getQualifiers(time).forEach(qualifierRecord -> {
            String qualifierId = qualifierRecord.getQualifierId();
            Qualifier qualifier = regionConfig.getQualifiers().getByPersistentId(qualifierId);
            if(qualifier!=  null){
                return;
            }
            regionConfig.getQualifiers().createTemporaryQualifierBuilder().setId(qualifierRecord.getQualifierId()).build();
        });

    }
}
