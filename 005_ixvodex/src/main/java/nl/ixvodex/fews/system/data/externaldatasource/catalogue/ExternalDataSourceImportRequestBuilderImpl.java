/*
 * Turns time series that a display or run needs into queued import requests against an open
 * archive and external CF-compliant NetCDF storages, and answers catalogue queries about what
 * those sources hold. A caller first passes headers, arrays and a period to
 * scheduleNewDataImportRequests, which stores them in fields;
 * buildExternalDataSourceImportRequests, getAvailableYears and scheduleDownloadForYearlyPeriod
 * read that stored state, so they must come after it. Requests wait in two FIFO queues: a primary
 * one filled from the stored selection and a secondary one filled by the yearly download. The
 * search methods map time series sets to catalogue records through ArchiveIntegrationUtil and id
 * maps, registering temporary region config items and archived task runs as they go.
 */
package nl.ixvodex.fews.system.data.externaldatasource.catalogue;

import java.util.ArrayList;
import java.util.Collection;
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
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.TimeSeriesSetRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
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
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.NetcdfStorageForecastImportRequestsBuilder;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.NetcdfStorageObservedImportRequestsBuilder;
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
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.LongListBuilder;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class ExternalDataSourceImportRequestBuilderImpl implements ExternalDataSourceImportRequestBuilder, None {
    /**
     * Null-object implementation used where no catalogue is configured: every query returns an
     * empty collection, false or nothing, except the two methods returning maps, which return
     * null.
     */
    public static final ExternalDataSourceImportRequestBuilder NONE = new ExternalDataSourceImportRequestBuilder() {
        public SingleExternalDataImportRequest pollPrimaryQueue() {return null;}
        public SingleExternalDataImportRequest pollSecondaryQueue() {return null;}
        public boolean hasQueuedPrimaryDataImportRequests() {return false; }
        public boolean hasQueuedSecondaryDataImportRequests() {return false; }
        public void clearDataImportRequestQueue() {}
        public boolean scheduleNewDataImportRequests(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, final TimeSeriesArrays timeSeriesArrays, final Period period, final boolean allowDownloadingSimulatedDataSets, final Period forecastSearchPeriod) {return false;}
        public Set<Integer> getAvailableYears(final FewsTimeSeriesHeaders headers) { return Collections.emptySet(); };
        public void scheduleDownloadForYearlyPeriod(final FewsTimeSeriesHeaders headers, final List<Integer> years) {};
        public void extendRegionConfig(final RegionConfig regionConfig, final long time) {}
        public Set<String> searchForModuleInstanceIdsInOpenArchive(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble, final Period period, final int maxRecords) {return Collections.emptySet(); }
        public Set<String> searchForEnsembleMembersExternalForecastsInOpenArchive(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble, final Period period, final int maxRecords) {return Collections.emptySet(); }
        public Set<String> searchForEnsembleMembersExternalForecastsInNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int maxRecords) {return Collections.emptySet(); }
        public Set<ModuleRunDescriptor> searchTaskRuns(final TimeSeriesSet timeSeriesSet, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Location location, final Ensemble ensemble, final Period period, final int maxRecords, RegionConfig accessThreadRegionConfig) throws DataStoreException { return Collections.emptySet(); }
        public LongUnmodifiableList searchForExternalForecastTimesInOpenArchive(final TimeSeriesSet timeSeriesSet, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Location location, final Ensemble ensemble, final Period period, final int maxRecords) { return Clasz.longs.newListBuilder().build(); }
        public LongUnmodifiableList searchForObservedDataTimesInNetcdfStorage(TimeSeriesSets timeSeriesSets, Period period) { return Clasz.longs.newListBuilder().build(); }
        public LongUnmodifiableList searchForExternalForecastTimesInNetcdfStorage(TimeSeriesSet set, Location location, Ensemble ensemble, Period period, int maxRecords) {return Clasz.longs.newListBuilder().build(); }
        public TimeSeriesSets createTimeSeriesSets(String archiveId, String[] moduleInstanceIds, String[] locationIds, String[] parameterIds,String[] qualifierIds, Period period) { return TimeSeriesSets.NONE;}
        // Returns null rather than an empty box, so callers of the null object must check for null
        // here.
        public Box<Map<String, String>, Map<String, String>> getArchiveParameterLocationMapping(String archiveid) { return null; }
        // Returns null as well, unlike the other search methods of this object, which return empty
        // collections.
        public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(final TimeSeriesSets selectedTimeSeriesSets, final Period forecastSearchPeriod, final int maxRecords) { return null; }
        // Only this anonymous instance answers true; the outer class compares against NONE
        // instead.
        public boolean isNone() { return true; }
    };

    /**
     * Separator between qualifier ids packed into a single catalogue string, for example
     * "q1;;;q2".
     */
    private static final Pattern QUALIFIER_SEPARATOR = Pattern.compile(";;;");
    /**
     * Not final because dispose clears it; every method that reads the data store needs it to be
     * non-null.
     */
    private DataStore dataStore;
    /**
     * Unmarshalled once in the constructor and shared with the NetCDF builders, so temporary
     * locations, parameters and qualifiers added here are visible to them.
     */
    private final RegionConfig regionConfig;
    private final NetcdfStorageForecastImportRequestsBuilder netcdfStorageImportRequestsBuilder;
    private final NetcdfStorageObservedImportRequestsBuilder netcdfStorageObservedImportRequestsBuilder;
    private final OpenArchiveObservedTimeSeriesImportRequestBuilder openArchiveObservedTimeSeriesImportRequestBuilder;
    private final OpenArchiveExternalForecastImportRequestBuilder openArchiveExternalForecastImportRequestBuilder;
    private final OpenArchiveSimulatedTimeSeriesImportRequestBuilder openArchiveSimulatedTimeSeriesImportRequestBuilder;
    private CatalogueClient catalogueClient;
    /**
     * Primary FIFO queue, filled by buildExternalDataSourceImportRequests and drained by
     * pollPrimaryQueue; dispose replaces it with a new empty list.
     */
    private LinkedList<SingleExternalDataImportRequest> primaryDataImportQueue = new LinkedList<SingleExternalDataImportRequest>();
    /**
     * Secondary FIFO queue filled only by scheduleDownloadForYearlyPeriod;
     * clearDataImportRequestQueue does not touch it.
     */
    private final LinkedList<SingleExternalDataImportRequest> secondaryDataImportQueue = new LinkedList<SingleExternalDataImportRequest>();
    /**
     * The arrays, headers, period and simulated flag below are stored by
     * scheduleNewDataImportRequests and stay null or false until its first call.
     */
    private TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = null;
    private FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
    /**
     * Set only when scheduleNewDataImportRequests returns true, and passed to the simulated-series
     * builder as its search window.
     */
    private Period forecastSearchPeriod = Period.NEVER;
    /**
     * Keys selected by the last call of scheduleNewDataImportRequests that returned true; a new
     * call whose keys and period match these counts as having no new groups.
     */
    private TimeSeriesKeys selectedTimeSeriesKeys = new TimeSeriesKeys();
    /**
     * Null until scheduleNewDataImportRequests runs; getAvailableYears and
     * scheduleDownloadForYearlyPeriod read its start and end times, so they need that call first.
     */
    private Period period = null;
    private boolean allowDownloadingSimulatedDataSets = false;
    /**
     * Created lazily by getModuleInstanceIds and then reused, so its time stamp is the moment of
     * that first creation.
     */
    private TimeSeriesView view = null;

    /**
     * Unmarshals the region config once and hands the same catalogue client, data store and config
     * to the five request builders, so all requests refer to one config instance.
     */
    public ExternalDataSourceImportRequestBuilderImpl(final CatalogueClient catalogueClient, final DataStore dataStore) {
        this.dataStore = dataStore;
        this.regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        this.catalogueClient = catalogueClient;
        this.netcdfStorageImportRequestsBuilder = new NetcdfStorageForecastImportRequestsBuilder(dataStore, regionConfig, this.catalogueClient);
        this.netcdfStorageObservedImportRequestsBuilder = new NetcdfStorageObservedImportRequestsBuilder(this.catalogueClient, dataStore, regionConfig);
        this.openArchiveObservedTimeSeriesImportRequestBuilder = new OpenArchiveObservedTimeSeriesImportRequestBuilder(dataStore, this.catalogueClient);
        this.openArchiveExternalForecastImportRequestBuilder = new OpenArchiveExternalForecastImportRequestBuilder(this.catalogueClient);
        this.openArchiveSimulatedTimeSeriesImportRequestBuilder = new OpenArchiveSimulatedTimeSeriesImportRequestBuilder(this.catalogueClient);
    }

    /**
     * Drops the client and data store and gives the primary queue a fresh list; methods that reach
     * the catalogue or data store cannot be used afterwards, and the secondary queue keeps its
     * entries.
     */
    public void dispose() {
        catalogueClient = null;
        dataStore = null;
        primaryDataImportQueue = new LinkedList<SingleExternalDataImportRequest>();
    }

    /**
     * Builds two lookup maps from the observed metadata of one archive: internal parameter id to
     * archive parameter id, and internal location id to archive location id, returned together in
     * a Box in that order.
     */
    public Box<Map<String, String>, Map<String, String>> getArchiveParameterLocationMapping(final String archiveId) {
        final ArrayList<ObservedMetaDataRecord> metaData = catalogueClient.getObservedMetaDataRecords(archiveId);
        final Map<String, String> gaugeGlassBox = new HashMap<String, String>();
        final Map<String, String> internalLocationMapping = new HashMap<String, String>();

        metaData.forEach(metaDataRecord -> {
            metaDataRecord.getTimeSeries().forEach(timeSeries -> {
                // putIfAbsent keeps the first archive id seen for an internal id; if a later
                // record maps parameter P to a different archive id, that later mapping is
                // ignored.
                gaugeGlassBox.putIfAbsent(timeSeries.getParameterId(), timeSeries.getArchiveParameterId());
                internalLocationMapping.putIfAbsent(timeSeries.getLocationId(), timeSeries.getArchiveLocationId());
            });
        });
        return new Box<Map<String, String>, Map<String, String>>(gaugeGlassBox, internalLocationMapping);
    }

    /**
     * Fills the primary queue from the state stored by scheduleNewDataImportRequests; since
     * polling takes the head, observed-data requests are always polled before any simulated or
     * forecast requests added here.
     */
    public void buildExternalDataSourceImportRequests() {
        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        // Only arrays the configured archive is suitable for go to the open archive builder, while
        // the NetCDF builder on the next line receives the full stored arrays.
        final TimeSeriesArrays archiveOriginTimeSeriesArrays = archive.findSuitableArrays(timeSeriesArrays, regionConfig);
        primaryDataImportQueue.addAll(this.openArchiveObservedTimeSeriesImportRequestBuilder.createImportRequests(period, archiveOriginTimeSeriesArrays));
        primaryDataImportQueue.addAll(this.netcdfStorageObservedImportRequestsBuilder.createImportRequests(period, this.timeSeriesArrays));
        // Without permission to download simulated data sets, only the two observed builders
        // contribute.
        if (!allowDownloadingSimulatedDataSets) {
            return;
        }

        // Headers are narrowed to those suitable for the archive for the two open archive
        // builders; the NetCDF forecast builder below gets the unfiltered stored headers.
        final FewsTimeSeriesHeaders archiveOriginHeaders = archive.findSuitableHeaders(fewsTimeSeriesHeaders, regionConfig);

        primaryDataImportQueue.addAll(this.openArchiveSimulatedTimeSeriesImportRequestBuilder.createImportRequests(archiveOriginHeaders,
                timeSeriesArrays, forecastSearchPeriod));
        primaryDataImportQueue.addAll(this.openArchiveExternalForecastImportRequestBuilder.createImportRequests(archiveOriginHeaders));
        primaryDataImportQueue.addAll(this.netcdfStorageImportRequestsBuilder.createImportRequests(this.fewsTimeSeriesHeaders));
    }

    /**
     * Turns a catalogue record into a scalar time series set, resolving each id against the region
     * config and creating temporary entries for ids it does not know, so the set can be built even
     * for items the local config lacks.
     */
    private TimeSeriesSet createTimeSeriesSet(final TimeSeriesSetRecord timeSeriesSetRecord) {
        ModuleInstanceDescriptor moduleDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(timeSeriesSetRecord.getModuleInstanceId());
        if (moduleDescriptor == null) {
            // Registers a temporary module instance and looks it up again, so the set always
            // carries a descriptor from the region config.
            regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(timeSeriesSetRecord.getModuleInstanceId());
            moduleDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(timeSeriesSetRecord.getModuleInstanceId());
        }
        Parameter parameter = regionConfig.getParameters().getByPersistentId(timeSeriesSetRecord.getParameterId());
        // An unknown parameter becomes a temporary parameter that carries only the id.
        if (parameter == null) {
            final Parameter.Builder builder = regionConfig.getParameters().createTemporaryParameterBuilder();
            builder.setId(timeSeriesSetRecord.getParameterId());
            parameter = builder.build();
        }
        Location location = regionConfig.getLocations().getByPersistentId(timeSeriesSetRecord.getLocationId());
        if (location == null) {
            // An unknown location is fetched from the catalogue for its name and
            // latitude/longitude before a temporary location is built from it.
            final LocationRecord locationRecord = catalogueClient.getLocation(timeSeriesSetRecord.getLocationId());
            final Wgs1984Point geoPoint = new Wgs1984Point(locationRecord.getLat(), locationRecord.getLon());
            final Location.Builder builder = regionConfig.getLocations().createTemporaryLocationBuilder();
            builder.setId(locationRecord.getLocationId());
            builder.setName(locationRecord.getLocationName());
            builder.setGeoPoint(geoPoint);
            location = builder.build();
        }
        // Stays QualifierSet.NONE when the record has no qualifier string or the literal "none".
        QualifierSet qualifierSet = QualifierSet.NONE;
        final String qualifierIds = timeSeriesSetRecord.getQualifierIds();
        if (qualifierIds != null && !TextUtils.equals("none", qualifierIds)) {
            // For example "q1;;;q2" splits into ["q1", "q2"], and each id is resolved or created
            // as a temporary qualifier in the same order before the combined set is looked up.
            final String[] qualifiers = ExternalDataSourceImportRequestBuilderImpl.QUALIFIER_SEPARATOR.split(qualifierIds);
            final Qualifier[] qualifierArray = new Qualifier[qualifiers.length];
            for (int i = 0; i < qualifiers.length; ++i) {
                final String qualifierId = qualifiers[i];
                Qualifier qualifier = regionConfig.getQualifiers().getByPersistentId(qualifierId);
                if (qualifier == null) {
                    final Qualifier.Builder builder2 = regionConfig.getQualifiers().createTemporaryQualifierBuilder();
                    builder2.setId(qualifierId);
                    qualifier = builder2.build();
                }
                qualifierArray[i] = qualifier;
            }
            qualifierSet = regionConfig.getQualifiers().getQualifierSet(qualifierArray);
        }
        final TimeSeriesType timeSeriesType = getTimeSeriesTypeFromArchiveType(timeSeriesSetRecord.getTimeSeriesType());
        // The time step id is resolved in GMT, regardless of any local time zone.
        final TimeStep timeStep = regionConfig.getTimeSteps().get(timeSeriesSetRecord.getTimeStepId(), TimeZoneUtils.GMT);
        // Ensemble ids "none" and "main" produce a set without ensemble selection; any other id
        // yields a selection of that ensemble with the record's single member id.
        if (!TextUtils.equals(timeSeriesSetRecord.getEnsembleId(), "none") && !TextUtils.equals(timeSeriesSetRecord.getEnsembleId(), "main")) {
            final EnsembleSelection ensembleSelection = new EnsembleSelection(timeSeriesSetRecord.getEnsembleId(), new String[] {timeSeriesSetRecord.getEnsembleMemberId()});
            return new TimeSeriesSet("", moduleDescriptor, TimeSeriesValueType.SCALAR, parameter, qualifierSet, LocationUtils.asList(location), timeSeriesType, timeStep, RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.NEVER, TimeSeriesReadWriteMode.ADD_ORIGINALS, ensembleSelection, regionConfig.getTimeSeriesSetBuilderFactory().create());
        }
        // Both branches use an empty id, ADD_ORIGINALS mode and NEVER relative periods, so the set
        // carries no view or read period of its own.
        return new TimeSeriesSet("", moduleDescriptor, TimeSeriesValueType.SCALAR, parameter, qualifierSet, LocationUtils.asList(location), timeSeriesType, timeStep, RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.NEVER, TimeSeriesReadWriteMode.ADD_ORIGINALS, regionConfig.getTimeSeriesSetBuilderFactory().create());
    }

    /**
     * Maps the archive's integer type: observed becomes external historical, simulated becomes
     * simulated forecasting, and every other value, including unknown ones, becomes external
     * forecasting.
     */
    private static TimeSeriesType getTimeSeriesTypeFromArchiveType(final int type) {
        if (type == ArchiveTimeSeriesType.OBSERVED.getType()) {
            return TimeSeriesType.EXTERNAL_HISTORICAL;
        }
        if (type == ArchiveTimeSeriesType.SIMULATED.getType()) {
            return TimeSeriesType.SIMULATED_FORECASTING;
        }
        return TimeSeriesType.EXTERNAL_FORECASTING;
    }

    /**
     * Finds the calendar years in which observed data exists for the given headers by repeating
     * the stored period's window one year further back each round and collecting the start year of
     * each record found; needs a prior scheduleNewDataImportRequests call so the period field is
     * set.
     */
    public Set<Integer> getAvailableYears(final FewsTimeSeriesHeaders headers) {
        // Headers are converted once into catalogue records and reused for every yearly query.
        final List<TimeSeriesSetRecord> timeSeriesSetRecords = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            final TimeSeriesSetRecord record = ArchiveIntegrationUtil.createRecordFromHeader(headers.get(i));
            timeSeriesSetRecords.add(record);
        }

        final FastGregorianCalendar intervalCalStart = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        intervalCalStart.setTimeInMillis(period.getStartTime());

        final FastGregorianCalendar intervalCalEnd = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        intervalCalEnd.setTimeInMillis(period.getEndTime());

        final FastGregorianCalendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        final Set<Integer> years = new HashSet<Integer>();
        // step back one year at a time until 20 searches have come back empty
        int counter = 0;
        // The counter grows only on empty answers and is never reset, so the loop ends after the
        // twentieth empty search in total, not twenty in a row; with data found in the first three
        // rounds it runs twenty-three rounds.
        while (counter < 20) {
            final Period foundPeriod = new Period(intervalCalStart.getTimeInMillis(), intervalCalEnd.getTimeInMillis());
            // Each round asks the catalogue for observed records overlapping the current window,
            // for example 2020-03-01..2020-06-01 first, then 2019-03-01..2019-06-01.
            final List<ObservedMetaDataRecord> magnas = catalogueClient.getObservedMetaDataRecords(foundPeriod, timeSeriesSetRecords);
            if (magnas.isEmpty()) {
                counter++;
            }
            for (int m = 0; m < magnas.size(); m++) {
                final ObservedMetaDataRecord metaDataRecord = magnas.get(m);
                // The year is taken from the record's start time in GMT, so a record starting in
                // December of the window's previous year adds that earlier year.
                calendar.setTimeInMillis(metaDataRecord.getStartTime());
                years.add(calendar.get(FastGregorianCalendar.YEAR));
            }
            // Both window ends move back together, keeping the window's length and its day of
            // year.
            intervalCalStart.roll(FastGregorianCalendar.YEAR, -1);
            intervalCalEnd.roll(FastGregorianCalendar.YEAR, -1);
        }

        return years;
    }

    /**
     * Queues one secondary request per observed record found in each chosen year, using the stored
     * period's dates moved to that year; an empty year list queues nothing and skips all catalogue
     * calls.
     */
    public void scheduleDownloadForYearlyPeriod(final FewsTimeSeriesHeaders headers, final List<Integer> years) {
        if (years.isEmpty()) {
            return;
        }

        final List<TimeSeriesSetRecord> timeSeriesSetRecords = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            final TimeSeriesSetRecord record = ArchiveIntegrationUtil.createRecordFromHeader(headers.get(i));
            timeSeriesSetRecords.add(record);
        }

        final FastGregorianCalendar startCal = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        startCal.setTimeInMillis(period.getStartTime());

        final FastGregorianCalendar endCal = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        endCal.setTimeInMillis(period.getEndTime());
        // Number of year boundaries the stored period crosses, so a window from November to
        // February keeps spanning into the next year; for 2019-11-01..2020-02-01 this is 1.
        final int yearsPeriod = endCal.get(FastGregorianCalendar.YEAR) - startCal.get(FastGregorianCalendar.YEAR);

        for (final int year : years) {
            // The calendars are reused across years; only the year field changes, so with the
            // value above year 2015 gives 2015-11-01..2016-02-01.
            startCal.set(FastGregorianCalendar.YEAR, year);
            endCal.set(FastGregorianCalendar.YEAR, year + yearsPeriod);
            final Period foundPeriod = new Period(startCal.getTimeInMillis(), endCal.getTimeInMillis());
            final List<ObservedMetaDataRecord> magnas = catalogueClient.getObservedMetaDataRecords(foundPeriod, timeSeriesSetRecords);
            for (int m = 0; m < magnas.size(); m++) {
                final ObservedMetaDataRecord metaDataRecord = magnas.get(m);
                // Every request gets the keys of all given headers, not just the header matching
                // the record.
                final SingleObservedDataOpenDapImportRequest importRequest = new SingleObservedDataOpenDapImportRequest(metaDataRecord);
                for (int header = 0; header < headers.size(); header++) {
                    final FewsTimeSeriesHeader fewsTimeSeriesHeader = headers.get(header);
                    importRequest.getTimeSeriesKeys().add(fewsTimeSeriesHeader.getTimeSeriesGroup(), fewsTimeSeriesHeader.getModuleInstanceDescriptor(), fewsTimeSeriesHeader.getEnsembleMember());
                }
                secondaryDataImportQueue.add(importRequest);
            }
        }
    }

    /**
     * Lists module instance ids in the open archive that hold the given set at the location and
     * ensemble, returning an empty mutable set when the period is null or NEVER or the archive's
     * configuration does not contain the set.
     */
    @Override
    public Set<String> searchForModuleInstanceIdsInOpenArchive(final TimeSeriesSet timeSeriesSet,
                                                               final Location location,
                                                               final Ensemble ensemble,
                                                               final Period period,
                                                               final int maxRecords) {
        // Held as null so the record built below carries no module instance id.
        final String moduleInstanceId = null;
        // NEVER is checked by identity, so only that exact constant stops the search.
        if (period == null || period == Period.NEVER) {
            return new HashSet<String>();
        }

        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        final boolean containsTimeSeries = archive.containsTimeSeries(timeSeriesSet, regionConfig);
        if (!containsTimeSeries) {
            return new HashSet<String>();
        }

        final TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);

        return getModuleInstanceIdsFromOpenArchive(timeSeriesSet.getTimeSeriesType(), period, maxRecords, record);
    }

    /**
     * External forecasting sets are searched among external forecasts; every other type is
     * searched among simulated forecasts.
     */
    private Set<String> getModuleInstanceIdsFromOpenArchive(final TimeSeriesType timeSeriesType, final Period period, final int maxRecords, final TimeSeriesRecord record) {
        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            return catalogueClient.getModuleInstanceIdsForExternalForecastsFromOpenArchive(period,
                                                                                            record,
                                                                                            maxRecords);
        }
        return catalogueClient.getModuleInstanceIdsForSimulatedForecastsFromOpenArchive(period,
                                                                                        record,
                                                                                        maxRecords);
    }

    /**
     * Collects the union of ensemble member ids in the open archive over every module instance the
     * set resolves to, with the same empty-set results as searchForModuleInstanceIdsInOpenArchive
     * for a null or NEVER period or an uncontained set.
     */
    @Override
    public Set<String> searchForEnsembleMembersExternalForecastsInOpenArchive(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble, final Period period, final int maxRecords) {
        if (period == null || period == Period.NEVER) {
            return new HashSet<String>();
        }

        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        final boolean containsTimeSeries = archive.containsTimeSeries(timeSeriesSet, regionConfig);
        if (!containsTimeSeries) {
            return new HashSet<String>();
        }

        // May create the cached view and may query the archive when the set lists several module
        // instances; an empty array leaves the result empty.
        final String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location, ensemble, period);
        final Set<String> ensembleMembers = new HashSet<String>();
        for (final String moduleInstanceId : moduleInstanceIds) {
            final TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);
            // External types read external forecast records and all others read simulated records;
            // maxRecords applies to each module instance's query separately.
            if (timeSeriesSet.getTimeSeriesType().isExternal()) {
                final List<ExternalForecastMetaDataRecord> forecasts = catalogueClient.getExternalForecastMetaDataRecords(period,
                                                                                                                          record,
                                                                                                                          maxRecords);
                for (final ExternalForecastMetaDataRecord forecast : forecasts) {
                    ensembleMembers.addAll(forecast.getEnsembleMembers());
                }
            } else {
                final List<SimulatedMetaDataRecord> forecasts = catalogueClient.getSimulatedMetaDataRecords(period,
                                                                                                            record,
                                                                                                            maxRecords);
                for (final SimulatedMetaDataRecord forecast : forecasts) {
                    ensembleMembers.addAll(forecast.getEnsembleMembers());
                }
            }
        }

        return ensembleMembers;
    }

    /**
     * Returns the union of ensemble member ids over all NetCDF forecast records matching the set,
     * with no period check; a null member id from a record would be added as null.
     */
    @Override
    public Set<String> searchForEnsembleMembersExternalForecastsInNetcdfStorage(final TimeSeriesSet timeSeriesSet,
                                                                                final Location location,
                                                                                final Ensemble ensemble,
                                                                                final Period period,
                                                                                final int maxRecords) {

        final Set<NetcdfStorageForecastMetaDataRecord> forecasts = getNetcdfStorageForecastRecords(timeSeriesSet,
                                                                                                               location,
                                                                                                               ensemble,
                                                                                                               period,
                                                                                                               maxRecords);

        final Set<String> ensembleMembers = new HashSet<String>();
        forecasts.forEach(forecast -> forecast.getTimeSeries().forEach(timeSeries -> ensembleMembers.add(timeSeries.getEnsembleMemberId())));

        return ensembleMembers;
    }

    /**
     * Returns the external forecast times in the open archive for one module instance, in
     * catalogue order and with duplicates kept; moduleInstanceDescriptor must not be null, and an
     * uncontained set gives an empty list.
     */
    @Override
    public LongUnmodifiableList searchForExternalForecastTimesInOpenArchive(final TimeSeriesSet timeSeriesSet, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Location location, final Ensemble ensemble, final Period period, final int maxRecords) {
        final LongListBuilder times = Clasz.longs.newListBuilder();
        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        final boolean containsTimeSeries = archive.containsTimeSeries(timeSeriesSet, regionConfig);
        if (!containsTimeSeries) {
            return times.build();
        }

        final TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceDescriptor.getId(), ensemble);

        final List<ExternalForecastMetaDataRecord> forecasts = catalogueClient.getExternalForecastMetaDataRecords(period, record, maxRecords);

        for (final ExternalForecastMetaDataRecord forecast : forecasts) {
            times.add(forecast.getExternalForecastTime());
        }

        return times.build();
    }

    /**
     * Returns each distinct forecast time among the NetCDF forecast records matching the set;
     * records come from a HashSet, so the list order is not defined.
     */
    @Override
    public LongUnmodifiableList searchForExternalForecastTimesInNetcdfStorage(final TimeSeriesSet timeSeriesSet,
                                                                              final Location location,
                                                                              final Ensemble ensemble,
                                                                              final Period period,
                                                                              final int maxRecords) {
        final Set<NetcdfStorageForecastMetaDataRecord> forecasts = getNetcdfStorageForecastRecords(timeSeriesSet, location, ensemble, period, maxRecords);

        final LongListBuilder times = Clasz.longs.newListBuilder();
        // Records carrying times t1, t1 and t2 produce a list holding t1 and t2 once each.
        final TimeSet dedupedTimes = new TimeSet();
        forecasts.forEach(forecast -> {
            if (dedupedTimes.add(forecast.getForecastTime())) {
                times.add(forecast.getForecastTime());
            }
        });

        return times.build();
    }

    /**
     * Collects observed data times from the NetCDF storages for every location of the sets within
     * the period; times are not deduplicated, so a time found for two locations appears twice.
     */
    @Override
    public LongUnmodifiableList searchForObservedDataTimesInNetcdfStorage(final TimeSeriesSets timeSeriesSets,
                                                                          final Period period) {
        final LongListBuilder times = Clasz.longs.newListBuilder();

        // Locations are evaluated over the whole period, while the split below uses the period's
        // start time.
        Locations locations = timeSeriesSets.getLocations(period);

        // search for data for each location separately
        TimeSeriesSets timeSeriesSetsForSingleLocations = timeSeriesSets.createTimeSeriesSetPerLocation(locations, period.getStartTime());
        for (int i = 0; i < timeSeriesSetsForSingleLocations.size(); i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSetsForSingleLocations.get(i);
            // Locations are taken at the start of the given period, as in the split above.
            final Locations timeSeriesSetLocations = timeSeriesSet.getLocations(period.getStartTime());
            final Location location = timeSeriesSetLocations.getFirst();//we know we have exactly one location here

            final Set<NetcdfStorageObservedMetaDataRecord> netcdfStorageObservedRecords = getNetcdfStorageObservedRecords(timeSeriesSet, location, period);

            // Every time of every record is appended, in the iteration order of the records'
            // HashSet.
            netcdfStorageObservedRecords.forEach(observedMetaDataRecord -> observedMetaDataRecord.getTimes().forEach(times::add));

        }

        return times.build();
    }

    /**
     * Queries every configured NetCDF storage that contains the set and has an id map, translating
     * the internal location, parameter and qualifiers into external ids and asking the catalogue
     * once per external id; storages failing either check are skipped by returning from the
     * lambda.
     */
    private Set<NetcdfStorageObservedMetaDataRecord> getNetcdfStorageObservedRecords(final TimeSeriesSet timeSeriesSet,
                                                                                     final Location location,
                                                                                     final Period period) {
        final Set<NetcdfStorageObservedMetaDataRecord> records = new HashSet<NetcdfStorageObservedMetaDataRecord>();
        // One internal id and one external id list are shared by all storages within this call and
        // overwritten each time.
        final InternalId id = new InternalId();
        final ExternalIds ids = new ExternalIds();
        final Set<TimeSeriesSet> subset = new HashSet<>();
        subset.add(timeSeriesSet);

        dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorages()
                .forEach((externalCFCompliantNetCdfStorage -> {
                    final boolean containsTimeSeries = externalCFCompliantNetCdfStorage.containsTimeSeries(timeSeriesSet, regionConfig);
                    if (!containsTimeSeries) {
                        return;
                    }
                    final String idMapId = externalCFCompliantNetCdfStorage.getIdMapId();
                    final String storageId = externalCFCompliantNetCdfStorage.getId();

                    final IdMap idMap = ArchiveIntegrationUtil.getIdMap(idMapId, dataStore.getConfig(), regionConfig);
                    if (idMap == null) {
                        return;
                    }

                    // The qualifier set is only assigned when the set has one, so an unqualified
                    // set maps with location and parameter alone.
                    id.setLocation(location);

                    id.setParameter(timeSeriesSet.getParameter());
                    if (timeSeriesSet.getQualifierSet() != QualifierSet.NONE) {
                        id.setQualifierSet(timeSeriesSet.getQualifierSet());
                    }
                    idMap.toExternal(id, ids);

                    for (int i = 0; i < ids.size(); i++) {
                        final ExternalId externalId = ids.get(i);
                        // Set.of throws on duplicate or null qualifier ids from the id map.
                        final Set<String> qualifierIds = Set.of(externalId.getQualifierIds());

                        // Observed data is always requested for the main ensemble only.
                        ExternalTimeSeriesRecord externalForecastTimeseries = ArchiveIntegrationUtil.createExternalForecastRecordFromTimeSeriesSet(externalId.getLocationId(), externalId.getParameterId(), Ensemble.ONLY_MAIN);
                        Collection<ExternalTimeSeriesRecord> externalForecastTimeseries1 = new ArrayList<>();
                        externalForecastTimeseries1.add(externalForecastTimeseries);
                        // Uses the set's first module instance descriptor id together with the
                        // storage id and period for each external location and parameter.
                        final Collection<NetcdfStorageObservedMetaDataRecord> netcdStorageObservedMetaDataRecords = catalogueClient.getNetcdStorageObservedMetaDataRecords(storageId, timeSeriesSet.getModuleInstanceDescriptor().getId(), qualifierIds, period, externalForecastTimeseries1);


                        records.addAll(netcdStorageObservedMetaDataRecords);
                    }
                }));
        return records;
    }

    /**
     * Same id mapping as the observed variant, but for forecasts, using the caller's ensemble and
     * maxRecords; storages that do not contain the set or lack an id map are skipped.
     */
    private Set<NetcdfStorageForecastMetaDataRecord> getNetcdfStorageForecastRecords(final TimeSeriesSet timeSeriesSet,
                                                                                     final Location location,
                                                                                     final Ensemble ensemble,
                                                                                     final Period period,
                                                                                     final int maxRecords) {
        Set<NetcdfStorageForecastMetaDataRecord> records = new HashSet<NetcdfStorageForecastMetaDataRecord>();
        InternalId id = new InternalId();
        ExternalIds ids = new ExternalIds();
        for (ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage : dataStore.getConfig().getSystemConfig().getArchives()
                                                                                          .getExternalCFCompliantNetCdfStorages()) {

            final boolean containsTimeSeries = externalCFCompliantNetCdfStorage.containsTimeSeries(timeSeriesSet, regionConfig);
            if (!containsTimeSeries) {
                continue;
            }
            final String idMapId = externalCFCompliantNetCdfStorage.getIdMapId();
            final String storageId = externalCFCompliantNetCdfStorage.getId();

            final IdMap idMap = ArchiveIntegrationUtil.getIdMap(idMapId, dataStore.getConfig(), regionConfig);
            if (idMap == null) {
                continue;
            }

            id.setLocation(location);

            id.setParameter(timeSeriesSet.getParameter());
            if (timeSeriesSet.getQualifierSet() != QualifierSet.NONE) {
                id.setQualifierSet(timeSeriesSet.getQualifierSet());
            }
            idMap.toExternal(id, ids);

            // maxRecords goes to each catalogue call separately, once per external id per storage,
            // so it does not bound the size of the combined set.
            for (int i = 0; i < ids.size(); i++) {
                final ExternalId externalId = ids.get(i);
                final Set<String> qualifierIds = Set.of(externalId.getQualifierIds());
                final ExternalTimeSeriesRecord externalForecastTimeseries = ArchiveIntegrationUtil.createExternalForecastRecordFromTimeSeriesSet(externalId.getLocationId(),
                                                                                                                                                  externalId.getParameterId(),
                                                                                                                                                  ensemble);

                records.addAll(catalogueClient.getExternalNetcdfStorageForecastRecords(period,
                                                                                       timeSeriesSet.getModuleInstanceDescriptor().getId(),
                                                                                       storageId,
                                                                                       qualifierIds,
                                                                                       externalForecastTimeseries,
                                                                                       maxRecords));
            }
        }
        return records;
    }

    /**
     * Builds time series sets for the observed records the catalogue finds in one archive for the
     * given id filters and period, creating temporary config items for unknown ids along the way.
     */
    @Override
    public TimeSeriesSets createTimeSeriesSets(final String archiveId, final String[] moduleInstanceIds, final String[] locationId, final String[] parameterId, final String[] qualifierIds, final Period period) {
        // A HashSet drops sets that compare equal, so several records yielding the same set count
        // once.
        final Set<TimeSeriesSet> sets = new HashSet<TimeSeriesSet>();
        catalogueClient.getObservedMetaDataRecords(archiveId,
                                                   period,
                                                   moduleInstanceIds,
                                                   locationId,
                                                   parameterId,
                                                   qualifierIds)
                       .forEach(record -> {
                           final TimeSeriesSet timeSeriesSet = createTimeSeriesSet(record);
                           sets.add(timeSeriesSet);
                       });

        return new TimeSeriesSets(sets);
    }

    /**
     * Registers and returns the module runs of archived simulated forecasts that match the set,
     * creating archived task runs when they are absent; runs whose task run and module run already
     * exist are skipped and not returned.
     */
    @Override
    public Set<ModuleRunDescriptor> searchTaskRuns(final TimeSeriesSet timeSeriesSet, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Location location, final Ensemble ensemble, final Period period, final int maxRecords, final RegionConfig accessThreadRegionConfig) throws DataStoreException {
        // LinkedHashSet keeps the catalogue's order of forecasts in the result.
        final Set<ModuleRunDescriptor> moduleRunDescriptors = new LinkedHashSet<ModuleRunDescriptor>();
        if (period == null || period == Period.NEVER) {
            return moduleRunDescriptors;
        }

        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        // Containment and workflow lookups use the caller's region config, not the one
        // unmarshalled in the constructor.
        final boolean containsTimeSeries = archive.containsTimeSeries(timeSeriesSet, accessThreadRegionConfig);
        if (!containsTimeSeries) {
            return moduleRunDescriptors;
        }

        final TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceDescriptor.getId(), ensemble);
        final List<SimulatedMetaDataRecord> forecasts = catalogueClient.getSimulatedMetaDataRecords(period, record, maxRecords);

        for (final SimulatedMetaDataRecord forecast : forecasts) {
            final String taskRunCreationId = forecast.getTaskRunId();
            final String workflowId = forecast.getWorkflowId();
            final long timeZero = forecast.getTimeZero();
            final long runCreationTime = forecast.getDispatchTime();
            WorkflowDescriptor workflowDescriptor = accessThreadRegionConfig.getWorkflowDescriptors().get(workflowId);
            // A workflow id unknown to that config falls back to its first forecast workflow,
            // which throws when the config has none.
            if (workflowDescriptor == null) {
                workflowDescriptor = getFirstApplicableDescriptor(accessThreadRegionConfig);
            }
            // Skips the forecast only when both the task run and its module run for this module
            // instance and ensemble are already present.
            if (dataStore.getRuns().getTaskRunDescriptors().get(taskRunCreationId) != null) {
                final TaskRunDescriptor taskRunDescriptor1 = dataStore.getRuns().getTaskRunDescriptors().get(taskRunCreationId);
                if (dataStore.getRuns().getModuleRunDescriptors().get(taskRunDescriptor1, moduleInstanceDescriptor, ensemble) != null) {
                    continue;
                }
            }
            // Adds an archived task run of activity type ARCHIVE_INTEGRATION if absent, which is
            // the type downloadSimulationsFromArchive later looks for.
            final TaskRunDescriptor taskRunDescriptor1 = getTaskRunDescriptor(taskRunCreationId, timeZero, runCreationTime, workflowDescriptor);
            final ModuleRunDescriptor moduleRunDescriptor = dataStore.getRuns().getModuleRunDescriptors().addIfAbsent(taskRunDescriptor1, moduleInstanceDescriptor, ensemble);
            moduleRunDescriptors.add(moduleRunDescriptor);
        }

        return moduleRunDescriptors;
    }

    /**
     * Resolves which module instance ids to search for a set: its single descriptor, those found
     * in already stored headers when it has several, or an empty array when it has none.
     */
    private String[] getModuleInstanceIds(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble, final Period period) {
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
            return new String[] {timeSeriesSet.getModuleInstanceDescriptors().get(0).getId()};
        }
        if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1) {
            try { //get module instance from headers that we already have downloaded
                final Locations locations = LocationUtils.asList(location);
                // The view is created once with the current time and cached, so later calls see
                // headers as of that first time.
                if (view == null) {
                    view = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
                }

                // Restricts the set to the one location so only headers for that location are
                // read.
                final FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSet.createSubSet(locations, new HashMap<>()));
                final Set<String> moduleInstanceIds = new HashSet<String>();
                headers.forEach(header -> {
                    if (header.getModuleInstanceId() == null) {
                        return;
                    }
                    moduleInstanceIds.add(header.getModuleInstanceId());
                });
                // With no stored header naming a module instance, the open archive is asked with
                // maxRecords 1.
                if (moduleInstanceIds.isEmpty()) {
                    final TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet,
                                                                                                         location,
                                                                                                         null,
                                                                                                         ensemble);
                    moduleInstanceIds.addAll(getModuleInstanceIdsFromOpenArchive(timeSeriesSet.getTimeSeriesType(),
                                                                                  period,
                                                                                  1,
                                                                                  record));
                }
                return moduleInstanceIds.toArray(new String[moduleInstanceIds.size()]);
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        }
        return Clasz.strings.emptyArray();
    }

    /**
     * Creates, or returns the existing, archived task run for the id, marked as
     * ARCHIVE_INTEGRATION with the given workflow, time zero and creation time.
     */
    private TaskRunDescriptor getTaskRunDescriptor(final String taskRunId, final long timeZero, final long runCreationTime, final WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        final TaskProperties taskProperties = new TaskProperties(workflowDescriptor, timeZero);
        return dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(taskRunId,
                                                      SystemActivityType.ARCHIVE_INTEGRATION,
                                                      taskProperties,
                                                      runCreationTime);
    }

    /**
     * Returns the first workflow in index order for which isForecast is true.
     */
    private static WorkflowDescriptor getFirstApplicableDescriptor(final RegionConfig accessThreadRegionConfig) {
        for (int i = 0; i < accessThreadRegionConfig.getWorkflowDescriptors().size(); ++i) {
            final WorkflowDescriptor workflowDescriptor = accessThreadRegionConfig.getWorkflowDescriptors().get(i);
            if (workflowDescriptor.isForecast()) {
                return workflowDescriptor;
            }
        }

        // Reached only when the config has no forecast workflow at all.
        throw new RuntimeException("no applicable descriptor found");
    }

    /**
     * Gathers keys of external historical arrays that can be downloaded, and returns an empty set
     * when they equal the last selection for an equal period, so an unchanged request schedules
     * nothing new.
     */
    private TimeSeriesKeys getNewlyDownloadableTimeSeriesGroups(
                                                                final TimeSeriesArrays timeSeriesArrays, final Period period) {
        final TimeSeriesKeys availableTimeSeriesGroups = new TimeSeriesKeys();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
            // Only external historical series are considered; forecasts and simulations are
            // handled by the other checks in scheduleNewDataImportRequests.
            if (header.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) {
                continue;
            }
            final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
            if (timeSeriesGroup == null) {
                continue;
            }
            //add group and instance to available set
            if (header.getModuleInstanceId() != null) {
                // A header with a module instance id contributes its own key.
                availableTimeSeriesGroups.add(header);
            } else {
                // Otherwise one key is added per module instance of the header's set, each with
                // the header's group and ensemble member.
                final ModuleInstanceSet moduleInstanceDescriptors = header.getTimeSeriesSet().getModuleInstanceSet();
                if (moduleInstanceDescriptors == null) {
                    continue;
                }
                for (int j = 0; j < moduleInstanceDescriptors.size(); j++) {
                    final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(j);
                    availableTimeSeriesGroups.add(timeSeriesGroup, moduleInstanceDescriptor, header.getEnsembleMember());
                }
            }
        }
        // On the first call the stored period is null, so the equality fails and the found keys
        // are returned even if they equal the initial empty selection.
        if (availableTimeSeriesGroups.equals(selectedTimeSeriesKeys) && period.equals(this.period)) {
            return new TimeSeriesKeys();
        }
        return availableTimeSeriesGroups;
    }

    /**
     * True when at least one external forecasting header is marked for download from the archive
     * or from NetCDF storage.
     */
    private static boolean downloadExternalForecasts(final FewsTimeSeriesHeaders headers) {
        for (int i = 0; i < headers.size(); i++) {
            final FewsTimeSeriesHeader header = headers.get(i);
            if (header.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) {
                continue;
            }

            if ((header.isDownloadFromArchive() || header.isDownloadFromNetcdfStorage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any header whose task run came from archive integration has no array, an empty or
     * completely missing array, or no reliable value with a source other than 2; headers of other
     * task runs are ignored.
     */
    private static boolean downloadSimulationsFromArchive(final FewsTimeSeriesHeaders headers, final TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) {
                continue;
            }
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(headers.get(i));
            if (timeSeriesArray == null) {
                return true;
            }
            if (timeSeriesArray.isEmpty()) {
                return true;
            }
            if (timeSeriesArray.isCompletelyMissing()) {//if time series in memory array is completely missing, we also have to download the time series data.
                return true;
            }
            if (!containsUnmodifiedReliableValues(timeSeriesArray)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one value is not unreliable and its value source is not 2; an empty array
     * gives false.
     */
    private static boolean containsUnmodifiedReliableValues(
                                                            final TimeSeriesArray ts) {
        for (int i = 0; i < ts.size(); i++) {
            if (!ts.isValueUnreliable(i)) {
                if (ts.getValueSource(i) != 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether anything needs importing and stores the inputs for later build and yearly
     * methods; returns true when there are new external historical groups or, if simulated
     * downloads are allowed, archived simulations or external forecasts to fetch.
     */
    public boolean scheduleNewDataImportRequests(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, final TimeSeriesArrays timeSeriesArrays, final Period period,
                                                 final boolean allowDownloadingSimulatedDataSets, final Period forecastSearchPeriod) {
        // Must run before the fields are overwritten, because it compares against the previous
        // call's selection and period.
        final TimeSeriesKeys newAvailableTimeSeriesGroups = getNewlyDownloadableTimeSeriesGroups(timeSeriesArrays, period);

        // These four fields are stored even when the method returns false.
        this.timeSeriesArrays = timeSeriesArrays;
        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
        this.period = period;
        this.allowDownloadingSimulatedDataSets = allowDownloadingSimulatedDataSets;

        final boolean downloadSimulationsFromArchive = allowDownloadingSimulatedDataSets && downloadSimulationsFromArchive(fewsTimeSeriesHeaders, timeSeriesArrays);
        final boolean downloadExternalForecasts = allowDownloadingSimulatedDataSets && downloadExternalForecasts(fewsTimeSeriesHeaders);

        // Example: a second call with the same arrays and an equal period gives no new groups, so
        // with simulated downloads disallowed it returns false.
        if (newAvailableTimeSeriesGroups.isEmpty() && !downloadSimulationsFromArchive && !downloadExternalForecasts) {
            return false;
        }

        // The forecast search period and selection change only when work is found, so an
        // unproductive call keeps the last selection for the next comparison.
        this.forecastSearchPeriod = forecastSearchPeriod;
        this.selectedTimeSeriesKeys = newAvailableTimeSeriesGroups;
        return true;
    }

    /**
     * Removes and returns the oldest primary request, or null when the queue is empty.
     */
    public SingleExternalDataImportRequest pollPrimaryQueue() {
        return primaryDataImportQueue.pollFirst();
    }

    /**
     * Removes and returns the oldest secondary request, or null when the queue is empty.
     */
    public SingleExternalDataImportRequest pollSecondaryQueue() {
        return secondaryDataImportQueue.pollFirst();
    }

    public boolean hasQueuedPrimaryDataImportRequests() {
        return !primaryDataImportQueue.isEmpty();
    }

    public boolean hasQueuedSecondaryDataImportRequests() {
        return !secondaryDataImportQueue.isEmpty();
    }

    /**
     * Empties only the primary queue; pending yearly downloads in the secondary queue stay.
     */
    public void clearDataImportRequestQueue() {
        this.primaryDataImportQueue.clear();
    }

    /**
     * Adds every catalogue location, parameter, module instance and qualifier valid at the given
     * time that the passed region config lacks, as temporary items; items already known by
     * persistent id are left as they are.
     */
    public void extendRegionConfig(final RegionConfig regionConfig, final long time) {
        // Works on the passed config, which can differ from the one unmarshalled in the
        // constructor.
        catalogueClient.getLocations(time).forEach(location -> {
            if (regionConfig.getLocations().getByPersistentId(location.getLocationId()) != null) {
                return;
            }
            final Wgs1984Point geoPoint = new Wgs1984Point(location.getLat(),
                                                           location.getLon());

            regionConfig.getLocations().createTemporaryLocationBuilder().setId(location.getLocationId())
                        .setName(location.getLocationName())
                        .setGeoPoint(geoPoint)
                        .build();
        });

        catalogueClient.getParameters(time).forEach(remoteParameter -> {
            if (regionConfig.getParameters().getByPersistentId(remoteParameter.getParameterId()) != null) {
                return;
            }
            regionConfig.getParameters().createTemporaryParameterBuilder().setId(remoteParameter.getParameterId()).build();
        });

        // The explicit lookup before addTemporaryIfAbsent mirrors the other three loops.
        catalogueClient.getModuleInstances(time).forEach((remoteModuleInstance -> {
            final String id = remoteModuleInstance.getModuleInstanceId();
            if (regionConfig.getModuleInstanceDescriptors().getByPersistentId(id) != null) {
                return;
            }
            regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(id);
        }));

        catalogueClient.getQualifiers(time).forEach(remoteQualifier -> {
            final String id = remoteQualifier.getQualifierId();
            if (regionConfig.getQualifiers().getByPersistentId(id) != null) {
                return;
            }
            regionConfig.getQualifiers().createTemporaryQualifierBuilder().setId(remoteQualifier.getQualifierId()).build();
        });
    }

    /**
     * NONE is a separate anonymous instance, so for any instance of this class this comparison is
     * false.
     */
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Groups NetCDF forecast records of the main ensemble by forecast time, mapping each time to
     * the union of its value times and of its ensemble member ids, with "none" left out.
     */
    public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(final TimeSeriesSets timeSeriesSets,
                                                                                                          final Period period,
                                                                                                          final int maxRecords) {

        final Set<NetcdfStorageForecastMetaDataRecord> forecasts = new HashSet<>();
        Locations locations = timeSeriesSets.getLocations(period);
        // Splits the sets per location so each location gets its own query, using locations at the
        // period's start time.
        final TimeSeriesSets splittedSubsets = timeSeriesSets.createTimeSeriesSetPerLocation(locations, period.getStartTime());
        for (int i = 0; i < splittedSubsets.size(); ++i) {
            final TimeSeriesSet timeSeriesSet = splittedSubsets.get(i);
            final Locations timeSeriesSetLocations = timeSeriesSet.getLocations(period.getStartTime());
            final Location location = timeSeriesSetLocations.getFirst();
            forecasts.addAll(getNetcdfStorageForecastRecords(timeSeriesSet, location, Ensemble.ONLY_MAIN, period, maxRecords));
        }

        final Map<Long, Box<TimeSet, Set<String>>> forecastTimes = new HashMap<>();
        forecasts.forEach(forecast -> {
            // Records sharing a forecast time share one entry; for example two records at time T
            // with times {a, b} and {b, c} and members "none" and "1" give T to ({a, b, c},
            // {"1"}).
            final Box<TimeSet, Set<String>> times = forecastTimes.computeIfAbsent(forecast.getForecastTime(), t -> new Box<>(new TimeSet(), new HashSet<>()));
            final TimeSet timeSet = times.getObject0();
            forecast.getTimes().forEach(time -> {
                if (timeSet.contains(time)) {
                    return;
                }
                timeSet.add(time);
            });
            final Set<String> ensembleIds = times.getObject1();
            forecast.getTimeSeries().forEach(timeSeries -> {
                final String ensembleId = timeSeries.getEnsembleMemberId();
                // The member id "none" marks a series outside any ensemble and is not listed.
                if (ensembleId.equals("none")) {
                    return;
                }
                ensembleIds.add(ensembleId);
            });
        });

        return forecastTimes;
    }
}
