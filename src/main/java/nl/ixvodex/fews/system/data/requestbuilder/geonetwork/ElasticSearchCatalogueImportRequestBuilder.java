/*
 * Finds archive data sets for the gaps in loaded time series by querying an ElasticSearch
 * catalogue, and queues one import request per data set found. scheduleNewDataImportRequests must
 * come first: it stores the loaded series and periods and reports whether anything new is worth
 * searching for. buildDataImportRequests then uses ObservedTimeSeriesGeoNetworkSearchRequest to
 * split the EXTERNAL_HISTORICAL gaps into download periods, asks the client for observed records
 * per period, and may add one request for the most recent simulated forecast. Callers drain the
 * queue with pollFirst while hasQueuedDataImportRequests is true.
 */
package nl.ixvodex.fews.system.data.requestbuilder.geonetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceRequestBuilder;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.opendap.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.opendap.SingleSimulatedDataImportRequest;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class ElasticSearchCatalogueImportRequestBuilder implements ExternalDataSourceRequestBuilder{
	private static final Logger log = Logger.getLogger (ElasticSearchCatalogueImportRequestBuilder.class);
	/**
	 * Holds requests in build order: all observed requests first, then at most one simulated
	 * request.
	 */
	private LinkedList<SingleExternalDataImportRequest> dataImportQueue = new LinkedList<SingleExternalDataImportRequest>();
	private TimeSeriesArrays timeSeriesArrays = null;
	/**
	 * Replaced only when a schedule call returns true; it starts as Period.NEVER, not null.
	 */
	private Period forecastSearchPeriod = Period.NEVER;
	/**
	 * Groups from the last schedule call that found EXTERNAL_HISTORICAL series, used to detect a
	 * repeated call with nothing new.
	 */
	private Set<TimeSeriesGroup> selectedGroups = new HashSet<TimeSeriesGroup>();
	private Period period = null;
	private boolean allowDownloadingSimulatedDataSets = false;
	private ElasticSearchClient elasticSearchClient;
	private DataStore dataStore;

	/**
	 * Returns null when the queue is empty, as LinkedList.pollFirst does.
	 */
	public SingleExternalDataImportRequest pollFirst (){
		return dataImportQueue.pollFirst ();
	}

	public ElasticSearchCatalogueImportRequestBuilder(ElasticSearchClient elasticSearchClient,  DataStore dataStore) {
		this.dataStore = dataStore;
		this.elasticSearchClient = elasticSearchClient;
	}

	/**
	 * After this the queue reference is null, so any later call that touches the queue, including
	 * pollFirst, throws; the builder is finished.
	 */
	public void dispose(){
		elasticSearchClient = null;
		dataStore = null;
		dataImportQueue = null;
	}

	/**
	 * Both steps read the state stored by the last schedule call, and running the observed step
	 * first fixes the queue order.
	 */
	@Override
	public void buildDataImportRequests() {

		createObservedTimeSeriesDownloadRequests();
		createSingleSimulatedTimeSeriesDownloadRequest ();

	}

	private void createSingleSimulatedTimeSeriesDownloadRequest() {
		if (!allowDownloadingSimulatedDataSets)
			return;

		// This branch is reached only when null was passed to scheduling, because the field starts
		// as Period.NEVER.
		if (forecastSearchPeriod == null) {
			log.info("There is no forecast search period defined, fews will not search for simulations in the archive");
			return;
		}

		ArrayList<TimeSeriesRecord> timeSeries = new ArrayList<TimeSeriesRecord>();

		for (int i =0; i < timeSeriesArrays.size(); i ++){
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
			if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING){
				TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromHeader(header);
				timeSeries.add(timeSeriesRecord);
			}
		}

		// Only the single most recent matching simulation is queued; if there is no match, nothing
		// is added.
		final SimulatedMetaDataRecord mostRecentRecord = elasticSearchClient.getMostRecentSimulatedMetaDataRecord(forecastSearchPeriod, timeSeries);
		if (mostRecentRecord != null)
			dataImportQueue.add(new SingleSimulatedDataImportRequest(mostRecentRecord));
	}

	private void createObservedTimeSeriesDownloadRequests(){
		try {
			// Read as the shared archive-integration activity, under which the imported series are stored.
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), System.currentTimeMillis ());
			timeSeriesView.setRemoveArchiveMissingOnRead(false);
			// The constructor does all the splitting and may read complete stored series from this
			// view when a loaded series is too short.
			ObservedTimeSeriesGeoNetworkSearchRequest observedTimeSeriesGeoNetworkSearchRequest = new ObservedTimeSeriesGeoNetworkSearchRequest (timeSeriesArrays, period, timeSeriesView);

			for (int i = 0; i < observedTimeSeriesGeoNetworkSearchRequest.getPeriodCount(); i++) {
				DownloadPeriod downloadPeriod = observedTimeSeriesGeoNetworkSearchRequest.getPeriod(i);
				// This local shadows the field: the field is the whole requested period, and this
				// one is a single download period.
				Period period = downloadPeriod.getPeriod();
				ArrayList<TimeSeriesRecord> timeSeriesRecords = observedTimeSeriesGeoNetworkSearchRequest.getTimeSeriesRecord(period);
				if (!timeSeriesRecords.isEmpty()) {
					ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = elasticSearchClient.getObservedMetaDataRecords (period, timeSeriesRecords);
					addToDownloadQueue(downloadPeriod, observedMetaDataRecords);
				}
			}
		}
		catch (DataStoreException e) {
			log.error ("Error when trying to create a time series view", e);
		}
	}

	/**
	 * Each catalogue record becomes its own request tagged with every group of the download
	 * period; a request left with no groups is not queued.
	 */
	private void addToDownloadQueue(DownloadPeriod downloadPeriod, ArrayList<ObservedMetaDataRecord> downloads) {
		for (ObservedMetaDataRecord observedMetaDataRecord : downloads){
			SingleObservedDataOpenDapImportRequest singleObservedDataOpenDapImportRequest = new SingleObservedDataOpenDapImportRequest(observedMetaDataRecord);
			for (Iterator<TimeSeriesGroup> timeSeriesGroupIterator = downloadPeriod.getIterator(); timeSeriesGroupIterator.hasNext();){
				TimeSeriesGroup timeSeriesGroup = timeSeriesGroupIterator.next ();
				singleObservedDataOpenDapImportRequest.addTimeSeriesGroup(timeSeriesGroup);
			}
			if (!singleObservedDataOpenDapImportRequest.hasTimeSeriesGroups())
				continue;
			log.debug("Added to the following observedMetaDataRecord to the download queue " + singleObservedDataOpenDapImportRequest.getObservedMetaDataRecord());
			dataImportQueue.add (singleObservedDataOpenDapImportRequest);
		}
	}

	/**
	 * Collects the groups of all loaded EXTERNAL_HISTORICAL series. It must run before the caller
	 * overwrites this.period, because it compares against the previous call's groups and period.
	 */
	private Set<TimeSeriesGroup> getNewlyDownloadableTimeSeriesGroups (TimeSeriesArrays timeSeriesArrays, Period period) {
		Set<TimeSeriesGroup> newTimeSeriesGroups = new HashSet<TimeSeriesGroup>();
		for ( int i = 0; i < timeSeriesArrays.size(); i++ ){
			FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArrays.get ( i ).getHeader ();
			if (fewsTimeSeriesHeader.getTimeSeriesSet ().getTimeSeriesType () == TimeSeriesType.EXTERNAL_HISTORICAL) {
				TimeSeriesGroup timeSeriesGroup = fewsTimeSeriesHeader.getTimeSeriesGroup ();
				newTimeSeriesGroups.add(timeSeriesGroup);
			}
		}

		// A repeat gives an empty set: two schedule calls with identical series and period return
		// the groups the first time and nothing the second.
		if (newTimeSeriesGroups.equals(selectedGroups) && period.equals(this.period))
			newTimeSeriesGroups = new HashSet<TimeSeriesGroup> ();

		return newTimeSeriesGroups;
	}

	/**
	 * Returns true as soon as one SIMULATED_FORECASTING series holds values, which turns off the
	 * simulated search during scheduling.
	 */
	private static boolean containsNonEmptySimulatedForecastingTimeSeries(TimeSeriesArrays loadedTimeSeries) {
		for (int i = 0; i < loadedTimeSeries.size(); i++) {
			TimeSeriesArray timeSeriesArray = loadedTimeSeries.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING && !timeSeriesArray.isEmpty())
				return true;
		}
		return false;
	}

	@Override
	public boolean scheduleNewDataImportRequests (TimeSeriesArrays timeSeriesArrays, Period observedDataPeriod, boolean allowDownloadingSimulatedTimeSeries, Period forecastSearchPeriod) {
		final Set<TimeSeriesGroup> newlyDownloadableObservedTimeSeriesGroups = getNewlyDownloadableTimeSeriesGroups (timeSeriesArrays, observedDataPeriod);
		// The series and observed period are stored even when false is returned, and the next call
		// compares against this period.
		this.timeSeriesArrays = timeSeriesArrays;
		this.period = observedDataPeriod;
		// The simulated search is enabled only when it is requested and no loaded simulated
		// forecasting series has values.
		this.allowDownloadingSimulatedDataSets = allowDownloadingSimulatedTimeSeries && !containsNonEmptySimulatedForecastingTimeSeries (timeSeriesArrays);

		boolean searchForSimulatedTimeSeries = this.allowDownloadingSimulatedDataSets;

		if (newlyDownloadableObservedTimeSeriesGroups.isEmpty () && !searchForSimulatedTimeSeries)
			return false;
		else {
			this.forecastSearchPeriod = forecastSearchPeriod;
			// An empty group set keeps the previous selection, so a call that only searches for
			// simulations does not reset it.
			if (!newlyDownloadableObservedTimeSeriesGroups.isEmpty ())
				this.selectedGroups = newlyDownloadableObservedTimeSeriesGroups;
			return true;
		}
	}

	@Override
	public boolean hasQueuedDataImportRequests() {
		return !dataImportQueue.isEmpty ();
	}

	@Override
	public void clearDataImportRequestQueue () {
		dataImportQueue.clear ();
	}
}
