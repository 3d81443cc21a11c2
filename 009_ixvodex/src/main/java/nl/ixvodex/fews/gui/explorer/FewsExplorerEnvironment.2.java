/*
 * Keeps the explorer client's environment: its docking displays, log message acknowledgement and
 * background upkeep of the data store's time series index files. unzipIndexFiles prepares usable
 * local index files. When no recent compatible snapshot exists it waits for a forecasting shell or
 * asks the user in a Swing dialog. detectDeletedAndCompactCacheAndIndexFilesRunnable loops until
 * its thread is interrupted, compacting index files or detecting deleted runs. It reads
 * manualValidateAndCompactIndicesStarted and sets rescanAll. taskRunCompletedListener records a
 * run whose workflow auto-sets the system time, and setSystemTimeActionListener consumes that
 * record once.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import nl.ixvodex.fews.common.logging.EventCodeHelper;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.IndexFilesSnapshots;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;

public final class FewsExplorerEnvironment implements FewsEnvironment {
    private static final Logger log = LogManager.getLogger();
    private final ClientType clientType;
    private Displays dockingDisplays = null;
    /**
     * Used in the close-connections rule: an embedded stand-alone client closes connections only
     * while this is zero, while an embedded non-stand-alone client always does.
     */
    private static volatile int vjdbcPort = 0;
    /**
     * Set after acknowledgeAll succeeds, to mark the shown log messages as stale.
     */
    private final AtomicBoolean logMessageDirty = new AtomicBoolean();
    private final ExtendedDataSource dataSource;
    private final DataStore dataStore;
    private final ExplorerRollingBarrel rollingBarrel;

    /**
     * Consumed with getAndSet(false) in the housekeeping loop, so each request forces exactly one
     * validate-and-compact pass.
     */
    private final AtomicBoolean manualValidateAndCompactIndicesStarted = new AtomicBoolean(false);
    /**
     * Set when compaction or deleted-run detection reports failure; nothing here clears it.
     */
    private final AtomicBoolean rescanAll = new AtomicBoolean(false);

    private ExplorerDataStoreRepairCompactAndDefrag datastoreRepairAndDefrag = null;
    /**
     * Window in milliseconds, 172800000 ms being 48 hours, counted back from virtual now when
     * acknowledging log messages.
     */
    private long logMessageSearchPeriod = 172800000L;
    private TimeStep timeStep = null;
    private volatile FewsExplorer fewsExplorer = null;
    /**
     * Written by taskRunCompletedListener and read then cleared by setSystemTimeActionListener;
     * within one batch the last qualifying descriptor wins.
     */
    private TaskRunDescriptor autoSetSystemTimeTaskRunDescriptor = null;

    /**
     * Returns true once usable index files are unzipped or validated locally. Returns false when
     * the caller must build them itself: an embedded database with no usable snapshot, or a user
     * who agreed to build and upload them.
     */
    private boolean unzipIndexFiles() throws Exception {
        final IndexFilesSnapshots fss = dataStore.getRuns().getIndexFilesSnapshots();
        if (!dataSource.isEmbedded()) {
            int i = 0;
            // Only for a non-embedded source, polls until the requested full rebuild is done,
            // logging only on the first pass (i == 0).
            while (fss.isFullRebuildRequested()) {
                if (i == 0) log.info("Wait for any FSS to rebuild index files after request in AI");
                ThreadUtils.sleep(1000);
                i++;
            }
        }
        // validate the current index files,
        if (fss.validateUnzippedSnapshot()) return true;

        final boolean remoteActiveAi = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
        // Embedded or remote active sources accept any snapshot newer than YEAR2000. Others need
        // one newer than 48 hours: at wall time T, minDate is T - 172800000.
        final long minDate = dataSource.getLocal().isEmbedded() || remoteActiveAi ? DateUtils.YEAR2000 : (System.currentTimeMillis() - 172800000L);
        // do we have an index file zip that fulfills the min date, unzip it
        if (fss.getCompatibleSnapshotCreationTime() > minDate)
            try {
                fss.unzipSnapshot();
                return true;
            } catch (Exception e) {
                // On a non-embedded source a failed unzip propagates; embedded ones log it and
                // fall through to deleting local files and returning false.
                if (!dataSource.getLocal().isEmbedded()) throw e;
                log.debug(e);
            }
        // remove any existing, probably wrong, index files
        fss.deleteLocalIndexFiles();
        // for embedded, there is nothing else we can do
        if (dataSource.getLocal().isEmbedded()) return false;
        // wait for an FSS to provide the index file snapshot
        if (fss.getLastSnapshotCreationTimeIncludingIncompatible() < minDate) {
            log.error("No index files available in central database, all forecasting shells are down");
            log.info("Waiting for FSS to become alive");
            while (fss.getLastSnapshotCreationTimeIncludingIncompatible() < minDate) ThreadUtils.sleep(10000);
        }
        // but do we want the FSS that runs the same build?
        if (fss.getCompatibleSnapshotCreationTime() < minDate) {
            // or do we want to upload?
            final AtomicBoolean userAccepted = new AtomicBoolean(false);
            // invokeAndWait blocks this thread until the dialog is answered on the event thread;
            // the AtomicBoolean carries the answer out of the lambda.
            SwingUtils.invokeAndWait(() -> {
                if (JOptionPane.showConfirmDialog(
                        fewsExplorer,
                        String.format("No FSS alive that runs the same build as this OC (%d)\nDo you want this OC to build and upload the index files as fallback once?",
                                App.getManifest().getBuildNumber()), "Index Files",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    userAccepted.set(true);
                }
            });
            // On acceptance the caller builds and uploads; otherwise this blocks, polling until a
            // same-build snapshot newer than minDate appears.
            if (userAccepted.get()) return false;
            log.warn("Waiting for FSS to become alive that runs the same build as this OC (%d)", App.getManifest().getBuildNumber());
            while (fss.getCompatibleSnapshotCreationTime() < minDate) ThreadUtils.sleep(10000);
        }
        // now there is an FSS, unzip the fresh index file zip
        fss.unzipSnapshot();
        return true;
    }

    /**
     * Each pass sleeps, skips while a repair/defrag or local task runs, then takes one branch:
     * server compaction, embedded compaction with snapshot and warm blob cleanup, or deleted-run
     * detection. Any exception ends the loop with an error log.
     */
    private void detectDeletedAndCompactCacheAndIndexFilesRunnable() {
        try {
            dataStore.getRuns().waitForInitialRefresh();
            // -1 differs from any run count, so an embedded store detects deleted runs on the
            // first pass; EXPIRED does the same for servers.
            int oldRunCount = -1;
            Timeout nextDetectDeleted = Timeout.EXPIRED;
            // An INFINITE timeout never expires, so warm blob cleanup never forces compaction
            // without a warm states dir or on an OC client.
            Timeout nextCleanupWarmBlobDir = (dataStore.getWarmStatesDir() == null || clientType == ClientType.OC) ? Timeout.INFINITE : Timeout.start(600000L);
            while (!Thread.currentThread().isInterrupted()) {
                ThreadUtils.sleep(1000L);
                if (datastoreRepairAndDefrag != null && datastoreRepairAndDefrag.isRunning() || isLocalTaskRunning()) continue;
                final int runCount = rollingBarrel == null ? 0 : rollingBarrel.getRunCount();
                final boolean closeConnections = dataSource.isEmbedded() && (!clientType.isStandAlone() || vjdbcPort == 0);
                // Started before the work, so the next server detect-deleted falls 600000 after
                // this pass began, not after it ended.
                final Timeout nextBigStep = Timeout.start(600000L);
                final boolean manualForceValidateAndCompact = manualValidateAndCompactIndicesStarted.getAndSet(false);
                // On an embedded database an expired warm blob timer also forces compaction, because
                // cleanup of warm blobs only happens on the embedded compaction path.
                final boolean validateAndCompactIndices = dataStore.getRuns().isCompactIndexFilesRequired() || manualForceValidateAndCompact || (dataSource.getLocal().isEmbedded() && nextCleanupWarmBlobDir.isExpired());
                // Server compaction restarts the loop without touching nextDetectDeleted, so
                // detection may run on the next pass.
                if (!dataSource.getLocal().isEmbedded() && validateAndCompactIndices) {
                    dataStore.getRuns().compactIndexFiles(manualForceValidateAndCompact, closeConnections);
                    continue;
                }
                if (dataSource.getLocal().isEmbedded() && validateAndCompactIndices) {
                    // Its result also decides whether warm blobs are cleaned up after compaction.
                    final boolean cleanupWarmBlobs = dataStore.getRuns().getIndexFilesSnapshots().tryStartCreateSnapshot();
                    // Compaction runs in a new thread and this waits; a failed compaction skips
                    // the snapshot and sets rescanAll instead.
                    ThreadUtils.invokeInNewThreadAndWait("compact and save index files", () -> {
                        if (!manualForceValidateAndCompact)
                            log.info("Time series index file size has increased with 25%% since last compact (with a minimum of 2MB)");
                        final boolean compacted = dataStore.getRuns().compactIndexFiles(manualForceValidateAndCompact, closeConnections);
                        if (compacted) dataStore.getRuns().getIndexFilesSnapshots().createSnapshot();
                        if (!compacted) rescanAll.set(true);
                        return compacted;
                    }, time -> _lambda$detectDeletedAndCompactCacheAndIndexFilesRunnable$14(time));
                    if (dataStore.getWarmStatesDir() != null && clientType != ClientType.OC) {
                        final WarmStates warmStates = dataStore.getRuns().getWarmStates();
                        if (cleanupWarmBlobs) warmStates.cleanUpBlobDir("none");
                        // After cleanup the timer stays INFINITE until a detect-deleted pass sees
                        // the run count change; otherwise cleanup is retried after 3600000.
                        nextCleanupWarmBlobDir = cleanupWarmBlobs ? Timeout.INFINITE : Timeout.start(3600000L);
                    }
                    // Postpones deleted-run detection, since compaction just ran.
                    nextDetectDeleted = nextBigStep;
                    continue;
                }

                //when NO indices are being compacted
                if (isQuickDetectDeletedRequired(nextDetectDeleted, oldRunCount, runCount)) {
                    boolean detectRunDeleted = dataStore.getRuns().getTaskRunDescriptors().detectDeleted(false, false, closeConnections);
                    if(!detectRunDeleted) {
                        rescanAll.set(true);
                    }

                    dataStore.getRuns().getModifierDescriptors().detectDeleted(false, closeConnections);
                    // Same condition as closeConnections: removing deleted runs from memory goes
                    // with closing connections.
                    if (dataSource.isEmbedded() && (!clientType.isStandAlone() || vjdbcPort == 0)) {
                        dataStore.getRuns().removeDeletedFromMemory();
                    }
                    nextDetectDeleted = nextBigStep;

                    if (detectRunDeleted && oldRunCount != runCount && dataStore.getWarmStatesDir() != null && clientType != ClientType.OC) {
                        // Only rearms an idle timer, so a pending cleanup is not pushed later by
                        // repeated run count changes.
                        if (nextCleanupWarmBlobDir == Timeout.INFINITE) {
                            nextCleanupWarmBlobDir = Timeout.start(3600000L);
                        }
                    }
                    // Updated only when detection ran, so an embedded store keeps comparing
                    // against the last checked count.
                    oldRunCount = runCount;
                }
            }
        } catch (Exception e) {
            log.error("Compact index files stopped, restart FEWS\n%s", e);
        }
    }

    /**
     * Embedded databases detect deleted runs whenever the run count changes, others when the timeout has expired.
     */
    private boolean isQuickDetectDeletedRequired(Timeout nextDetectDeleted, int oldRunCount, int runCount) {
        if (dataSource.getLocal().isEmbedded()) return oldRunCount != runCount; // quick embedded
        return nextDetectDeleted.isExpired(); // after a fixed period for server cases
    }

    @SuppressWarnings("unused")
    private void taskRunCompletedListener(TaskRunDescriptor[] descriptors) {
        // Skips runs that are not fully or partly successful, runs without a workflow id, and
        // workflow ids unknown to the default region.
        WorkflowDescriptors workflows = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
        for (TaskRunDescriptor descriptor : descriptors) {
            if (!descriptor.getStatus().isFullyOrPartlySuccessful()) {
                continue;
            }
            String workflowId = descriptor.getTaskDescriptor().getWorkflowId();
            if (workflowId != null) {
                WorkflowDescriptor workflow = workflows.get(workflowId);
                if (workflow != null && workflow.isAutoSetSystemTime()) {
                    autoSetSystemTimeTaskRunDescriptor = descriptor;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void setSystemTimeActionListener(ActionEvent e) {
        // Copied then cleared so one action consumes the recorded run once, even when the lookup
        // below fails.
        TaskRunDescriptor descriptor = autoSetSystemTimeTaskRunDescriptor;
        if (descriptor == null) return;

        autoSetSystemTimeTaskRunDescriptor = null;

        Period period = null;
        try {
            period = dataStore.getRuns().getTimeSeriesBlobs().getWrittenPeriod(descriptor.getSystemActivityDescriptor());
        } catch (Exception ignore) {
        }
        // A null period, from a thrown lookup, or NEVER means nothing was written, so the system
        // time stays.
        if (period == null || period.fastEquals(Period.NEVER)) return;

        long time = period.getStartTime();
        // An off-step start time is moved forward with nextTime; with no time step the start time
        // is used as is.
        if (timeStep != null && !timeStep.isValidTime(time)) time = timeStep.nextTime(time);

        setSystemTime(time);
    }

    @Override
    public List<Component> getAllDisplays() {
        // Must run on the event dispatch thread; the assert checks this only when assertions are
        // enabled.
        assert ThreadUtils.isEventDispatchThread();
        // Appends to the DOCUMENT list in order document, right, left, top, bottom.
        List<Component> displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
        displays.addAll(dockingDisplays.getDisplays(DockLocation.RIGHT));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.LEFT));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.TOP));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.BOTTOM));
        return displays;
    }

    @Override
    public Displays getDockingDisplays() {
        return dockingDisplays;
    }

    public void setDisplays(Displays displays) {
        this.dockingDisplays = displays;
    }

    void acknowledgeAll() {
        try {
            log.info("Start acknowledging log messages");
            final LogEntriesTable logMessageTable = new LogEntriesTable(dataSource);
            // The period runs from virtual now minus the window to Long.MAX_VALUE, so future-dated
            // messages are acknowledged too.
            final int n = logMessageTable.acknowledgeAll(new Period(VirtualTime.currentTimeMillis() - logMessageSearchPeriod, Long.MAX_VALUE));
            log.info("%d log messages acknowledged for last %s", n, TimeSpan.formatTimeSpanLazy(logMessageSearchPeriod));
            logMessageDirty.set(true);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Prefers the event code of the matching LogEntry, falling back to EventCodeHelper when the
     * event maps to none.
     */
    private static String geMessageEventCode(LogEvent event) {
        final LogEntry logEntry = LogEntry.getLogEntry(event);
        if (logEntry == null) return EventCodeHelper.getEventCodeForDatabase(event);
        return logEntry.getEventCode();
    }
}
