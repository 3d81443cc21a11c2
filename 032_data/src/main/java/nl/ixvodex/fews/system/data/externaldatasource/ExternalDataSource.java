/*
 * Wraps an ExternalDataSources request builder and drives it from two background threads that
 * share volatile and atomic flags. Allowing building, or scheduling new requests, sets a one-shot
 * build flag. The build thread polls every 100 ms, consumes that flag and builds requests, and
 * createImportRequestFinished records whether a build is running. The import thread polls at the
 * same rate, drains the primary queue and then takes one step of the secondary queue.
 * downloadSynchronously does the same build and primary import on the caller's thread, and dispose
 * clears alive so both loops exit before the threads are stopped.
 */
package nl.ixvodex.fews.system.data.externaldatasource;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSources;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExtendedThreadGroup;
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
 * Wrapper class that forwards calls to an ExternalDataSources import request builder
 * and runs the threads that build and process its import requests.
 */
public final class ExternalDataSource implements Disposable, None {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared placeholder with a null builder whose threads are never started;
	 * scheduleNewDataImportRequests and dispose return at once for it, and
	 * allowBuildingDataImportRequests returns because the builder is null.
	 */
	public static final ExternalDataSource NONE = new ExternalDataSource();

	/**
	 * One-shot signal for the build thread, consumed with getAndSet(false) so each set triggers at
	 * most one build.
	 */
	private final AtomicBoolean buildDataImportRequests = new AtomicBoolean(false);
	/**
	 * False while a build runs and true once it ends, even on failure; it starts false, so before
	 * any build the status reads as searching whenever building is allowed.
	 */
	private volatile boolean createImportRequestFinished = false;
	/**
	 * Keeps both worker loops running; checked after an Interruption to decide between restarting
	 * the loop and ending the thread.
	 */
	private volatile boolean alive = false;
	private final AtomicBoolean allowBuildingDataImportRequests = new AtomicBoolean(false);
	private ExternalDataSources externalDataSourceImportRequestBuilder = null;
	/**
	 * Status last returned by isSearchingForData, the baseline for isSearchForDataStatusChanged.
	 */
	private boolean lastSearchForDataStatus = false;
	public static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("_ExternalDataSource");

	private final Thread importDataFromExternalDataSource = ThreadUtils.newThread("_importDataFromExternalDataSourceThread", this::importDataFromExternalDataSourceRunnable);

	/**
	 * Compares the current status with the one stored by isSearchingForData without updating it;
	 * e.g. building allowed and a build running gives true against a stored false.
	 */
	public boolean isSearchForDataStatusChanged() {
		boolean searchForDataStatus = allowBuildingDataImportRequests.get() && !createImportRequestFinished;
		return searchForDataStatus != lastSearchForDataStatus;
	}

	public boolean isSearchingForData() {
		boolean searchForDataStatus = allowBuildingDataImportRequests.get() && !createImportRequestFinished;
		lastSearchForDataStatus = searchForDataStatus;
		return searchForDataStatus;
	}

	/**
	 * Import thread body: an Interruption while alive restarts the polling loop, other failures
	 * except ThreadDeath are logged and the loop restarts, and leaving the inner loop because
	 * alive is false ends the thread.
	 */
	private void importDataFromExternalDataSourceRunnable() {
		while (true) {
			try {
				while (alive) {
					ThreadUtils.sleep(100);

					// Primary requests are drained fully before a single secondary import, so
					// primary work takes precedence in each cycle.
					while (externalDataSourceImportRequestBuilder.hasQueuedPrimaryDataImportRequests()) {
						externalDataSourceImportRequestBuilder.importFromPrimaryQueue();
					}
					if (externalDataSourceImportRequestBuilder.hasQueuedSecondaryDataImportRequests()) {
						externalDataSourceImportRequestBuilder.importFromSecondaryQueue();
					}
				}
				break;
			} catch (Interruption interruption) {
				if (!alive)
					break;
			} catch (ThreadDeath t) {
				throw t;
			} catch (Throwable t) {
				log.error("Error while importing from an external datasource");
				log.error(t);
			}
		}
	}

	private final Thread buildRequestsThread = ThreadUtils.newThread("_buildRequestsThread", this::buildRequestsRunnable);

	/**
	 * Build thread body with the same restart and exit rules as the import thread, except that a
	 * failure seen while the thread is interrupted is not logged.
	 */
	private void buildRequestsRunnable() {
		while (true) {
			try {
				while (alive) {
					ThreadUtils.sleep(100);

					// Because of the short-circuit, the build flag is consumed only while building
					// is allowed, so a request set while disallowed stays pending until building
					// is allowed again.
					if (!(allowBuildingDataImportRequests.get() && buildDataImportRequests.getAndSet(false))) {
						continue;
					}

					createImportRequestFinished = false;
					try {
						externalDataSourceImportRequestBuilder.buildExternalDataSourceImportRequests();
					} finally {
						createImportRequestFinished = true;
					}
				}
				break;
			} catch (Interruption interruption) {
				if (!alive) {
					break;
				}
			} catch (ThreadDeath t) {
				throw t;
			} catch (Throwable t) {
				try {
					ThreadUtils.checkInterrupted();    // If interrupted, skip logging and continue
				} catch (Interruption interrupt) {
					continue;
				}

				log.error("Error when detected when building data import requests for external datasource! %s", t);
			}
		}
	}

