/*
 * Runs background retrieval from an external catalogue: one thread builds import requests when
 * asked, and another polls the catalogue's primary and secondary queues and hands each request to
 * the importer. Callers steer both threads through shared atomic flags. Allowing building, or
 * scheduling new requests, raises a build flag that the build thread clears as it starts a build.
 * The primary queue is drained only while reading from it is enabled. downloadSynchronously does
 * the same build-and-import work on the caller's thread, and both threads run until dispose clears
 * alive.
 */
package nl.ixvodex.fews.system.data;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.requestbuilder.ExternalCatalogue;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalDataSource implements Disposable {
    private static final Logger log = LogManager.getLogger();

    /**
     * No-op source built with the private constructor, so its catalogue and importer stay null;
     * only the two overridden methods and hasQueuedDataImportRequests, which checks for the null
     * catalogue, are usable on it.
     */
    public static final ExternalDataSource NONE = new ExternalDataSource() {
        @Override
        public void scheduleNewDataImportRequests(TimeSeriesArrays arrays, Period timeRange, boolean synchronously, Period observedPeriod) {
        }

        @Override
        public void dispose() {
        }
    };

    /**
     * Set to request one build; the build thread clears it with getAndSet(false), so several
     * requests made between two polls end up as a single build.
     */
    private final AtomicBoolean buildDataImportRequests = new AtomicBoolean(false);
    /**
     * False while a build runs and true after it ends or fails with a non-interruption error; an
     * interrupted build leaves it false.
     */
    private volatile boolean createImportRequestFinished = false;
    /**
     * Both thread loops return at their next check once this is false; it is set before the
     * threads start so they don't exit at once.
     */
    private volatile boolean alive = false;
    private final AtomicBoolean allowBuildingDataImportRequests = new AtomicBoolean(false);
    /**
     * Gates primary-queue draining in the import thread; scheduleNewDataImportRequests clears it
     * until a caller sets it again.
     */
    private final AtomicBoolean readFromPrimaryQueue = new AtomicBoolean(false);

    private ExternalCatalogue externalCatalogue = null;
    private ExternalDataSourceDataImporter externalDataSourceDataImporter = null;
    /**
     * Holds what ThreadUtils.checkInterrupted returns, passed back on each call by the import
     * thread; the next field does the same for the build thread.
     */
    private long lastInterruptedImportDataThread = Long.MIN_VALUE;
    private long lastInterruptedBuildDataImportRequestsThread = Long.MIN_VALUE;
    /**
     * Written only by isSearchingForData, so isSearchForDataStatusChanged reports a change until
     * that method has been called.
     */
    private boolean lastSearchForDataStatus = false;

    /**
     * Computes the same status as isSearchingForData without storing it. Example: building
     * allowed, build not finished, last stored false, so this returns true until
     * isSearchingForData stores true.
     */
    public boolean isSearchForDataStatusChanged() {
        return (allowBuildingDataImportRequests.get() && !createImportRequestFinished) != lastSearchForDataStatus;
    }

    public boolean isSearchingForData() {
        final boolean newSearchForDataStatus = (allowBuildingDataImportRequests.get() && !createImportRequestFinished);
        lastSearchForDataStatus = newSearchForDataStatus;
        return newSearchForDataStatus;
    }

    /**
     * Every pass sleeps about 100 ms, drains the whole primary queue if enabled, then imports at
     * most one secondary request, so primary requests go first. Interruptions and other errors are
     * logged and the loop goes on; only alive stops it.
     */
    private final Thread importDataFromExternalDataSource = new Thread("_importDataFromExternalDataSourceThread") {
        public void run() {
            while (true) {
                try {
                    if (!alive) {
                        return;
                    }
                    lastInterruptedImportDataThread = ThreadUtils.checkInterrupted(lastInterruptedImportDataThread);
                    // Sleep 100 msec
                    ThreadUtils.sleep(100);
                    if (readFromPrimaryQueue.get()) {
                        lastInterruptedImportDataThread = ThreadUtils.checkInterrupted(lastInterruptedImportDataThread);
                        // A null poll result is skipped and the loop re-checks the queue.
                        while (externalCatalogue.hasQueuedPrimaryDataImportRequests()) {
                            SingleExternalDataImportRequest request = externalCatalogue.pollPrimaryQueue();
                            if (request != null) {
                                externalDataSourceDataImporter.importFromExternalDataSource(request);
                            }

                        }
                    }

                    if (externalCatalogue.hasQueuedSecondaryDataImportRequests()) {
                        SingleExternalDataImportRequest request = externalCatalogue.pollSecondaryQueue();
                        if (request != null) {
                            externalDataSourceDataImporter.importFromExternalDataSource(request);
                        }
                    }
                } catch (Interruption e) {
                    log.debug("import request thread from the external data source was interrupted");
                } catch (Throwable t) {
                    log.error("Error while importing from an external datasource", t);
                }
            }
        }
    };

    /**
     * Polls every 100 ms and builds only when building is allowed and the build flag was set.
     */
    private final Thread buildRequestsThread = new Thread("_buildRequestsThread") {

        public void run() {
            while (true) {
                try {
                    if (!alive) {
                        return;
                    }
                    ThreadUtils.sleep(100);
                    lastInterruptedBuildDataImportRequestsThread = ThreadUtils.checkInterrupted(lastInterruptedBuildDataImportRequestsThread);
                    // getAndSet consumes the flag only once building is allowed, because the ||
                    // skips it otherwise; a request made while building is disallowed is kept for
                    // later.
                    if (!allowBuildingDataImportRequests.get() || !buildDataImportRequests.getAndSet(false)) {
                        continue;
                    }
                    createImportRequestFinished = false;
                    externalCatalogue.buildDataImportRequests();
                    createImportRequestFinished = true;
                } catch (Interruption | InterruptedException e) {
                    // Don't do anything
                } catch (Throwable t) {
                    Throwable deepestCause = ExceptionUtils.getDeepestCause(t);
                    // Either the deepest cause or the throwable itself being an interruption
                    // counts as wrapped, and then the finished flag and the log are left
                    // untouched.
                    boolean wrappedInterruption = deepestCause != null && ExceptionUtils.isInterruption(deepestCause) || ExceptionUtils.isInterruption(t);
                    // Interruptions wrapped in other exceptions are not logged as errors
                    if (!wrappedInterruption) {
                        createImportRequestFinished = true;
                        log.error("Error when detected when building data import requests for external datasource!", t);
                    }

                }
            }
        }
    };

    /**
     * Looks only at the primary queue.
     */
    public boolean hasQueuedDataImportRequests() {
        if (externalCatalogue == null) {
            return false;
        }
        return externalCatalogue.hasQueuedPrimaryDataImportRequests();
    }

    private ExternalDataSource() {
    }

    /**
     * With start false no thread runs and alive stays false, so only the synchronous path works.
     */
    public ExternalDataSource(ExternalCatalogue externalCatalogue, ExternalDataSourceDataImporter externalDataSourceDataImporter, boolean start) {
        this.externalCatalogue = externalCatalogue;
        this.externalDataSourceDataImporter = externalDataSourceDataImporter;
        if (!start) {
            return;
        }
        startThreads();
    }

    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders headers, List<Integer> yearList) {
        externalCatalogue.scheduleDownloadForYearlyPeriod(headers, yearList);
    }

    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders headers, Period period) {
        return externalCatalogue.getAvailableYears(headers);
    }

    /**
     * Called only from the constructor; a Thread can be started once.
     */
    private void startThreads() {
        alive = true;
        buildRequestsThread.start();
        importDataFromExternalDataSource.start();
    }

    public void setReadFromPrimaryQueue(boolean readFromPriorityQueue) {
        this.readFromPrimaryQueue.set(readFromPriorityQueue);
    }

    /**
     * Enabling raises the build flag. Disabling interrupts in-flight building and importing, whose
     * loops catch the interruption and carry on, then empties the catalogue's request queue.
     */
    public void allowBuildingDataImportRequests(boolean newValue) {
        allowBuildingDataImportRequests.set(newValue);
        if (newValue) {
            buildDataImportRequests.set(true);
        } else {
            interruptThreads();
            externalCatalogue.clearDataImportRequestQueue();
        }
    }

    /**
     * Builds and drains the primary queue on the caller's thread, leaving the secondary queue
     * alone; returns false when the catalogue schedules nothing.
     */
    public boolean downloadSynchronously(FewsTimeSeriesHeaders newImportRequestsHeaders, TimeSeriesArrays latestTimeSeriesArrays, Period timeRange, boolean overwriteMissingValues, Period observedPeriod) throws Exception {
        if (!externalCatalogue.scheduleNewDataImportRequests(newImportRequestsHeaders, latestTimeSeriesArrays,
                timeRange, overwriteMissingValues, observedPeriod)) {
            return false;
        }

        externalCatalogue.buildDataImportRequests();
        while (externalCatalogue.hasQueuedPrimaryDataImportRequests()) {
            SingleExternalDataImportRequest primDataImportRequest = externalCatalogue.pollPrimaryQueue();
            externalDataSourceDataImporter.importFromExternalDataSource(primDataImportRequest);
        }
        return true;
    }

    /**
     * Only when the catalogue reports new requests: aborts the current work, discards queued
     * requests, asks for a rebuild and pauses primary reading.
     */
    public void scheduleNewDataImportRequests(TimeSeriesArrays latestTimeSeriesArrays, Period timeRange, boolean overwriteMissingValues, Period observedPeriod) {
        if (externalCatalogue.scheduleNewDataImportRequests(FewsTimeSeriesHeaders.NONE, latestTimeSeriesArrays, timeRange, overwriteMissingValues, observedPeriod)) {
            interruptThreads();
            externalCatalogue.clearDataImportRequestQueue();
            buildDataImportRequests.set(true);
            readFromPrimaryQueue.set(false);
        }
    }

    private void interruptThreads() {
        buildRequestsThread.interrupt();
        importDataFromExternalDataSource.interrupt();
    }

    /**
     * alive is cleared first so the loops exit at their next check, even when ThreadUtils.stop
     * does not end them.
     */
    public void dispose() {
        log.debug("Disposing external datasource");
        alive = false;
        externalCatalogue.dispose();
        ThreadUtils.stop(new Thread[]{buildRequestsThread, importDataFromExternalDataSource});
    }
}
