/*
 * Repairs, compacts and defragments the embedded local database on its own background thread, but
 * only after start() has asked for it. The worker wakes every 10 seconds, or at once when start()
 * interrupts it. It runs only when a request is pending and the explorer is idle: no local task,
 * no rolling barrel due, a visible explorer frame and a finished initial run refresh. During a
 * run, a modal progress dialog is fed by a Swing timer, log table flushing is paused, and the
 * synchronizer's upsert lock is held if there is one. onShutDown clears alive, waits for running
 * to drop, then stops the thread.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Timer;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExplorerDataStoreRepairCompactAndDefrag {
    
    private static final Logger log = LogManager.getLogger();

    private final FewsExplorerEnvironment environment;
    /**
     * Pending request set by start(); it is consumed only once a run is possible, so a request
     * made while the explorer is busy stays set and is retried on later wakes.
     */
    private final AtomicBoolean manualStarted = new AtomicBoolean(false);

    /**
     * True only while compactDatabase runs on the worker; volatile because start, isRunning and
     * onShutDown read it from other threads.
     */
    private volatile boolean running = false;
    /**
     * Cleared by onShutDown; the loop sees it after its next sleep and returns.
     */
    private volatile boolean alive = true;
    private final Thread thread = new Thread(this::runnable, "_repair, compact and defrag mdb or fdb");

    private void runnable() {
        while (true) {
            try {
                // An interrupted sleep is ignored, because start() interrupts only to wake the
                // worker early; the alive check below still runs.
                ThreadUtils.sleep(10000);
            } catch (Interruption e) {
            }
            if (!alive)
                return;

            try {
                // An Interruption raised during a run ends the thread.
                runIfManualStartedAndPossible();
            } catch (Interruption e) {
                return;
            }
        }
    }

    public ExplorerDataStoreRepairCompactAndDefrag(FewsExplorerEnvironment environment) {
        // Only an embedded local data source is accepted, since the repair works on that local
        // store.
        Arguments.require.notNull(environment).isTrue(environment.getDataSource().getLocal().isEmbedded());
        // The run shows a modal dialog, so a headless instance is refused.
        if(FewsInstance.isHeadless()) throw new IllegalStateException("FewsInstance.isHeadless()");
        this.environment = environment;
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        // The first check happens 10 s after construction unless start() wakes the thread sooner.
        thread.start();
    }

    // call only from own thread
    private void runIfManualStartedAndPossible() {
        // Conditions are checked before the flag is cleared; in the other order, a request
        // arriving while busy would be lost.
        if (!isRunPossible())
            return;
        if (!manualStarted.getAndSet(false))
            return;

        assert Thread.currentThread() == thread;

        // Reset in finally so onShutDown cannot wait forever after a failed run.
        running = true;
        try {
            compactDatabase();
        } finally {
            running = false;
        }

    }

    private boolean isRunPossible() {
        if (environment.isLocalTaskRunning())
            return false;
        if (environment.isRollingBarrelRunningOrRunningSoon())
            return false;
        Frame explorerFrame = environment.getExplorerFrame();
        if (explorerFrame == null)
            return false;
        if (!explorerFrame.isVisible())
            return false;
        // The last condition: the data store's initial run refresh must be done before compaction
        // may start.
        return environment.getDataStore().getRuns().isInitialRefreshFinished();
    }

    // run only from own thread
    private void compactDatabase() {
        // The dialog is modal while its progress timer fires on the event thread, so this blocking
        // work must stay off that thread.
        assert !EventQueue.isDispatchThread();
        DataStore dataStore = environment.getDataStore();
        Synchronizer synchronizer = environment.getSynchronizer();
        ProgressMonitorPlus progress = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Database maintenance");
        progress.setModal(true);
        progress.setNote("Repair, compact and defrag database");
        progress.setMinimum(0);
        progress.setMaximum(100);
        progress.setOkButtonVisible(false);
        progress.setCancelable(false);
        progress.setFocusable(false);
        progress.show();
        // Every 100 ms the repair progress fraction is scaled to the 0..100 range set above; for
        // example 0.375 becomes 37 after the int cast.
        Timer progressTimer = new Timer(100,
            e -> progress.setProgress((int) (dataStore.getDataSource().getLocal().getRepairCompactAndDefragProgress() * 100)));
        progressTimer.start();
        try {
            // Size before the run, for the summary log line.
            long sizeBefore = dataStore.getDataSource().getLocal().getSize();
            LogEntriesTableLogAppender logEntriesTableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert logEntriesTableLogAppender != null;
            // Log table flushing is paused for the run and turned back on in the inner finally,
            // even if the repair throws.
            logEntriesTableLogAppender.setFlushDisabled(true);
            // Time series blob caches are cleared before the repair starts.
            dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
            log.info("Repair, compact and defrag database started");
            try {
                // With a synchronizer, the repair runs while holding its upsert executor lock,
                // which try-with-resources releases afterwards.
                if (synchronizer == null)
                    dataStore.getDataSource().getLocal().repairCompactAndDefrag();
                else
                    try (AutoLock ignore = synchronizer.getUpsertExecutor().lock()) {
                        dataStore.getDataSource().getLocal().repairCompactAndDefrag();
                    }
            } finally {
                logEntriesTableLogAppender.setFlushDisabled(false);
            }
            long sizeAfter = dataStore.getDataSource().getLocal().getSize();
            // Reduction percentage with integer division: 200 MB to 150 MB gives 150*100/200 = 75,
            // logged as -25%. Math.max(1, …) avoids dividing by zero when the size before was 0.
            log.info("Repair, compact and defrag database finished. Database size from {} to {}, -{}%",
                ByteSize.toString(sizeBefore), ByteSize.toString(sizeAfter), 100 - (sizeAfter * 100 / Math.max(1, sizeBefore)));
        } catch (Exception e) {
            log.error("DataStore.Error: error while compacting local database " + ExceptionUtils.getMessage(e), e);
        } finally {
            // The dialog is closed and the timer stopped on both success and failure.
            progress.close();
            progressTimer.stop();
        }
    }

    public void start() {
        // Ignored while a run is active; otherwise it marks a request and interrupts the sleep so
        // the worker checks at once instead of waiting up to 10 s.
        if (running)
            return;
        manualStarted.set(true);
        thread.interrupt();
    }

    public boolean isRunning() {
        return running;
    }

    public void onShutDown() {
        // Cleared first so the worker returns at its next wake rather than starting another run.
        alive = false;
        while (running) {
            // Polls every second until an active run finishes; an OS interruption is logged, and
            // the wait continues.
            try {
                ThreadUtils.sleep(1000);
            } catch (Interruption e) {
                log.error("Shutdown signal received from OS while waiting for compact cache to finish");
            }
        }
        ThreadUtils.stop(thread);
        assert !running;
    }
}
