/*
 * Finds archived observed series, simulations and external forecasts through a CatalogueClient and
 * turns them into a first-in, first-out queue of single import requests. The order of calls
 * matters. scheduleNewDataImportRequests stores the headers, arrays, period and flags, and reports
 * whether anything new needs downloading. buildDataImportRequests then reads that stored state to
 * fill the queue, and callers drain it with pollFirst. The remaining methods answer catalogue
 * searches for forecast times, task runs and time series sets, and create temporary locations,
 * parameters, module instances and qualifiers for catalogue ids the local region configuration
 * lacks.
 */
package nl.ixvodex.fews.system.data.requestbuilder.geonetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.ModuleInstanceRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.ParameterRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.QualifierRecord;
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

import org.apache.log4j.Logger;

public class ElasticSearchCatalogue implements ExternalCatalogue {
   /**
    * Implementation that does nothing: searches return empty results, scheduling returns false,
    * the queue reports empty and pollFirst returns null, so code holding it never issues a
    * catalogue request.
    */
   public static final ExternalCatalogue NONE = new ExternalCatalogue() {
      @Override public void buildDataImportRequests() throws InterruptedException {}

      @Override public LongArrayList searchForExternalForecastTimes(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble, final Period period, final int maxRecords) {
         return new LongArrayList(0);
      }

      @Override public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                                                             TimeSeriesArrays timeSeriesArrays,
                                                             Period period,
                                                           boolean downloadSimulations,
                                                             Period forecastSearchPeriod) {return false;}

      @Override public boolean hasQueuedDataImportRequests() {return false;}

      @Override public void clearDataImportRequestQueue() {}

      @Override public SingleExternalDataImportRequest pollFirst() {return null;}

      @Override
      public Set<ModuleRunDescriptor> searchTaskRuns(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble, final Period period, final int maxRecords, final RegionConfig config) throws DataStoreException {return Collections.emptySet();}

      @Override public void extendRegionConfig(final RegionConfig config, long queryId) {}

      @Override public TimeSeriesSets createTimeSeriesSets(final String dataSource,
                                                          final String[] moduleInstances,
                                                          final String[] parameterIds,
                                                          final String[] locationIds,
                                                          final String[] regionsIds,
                                                          final Period queryPeriod) { return TimeSeriesSets.NONE; }

