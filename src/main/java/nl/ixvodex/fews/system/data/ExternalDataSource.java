/*
 * Imports data from an external source, either on the caller's thread through
 * downloadSynchronously or through two background threads that share volatile and atomic flags.
 * The build thread wakes every 100 ms and, when building is allowed and a build was requested,
 * builds import requests in the request builder and then marks building finished. The import
 * thread takes requests one at a time from the builder's queue while reading is enabled and hands
 * each to the importer. Once building is finished and the queue is empty, it marks downloading
 * finished. Scheduling new requests or disallowing building interrupts both threads and clears the
 * queue, and dispose stops them.
 */
package nl.ixvodex.fews.system.data;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceRequestBuilder;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * This class is responsible for importing data from an external data source.
 */

public class ExternalDataSource implements Disposable {

	private static final Logger log = Logger.getLogger(ExternalDataSource.class);
	/**
	 * Built through the private constructor, so its builder, importer and data store are null and
	 * its threads never start; only scheduling and dispose are replaced by no-ops.
	 */
	public static final ExternalDataSource NONE = new ExternalDataSource() {
		@Override
		public void scheduleNewDataImportRequests(
			TimeSeriesArrays foundTimeSeriesArrays,
			Period observedDataDownloadPeriod,
			boolean allowDownloadingSimulatedTimeSeries,
			Period forecastSearchPeriod) {}

		@Override
		public void dispose() {}
	};

	/**
	 * One-shot build request consumed by getAndSet(false) in the build thread, so several requests
	 * between two polls cause a single build.
	 */
	private final AtomicBoolean buildDataImportRequests = new AtomicBoolean(false);
	/**
	 * Written by the background threads and read from other threads by isWorking and the search
	 * status methods, which is why these flags are volatile.
	 */
	private volatile boolean createImportRequestFinished = false;
	private volatile boolean downloadingDataFinished = false;
	private volatile boolean alive = false;
	private final AtomicBoolean allowBuildingDataImportRequests = new AtomicBoolean(false);
	private final AtomicBoolean readFromExternalDataSource = new AtomicBoolean(false);

	private ExternalDataSourceRequestBuilder externalDataSourceImportRequestsBuilder = null;
	private ExternalDataSourceDataImporter externalDataSourceDataImporter = null;
	/**
	 * Each thread passes its value to ThreadUtils.checkInterrupted and stores what comes back, on
	 * every pass of its loop.
	 */
	private long lastInterruptedImportDataThread = Long.MIN_VALUE;
	private long lastInterruptedBuildDataImportRequestsThread = Long.MIN_VALUE;
	/**
	 * Set by downloadSynchronously or by a successful scheduleNewDataImportRequests; getNewHeaders
	 * iterates it, so one of those must have run first.
	 */
	private TimeSeriesArrays arrays = null;
	private DataStore dataStore = null;
	/**
	 * Updated only by isSearchingForData, so isSearchForDataStatusChanged keeps reporting a change
	 * until isSearchingForData is called again.
	 */
	private boolean lastSearchForDataStatus = false;

