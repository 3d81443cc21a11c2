/*
 * Runs external data-source imports either synchronously on the caller's thread or in the
 * background on one worker thread. scheduleNewDataImportRequests asks the data sources to schedule
 * work; when new work is found, it interrupts the worker, clears the old queue and raises a flag.
 * The worker polls every 100 ms while alive and allowed, consumes the flag, builds import
 * requests, drains the primary queue and makes one secondary import. downloadSynchronously does
 * the build and the primary drain directly and records timings. NONE never starts its thread, and
 * its scheduling and dispose calls do nothing.
 */
package nl.ixvodex.fews.system.data.externaldatasource;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.externaldatasource.catalogue.ExternalDataSources;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread manager for building and importing external datasource requests
 */
public final class ExternalDataSourcesScheduler implements Disposable, None {
	private static final Logger log = LogManager.getLogger();

	public static final ExternalDataSourcesScheduler NONE = new ExternalDataSourcesScheduler();

	/**
	 * Flag to build requests in {@link #buildRequestsThread}.
	 */
	private final AtomicBoolean buildDataImportRequests = new AtomicBoolean(false);
	/**
	 * Volatile because the worker thread reads it; once dispose sets it false, the worker returns
	 * at its next loop check.
	 */
	private volatile boolean alive = false;
	/**
	 * Starts false, so the worker builds nothing until allowBuildingDataImportRequests(true) is
	 * called.
	 */
	private final AtomicBoolean allowBuildingDataImportRequests = new AtomicBoolean(false);
	private ExternalDataSources externalDataSources = ExternalDataSources.NONE;

	/**
	 * Created for every instance, including NONE, but started only by startThreads.
	 */
	private final Thread buildRequestsThread = ThreadUtils.newThread("_buildRequestsThread", this::buildRequestsRunnable);

	@SuppressWarnings("InfiniteLoopStatement")
	private void buildRequestsRunnable() {
	    while (true) {
	        try {
	            if (alive) {
	                ThreadUtils.sleep(100L);
		            if (allowBuildingDataImportRequests.get()) {
			            // getAndSet clears the flag as it reads it, so several schedule calls
			            // between two passes lead to a single build.
			            if (buildDataImportRequests.getAndSet(false)) {
				            externalDataSources.buildExternalDataSourceImportRequests();
				            while (externalDataSources.hasQueuedPrimaryDataImportRequests()) {
					            externalDataSources.importFromPrimaryQueue();
				            }
				            // Only one secondary import runs per pass, and only after the primary
				            // queue is empty; remaining secondary work waits until another build
				            // is triggered.
				            if (externalDataSources.hasQueuedSecondaryDataImportRequests()) {
				                externalDataSources.importFromSecondaryQueue();
                            }
			            }
	                }
	            } else {
	                return;
	            }
	        } catch (Interruption i) {
	            // An interruption while alive just restarts the loop, so interrupting the worker
	            // never stops it while it is alive.
	            if (!alive)
	                return;
	        } catch (ThreadDeath e) {
	            throw e;
	        } catch (Throwable e) {
	            // A failure seen while the thread is interrupted is treated as part of that
	            // interruption and is dropped without logging.
	            try {
	                ThreadUtils.checkInterrupted();
	            } catch (Interruption i) {
	                continue;
	            }
	            log.error("Error when detected when building data import requests for external datasource! %s", e);
	        }
	    }
	}

	@NoneConstructor(ReferencesOtherNones.NO)
	private ExternalDataSourcesScheduler() {
	}

	/**
	 * Constructor
	 * @param externalDataSource external datasource catalogue to use for retrieving data
	 */
	public ExternalDataSourcesScheduler(final ExternalDataSources externalDataSource, boolean startThreads) {
		this.externalDataSources = externalDataSource;
		// With startThreads false, the background loop never runs, and only the synchronous and
		// delegating methods do any work.
		if (!startThreads) {
			return;
		}
		startThreads();
	}

	public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders headers, List<Integer> years, Period readPeriod) {
		externalDataSources.scheduleDownloadForYearlyPeriod(headers,years, readPeriod);
	}

	public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders headers, Period importPeriod){
		return externalDataSources.getAvailableYears(headers,importPeriod);
	}

	private void startThreads() {
		alive = true;
		buildRequestsThread.start();
	}

	public void allowBuildingDataImportRequests(boolean allow){
		//interrupt threads when set to false
		allowBuildingDataImportRequests.set(allow);
		// Disallowing interrupts the worker and empties the request queue; a raised build flag is
		// kept and acted on once building is allowed again.
		if (!allow) {
			interruptThreads();
			externalDataSources.clearDataImportRequestQueue();
		}
	}

	public boolean downloadSynchronously(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, final TimeSeriesArrays fewsTimeSeries,
                                       final Period readPeriod, boolean seamlessTSEImport, final Period seriesPeriod) throws Exception {
		// Returns false without building anything when no new requests were scheduled.
		if (!externalDataSources
        .scheduleNewDataImportRequests(fewsTimeSeriesHeaders,fewsTimeSeries,readPeriod,seamlessTSEImport, seriesPeriod)){
			return false;
		}
		final long start = System.nanoTime();
		externalDataSources.buildExternalDataSourceImportRequests();
		RunTimeStatistics.incrementTimer(System.nanoTime()-start, RunTimeStatistics.TYPE.BUILDING_IMPORT_REQUESTS);
		// Only the primary queue is drained here; secondary requests are left queued.
		while (externalDataSources.hasQueuedPrimaryDataImportRequests()) {
			externalDataSources.importFromPrimaryQueue();
		}

		// Measured from the same start, so this total includes the request-building time already
		// counted above.
		RunTimeStatistics.incrementTimer(System.nanoTime()-start, RunTimeStatistics.TYPE.TOTAL_TIME_IMPORT_ARCHIVE);
		return true;
	}

	/**
	 * Schedule a new run
	 * @param headers series to import
	 * @param readPeriod requested read period
	 * @param seamlessImportExternalHistoricalData whether external historical data still needs to be imported
	 */
	public void scheduleNewDataImportRequests(final TimeSeriesArrays<FewsTimeSeriesHeader> headers, final Period readPeriod, final boolean seamlessImportExternalHistoricalData, final Period importPeriod) {
		if(this==NONE) {
			return;
		}
		try {
			// Passes FewsTimeSeriesHeaders.NONE with the given arrays; on true, the old work is
			// dropped before the flag is raised, so the worker rebuilds from the new state.
			if(externalDataSources.scheduleNewDataImportRequests(FewsTimeSeriesHeaders.NONE, headers, readPeriod, seamlessImportExternalHistoricalData, importPeriod)) {
				//interrupt threads first
				interruptThreads();
				//clean request queue
				externalDataSources.clearDataImportRequestQueue();
				//create new requests
				buildDataImportRequests.set(true);
			}
		}
		catch (Exception e) {
			// Exceptions are logged and not rethrown, so the caller is never told that scheduling
			// failed.
			log.error(e);
		}
	}

	/**
	 * Interrupt building threads so they won't continue gathering requests from old queues.
	 */
	private void interruptThreads() {
		buildRequestsThread.interrupt();
	}

	@Override
	public void dispose() {
		if(this==NONE) {
			return;
		}
		log.debug("Disposing external datasource");
		// The worker is not interrupted here; it sees alive as false after its current pass and
		// returns.
		alive = false;
		externalDataSources.dispose();
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
