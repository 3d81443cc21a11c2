/*
 * Downloads data from external sources on two background loops that each wake every 100 ms while
 * the instance is alive. The build loop runs the request builder once per trigger while building
 * is allowed. The import loop, when primary reading is on, drains the builder's primary queue into
 * the shared three-thread pool and waits for the batch, then imports at most one secondary request
 * itself. Scheduling new requests or disallowing building interrupts both loops and clears the
 * queue to cancel work in progress. downloadSynchronously does the same build and primary import
 * on the caller's thread.
 */
package nl.ixvodex.fews.system.data.externaldatasource;

import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceImportRequestBuilder;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourcesImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Queues and downloads required data from external data sources in separate threads.
 */
public class ExternalDataSource implements Disposable {
    private static final Logger log = LogManager.getLogger();

    public static final ExternalDataSource NONE = new ExternalDataSource();

    /**
     * One-shot trigger set by allowBuildingDataImportRequests(true) and
     * scheduleNewDataImportRequests and consumed by getAndSet in the build loop, so several
     * triggers between two cycles lead to a single build.
     */
    private final AtomicBoolean buildDataImportRequests = new AtomicBoolean(false);
    /**
     * Volatile because the build thread writes it while the status methods read it from other
     * threads. It starts false, so enabling building reports searching before the first build has
     * run.
     */
    private volatile boolean createImportRequestFinished = false;
    /**
     * Set true in startThreads and false in dispose; both loops return at their next check.
     */
    private boolean alive = false;
    private final AtomicBoolean allowBuildingDataImportRequests = new AtomicBoolean(false);
    private final AtomicBoolean readFromPrimaryQueue = new AtomicBoolean(false);

    private ExternalDataSourceImportRequestBuilder externalDataSourceImportRequestBuilder = null;
    private ExternalDataSourcesImporter externalDataSourcesImporter = null;

    /**
     * Written only by isSearchingForData, so isSearchForDataStatusChanged compares against the
     * value returned by that method's last call. Example: last result false, building allowed and
     * not finished gives true.
     */
    private boolean lastSearchForDataStatus = false;

    public boolean isSearchForDataStatusChanged() {
        final boolean searchingForDataStatus = allowBuildingDataImportRequests.get() && !createImportRequestFinished;
        return searchingForDataStatus != lastSearchForDataStatus;
    }
    public boolean isSearchingForData() {
        final boolean searchingForData = allowBuildingDataImportRequests.get() && !createImportRequestFinished;
        lastSearchForDataStatus = searchingForData;
        return searchingForData;
    }

    public static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("_ExternalDataSource");
    /**
     * Shared by every instance and created once in the static block at the end.
     */
    private static final ThreadPoolExecutor EXECUTOR_SERVICE;

    /**
     * Created for every instance, NONE included, but started only by startThreads.
     */
    private final Thread importDataFromExternalDataSource = ThreadUtils.newThread("_importDataFromExternalDataSourceThread", this::importDataFromExternalDataSourceRunnable);

    private void importDataFromExternalDataSourceRunnable() {
        while (true) {
            try {
                if (!alive) return;

                ThreadUtils.sleep(100L);

                // While primary reading is off, the primary queue is left alone and only the
                // secondary queue is served.
                if (readFromPrimaryQueue.get()) {
                    try (CloseableCompletionService<Void> closeableCompletionService = new CloseableCompletionService<>(EXECUTOR_SERVICE, true)) {
                        // Each queued primary request becomes its own pool task, so up to three
                        // imports run at once; a null poll result is skipped.
                        while (externalDataSourceImportRequestBuilder.hasQueuedPrimaryDataImportRequests()) {
                            SingleExternalDataImportRequest importRequest = externalDataSourceImportRequestBuilder.pollPrimaryQueue();
                            if (importRequest != null) {
                                closeableCompletionService.submit(() -> {
                                    externalDataSourcesImporter.importFromExternalDataSource(importRequest);
                                    return null;
                                });
                            }
                        }
                        // Takes all submitted tasks before moving on, so secondary imports start
                        // only after the whole primary batch.
                        closeableCompletionService.takeAll();
                    }
                }

                // Only one secondary request per cycle, imported on this thread, so the primary
                // queue is checked again after each one.
                if(externalDataSourceImportRequestBuilder.hasQueuedSecondaryDataImportRequests()) {
                    SingleExternalDataImportRequest importRequest = externalDataSourceImportRequestBuilder.pollSecondaryQueue();
                    if (importRequest != null) {
                        externalDataSourcesImporter.importFromExternalDataSource(importRequest);
                    }
                }

            } catch (Interruption ex) {
                // An interrupt ends only the current cycle; the loop runs on until alive is false.
                log.debug("import request thread from the external data source was interrupted");
            } catch (Throwable ex) {
                log.error("Error while importing from an external datasource");
                // Other failures are logged and the loop continues, so one failed import does not
                // end the thread.
                log.error(ex);
            }
        }
    }

    private final Thread buildRequestsThread = ThreadUtils.newThread("_buildRequestsThread", this::buildRequestsRunnable);

