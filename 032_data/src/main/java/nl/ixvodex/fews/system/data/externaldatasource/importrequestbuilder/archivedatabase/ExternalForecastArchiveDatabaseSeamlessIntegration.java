/*
 * Connects an archive database to external forecast lookups and imports. Each lookup first asks
 * the seamless-integration filter whether the time series set and location qualify. If they don't,
 * it returns an empty result; otherwise it queries the archive reader. Import takes two steps:
 * createImportRequestsForExternalForecasts narrows the given headers with the same filter and
 * queues one request, then importFromPrimaryQueue drains the queue, has the reader fetch the data
 * and writes each returned array to the data store. The request queue is the only mutable state
 * and is shared by these calls.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.archivedatabase;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.SeamlessIntegrationFilter;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveDatabaseUtil;
import nl.ixvodex.fews.system.data.externaldatasource.api.EnsembleMemberProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalForecastSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.ForecastTimesWithEnsembles;
import nl.ixvodex.fews.system.data.externaldatasource.api.ModuleInstanceIdProvider;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.ArchiveDatabaseForecastImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExternalForecastArchiveDatabaseSeamlessIntegration implements ExternalForecastSeamlessIntegration, ModuleInstanceIdProvider, EnsembleMemberProvider {

   private static final Logger log = LogManager.getLogger();

   /**
    * Pending forecast import requests, held in a concurrent deque so requests can be queued and
    * drained from different threads. Only createImportRequestsForExternalForecasts fills it; the
    * import, clear and dispose methods empty it.
    */
   private final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> externalForecastingImportQueue
         = new ConcurrentLinkedDeque<>();

   private final ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader;
   private final DataStore dataStore;
   private final RegionConfig regionConfig;
   private final SeamlessIntegrationFilter seamlessIntegrationFilter;

   public ExternalForecastArchiveDatabaseSeamlessIntegration(ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader, DataStore dataStore, RegionConfig regionConfig) {
      this.archiveDatabaseTimeSeriesReader = archiveDatabaseTimeSeriesReader;
      this.dataStore = dataStore;
      this.regionConfig = regionConfig;
      // The filter is read from the archive database settings once, here, and every lookup and
      // request creation below tests against this one instance.
      this.seamlessIntegrationFilter = this.dataStore.getConfig().getSystemConfig().getArchives()
            .getArchiveDatabaseSettings().seamlessIntegrationFilter();
   }


   @Override
   public Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] allPeriods, int localEncodingNumber) {
      // Series outside the filter never reach the archive reader; the caller gets an empty set.
      if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig)){
         return Collections.emptySet();
      }
      return ArchiveDatabaseUtil.getEnsembleMembers(timeSeriesSet, location, archiveDatabaseTimeSeriesReader);
   }

   @Override
   public void importFromPrimaryQueue() {
      final long startTime = System.nanoTime();
      // Any failure is logged and not rethrown. The finally block adds the elapsed time to the
      // archive-import statistics even when the queue was empty or the import failed.
      try {
         importExternalForecasting();
      } catch (Exception e) {
         log.error(e);
      } finally {
         RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.IMPORT_DATA_FROM_ARCHIVE_DATABASE);
      }
   }
   @Override
   public void clearDataImportRequestQueue() {
      externalForecastingImportQueue.clear();
   }

   @Override
   public boolean hasQueuedPrimaryDataImportRequests() {
      return !externalForecastingImportQueue.isEmpty();
   }


   @Override
   public Set<String> getModuleInstanceIdsFromArchive(Period searchPeriod, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) {
      if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig)){
         return Collections.emptySet();
      }
      final String [] qualifiers = getQualifiers(timeSeriesSet);
      final String ensembleId = getEnsembleId(ensemble);
      // The reader is queried by location id, parameter id, the mapped ensemble id, the qualifier
      // ids and the set's time series type.
      return archiveDatabaseTimeSeriesReader.getModuleInstanceIds(location.getId(), timeSeriesSet.getParameter().getId(), ensembleId, qualifiers, timeSeriesSet.getTimeSeriesType());
   }

   private static String getEnsembleId(Ensemble ensemble) {
      // Maps the main-only ensemble to an empty string so the reader is queried without an
      // ensemble id; any other ensemble passes its own id unchanged.
      return ensemble.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()) ? "" : ensemble.getEnsembleId();
   }

   private static String[] getQualifiers(TimeSeriesSet timeSeriesSet) {
      // Copies the qualifier ids in the set's order; a set without qualifiers gives an empty
      // array, not null.
      final String[] qualifiers = new String[timeSeriesSet.getQualifierSet().size()];
      for (int i = 0; i < qualifiers.length; i++) {
         qualifiers[i] = timeSeriesSet.getQualifierSet().get(i).getId();
      }
      return qualifiers;
   }

   @Override
   public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period historicPeriod, int localEncodingNumber) {
      if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig)){
         return Clasz.longs.emptyList();
      }
      // Here the ensemble id comes from the set's ensemble selection rather than from
      // getEnsembleId, and the module instance id, historic period and local encoding number go to
      // the reader as well.
      return archiveDatabaseTimeSeriesReader.searchForExternalForecastTimes(location.getId(), timeSeriesSet.getParameter().getId(),
            moduleInstanceDescriptor.getId(), timeSeriesSet.getEnsembleSelection().getEnsembleId(), getQualifiers(timeSeriesSet), timeSeriesSet.getTimeSeriesType(), historicPeriod, localEncodingNumber);
   }
   
   @Override
   public Map<Long, ForecastTimesWithEnsembles> searchForExternalForecastTimesAndTimeSteps(TimeSeriesSets allTimeSeriesSets, Period historicalPeriod, int localEncodingNumber) {
      // This source offers no combined search for forecast times and time steps, so callers always
      // get an empty map.
      return Collections.emptyMap();
   }


   @Override
   public void createImportRequestsForExternalForecasts(FewsTimeSeriesHeaders external) {
      // One request is queued on every call, holding whatever headers the filter leaves.
      final FewsTimeSeriesHeaders suitableExternalForecastsHeaders = seamlessIntegrationFilter.getSuitableHeaders(external, regionConfig);
      externalForecastingImportQueue.add(new ArchiveDatabaseForecastImportRequest(suitableExternalForecastsHeaders));
   }

   @Override
   public void dispose() {
      externalForecastingImportQueue.clear();
   }

   private void importExternalForecasting() throws DataStoreException {
      // With nothing queued, the method returns before the reader or data store is touched.
      if (externalForecastingImportQueue.isEmpty()) {return;}
      // Every request taken from the queue goes to the reader in a single call.
      final Set<ArchiveDatabaseForecastImportRequest> importRequests = getImportRequests(externalForecastingImportQueue);
      final List<TimeSeriesArrays<FewsTimeSeriesHeader>> resultList = archiveDatabaseTimeSeriesReader.importExternalForecasting(importRequests);
      for (int i = 0, resultListSize = resultList.size(); i < resultListSize; i++) {
         final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = resultList.get(i);
         // Each returned array is written through its own view, created with the
         // archive-integration activity descriptor and the current wall-clock time.
         final TimeSeriesView view = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig,
               System.currentTimeMillis());
         view.write(timeSeriesArrays);
         
      }
   }

   /**
    * Polls exactly as many requests as the queue held when its size was read, so requests added
    * during the loop wait for the next import. Collecting them into a HashSet passes requests that
    * compare equal only once.
    */
   private static Set<ArchiveDatabaseForecastImportRequest> getImportRequests(ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> importQueue) {
      final Set<ArchiveDatabaseForecastImportRequest> importRequestSet = new HashSet<>();
      final int size = importQueue.size();
      for (int i = 0; i < size; i++) {
         importRequestSet.add(importQueue.pollFirst());
      }
      return importRequestSet;
   }
}