	public FewsTimeSeriesHeaders getNewHeaders() {
		ArrayList<FewsTimeSeriesHeader> list = new ArrayList<>();
		// With TaskRunDescriptor.NONE, which is also used when the importer is null, every header
		// is returned unchanged.
		TaskRunDescriptor taskRunDescriptor = externalDataSourceDataImporter == null ? TaskRunDescriptor.NONE : externalDataSourceDataImporter.getTaskRunDescriptorFromImportedForecast();
		for (int i = 0; i < arrays.size(); i++) {
			FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
			// Only simulated forecasting headers are candidates for a new module instance run; all
			// other headers are copied as they are.
			if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING && taskRunDescriptor != TaskRunDescriptor.NONE) {
				// This core keeps the module runs as module instance runs; a header whose run the
				// task run does not have stays as it is.
				ModuleInstanceRunDescriptor moduleRunDescriptor = dataStore.getRuns()
					.getModuleInstanceRunDescriptors()
					.get(
						taskRunDescriptor,
						fewsTimeSeriesHeader.getModuleInstanceDescriptor(),
						fewsTimeSeriesHeader.getEnsembleMember().asList());
				FewsTimeSeriesHeader newHeader = moduleRunDescriptor == null ? fewsTimeSeriesHeader : fewsTimeSeriesHeader.createCopyNewModuleInstanceRunDescriptor(moduleRunDescriptor);
				list.add(newHeader);
			} else {
				list.add(fewsTimeSeriesHeader);
			}
		}
		return new FewsTimeSeriesHeaders(list);
	}


	public boolean isSearchForDataStatusChanged() {
		boolean status = allowBuildingDataImportRequests.get()
			&& !createImportRequestFinished;
		return status != lastSearchForDataStatus;
	}

	/**
	 * For example, with building allowed and the build still running this returns true; after the
	 * build thread finishes it returns false.
	 */
	public boolean isSearchingForData() {
		boolean status = allowBuildingDataImportRequests.get()
			&& !createImportRequestFinished;
		lastSearchForDataStatus = status;

		return  status;
	}

	private final Thread importDataFromExternalDataSource = new Thread("_importDataFromExternalDataSourceThread") {
		@Override
		public void run() {
			while (alive) {
				try {
					lastInterruptedImportDataThread = ThreadUtils.checkInterrupted(lastInterruptedImportDataThread);
					if (readFromExternalDataSource.get()) {
						lastInterruptedImportDataThread = ThreadUtils.checkInterrupted(lastInterruptedImportDataThread);
						SingleExternalDataImportRequest singleExternalDataImportRequest = externalDataSourceImportRequestsBuilder.pollFirst();
						if (singleExternalDataImportRequest != null) {
							externalDataSourceDataImporter.importFromExternalDataSource(singleExternalDataImportRequest);
						} else {
							if (createImportRequestFinished && !externalDataSourceImportRequestsBuilder.hasQueuedDataImportRequests()) {
								downloadingDataFinished = true;
							}
						}
					} else {
						// Sleeps only while reading is disabled; an empty poll while reading is
						// enabled loops again straight away.
						ThreadUtils.sleep(100L);
					}
				} catch (Interruption interruption) {
					// An interruption only aborts the current step; the loop continues for as long
					// as alive is true.
					log.debug("import request thread from the external data soruce was interrupted");
				} catch (Exception e) {
					log.error("Error while importing from an external datasource", e);
				}
			}
		}
	};

	private final Thread buildRequestsThread = new Thread("_buildRequestsThread") {
		@Override
		public void run() {
			while (alive) {
				try {
					ThreadUtils.sleep(100L);
					lastInterruptedBuildDataImportRequestsThread = ThreadUtils.checkInterrupted(lastInterruptedBuildDataImportRequestsThread);
					// Building happens only while it is allowed, and getAndSet clears the request
					// in the same atomic step that reads it.
					if (allowBuildingDataImportRequests.get() && buildDataImportRequests.getAndSet(false)) {
						// Clearing both flags before the build makes isWorking report true and
						// keeps the import thread from marking downloading finished from the
						// previous round.
						createImportRequestFinished = false;
						downloadingDataFinished = false;
						externalDataSourceImportRequestsBuilder.buildDataImportRequests();
						createImportRequestFinished = true;
					}
				} catch (Interruption | InterruptedException interruption) {
					//ignore
				} catch (Exception e) {
					// A failed build still counts as finished, so isWorking and the search status
					// do not wait on it; the import thread then marks downloading finished once
					// the queue is empty.
					createImportRequestFinished = true;
					log.error("Error when detected when building data import requests for external datasource!", e);
				}
			}
		}
	};

	/**
	 * Returns true only while both threads are alive and either building or downloading is still
	 * pending, so it is false for NONE and for sources created without threads.
	 */
	public boolean isWorking() {
		if (importDataFromExternalDataSource.isAlive() && buildRequestsThread.isAlive()){
			return !createImportRequestFinished || !downloadingDataFinished;
		}
		return false;
	}

	public boolean hasQueuedDataImportRequests() {
		if(externalDataSourceImportRequestsBuilder == null) {
			return false;
		}
		return externalDataSourceImportRequestsBuilder.hasQueuedDataImportRequests();
	}

	private ExternalDataSource() {


	}

	/**
	 * With startBackgroundThreads false no thread runs, so downloadSynchronously is the only way
	 * this object imports data.
	 */
	public ExternalDataSource(DataStore dataStore,
							  ExternalDataSourceRequestBuilder externalDataSourceImportRequestsBuilder,
							  ExternalDataSourceDataImporter externalDataSourceDataImporter,
							  boolean startBackgroundThreads) {
		this.externalDataSourceImportRequestsBuilder = externalDataSourceImportRequestsBuilder;
		this.externalDataSourceDataImporter = externalDataSourceDataImporter;
		this.dataStore = dataStore;
		if(!startBackgroundThreads){
			return;
		}
		startThreads();
	}


	private void startThreads() {
		// alive is set before the threads start, so their loops do not exit on the first check.
		alive = true;
		buildRequestsThread.start();
		importDataFromExternalDataSource.start();
	}


	public void setReadFromExternalDataSource(boolean readFromExternalDataSource) {
		this.readFromExternalDataSource.set(readFromExternalDataSource);
	}

	public void allowBuildingDataImportRequests(boolean allowBuildingDataImportRequests) {
		this.allowBuildingDataImportRequests.set(allowBuildingDataImportRequests);
		// Disallowing interrupts both threads and clears the queue; allowing also requests a fresh
		// build.
		if (!allowBuildingDataImportRequests) {
			interruptThreads();
			externalDataSourceImportRequestsBuilder.clearDataImportRequestQueue();
		}else{
			this.buildDataImportRequests.set(true);
		}
	}

	/**
	 * Builds every request, then imports them one by one on the caller's thread until the queue is
	 * empty; any exception reaches the caller.
	 */
	public void downloadSynchronously(TimeSeriesArrays foundTimeSeriesArrays,
									  Period observedDataDownloadPeriod,
									  boolean allowDownloadingSimulatedTimeSeries,
									  Period forecastSearchPeriod) throws Exception {
		arrays = foundTimeSeriesArrays;
		externalDataSourceImportRequestsBuilder.scheduleNewDataImportRequests(foundTimeSeriesArrays,
			observedDataDownloadPeriod,
			allowDownloadingSimulatedTimeSeries,
			forecastSearchPeriod);

		externalDataSourceImportRequestsBuilder.buildDataImportRequests();
		while (externalDataSourceImportRequestsBuilder.hasQueuedDataImportRequests()) {
			SingleExternalDataImportRequest singleExternalDataImportRequest = externalDataSourceImportRequestsBuilder.pollFirst();
			externalDataSourceDataImporter.importFromExternalDataSource(singleExternalDataImportRequest);
		}
	}

	public void scheduleNewDataImportRequests(TimeSeriesArrays foundTimeSeriesArrays, Period observedDataDownloadPeriod, boolean allowDownloadingSimulatedTimeSeries, Period forecastSearchPeriod) {
		// Acts only when the builder reports that the schedule changed. Reading is then turned off
		// until the caller enables it again, so the import thread sleeps while the rebuild runs.
		if ( externalDataSourceImportRequestsBuilder.scheduleNewDataImportRequests(foundTimeSeriesArrays,
			observedDataDownloadPeriod,
			allowDownloadingSimulatedTimeSeries,
			forecastSearchPeriod)){
			this.arrays = foundTimeSeriesArrays;
			interruptThreads();
			externalDataSourceImportRequestsBuilder.clearDataImportRequestQueue();
			buildDataImportRequests.set(true);
			readFromExternalDataSource.set(false);
		}
	}

	private void interruptThreads() {
		buildRequestsThread.interrupt();
		importDataFromExternalDataSource.interrupt();
	}

	@Override
	public void dispose() {
		log.debug("Disposing external datasource");
		// Clearing alive lets both loops end at their next check before ThreadUtils.stop is
		// applied to the two threads.
		alive = false;
		externalDataSourceImportRequestsBuilder.dispose();
		ThreadUtils.stop(buildRequestsThread, importDataFromExternalDataSource);
	}

}