	@NoneConstructor(ReferencesOtherNones.NO)
	private ExternalDataSource() {
	}

	/**
	 * With startThreads false no thread polls the flags, so only the forwarding methods and
	 * downloadSynchronously do work.
	 */
	public ExternalDataSource(final ExternalDataSources externalDataSourceImportRequestBuilder, final boolean startThreads) {
		this.externalDataSourceImportRequestBuilder = externalDataSourceImportRequestBuilder;
		if (!startThreads) { return; }

		startThreads();
	}

	public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders ts, List<Integer> nonCachedYears,
			Period requestPeriod) {
		externalDataSourceImportRequestBuilder.scheduleDownloadForYearlyPeriod(ts, nonCachedYears, requestPeriod);
	}

	public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders ts, Period period) {
		return externalDataSourceImportRequestBuilder.getAvailableYears(ts, period);
	}

	private void startThreads() {
		alive = true;
		buildRequestsThread.start();
		importDataFromExternalDataSource.start();
	}

	/**
	 * Enabling sets the build flag for the next poll; disabling interrupts both threads and then
	 * clears the request queue so pending work is dropped.
	 */
	public void allowBuildingDataImportRequests(final boolean allowBuildingDataImportRequests) {
		if (externalDataSourceImportRequestBuilder == null)
			return;

		this.allowBuildingDataImportRequests.set(allowBuildingDataImportRequests);
		if (allowBuildingDataImportRequests) {
			buildDataImportRequests.set(true);
		} else {
			interruptThreads();
			externalDataSourceImportRequestBuilder.clearDataImportRequestQueue();
		}
	}

	/**
	 * Schedules, builds and imports primary data on the caller's thread, returning false without
	 * building when nothing new was scheduled; secondary requests are left queued. Both timers
	 * measure from the same start, so the total time includes the build time.
	 */
	public boolean downloadSynchronously(FewsTimeSeriesHeaders primaryTimeSeriesHeaders,
			TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
			Period importHistoricForecasts,
			boolean requestPrimaryData,
			Period primaryRequestStoragePeriod) throws Exception {
		if (!externalDataSourceImportRequestBuilder
				.scheduleNewDataImportRequests(primaryTimeSeriesHeaders, timeSeriesArrays, importHistoricForecasts,
						requestPrimaryData, primaryRequestStoragePeriod)) {
			return false;
		}
		final long time = System.nanoTime();
		externalDataSourceImportRequestBuilder.buildExternalDataSourceImportRequests();
		RunTimeStatistics.incrementTimer(System.nanoTime() - time, RunTimeStatistics.TYPE.BUILDING_IMPORT_REQUESTS);
		while (externalDataSourceImportRequestBuilder.hasQueuedPrimaryDataImportRequests()) {
			externalDataSourceImportRequestBuilder.importFromPrimaryQueue();
		}

		RunTimeStatistics.incrementTimer(System.nanoTime() - time, RunTimeStatistics.TYPE.TOTAL_TIME_IMPORT_ARCHIVE);
		return true;
	}

	/**
	 * Asynchronous counterpart: when new requests are scheduled it stops in-flight work, clears
	 * the old queue and sets the build flag for the build thread; exceptions are logged, not
	 * thrown.
	 */
	public void scheduleNewDataImportRequests(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
			final Period importHistoricForecasts,
			final boolean requestPrimaryData,
			final Period primaryRequestStoragePeriod) {
		if (this == NONE)
			return;

		try {
			if (externalDataSourceImportRequestBuilder
					.scheduleNewDataImportRequests(FewsTimeSeriesHeaders.NONE, timeSeriesArrays,
							importHistoricForecasts, requestPrimaryData,
							primaryRequestStoragePeriod)) {
				interruptThreads();
				externalDataSourceImportRequestBuilder.clearDataImportRequestQueue();
				buildDataImportRequests.set(true);
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	private void interruptThreads() {
		buildRequestsThread.interrupt();
		importDataFromExternalDataSource.interrupt();
	}

	@Override
	public void dispose() {
		if (this == NONE)
			return;

		log.debug("Disposing external datasource");
		// Cleared before stopping the threads so their loops end instead of restarting after the
		// interruption.
		alive = false;
		externalDataSourceImportRequestBuilder.dispose();

		ThreadUtils.stop(buildRequestsThread, importDataFromExternalDataSource);
	}

	public boolean isNone() {
		return this == NONE;
	}
}
