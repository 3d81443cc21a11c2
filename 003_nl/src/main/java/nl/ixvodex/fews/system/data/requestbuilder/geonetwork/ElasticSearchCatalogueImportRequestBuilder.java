/*
 * Turns the time series currently loaded into a FIFO queue of archive import requests for observed
 * data and, optionally, for one simulation run. Callers first call scheduleNewDataImportRequests,
 * which stores the loaded series, the observed period and the simulation settings, and reports
 * whether anything new is to be fetched. Then buildDataImportRequests queries the Elasticsearch
 * client and fills the queue, and callers drain it with pollFirst. Observed requests are built
 * first, so they always leave the queue ahead of the simulated request.
 */
package nl.ixvodex.fews.system.data.requestbuilder.geonetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceRequestBuilder;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.opendap.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.opendap.SingleSimulatedDataImportRequest;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class ElasticSearchCatalogueImportRequestBuilder implements ExternalDataSourceRequestBuilder {
    private final static Logger log = Logger.getLogger(ElasticSearchCatalogueImportRequestBuilder.class);
    /**
     * FIFO queue filled by buildDataImportRequests and drained by pollFirst, which returns null
     * once it is empty.
     */
    private LinkedList<SingleExternalDataImportRequest> dataImportQueue = new LinkedList<SingleExternalDataImportRequest>();
    /**
     * Set by scheduleNewDataImportRequests; buildDataImportRequests reads it, so scheduling must
     * come first.
     */
    private TimeSeriesArrays timeSeriesArrays = null;
    private Period forecastSearchPeriod = Period.NEVER;
    /**
     * Groups of external historical series from the last accepted schedule; compared against the
     * next schedule to detect whether anything changed.
     */
    private Set<TimeSeriesGroup> selectedGroups = new HashSet<TimeSeriesGroup>();
    /**
     * Observed period from the last schedule call; null until the first call.
     */
    private Period period = null;
    private boolean allowDownloadingSimulatedDataSets = false;

    private ElasticSearchClient elasticSearchClient;
    private DataStore dataStore;

    public SingleExternalDataImportRequest pollFirst() {
        return dataImportQueue.pollFirst();
    }

    public ElasticSearchCatalogueImportRequestBuilder(
            ElasticSearchClient elasticSearchClient,
            DataStore dataStore) {
        this.dataStore = dataStore;
        this.elasticSearchClient = elasticSearchClient;
    }

    public void dispose() {
        this.elasticSearchClient = null;
        this.dataStore = null;
        this.dataImportQueue = null;
    }

    /**
     * The order sets the queue order: all observed requests are queued before the single simulated
     * request.
     */
    public void buildDataImportRequests() {
        createObservedTimeSeriesDownloadRequests();
        createSingleSimulatedTimeSeriesDownloadRequest();
    }

    private void createSingleSimulatedTimeSeriesDownloadRequest() {
        // An already loaded non-empty simulated forecast blocks the archive search, matching the
        // check in scheduleNewDataImportRequests.
        if (!allowDownloadingSimulatedDataSets || containsNonEmptySimulatedForecastingTimeSeries(timeSeriesArrays)) {
            return;
        }
        if (forecastSearchPeriod == null) {
            log.info("There is no forecast search period defined, fews will not search for simulations in the archive");
            return;
        }

        // Every simulated forecasting header is included, even an empty one, so the search covers
        // all locations and parameters shown.
        ArrayList<TimeSeriesRecord> timeSeries = new ArrayList<TimeSeriesRecord>();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header =
                    (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
            if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
                TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromHeader(header);
                timeSeries.add(timeSeriesRecord);
            }
        }

        // At most one request is queued, for the single newest run the client finds in the
        // forecast search period; nothing is queued when it finds none.
        SimulatedMetaDataRecord mostRecentRecord = elasticSearchClient.getMostRecentSimulatedMetaDataRecord(this.forecastSearchPeriod, timeSeries);
        if (mostRecentRecord != null) {
            dataImportQueue.add(new SingleSimulatedDataImportRequest(mostRecentRecord));
        }
    }

    private void createObservedTimeSeriesDownloadRequests() {
        try {
            // The view is used by the search request to re-read series that were loaded over a
            // shorter span than the requested period.
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(System.currentTimeMillis());
            timeSeriesView.setRemoveArchiveMissingOnRead(false);

            // The search request splits the requested period into sub-periods, each with the
            // groups that still need data there.
            ObservedTimeSeriesGeoNetworkSearchRequest observedTimeSeriesGeoNetworkSearchRequest = new ObservedTimeSeriesGeoNetworkSearchRequest(timeSeriesArrays, period, timeSeriesView);

            for (int i = 0; i < observedTimeSeriesGeoNetworkSearchRequest.getPeriodCount(); i++) {
                DownloadPeriod downloadPeriod = observedTimeSeriesGeoNetworkSearchRequest.getPeriod(i);
                Period period = downloadPeriod.getPeriod();

                // Records for one sub-period are grouped by parameter, so each parameter gets its
                // own catalogue query for that sub-period.
                Map<Parameter, ArrayList<TimeSeriesRecord>> recordsPerParameter = observedTimeSeriesGeoNetworkSearchRequest.getTimeSeriesRecord(period);
                if (!recordsPerParameter.isEmpty()) {
                    for (Map.Entry<Parameter, ArrayList<TimeSeriesRecord>> timeSeriesRecords : recordsPerParameter.entrySet()) {
                        ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = elasticSearchClient.getObservedMetaDataRecords(period, timeSeriesRecords.getValue());
                        addObservedDataDownloadRequestsToQueue(downloadPeriod, observedMetaDataRecords, timeSeriesRecords.getKey());
                    }
                }
            }
        }
        catch (DataStoreException e) {
            log.error("Error when trying to create a time series view", e);
        }
    }

    /**
     * Each metadata record becomes one request, linked to the groups of this download period whose
     * parameter id equals the queried parameter. A request with no matching group is dropped
     * rather than queued.
     */
    private void addObservedDataDownloadRequestsToQueue(DownloadPeriod downloadPeriod, ArrayList<ObservedMetaDataRecord> downloads, Parameter parameter) {
        for (ObservedMetaDataRecord observedMetaDataRecord : downloads) {
            SingleObservedDataOpenDapImportRequest singleObservedDataOpenDapImportRequest = new SingleObservedDataOpenDapImportRequest(observedMetaDataRecord);
            for (Iterator<TimeSeriesGroup> timeSeriesGroupIterator = downloadPeriod.getIterator(); timeSeriesGroupIterator.hasNext(); ) {
                TimeSeriesGroup timeSeriesGroup = timeSeriesGroupIterator.next();
                if (TextUtils.equals(timeSeriesGroup.getParameterId(), parameter.getId())) {
                    singleObservedDataOpenDapImportRequest.addTimeSeriesGroup(timeSeriesGroup);
                }
            }
            if (singleObservedDataOpenDapImportRequest.hasTimeSeriesGroups()) {
                log.debug("Added to the following observedMetaDataRecord to the download queue " + singleObservedDataOpenDapImportRequest.getObservedMetaDataRecord());
                dataImportQueue.add(singleObservedDataOpenDapImportRequest);
            }
        }
    }

    /**
     * Returns the groups of all loaded external historical series. It returns an empty set when
     * those groups and the period both equal what the last schedule stored, so an unchanged view
     * does not queue the same downloads again.
     */
    private Set<TimeSeriesGroup> getNewlyDownloadableTimeSeriesGroups(TimeSeriesArrays timeSeriesArrays, Period period) {
        // collects the groups of the loaded external historical time series
        Set<TimeSeriesGroup> newTimeSeriesGroups = new HashSet<TimeSeriesGroup>();

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader =
                    (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();

            if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                TimeSeriesGroup timeSeriesGroup = fewsTimeSeriesHeader.getTimeSeriesGroup();
                newTimeSeriesGroups.add(timeSeriesGroup);
            }
        }
        // This runs before scheduleNewDataImportRequests overwrites the fields, so selectedGroups
        // and this.period still hold the previous call's values.
        if (newTimeSeriesGroups.equals(selectedGroups) && period.equals(this.period)) {
            return new HashSet<TimeSeriesGroup>();
        }
        return newTimeSeriesGroups;
    }

    /**
     * True as soon as one simulated forecasting series holds data; empty simulated series do not
     * count.
     */
    private static boolean containsNonEmptySimulatedForecastingTimeSeries(TimeSeriesArrays loadedTimeSeries) {
        for (int i = 0; i < loadedTimeSeries.size(); i++) {
            TimeSeriesArray timeSeriesArray = loadedTimeSeries.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING &&
                !timeSeriesArray.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method should be called to reset the TimeSeriesGroups that this import request builds import requests for.
     *
     * @param timeSeriesArrays the loaded time series
     * @param observedDataPeriod the time range of the observed data
     * @param allowDownloadingSimulatedTimeSeries whether simulated series should be imported from the archive
     * @param forecastSearchPeriod the search range of the most recent simulation run
     *
     * @return whether there is anything new to import
     */
    public boolean scheduleNewDataImportRequests(TimeSeriesArrays timeSeriesArrays,
                                                 Period observedDataPeriod,
                                                 boolean allowDownloadingSimulatedTimeSeries,
                                                 Period forecastSearchPeriod) {

        // This is computed before this.period is overwritten, so the change check compares against
        // the previous schedule.
        Set<TimeSeriesGroup> newlyDownloadableObservedTimeSeriesGroups =
                getNewlyDownloadableTimeSeriesGroups(timeSeriesArrays, observedDataPeriod);
        this.timeSeriesArrays = timeSeriesArrays;
        this.period = observedDataPeriod;
        this.allowDownloadingSimulatedDataSets = allowDownloadingSimulatedTimeSeries;
        // only search for simulated time series if there are not already some loaded series
        boolean searchForSimulatedTimeSeries =
                allowDownloadingSimulatedTimeSeries &&
                !containsNonEmptySimulatedForecastingTimeSeries(timeSeriesArrays);

        // When nothing is new, forecastSearchPeriod and selectedGroups keep their earlier values,
        // but timeSeriesArrays, period and the simulation flag are already replaced.
        if (newlyDownloadableObservedTimeSeriesGroups.isEmpty() &&
            !searchForSimulatedTimeSeries) {
            return false;
        }

        this.forecastSearchPeriod = forecastSearchPeriod;
        // An empty set here means only the simulated search was triggered, so the previously
        // selected groups are kept for the next change check.
        if (!newlyDownloadableObservedTimeSeriesGroups.isEmpty()) {
            selectedGroups = newlyDownloadableObservedTimeSeriesGroups;
        }
        return true;
    }

    public boolean hasQueuedDataImportRequests() {
        return !dataImportQueue.isEmpty();
    }

    /**
     * Drops queued requests but leaves the scheduled state, so a later build can refill the queue.
     */
    public void clearDataImportRequestQueue() {
        dataImportQueue.clear();
    }
}