      @Override public void dispose() {}
   };

   private static final Logger log = Logger.getLogger(ElasticSearchCatalogue.class);
   /**
    * Qualifier ids in a catalogue time series set record are joined by three semicolons; for
    * example "a;;;b" splits into the two ids "a" and "b".
    */
   private static final Pattern QUALIFIER_SEPARATOR = Pattern.compile(";;;");
   /**
    * Shared zero-length result that getModuleInstanceIds returns when a time series set has no
    * module instance descriptors.
    */
   public static final String[] EMPTY_ARRAY = new String[0];
   /**
    * Filled only by buildDataImportRequests and drained from the front by pollFirst, so requests
    * come out in the order they were built.
    */
   private LinkedList<SingleExternalDataImportRequest> dataImportQueue = new LinkedList<SingleExternalDataImportRequest>();
   /**
    * This field and the next are null until scheduleNewDataImportRequests runs, and the request
    * builders dereference them, so building before scheduling fails.
    */
   private TimeSeriesArrays timeSeriesArrays = null;
   private FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
   /**
    * Starts as NEVER, so simulated-data requests are skipped until a scheduling call that returns
    * true stores a real search period.
    */
   private Period forecastSearchPeriod = Period.NEVER;
   /**
    * Keys chosen by the last scheduling call that returned true;
    * getNewlyDownloadableTimeSeriesGroups compares fresh keys against them to detect a changed
    * selection.
    */
   private TimeSeriesKeys selectedTimeSeriesKeys = new TimeSeriesKeys();
   /**
    * Null before the first scheduling call; under the equals contract a period never equals null,
    * so the first call always counts as a changed period.
    */
   private Period period = null;
   private boolean allowDownloadingSimulatedDataSets = false;

   private CatalogueClient catalogueClient;
   private DataStore dataStore;
   private final RegionConfig regionConfig;
   /**
    * Created lazily in getModuleInstanceIds with the current time at that moment, then reused by
    * every later lookup.
    */
   private TimeSeriesView view;

   /**
    * Removes and returns the oldest queued request, or null when the queue is empty.
    */
   @Override public SingleExternalDataImportRequest pollFirst() {
      return dataImportQueue.pollFirst();
   }

   /**
    * The region config is unmarshalled once and kept. createTimeSeriesSet and getModuleInstanceIds
    * resolve ids against it, while searchTaskRuns and extendRegionConfig use the config passed to
    * them.
    */
   public ElasticSearchCatalogue(final CatalogueClient catalogueClient, final DataStore dataStore) {
      this.dataStore = dataStore;
      this.regionConfig = dataStore.getConfig().unmarshalRegionConfig();
      this.catalogueClient = catalogueClient;
   }

   /**
    * Client and store become null, and the queue is replaced by a new empty list rather than
    * cleared, so a caller still holding the old list keeps its contents.
    */
   @Override public void dispose() {
      catalogueClient = null;
      dataStore = null;
      dataImportQueue = new LinkedList<SingleExternalDataImportRequest>();
   }

   /**
    * Builds the observed requests, then the simulated ones, then the external forecasts. Each step
    * appends to the queue, so pollFirst returns them in that order. All three rely on state stored
    * by scheduleNewDataImportRequests.
    */
   @Override public void buildDataImportRequests() {
      createObservedTimeSeriesDownloadRequests();
      createSingleSimulatedTimeSeriesDownloadRequest();
      createExternalForecastDownloadRequest();
   }

   /**
    * Resolves every id in the catalogue record against regionConfig, creating a temporary entry
    * for any id not found, and assembles a scalar TimeSeriesSet from the results.
    */
   private TimeSeriesSet createTimeSeriesSet(final TimeSeriesSetRecord timeSeriesSet) {

      ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(timeSeriesSet.getModuleInstanceId());
      if (moduleInstanceDescriptor == null) {
         // The entry is looked up again because the result of addTemporaryIfAbsent is not used.
         regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(timeSeriesSet.getModuleInstanceId());
         moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(timeSeriesSet.getModuleInstanceId());
      }

      Parameter parameter = regionConfig.getParameters().getByPersistentId(timeSeriesSet.getParameterId());
      if (parameter == null) {
         parameter = regionConfig.getParameters().createTemporaryParameterBuilder().setId(timeSeriesSet.getParameterId()).build();
      }

      Location location = regionConfig.getLocations().getByPersistentId(timeSeriesSet.getLocationId());
      if (location == null) {
         // Only unknown locations cost a catalogue round trip. The temporary location takes its id
         // and name from the catalogue and a WGS 1984 point built from latitude then longitude.
         LocationRecord location1 = catalogueClient.getLocation(timeSeriesSet.getLocationId());
         Wgs1984Point point = new Wgs1984Point(location1.getLat(), location1.getLon());
         location = regionConfig.getLocations().createTemporaryLocationBuilder().setId(location1.getLocationId()).setName(location1.getLocationName()).setGeoPoint(point).build();

      }

      // A null qualifier string or the literal "none" leaves QualifierSet.NONE.
      QualifierSet qualifierSet = QualifierSet.NONE;
      String qualifierIds = timeSeriesSet.getQualifierIds();
      if (qualifierIds != null && !TextUtils.equals("none", qualifierIds)) {
         String[] qualifiers = QUALIFIER_SEPARATOR.split(qualifierIds);
         Qualifier[] qualifierObjects = new Qualifier[qualifiers.length];
         // Keeps the ids in their split order. Each id missing from the config becomes a temporary
         // qualifier, so the array has no null slots.
         for (int i = 0; i < qualifiers.length; i++) {
            String qualifier = qualifiers[i];
            Qualifier qualifier1 = regionConfig.getQualifiers().getByPersistentId(qualifier);
            if (qualifier1 == null) {
               qualifierObjects[i] = regionConfig.getQualifiers().createTemporaryQualifierBuilder().setId(qualifier).build();
            } else {
               qualifierObjects[i] = qualifier1;
            }

         }

         qualifierSet = regionConfig.getQualifiers().getQualifierSet(qualifierObjects);
      }

      // Converts the archive's integer type code to a local type; see
      // getTimeSeriesTypeFromArchiveType.
      TimeSeriesType timeSeriesType = getTimeSeriesTypeFromArchiveType(timeSeriesSet.getTimeSeriesType());
      // The time step id is resolved in GMT, whatever the local time zone.
      TimeStep timeStep = regionConfig.getTimeSteps().get(timeSeriesSet.getTimeStepId(), TimeZoneUtils.GMT);

      // Ensemble ids "none" and "main" both use the constructor without an ensemble selection. Any
      // other ensemble id is passed with its member id as an EnsembleSelection.
      if (!TextUtils.equals(timeSeriesSet.getEnsembleId(), "none") && !TextUtils.equals(timeSeriesSet.getEnsembleId(), "main")) {
         EnsembleSelection ensembleSelection = new EnsembleSelection(timeSeriesSet.getEnsembleId(), timeSeriesSet.getEnsembleMemberId());
         // Both branches use the same empty first argument, NEVER relative periods, TimeSpan.NONE
         // and ADD_ORIGINALS mode; only the ensemble selection differs.
         return new TimeSeriesSet("",
                                  moduleInstanceDescriptor,
                                  TimeSeriesValueType.SCALAR,
                                  parameter,
                                  qualifierSet,
                                  LocationUtils.asList(location),
                                  timeSeriesType,
                                  timeStep,
                                  RelativePeriod.NEVER,
                                  TimeSpan.NONE,
                                  RelativePeriod.NEVER,
                                  TimeSeriesReadWriteMode.ADD_ORIGINALS,
                                  ensembleSelection,
                                  regionConfig.getTimeSeriesSetBuilderFactory().create());
      } else {
         return new TimeSeriesSet("",
                                  moduleInstanceDescriptor,
                                  TimeSeriesValueType.SCALAR,
                                  parameter,
                                  qualifierSet,
                                  LocationUtils.asList(location),
                                  timeSeriesType,
                                  timeStep,
                                  RelativePeriod.NEVER,
                                  TimeSpan.NONE,
                                  RelativePeriod.NEVER,
                                  TimeSeriesReadWriteMode.ADD_ORIGINALS,
                                  regionConfig.getTimeSeriesSetBuilderFactory().create());
      }
   }

   /**
    * Maps the observed code to EXTERNAL_HISTORICAL and the simulated code to
    * SIMULATED_FORECASTING. Every other value, including an unknown one, falls through to
    * EXTERNAL_FORECASTING.
    */
   private static TimeSeriesType getTimeSeriesTypeFromArchiveType(final int simulated) {
      if (simulated == ArchiveTimeSeriesType.OBSERVED.getType())
         return TimeSeriesType.EXTERNAL_HISTORICAL;
      if (simulated == ArchiveTimeSeriesType.SIMULATED.getType())
         return TimeSeriesType.SIMULATED_FORECASTING;
      return TimeSeriesType.EXTERNAL_FORECASTING;
   }

   /**
    * Queries forecast times once per module instance id and concatenates the results. maxRecords
    * limits each query, not the total, and times repeated across ids are kept.
    */
   @Override
   public LongArrayList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, final Period period, final int maxRecords) {
      LongArrayList times = new LongArrayList();
      // A null or NEVER period returns the empty list before the catalogue is contacted.
      if (period == null || period == Period.NEVER) {
         return times;
      }
      String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location);
      for (String moduleInstanceId : moduleInstanceIds) {
         TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, ensemble);
         ArrayList<ExternalForecastMetaDataRecord> forecastTimes = catalogueClient.getExternalForecastMetaDataRecords(period, timeSeriesRecord, maxRecords);

         for (ExternalForecastMetaDataRecord record : forecastTimes) {
            times.add(record.getExternalForecastTime());
         }

      }
      return times;
   }

   /**
    * Queries observed metadata with the given filters and converts each record. The HashSet drops
    * records that convert to equal TimeSeriesSets.
    */
   @Override public TimeSeriesSets createTimeSeriesSets(final String dataSource,
                                                     final String[] moduleInstances,
                                                     final String[] parameterIds,
                                                     final String[] locationIds,
                                                     final String[] regionsIds,
                                                     final Period queryPeriod) {

      HashSet<TimeSeriesSet> resultSet = new HashSet<TimeSeriesSet>();

      ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = catalogueClient.
         getObservedMetaDataRecords(dataSource, queryPeriod, moduleInstances, parameterIds, locationIds, regionsIds);

      // Conversion can trigger catalogue location lookups and create temporary config entries for
      // ids the config lacks.
      observedMetaDataRecords.forEach(queryResult -> resultSet.add(createTimeSeriesSet(queryResult)));

      return new TimeSeriesSets(resultSet);

   }

   /**
    * Groups headers by the catalogue forecast record they match, so each record yields exactly one
    * import request covering all its headers.
    */
   private void createExternalForecastDownloadRequest() {
      final Map<ExternalForecastMetaDataRecord, TimeSeriesKeys> externalForecastsToBeImported = new HashMap<ExternalForecastMetaDataRecord, TimeSeriesKeys>();
      for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
         FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
         // Only external-forecast headers marked for download from the archive are queried, each
         // at its own external forecast time.
         if (fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && fewsTimeSeriesHeader.isDownloadFromArchive()) {
            TimeSeriesRecord seriesToCreateRecord = ArchiveIntegrationUtil.createRecordFromHeader(fewsTimeSeriesHeader);
            ArrayList<ExternalForecastMetaDataRecord> externalForecastRecords = catalogueClient.getExternalForecastMetaDataRecords(seriesToCreateRecord,
                                                                                                                   fewsTimeSeriesHeader.getExternalForecastTime());
            for (ExternalForecastMetaDataRecord externalForecastRecord : externalForecastRecords) {
               // The record is a HashMap key, so grouping depends on its equals and hashCode. A
               // header matching two records is added to both groups.
               if (!externalForecastsToBeImported.containsKey(externalForecastRecord)) {
                  externalForecastsToBeImported.put(externalForecastRecord, new TimeSeriesKeys());
               }
               externalForecastsToBeImported.get(externalForecastRecord).add(fewsTimeSeriesHeader);
            }
         }
      }

      externalForecastsToBeImported.forEach((externalForecastRecord, timeSeriesKeysMap) -> {
         SingleExternalForecastImportRequest singleExternalForecastImportRequest = new SingleExternalForecastImportRequest(externalForecastRecord,
                                                                                                                           timeSeriesKeysMap);
         dataImportQueue.add(singleExternalForecastImportRequest);
      });

   }

   /**
    * Queues one request per simulation record of every archive task run that has simulated headers
    * without usable data. Those requests share that task run's collected keys.
    */
   private void createSingleSimulatedTimeSeriesDownloadRequest() {
      // Nothing is queued unless simulations were allowed and a forecast search period other than
      // null or NEVER was stored.
      if (!allowDownloadingSimulatedDataSets) {
         return;
      }
      if (forecastSearchPeriod == null || forecastSearchPeriod == Period.NEVER) {
         log.debug("There is no forecast search period defined, fews will not search for simulations in the archive");
         return;
      }

      final HashMap<String, TimeSeriesKeys> downloadableTaskRunIds = new HashMap<String, TimeSeriesKeys>();
      for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
         FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);

         if (!fewsTimeSeriesHeader.getTimeSeriesType().isSimulated()) {
            continue;
         }

         final TaskRunDescriptor taskRunDescriptor = fewsTimeSeriesHeader.getTaskRunDescriptor();
         // Only task runs created by archive integration can be downloaded again from the archive;
         // local runs are skipped.
         if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) {
            continue;
         }

         // Headers whose arrays already hold usable values are skipped, so loaded simulations are
         // not fetched twice.
         if (isTimeSeriesAvailable(timeSeriesArrays.get(fewsTimeSeriesHeader))) {
            continue;
         }

         String archiveTaskRunId = taskRunDescriptor.getId();
         if (!downloadableTaskRunIds.containsKey(archiveTaskRunId)) {
            downloadableTaskRunIds.put(archiveTaskRunId, new TimeSeriesKeys());
         }
         downloadableTaskRunIds.get(archiveTaskRunId).add(fewsTimeSeriesHeader);
      }

      // HashMap iteration order is unspecified, so the queue order across task runs is not fixed.
      downloadableTaskRunIds.forEach((taskRunId, timeSeriesKeys ) -> {
         timeSeriesKeys = downloadableTaskRunIds.get(taskRunId);

         for (SimulatedMetaDataRecord simulationRecord : catalogueClient.getSimulatedMetaDataRecords(taskRunId)) {
            dataImportQueue.add(new SingleSimulatedDataImportRequest(simulationRecord, timeSeriesKeys));
         }

      });

   }

   /**
    * Returns true as soon as a value is neither unreliable nor has value source 2. Null, empty or
    * completely missing arrays return false. For example, two values where the first is unreliable
    * and the second has source 2 gives false.
    */
   private static boolean isTimeSeriesAvailable(TimeSeriesArray timeSeries) {
      if (timeSeries == null) {
         return false;
      }
      if (timeSeries.isEmpty()) {
         return false;
      }
      if (timeSeries.isCompletelyMissing()) {
         return false;
      }
      for (int i = 0; i < timeSeries.size(); i++) {
         if (timeSeries.isValueUnreliable(i)) {
            continue;
         }
         if (timeSeries.getValueSource(i) == 2) {
            continue;
         }
         return true;
      }
      return false;
   }

   /**
    * Asks the catalogue for simulations of this set and location per module instance id. Each
    * archive task run is registered in the data store, and the module runs are returned in
    * insertion order.
    */
   @Override public Set<ModuleRunDescriptor> searchTaskRuns(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble, final Period period, final int maxRecords, final RegionConfig config) throws DataStoreException {
      LinkedHashSet<ModuleRunDescriptor> moduleRunDescriptors = new LinkedHashSet<ModuleRunDescriptor>();

      String[] moduleIds = getModuleInstanceIds(timeSeriesSet, location);
      // Module ids are checked before the period, so this error is logged even when the period is
      // null or NEVER.
      if (moduleIds.length == 0) {
         log.error("It was not possible to determine the module instance ids for parameter " + timeSeriesSet.getParameter().getId() + " and location " + location);
         return moduleRunDescriptors;
      }

      // A null or NEVER period returns the empty set without querying.
      if (period == null || period == Period.NEVER)
         return moduleRunDescriptors;

      for (String moduleId : moduleIds) {
         TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleId, ensemble);
         ArrayList<SimulatedMetaDataRecord> simulationRecords = catalogueClient.getSimulatedMetaDataRecords(period, timeSeriesRecord, maxRecords);

         for (SimulatedMetaDataRecord simulatedMetaDataRecord : simulationRecords) {
            String archiveTaskrunId = simulatedMetaDataRecord.getTaskRunId();
            String workflowId = simulatedMetaDataRecord.getWorkflowId();
            long timeZero = simulatedMetaDataRecord.getTimeZero();
            long modificationTime = simulatedMetaDataRecord.getDispatchTime();

            // A workflow id unknown to the config falls back to the first forecast workflow. If
            // there is none, a RuntimeException aborts the whole search.
            WorkflowDescriptor workflowDescriptor = config.getWorkflowDescriptors().get(workflowId);

            if (workflowDescriptor == null) {
               workflowDescriptor = getFirstApplicableDescriptor(config);
            }

            // addArchivedIfAbsent returns the existing or newly registered task run. Runs whose
            // isRunning is false add no module run.
            TaskRunDescriptor descriptor = getTaskRunDescriptor(archiveTaskrunId, timeZero, modificationTime, workflowDescriptor);
            if (!descriptor.isRunning()) {
               continue;
            }

            ModuleInstanceDescriptor moduleInstanceDescriptor = config.getModuleInstanceDescriptors().getByPersistentId(timeSeriesRecord.getModuleInstanceId());
            // addIfAbsent keeps repeated searches from registering duplicate module runs for the
            // same task run, module instance and ensemble.
            ModuleRunDescriptor moduleRunDescriptor = dataStore.getRuns().getModuleRunDescriptors().addIfAbsent(descriptor, moduleInstanceDescriptor, ensemble);

            moduleRunDescriptors.add(moduleRunDescriptor);

         }
      }
      return moduleRunDescriptors;
   }

   /**
    * Returns the single descriptor's id directly when the set has one. When it has several,
    * returns the distinct module instance ids found on the headers of existing series for this
    * location. When it has none, returns an empty array.
    */
   private String[] getModuleInstanceIds(final TimeSeriesSet timeSeriesSet, final Location location) {
      String[] moduleIds;

      if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
         moduleIds = new String[] { timeSeriesSet.getModuleInstanceDescriptors().get(0).getId() };
      } else if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1) {

         try {
            Locations locations = LocationUtils.asList(location);
            if (view == null) {
               // Created on the first multi-instance lookup with the current time, then reused, so
               // later lookups see the view from that first moment.
               view = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
            }

            //Retrieve all the time series to determine which module instances are attached to the time series.
            FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSet.createSubSet(locations));

            HashSet<String> strings = new HashSet<String>();
            headers.forEach(fewsTimeSeriesHeader -> strings.add(fewsTimeSeriesHeader.getModuleInstanceId()));

            // Comes from a HashSet, so the id order is unspecified and may be empty if no series
            // exist.
            moduleIds = strings.toArray(new String[strings.size()]);

         } catch (DataStoreException e) {
            // Wrapped because the method declares no checked exception; callers see an unchecked
            // failure.
            throw new RuntimeException(e);
         }

      } else {
         moduleIds = EMPTY_ARRAY;
      }

      return moduleIds;
   }

   /**
    * Wraps the workflow and time zero in TaskProperties and registers the run as
    * ARCHIVE_INTEGRATION, using the catalogue dispatch time as its modification time.
    */
   private TaskRunDescriptor getTaskRunDescriptor(String archiveTaskrunId,
                                                  long timeZero,
                                                  long modificationTime,
                                                  final WorkflowDescriptor descriptor) throws DataStoreException {
      TaskProperties properties = new TaskProperties(descriptor, timeZero);
      return dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(archiveTaskrunId,
                                                                             SystemActivityType.ARCHIVE_INTEGRATION,
                                                                         properties,
                                                                             modificationTime);
   }

   /**
    * Scans workflows in config order and returns the first one that is a forecast, throwing when
    * none qualifies.
    */
   private static WorkflowDescriptor getFirstApplicableDescriptor(final RegionConfig config) {
      for (int i = 0; i < config.getWorkflowDescriptors().size(); i++) {
         WorkflowDescriptor workflowDescriptor = config.getWorkflowDescriptors().get(i);
         if (workflowDescriptor.isForecast()) {
            return workflowDescriptor;
         }
      }
      throw new RuntimeException("no applicable descriptor found");
   }

   /**
    * The search request splits the stored arrays and period into download periods. For each period
    * it groups query parameters by time step and parameter, makes one catalogue query per group
    * and queues the matching records.
    */
   private void createObservedTimeSeriesDownloadRequests() {
      ObservedTimeSeriesOpenArchiveSearchRequest observedTimeSeriesOpenArchiveSearchRequest = new ObservedTimeSeriesOpenArchiveSearchRequest(timeSeriesArrays, period, dataStore);

      for (int i = 0; i < observedTimeSeriesOpenArchiveSearchRequest.getPeriodCount(); i++) {
         DownloadPeriod downloadPeriod = observedTimeSeriesOpenArchiveSearchRequest.getPeriod(i);
         Period period1 = downloadPeriod.getPeriod();
         Map<Box<TimeStep, Parameter>,
            ArrayList<ObservedQueryParameter>> observedQueryParameterByTimeStepAndParameter = observedTimeSeriesOpenArchiveSearchRequest.getTimeSeriesRecord(period1);

         // A download period with no groups makes no catalogue call.
         if (observedQueryParameterByTimeStepAndParameter.isEmpty()) {
            continue;
         }

         for (Map.Entry<Box<TimeStep, Parameter>, ArrayList<ObservedQueryParameter>> timeStepParameterArrayListEntry : observedQueryParameterByTimeStepAndParameter.entrySet()) {
            ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = catalogueClient.getObservedMetaDataRecords(period1, timeStepParameterArrayListEntry.getValue());
            addObservedDataDownloadRequestsToQueue(downloadPeriod, observedMetaDataRecords, timeStepParameterArrayListEntry.getKey());
         }

      }

   }

   /**
    * Each catalogue record becomes an observed import request that receives only the download
    * period's keys whose group parameter id equals the id of the box's first object.
    */
   private void addObservedDataDownloadRequestsToQueue(final DownloadPeriod downloadPeriod, final ArrayList<ObservedMetaDataRecord> recordsToDownload, final Box<TimeStep, Parameter> timeStepParameterBox) {

      for (ObservedMetaDataRecord observedMetaDataRecord : recordsToDownload) {
         SingleObservedDataOpenDapImportRequest singleExternalDataImportRequest = new SingleObservedDataOpenDapImportRequest(observedMetaDataRecord);

         TimeSeriesKeys keysToBeReplaced = downloadPeriod.getTimeSeriesKeys();

         int size = keysToBeReplaced.size();
         for (int i = 0; i < size; i++) {
            if (TextUtils.equals(keysToBeReplaced.getTimeSeriesGroup(i).getParameterId(), timeStepParameterBox.getObject1().getId())) {
               // Copies the key at index i from the period's keys into the request's own keys.
               singleExternalDataImportRequest.getTimeSeriesKeys().add(keysToBeReplaced, i);
            }
         }

         // A record that matches no key is dropped rather than queued with nothing to replace.
         if (singleExternalDataImportRequest.getTimeSeriesKeys().isEmpty()) {
            continue;
         }

         log.debug("Added to the following observedMetaDataRecord to the download queue " + singleExternalDataImportRequest.getObservedMetaDataRecord());

         dataImportQueue.add(singleExternalDataImportRequest);
      }
   }

   /**
    * Collects keys for external historical arrays only. A header with a module instance id adds
    * itself; otherwise one key is added per module instance in its set, with the header's group
    * and ensemble member. The keys are returned only when they differ from the last selection or
    * the period changed; otherwise the result is empty.
    */
   private TimeSeriesKeys getNewlyDownloadableTimeSeriesGroups(final TimeSeriesArrays timeSeriesArrays, final Period period) {
      TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
      for (int i = 0; i < timeSeriesArrays.size(); i++) {
         TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
         FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
         if (header.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
            continue;

         TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();

         if (header.getModuleInstanceId() != null) {
            timeSeriesKeys.add(header);
         } else {
            ModuleInstanceSet moduleInstances = header.getTimeSeriesSet().getModuleInstanceSet();
            if (moduleInstances != null) {
               for (int j = 0; j < moduleInstances.size(); j++) {
                  ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstances.get(j);
                  timeSeriesKeys.add(timeSeriesGroup, moduleInstanceDescriptor, header.getEnsembleMember());
               }
            }
         }

      }
      // Example: a second call with the same arrays and an equal period gives equal keys, so it
      // returns an empty TimeSeriesKeys meaning nothing new.
      return (!timeSeriesKeys.equals(selectedTimeSeriesKeys)) || (!period.equals(this.period)) ? timeSeriesKeys : new TimeSeriesKeys();
   }

   /**
    * Returns true on the first external-forecast header marked for archive download, otherwise
    * false.
    */
   private static boolean downloadExternalForecastsFromArchive(FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
      for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
         FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
         if (fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && fewsTimeSeriesHeader.isDownloadFromArchive()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns false if there are no archive-integration headers. Otherwise only the first such
    * header decides. It returns true if that header's array is absent, empty, completely missing
    * or has no reliable value whose source is not 2, and false if it has one. Later
    * archive-integration headers are not examined.
    */
   private static boolean downloadSimulationsFromArchive(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays timeSeriesArrays) {
      for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
         FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
         if (fewsTimeSeriesHeader.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) {
            continue;
         }

         TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(fewsTimeSeriesHeader);
         if (timeSeriesArray == null) {
            return true;
         }

         if (timeSeriesArray.isEmpty()) {
            return true;
         }

         if (timeSeriesArray.isCompletelyMissing()) {
            return true;
         }

         for (int j = 0; j < timeSeriesArray.size(); j++) {
            if (timeSeriesArray.isValueUnreliable(j)) {
               continue;
            }

            if (timeSeriesArray.getValueSource(j) == 2) {
               continue;
            }

            return false;
         }

         return true;
      }

      return false;
   }

   /**
    * The new keys are computed before the fields are overwritten, because the comparison uses the
    * previous period and selection.
    */
   @Override
   public boolean scheduleNewDataImportRequests(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, final TimeSeriesArrays timeSeriesArrays, final Period period, final boolean downloadSimulations, final Period forecastSearchPeriod) {
      TimeSeriesKeys newDataTimeSeries = getNewlyDownloadableTimeSeriesGroups(timeSeriesArrays, period);

      // These four fields update even when false is returned, so the next call compares against
      // this period.
      this.timeSeriesArrays = timeSeriesArrays;
      this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
      this.period = period;
      this.allowDownloadingSimulatedDataSets = downloadSimulations;

      // Both import flags require the downloadSimulations argument to be true.
      boolean scheduleSimulationDataImport = allowDownloadingSimulatedDataSets && downloadSimulationsFromArchive(fewsTimeSeriesHeaders, timeSeriesArrays);

      boolean scheduleExternalForecastsDataImport = allowDownloadingSimulatedDataSets && downloadExternalForecastsFromArchive(fewsTimeSeriesHeaders);

      //nothing new to download
      if (newDataTimeSeries.isEmpty() && !scheduleSimulationDataImport && !scheduleExternalForecastsDataImport) {
         return false;
      }

      this.forecastSearchPeriod = forecastSearchPeriod;

      selectedTimeSeriesKeys = newDataTimeSeries;

      return true;
   }

   @Override public boolean hasQueuedDataImportRequests() {
      return !dataImportQueue.isEmpty();
   }

   /**
    * Empties the current list in place; unlike dispose, it does not swap in a new one.
    */
   @Override public void clearDataImportRequestQueue() {
      dataImportQueue.clear();
   }


   /**
    * For each location, parameter, module instance and qualifier the catalogue lists for the
    * query, creates a temporary entry in the given config when its persistent id is unknown.
    * Existing entries are left unchanged. The four catalogue calls run in that order.
    */
   @Override public void extendRegionConfig(final RegionConfig config, long queryId) {
      ArrayList<LocationRecord> locationRecords = catalogueClient.getLocations(queryId);
      locationRecords.forEach(location -> {
         Location location1 = config.getLocations().getByPersistentId(location.getLocationId());
         if (location1 != null) {
            return;
         }
         // Unknown locations are built from the catalogue record's id, name and a point from
         // latitude then longitude.
         Wgs1984Point point = new Wgs1984Point(location.getLat(), location.getLon());
         config.getLocations().createTemporaryLocationBuilder().setId(location.getLocationId()).setName(location.getLocationName()).setGeoPoint(point).build();
      });

      ArrayList<ParameterRecord> parameterRecords = catalogueClient.getParameters(queryId);
      parameterRecords.forEach(parameter -> {
         Parameter parameter1 = config.getParameters().getByPersistentId(parameter.getParameterId());
         if (parameter1 != null) {
            return;
         }
         // Only the id is set on temporary parameters; no other catalogue attribute is copied.
         config.getParameters().createTemporaryParameterBuilder().setId(parameter.getParameterId()).build();
      });

      ArrayList<ModuleInstanceRecord> moduleInstanceRecords = catalogueClient.getModuleInstances(queryId);
      moduleInstanceRecords.forEach(moduleInstance -> {
         String persistentId = moduleInstance.getModuleInstanceId();
         ModuleInstanceDescriptor byPersistentId = config.getModuleInstanceDescriptors().getByPersistentId(persistentId);
         if (byPersistentId != null) {
            return;
         }
         config.getModuleInstanceDescriptors().addTemporaryIfAbsent(persistentId);
      });

      ArrayList<QualifierRecord> qualifierRecords = catalogueClient.getQualifiers(queryId);
      qualifierRecords.forEach(qualifier -> {
         String persistentId = qualifier.getQualifierId();
         Qualifier persistentIdObject = config.getQualifiers().getByPersistentId(persistentId);
         if (persistentIdObject != null) {
            return;
         }
         // Temporary qualifiers likewise carry only their id.
         config.getQualifiers().createTemporaryQualifierBuilder().setId(qualifier.getQualifierId()).build();
      });


   }
}
