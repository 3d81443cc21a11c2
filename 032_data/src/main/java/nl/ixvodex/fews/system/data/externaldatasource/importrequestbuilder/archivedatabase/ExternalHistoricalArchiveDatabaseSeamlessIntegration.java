/*
 * Feeds external historical series from an archive database into the data store through two
 * queues. On the primary path, createImportRequestsForObservedData filters the input arrays and
 * keeps only EXTERNAL_HISTORICAL series. It fetches their data from the reader right away and
 * queues the result; importFromPrimaryQueue later writes all of it through one view. The secondary
 * path works year by year: getAvailableYears reports the years the archive holds for the filtered
 * headers, scheduleDownloadForYearlyPeriod shifts the import period to each chosen year, fetches
 * the data and queues it, and importFromSecondaryQueue writes it. Lookups for ensemble members and
 * module instance ids return empty sets for series the seamless-integration filter rejects.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.archivedatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.SeamlessIntegrationFilter;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveDatabaseUtil;
import nl.ixvodex.fews.system.data.externaldatasource.api.EnsembleMemberProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalHistoricalSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.ModuleInstanceIdProvider;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.ArchiveDatabaseObservedImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExternalHistoricalArchiveDatabaseSeamlessIntegration implements ExternalHistoricalSeamlessIntegration, EnsembleMemberProvider, ModuleInstanceIdProvider {
   private static final Logger log = LogManager.getLogger();

   /**
    * Primary queue. Each request already holds the fetched arrays, so draining it only writes to
    * the data store.
    */
   private final ConcurrentLinkedDeque<ArchiveDatabaseObservedImportRequest> observedDataImportQueue
         = new ConcurrentLinkedDeque<>();

   /**
    * Secondary queue, filled one request per year by scheduleDownloadForYearlyPeriod and drained
    * only by importFromSecondaryQueue; clearDataImportRequestQueue and dispose clear only the
    * primary queue.
    */
   private final ConcurrentLinkedDeque<ArchiveDatabaseObservedImportRequest> secondaryImportQueue
         = new ConcurrentLinkedDeque<>();

   private final ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader;
   private final DataStore dataStore;
   private final RegionConfig regionConfig;
   private final SeamlessIntegrationFilter seamlessIntegrationFilter;

   public ExternalHistoricalArchiveDatabaseSeamlessIntegration(ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader, DataStore dataStore, RegionConfig regionConfig) {
      this.archiveDatabaseTimeSeriesReader = archiveDatabaseTimeSeriesReader;
      this.dataStore = dataStore;
      this.regionConfig = regionConfig;
      // Read once from the archive database settings; every filter test in this class uses this
      // instance.
      this.seamlessIntegrationFilter = this.dataStore.getConfig().getSystemConfig().getArchives()
            .getArchiveDatabaseSettings().seamlessIntegrationFilter();
   }


   @Override
   public Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] allPeriods, int localEncodingNumber) {
      // Series the filter rejects never reach the reader.
      if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig)){
         return Collections.emptySet();
      }
      return ArchiveDatabaseUtil.getEnsembleMembers(timeSeriesSet, location, archiveDatabaseTimeSeriesReader);
   }

   @Override
   public void importFromPrimaryQueue() {
      final long startTime = System.nanoTime();
      // Errors are logged rather than rethrown, and the elapsed time is added to the
      // archive-import statistics whether or not the import succeeded.
      try {
         importObserved();
      } catch (Exception e) {
         log.error(e);
      } finally {
         RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.IMPORT_DATA_FROM_ARCHIVE_DATABASE);
      }
   }

   private void importObserved() throws DataStoreException {
      if (observedDataImportQueue.isEmpty()) {return;}
      // One view, stamped with the current time, serves every request in this drain.
      final TimeSeriesView view = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig,
            System.currentTimeMillis());
      // Loops until the queue is empty rather than over a fixed count, so requests another thread
      // queues during the writes are written in this same pass.
      while (!observedDataImportQueue.isEmpty()) {
         final ArchiveDatabaseObservedImportRequest importRequest = observedDataImportQueue.poll();
         final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = importRequest.timeSeriesArrays();
         view.write(timeSeriesArrays);
      }
   }

   @Override
   public void clearDataImportRequestQueue() {
      observedDataImportQueue.clear();
   }

   @Override
   public boolean hasQueuedPrimaryDataImportRequests() {
      return !observedDataImportQueue.isEmpty();
   }

   @Override
   public Set<String> getModuleInstanceIdsFromArchive(Period searchPeriod, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) {
      // Rejected series get an empty set without querying the reader.
      if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig)){
         return Collections.emptySet();
      }
      final String [] qualifiers = getQualifiers(timeSeriesSet);
      final String ensembleId = getEnsembleId(ensemble);
      return archiveDatabaseTimeSeriesReader.getModuleInstanceIds(location.getId(), timeSeriesSet.getParameter().getId(), ensembleId, qualifiers, timeSeriesSet.getTimeSeriesType());
   }

   private static String[] getQualifiers(TimeSeriesSet timeSeriesSet) {
      // Qualifier ids in the set's order; no qualifiers gives an empty array.
      final String[] qualifiers = new String[timeSeriesSet.getQualifierSet().size()];
      for (int i = 0; i < qualifiers.length; i++) {
         qualifiers[i] = timeSeriesSet.getQualifierSet().get(i).getId();
      }
      return qualifiers;
   }

   private static String getEnsembleId(Ensemble ensemble) {
      // The main-only ensemble becomes an empty id for the reader query; other ensembles keep
      // their id.
      return ensemble.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()) ? "" : ensemble.getEnsembleId();
   }




   @Override
   public void createImportRequestsForObservedData(Period importPeriod, TimeSeriesArrays<FewsTimeSeriesHeader> inputTimeSeriesArrays) {

      // The filter may return null or an empty result, and either one ends the call without
      // queuing anything.
      TimeSeriesArrays<FewsTimeSeriesHeader> suitableObservedHeaders = seamlessIntegrationFilter.findSuitableTimeSeriesArrays(inputTimeSeriesArrays, regionConfig);
      if (suitableObservedHeaders==null||suitableObservedHeaders.isEmpty()){
         return;
      }
      TimeSeriesArrays<FewsTimeSeriesHeader> suitableExternalObservedHeaders = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0);

      // Keeps only arrays whose header type is EXTERNAL_HISTORICAL; the return inside the lambda
      // skips one array and does not leave the method.
      suitableObservedHeaders.forEach(timeSeriesArray -> {
         if(timeSeriesArray.getHeader().getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL){
            return;
         }
         else suitableExternalObservedHeaders.add(timeSeriesArray);
      });
      //adds suitable timeseries headers in import requests
      TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays =
            archiveDatabaseTimeSeriesReader.importExternalHistorical(importPeriod,suitableExternalObservedHeaders);
      // The archive read has already happened, at request time, for the whole import period; a
      // null result queues nothing.
      if (timeSeriesArrays==null){
         return;
      }
      // The queued request keeps the import period together with the fetched arrays.
      observedDataImportQueue.add(new ArchiveDatabaseObservedImportRequest(timeSeriesArrays, importPeriod));
   }



   @Override
   public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period importPeriod) {
      // Headers are filtered first, then gathered into a HashSet so each distinct header is sent
      // to the reader once.
      final FewsTimeSeriesHeaders externalHistoricalHeaders = seamlessIntegrationFilter
            .getSuitableHeaders(fewsTimeSeriesHeaders,regionConfig);
      final Set<FewsTimeSeriesHeader> timeSeriesHeaders = getTimeSeriesHeaders(externalHistoricalHeaders);
      return archiveDatabaseTimeSeriesReader.getAvailableYears(new ArrayList<>(timeSeriesHeaders), importPeriod);
   }

   private static Set<FewsTimeSeriesHeader> getTimeSeriesHeaders(FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
      final HashSet<FewsTimeSeriesHeader> timeSeriesHeaders = new HashSet<>();
      fewsTimeSeriesHeaders.forEach(timeSeriesHeaders::add);
      return timeSeriesHeaders;
   }

   @Override
   public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> yearsToRun, Period importPeriod) {
      final FewsTimeSeriesHeaders suitableExternalHeaders = seamlessIntegrationFilter.
            getSuitableHeaders(fewsTimeSeriesHeaders,regionConfig);
      // Identity check against the NONE constant: only that exact instance ends the call early,
      // and an empty result of another instance goes on.
      if (suitableExternalHeaders==FewsTimeSeriesHeaders.NONE){
         return;
      }
      final FastGregorianCalendar endGregorianCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
      endGregorianCalendar.setTimeInMillis(importPeriod.getEndTime());
      final FastGregorianCalendar startGregorianCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
      startGregorianCalendar.setTimeInMillis(importPeriod.getStartTime());
      // Number of calendar years the import period spans, measured in GMT; each yearly period
      // keeps this span. Example: a period from 1 December of year Y to 1 February of Y+1 gives 1,
      // so run year N yields a period from 1 December of N to 1 February of N+1, at the same times
      // of day.
      final int difference = endGregorianCalendar.get(Calendar.YEAR) - startGregorianCalendar.get(Calendar.YEAR);
      // A data store failure is logged and stops the remaining years; requests already queued for
      // earlier years stay in the queue.
      try {
         final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig, System.currentTimeMillis());
         // Turns on the overruling view period so each read below covers the shifted yearly period
         // instead of the view's own period.
         timeSeriesView.getHeaderFactory().setOverruleViewPeriodAlways(true);
         for (final Integer startYear : yearsToRun) {
            // Only the YEAR field changes; month, day and time come from the import period's start
            // and end, and both calendars are reused across iterations.
            startGregorianCalendar.set(Calendar.YEAR, startYear);
            endGregorianCalendar.set(Calendar.YEAR, startYear + difference);
            final Period period = new Period(startGregorianCalendar.getTimeInMillis(), endGregorianCalendar.getTimeInMillis());
            timeSeriesView.getHeaderFactory().setOverrulingViewPeriod(period);
            // Reads the filtered series for that year from the data store, then hands them to the
            // reader with the period; the reader's result is queued as one request for that year.
            final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = timeSeriesView.read(suitableExternalHeaders);
            TimeSeriesArrays<FewsTimeSeriesHeader> resultTimeSeriesArray = archiveDatabaseTimeSeriesReader.importExternalHistorical(period,timeSeriesArrays);
            final ArchiveDatabaseObservedImportRequest importRequest = new ArchiveDatabaseObservedImportRequest(resultTimeSeriesArray, period);
            secondaryImportQueue.add(importRequest);
         }
      } catch (DataStoreException e) {
         log.error(e);
      }
   }

   @Override
   public boolean hasQueuedSecondaryDataImportRequests() {
      // True while any yearly request is still waiting for importFromSecondaryQueue.
      return !secondaryImportQueue.isEmpty();
   }

   @Override
   public void importFromSecondaryQueue() {
      if (secondaryImportQueue.isEmpty()) {return;}
      // Drains until empty through one view; on a data store failure the error is logged and
      // requests not yet polled stay queued for the next call.
      try {
         final TimeSeriesView view = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig,
               System.currentTimeMillis());
         while (!secondaryImportQueue.isEmpty()) {
            final ArchiveDatabaseObservedImportRequest importRequest = secondaryImportQueue.pollFirst();
            final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = importRequest.timeSeriesArrays();
            view.write(timeSeriesArrays);
         }
      } catch (DataStoreException e) {
         log.error(e);
      }
   }

   @Override
   public void dispose() {
      // Only the primary queue is cleared.
      observedDataImportQueue.clear();
   }
}