    private void buildRequestsRunnable() {
        while (true) {
            try {
                if (!alive) return;

                ThreadUtils.sleep(100L);

                if (!allowBuildingDataImportRequests.get()) continue;

                // Consumes the trigger, so the builder runs once per trigger rather than every 100
                // ms.
                if (!buildDataImportRequests.getAndSet(false)) continue;

                try {

                    createImportRequestFinished = false;
                    externalDataSourceImportRequestBuilder.buildExternalDataSourceImportRequests();

                } finally {
                    // Set in finally so that a failed or interrupted build still ends the
                    // searching status.
                    createImportRequestFinished = true;
                }

            } catch (Interruption ex) {
                //nothing should be done here
            } catch (Throwable ex) {
                Throwable deepestCause = ExceptionUtils.getDeepestCause(ex);
                // An interruption may arrive wrapped in another exception, so both the deepest
                // cause and the exception itself are checked; only other errors are logged.
                boolean wasInterrupted = deepestCause != null && ExceptionUtils.isInterruption(deepestCause) || ExceptionUtils.isInterruption(ex);
                if (!wasInterrupted) {
                    log.error("Error when detected when building data import requests for external datasource!", ex);
                }
            }
        }
    }

    public boolean hasQueuedDataImportRequests() {
        // NONE has no builder; only the primary queue is counted.
        if (externalDataSourceImportRequestBuilder == null) return false;
        return externalDataSourceImportRequestBuilder.hasQueuedPrimaryDataImportRequests();
    }

    private ExternalDataSource() {
    }

    public ExternalDataSource(
            ExternalDataSourceImportRequestBuilder externalDataSourceImportRequestBuilder,
            ExternalDataSourcesImporter externalDataSourcesImporter,
            boolean initializeThreads) {

        this.externalDataSourceImportRequestBuilder = externalDataSourceImportRequestBuilder;
        this.externalDataSourcesImporter = externalDataSourcesImporter;

        // With false, no background loop runs, so in this class requests are imported only by
        // downloadSynchronously.
        if (!initializeThreads) return;

        startThreads();
    }

    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders headers, List<Integer> years) {
        this.externalDataSourceImportRequestBuilder.scheduleDownloadForYearlyPeriod(headers, years);
    }

    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period dummy) {
        return this.externalDataSourceImportRequestBuilder.getAvailableYears(fewsTimeSeriesHeaders);
    }

    private void startThreads() {
        alive = true;
        buildRequestsThread.start();
        importDataFromExternalDataSource.start();
    }

    public void setReadFromPrimaryQueue(boolean readFromPrimaryQueue) {
        this.readFromPrimaryQueue.set(readFromPrimaryQueue);
    }

    public void allowBuildingDataImportRequests(boolean allowBuildingDataImportRequestsFlag) {
        allowBuildingDataImportRequests.set(allowBuildingDataImportRequestsFlag);
        // Enabling only triggers one build on the build loop's next cycle.
        if (allowBuildingDataImportRequestsFlag) {
            buildDataImportRequests.set(true);
        } else {
            // Disabling interrupts both loops to cancel current work and drops every queued
            // request.
            interruptThreads();
            externalDataSourceImportRequestBuilder.clearDataImportRequestQueue();
        }
    }

    /**
     * If scheduling adds nothing, returns false without importing; otherwise builds and imports
     * the primary requests one by one on this thread, letting any exception propagate. The
     * secondary queue is not touched.
     */
    public boolean downloadSynchronously(FewsTimeSeriesHeaders requestedHeaders, TimeSeriesArrays existingSeries, Period eventPeriod, boolean isNewData, Period sourceExportPeriod) throws Exception {
        final boolean addedNewRequest = this.externalDataSourceImportRequestBuilder.scheduleNewDataImportRequests(requestedHeaders, existingSeries, eventPeriod, isNewData, sourceExportPeriod);
        if (!addedNewRequest) return false;

        this.externalDataSourceImportRequestBuilder.buildExternalDataSourceImportRequests();

        SingleExternalDataImportRequest request;
        while (this.externalDataSourceImportRequestBuilder.hasQueuedPrimaryDataImportRequests()) {
            request = this.externalDataSourceImportRequestBuilder.pollPrimaryQueue();
            externalDataSourcesImporter.importFromExternalDataSource(request);
        }

        return true;
    }

    public void scheduleNewDataImportRequests(TimeSeriesArrays existingSeries, Period eventPeriod, boolean isNewData, Period sourceExportPeriod) {
        // NONE has no builder, so it returns at once.
        if (this == NONE) return;

        try {
            final boolean addedNewRequest = this.externalDataSourceImportRequestBuilder.scheduleNewDataImportRequests(
                    FewsTimeSeriesHeaders.NONE,
                    existingSeries,
                    eventPeriod,
                    isNewData,
                    sourceExportPeriod);
            // New requests replace the old queue: both loops are interrupted, the queue is
            // cleared, a rebuild is triggered and primary reading stays off until
            // setReadFromPrimaryQueue(true) is called.
            if (addedNewRequest) {
                interruptThreads();
                externalDataSourceImportRequestBuilder.clearDataImportRequestQueue();

                buildDataImportRequests.set(true);
                readFromPrimaryQueue.set(false);
            }
        } catch (Exception e) {
            // Failures are logged rather than thrown to the caller.
            log.error(e);
        }
    }

    private void interruptThreads() {
        buildRequestsThread.interrupt();
        importDataFromExternalDataSource.interrupt();
    }

    @Override
    public void dispose() {
        if (this == NONE) return;

        log.debug("Disposing external datasource");

        // Cleared before the threads are stopped so that their loops return instead of starting
        // another cycle.
        alive = false;

        this.externalDataSourceImportRequestBuilder.dispose();

        ThreadUtils.stop(buildRequestsThread, importDataFromExternalDataSource);
    }

    static {
        int poolSize = 3;
        // Core and maximum size are both three with an unbounded queue, so extra tasks wait
        // instead of being rejected.
        EXECUTOR_SERVICE = new ThreadPoolExecutor(
                poolSize,
                poolSize,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                ThreadUtils.createThreadFactory(THREAD_GROUP, 4, "_ExternalDataSource"));
    }
}
