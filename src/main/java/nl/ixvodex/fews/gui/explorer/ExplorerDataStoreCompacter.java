/*
 * Decides when to compact the local data store and carries the compaction out. A background
 * thread, started by onStartUp, checks every 10 seconds while logged out and outside a synch
 * event; onSynchFinished runs the same check on its caller's thread. Each attempt claims the
 * running flag, tests the conditions and asks the user through a modal countdown dialog. It then
 * waits about five seconds and compacts the cache files and then the database. onShutDown
 * interrupts and joins the thread, and runSoon forces the next attempt past most conditions.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.EventQueue;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.LastDatabaseCompactTable;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.log4j.Logger;

public class ExplorerDataStoreCompacter {
    private final static Logger log = Logger.getLogger(ExplorerDataStoreCompacter.class);

    private FewsExplorerEnvironment environment;
    /**
     * Long.MIN_VALUE means never run. It is set just before compaction starts and is compared with
     * the last rolling barrel run time.
     */
    private long lastRunTime = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE means never cancelled. It is set when the user cancels the confirmation,
     * which blocks unforced runs for 24 hours.
     */
    private long lastTimeCanceledByUser = Long.MIN_VALUE;
    /**
     * Volatile because it is set by callers of runSoon and read and cleared by whichever thread is
     * compacting.
     */
    private volatile boolean runSoon = false;
    /**
     * True while onSynchFinished is running, so the background thread skips its own attempt then.
     */
    private volatile boolean inSynchFinishedEvent = false;
    /**
     * Claimed by compareAndSet at the start of each attempt, so a second caller returns at once
     * instead of running alongside.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Loops until interrupted. An interrupt during sleep ends the thread, while one arriving
     * during a run is seen by the checks after the waits. RuntimeExceptions are logged so the loop
     * keeps going.
     */
    private Thread thread = new Thread("compact database") {
        public void run() {
            while (true) {
                try {
                    sleep(10000);
                } catch (InterruptedException e) {
                    return;
                }

                if (environment.getMcConnectionStatus() == FewsExplorerEnvironment.MCConnectionStatus.LOGGED_OUT && !inSynchFinishedEvent) {
                    try {
                        runIfRequiredAndPossible();
                    } catch (RuntimeException e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
    };

    public ExplorerDataStoreCompacter(FewsExplorerEnvironment environment) {
        // Rejects null at once, since every check dereferences the environment.
        if (environment == null) throw new IllegalArgumentException("environment == null");
        this.environment = environment;
    }

    public void runIfRequiredAndPossible() {
        // If another attempt holds the flag this returns immediately without waiting for it.
        boolean successful = running.compareAndSet(false, true);
        if (!successful) return;

        try {
            if (!isRunRequiredAndPossible()) {
                return;
            }

            // Get a pop-up confirmation
            boolean confirmed = askConfirmationByUser();
            if (!confirmed) {
                runSoon = false;
                return;
            }

            giveOtherProcessesTimeToFinishDatabaseAccess();
            // An interrupt during the wait, for example from onShutDown, ends the attempt before
            // anything is compacted, and lastRunTime stays unchanged.
            if (Thread.currentThread().isInterrupted()) return;

            // Recorded before compacting, so a compaction that fails still counts as a run for the
            // rolling barrel rule.
            lastRunTime = System.currentTimeMillis();

            compactCacheFiles();
            compactDatabase();
            // Cleared only after compactDatabase, which reads runSoon to decide whether to run.
            runSoon = false;
        } finally {
            // runSoon is cleared after a run or when the user declined; a request made while a
            // local task was running is kept for the next attempt.
            running.set(false);
        }
    }

    /**
     * Determine if the local data store requires compaction
     */
    private boolean isRunRequiredAndPossible() {
        //Only start when local tasks finished
        if (environment.isLocalTaskRunning()) return false;

        //Always start when explicitly required
        if (runSoon) return true;

        //Do not start when rolling barrel has never run
        if (environment.getLastRollingBarrelRunTime() == Long.MIN_VALUE) return false;

        //Only start when rolling barrel has run since the last compaction
        if (environment.getLastRollingBarrelRunTime() < lastRunTime) return false;

        // The order of checks matters. The local task and runSoon tests come first, and low free
        // space wins over the recent-creation and recent-cancellation rules.
        try {
            //Get statistics
            final DataStore dataStore = environment.getDataStore();
            final ExtendedDataSource dataSource = dataStore.getDataSource();
            final long databaseSize = dataSource.getSize();
            // For example, a maximum of 2048 MiB with a size of 1950 MiB leaves 98 MiB, which is
            // below 100 MiB, so compaction is required.
            final long freeSpace = dataSource.getMaxSize() - databaseSize;

            //Always compact when free space is below 100 megabyte
            if (freeSpace < 100 * 1024 * 1024) return true;

            //Do not start when database has been created lately
            if (isDatabaseCreatedLastDay()) return false;

            //Do not start when user has refused to compact lately
            if (isCanceledByUserLastDay()) return false;

            //Always compact when the cache files require it
            try {
                // A failing check is logged and treated as not required, so evaluation falls
                // through to the rules below.
                if (dataStore.isCompactCacheFilesRequired()) return true;
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
            }

            //Do not start when the data source reuses the disk space of deleted rows
            if (dataSource.isReusingDiskSpaceDeletedRows()) return false;

            //Do not start when only a small space would be gained
            final LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataSource);
            final long lastSizeAfterCompact = databaseCompactTable.getEndSize();
            // The end size comes from the last recorded compaction, which compactDatabase writes.
            final long deltaSize = databaseSize - lastSizeAfterCompact;
            // Both thresholds must hold. Last compacted to 800 MiB and now 1200 MiB gives a delta
            // of 400, above 100 and above 300, so it is true. At 900 MiB the delta is exactly 100,
            // so it is false, and a shrunken database gives a negative delta and false.
            return deltaSize > 100 * 1024 * 1024 && deltaSize > databaseSize / 4;
        } catch (SQLException e) {
            // SQL failures are rethrown unchecked; the background loop logs them and tries again
            // on its next pass.
            throw new RuntimeException(e);
        }
    }

    public boolean isCanceledByUserLastDay() {
        // The guard is needed because currentTimeMillis minus Long.MIN_VALUE overflows to a
        // negative number, which would read as a cancellation within the last day.
        if (lastTimeCanceledByUser == Long.MIN_VALUE) {
            return false;
        }
        return System.currentTimeMillis() - lastTimeCanceledByUser < 24 * 3600 * 1000;
    }

    public boolean isDatabaseCreatedLastDay() {
        // 86400000 ms is 24 hours, the same window as the cancellation rule.
        return System.currentTimeMillis() - environment.getDataStore().getCreateTime() < 86400000;
    }

    private boolean askConfirmationByUser() {
        // Must run off the event dispatch thread because it sleeps while the modal dialog stays
        // open.
        assert !EventQueue.isDispatchThread();

        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Local Data Store Compacting");
        progressMonitor.setModal(true);
        progressMonitor.setCancelable(false);
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setNote("Do you want to compact the local data store now?. This can take up to 10 minutes");
        progressMonitor.setMinimum(0);
        progressMonitor.setMaximum(100);
        progressMonitor.setOkButtonVisible(true);
        progressMonitor.setCancelable(true);
        progressMonitor.show();
        try {
            // The countdown lasts 101 × 100 ms, about 10 s. If the user does not answer, it falls
            // through to true and compaction proceeds. An interrupt ends the countdown with false
            // and keeps the interrupt status set.
            for (int i = 0; i <= 100; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
                if (progressMonitor.isOkPressed()) return true;
                if (progressMonitor.isCanceled()) {
                    // Recording the time makes isCanceledByUserLastDay true for 24 hours. The
                    // dialog is closed here and again in the finally block.
                    lastTimeCanceledByUser = System.currentTimeMillis();
                    progressMonitor.close();
                    return false;
                }
                // Progress climbs toward 100 as the countdown runs.
                progressMonitor.setProgress(i);
            }
            return true;
        }
        finally {
            progressMonitor.close();
        }
    }

    private static void giveOtherProcessesTimeToFinishDatabaseAccess() {
        // Nothing here checks other users of the data store; it only waits.
        assert !EventQueue.isDispatchThread();

        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Local Data Store Compacting");
        progressMonitor.setModal(true);
        progressMonitor.setNote("Finish access to local data store");
        progressMonitor.setMinimum(0);
        progressMonitor.setMaximum(100);
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(false);
        progressMonitor.show();
        try {
            // A fixed wait of 101 × 50 ms, about 5 s, which only an interrupt ends early.
            for (int i = 0; i <= 100; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Restoring the interrupt lets runIfRequiredAndPossible see it and skip
                    // compaction.
                    Thread.currentThread().interrupt();
                    return;
                }
                progressMonitor.setProgress(i);
            }
        }
        finally {
            progressMonitor.close();
        }
    }

    private void compactCacheFiles() {
        assert !EventQueue.isDispatchThread();

        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Local Data Store Compacting");
        progressMonitor.setModal(true);
        // Indeterminate because compactCacheFiles reports no progress.
        progressMonitor.setIndeterminate(true);
        progressMonitor.setNote("Compact cache files");
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(false);
        progressMonitor.show();
        try {
            log.info("LocalDataStore.Start: Compact cache files started");
            environment.getDataStore().compactCacheFiles();
            log.info("LocalDataStore.Finished: Compact cache files finished");
        } catch (Exception e) {
            // Failures are logged rather than thrown, so database compaction still follows a cache
            // file failure.
            log.error("LocalDataStore.Error: error while compacting cache files " + ExceptionUtils.getMessage(e), e);
        } finally {
            progressMonitor.close();
        }
    }

    private void compactDatabase() {
        assert !EventQueue.isDispatchThread();

        final DataStore dataStore = environment.getDataStore();
        // When the data source reuses space of deleted rows, the database is compacted only on a
        // runSoon request; the cache files were already compacted either way.
        if (dataStore.getDataSource().isReusingDiskSpaceDeletedRows() && !runSoon) return;

        final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Local Data Store Compacting");
        progressMonitor.setModal(true);
        progressMonitor.setNote("Compact local database");
        progressMonitor.setMinimum(0);
        progressMonitor.setMaximum(100);
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(false);
        progressMonitor.show();
        try {
            // Forwards the data source's percentages to the dialog; the completion callback does
            // nothing.
            final ProgressListener progressListener = new ProgressListener() {
                public void onProgressComplete(Object src) {
                }

                public void onProgress(Object src, int progressPercentage, String message) {
                    progressMonitor.setProgress(progressPercentage);
                }
            };

            // The inner finally switches flushing back on even when compact throws.
            LogEntriesTableLogAppender.setFlushDisabled(true);

            // Clear time series blob caches before compacting
            dataStore.getRuns().getTimeSeriesBlobs().clearCaches();

            // Sizes and times are stored only when compact returns normally, since an exception
            // skips to the catch. The stored end size is the baseline for the next growth check.
            final long startTime = System.currentTimeMillis();
            final long startSize = dataStore.getDataSource().getSize();
            try {
                dataStore.getDataSource().compact(progressListener);
            } finally {
                LogEntriesTableLogAppender.setFlushDisabled(false);
            }
            final long endTime = System.currentTimeMillis();
            final long endSize = dataStore.getDataSource().getSize();

            final LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataStore.getDataSource());
            databaseCompactTable.update(startTime, endTime, startSize, endSize);
        } catch (Exception e) {
            log.error("LocalDataStore.Error: error while compacting local database " + ExceptionUtils.getMessage(e), e);
        } finally {
            progressMonitor.close();
        }
    }

    /**
     * Does not start a run. The next attempt, from the background thread or a synch event,
     * bypasses every condition except a running local task.
     */
    public void runSoon() {
        log.info("Compact data store will be started soon");
        runSoon = true;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Call once only, since starting a Thread twice throws IllegalThreadStateException.
     */
    public void onStartUp() {
        thread.start();
    }

    /**
     * Runs on the caller's thread, which is blocked through the dialogs and the compaction. The
     * flag is reset in finally even if the run throws.
     */
    public void onSynchFinished() {
        assert environment.getMcConnectionStatus() != FewsExplorerEnvironment.MCConnectionStatus.LOGGED_OUT;
        assert !inSynchFinishedEvent;
        inSynchFinishedEvent = true;
        try {
            runIfRequiredAndPossible();
        } finally {
            inSynchFinishedEvent = false;
        }
    }

    public void onShutDown() {
        //Safely close background thread
        thread.interrupt();
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The caught interrupt does not stop the wait, and the current thread's interrupt
                // status is not restored.
                log.error("Shutdown signal received from OS while waiting for compact data base to finish");
            }
        }

        //Wait for close if onSynchFinished is running
        assert environment.getMcConnectionStatus() == FewsExplorerEnvironment.MCConnectionStatus.LOGGED_OUT;
        assert !running.get();
        // Polls every second until an attempt started from onSynchFinished on another thread has
        // released the flag.
        while (running.get()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                log.error("Shutdown signal received from OS while waiting for compact data base to finish");
            }
        }
    }

    /**
     * Polls every second and, unlike onShutDown, passes an interrupt on to the caller.
     */
    public void waitWhileRunning() throws InterruptedException {
        while (running.get()) {
            Thread.sleep(1000);
        }
    }
}
