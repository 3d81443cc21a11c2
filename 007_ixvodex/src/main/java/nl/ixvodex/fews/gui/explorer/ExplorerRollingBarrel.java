/*
 * Runs rolling barrel cleanup of the embedded local data store on a low-priority background
 * thread. The constructor fixes the interval, a run-on-shutdown flag and an initial run request
 * from options or a system property. onStartUp registers a task-finished listener and starts a
 * thread that checks each second whether a run is requested or due. onShutdown can request a last
 * run and waits behind a modal, cancelable progress monitor before stopping the thread. The
 * threads share state through volatile fields.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.EventQueue;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.RollingBarrelOptionsComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.rollingbarrel.RollingBarrel;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ExplorerRollingBarrel {
    private static final Logger log = LogManager.getLogger();

    final private FewsExplorerEnvironment environment;
    final private LocalTaskDispatcher localTaskDispatcher;
    final private boolean runOnShutDown;
    final private long interval;
    /**
     * Baseline for the first timed run while lastRunTime is still unset.
     */
    final private long startUpTime = System.currentTimeMillis();
    volatile private boolean running = false;
    /**
     * Long.MIN_VALUE means no run has happened yet, so isRunRequiredAndPossible measures from
     * startUpTime.
     */
    volatile private long lastRunTime = Long.MIN_VALUE;
    /**
     * Explicit run request; it overrides the interval and is cleared only after a run and blob
     * cleanup have completed.
     */
    volatile private boolean runSoon = false;
    volatile private int runCount = 0;

    /**
     * Single worker thread, started by onStartUp and stopped by onShutdown.
     */
    final private Thread thread = new Thread(this::runnable, "_rolling barrel");

    private void runnable() {
        while (true) {
            try {
                ThreadUtils.sleep(1000);
            } catch (Interruption e) {
                // An Interruption during the sleep ends the worker thread.
                return;
            }

            // Checks when a run was requested or no local task is running, so timed runs wait for
            // local tasks to finish.
            if (runSoon || !this.environment.isLocalTaskRunning())
                runIfRequiredAndPossible();
        }
    }

    /**
     * Called by the dispatcher after a task run. If a local task is still running and a run is
     * due, it requests one and blocks the calling thread, polling every 100 ms, until the run is
     * over.
     */
    private void taskRunFinishedListener(final TaskRun taskRun) {
        if (!this.environment.isLocalTaskRunning())
            return;
        if (!isRunRequiredAndPossible())
            return;

        runSoon = true;

        while (isRunningOrRunningSoon())
            ThreadUtils.sleep(100);
    }

    public ExplorerRollingBarrel(final FewsExplorerEnvironment environment,
                                 final RollingBarrelOptionsComplexType rollingBarrelOptions,
                                 final LocalTaskDispatcher localTaskDispatcher) {
        // Only an embedded data source is accepted.
        Arguments.require.notNull(environment)
                         .notNull(localTaskDispatcher)
                         .isTrue(ExtendedDataSource::isEmbedded, environment.getDataSource());
        this.environment = environment;
        this.localTaskDispatcher = localTaskDispatcher;

        // Run just below normal priority
        thread.setPriority(Thread.NORM_PRIORITY - 1);

        // The system property switches off automatic runs, though runSoon can still request one.
        if ("false".equals(System.getProperty("autoRollingBarrel"))) {
            log.warn("ROLLING BARREL IS DISABLED WITH -DautoRollingBarrel=false VM parameter debug option");
            interval = 0;
            runOnShutDown = false;
        } else {
            // Without options: a run shortly after startup, then one every 30 minutes (30 * 60 *
            // 1000 ms), and none at shutdown.
            if (rollingBarrelOptions == null) {
                runSoon = true;
                runOnShutDown = false;
                interval = 30 * 60 * 1000;
            } else {
                // Case 0 runs once soon after startup; case 1 only at shutdown; case 2 soon after
                // startup and then at the configured interval, or every 30 minutes if that is
                // missing or invalid; case 3 never on its own; any other value throws.
                switch (rollingBarrelOptions.getType().getType()) {
                    case 0:
                        interval = 0;
                        runOnShutDown = false;
                        runSoon = true;
                        break;
                    case 1:
                        interval = 0;
                        runOnShutDown = true;
                        break;
                    case 2:
                        TimeSpanComplexType intervalType = rollingBarrelOptions.getInterval();
                        if (intervalType != null) {
                            // A local variable is used because the final field may be assigned
                            // only once, after the try/catch has settled the value.
                            long interval;
                            try {
                                interval = CastorUtils.createTimeSpanFromCastor(intervalType);
                            } catch (ValidationException e) {
                                log.error("Config.Error: " + e.getMessage() + "\nExplorer.xml");
                                interval = 30 * 60 * 1000;
                            }
                            this.interval = interval;
                        } else
                            interval = 30 * 60 * 1000;
                        runOnShutDown = false;
                        runSoon = true;
                        break;
                    case 3:
                        interval = 0;
                        runOnShutDown = false;
                        break;
                    default:
                        throw new RuntimeException();
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isRunningOrRunningSoon() {
        // Also true for a run that is due but not yet started.
        return running || runSoon || isRunRequiredAndPossible();
    }

    public long getLastRunTime() {
        return lastRunTime;
    }

    /**
     * Repair and defrag block every run, even requested ones; a request then overrides the rest. A
     * zero interval or a set water coach time blocks timed runs. Example: interval 30 min, last
     * run 10:00, so the next run is due from 10:30.
     */
    private boolean isRunRequiredAndPossible() {
        if (environment.isRepairAndDefragRunning())
            return false;
        if (runSoon)
            return true;
        if (interval == 0)
            return false;
        if (VirtualTime.isWaterCoachTimeSet())
            return false;
        if (lastRunTime == Long.MIN_VALUE)
            return System.currentTimeMillis() - startUpTime >= interval;
        else
            return System.currentTimeMillis() - lastRunTime >= interval;
    }

    private void runIfRequiredAndPossible() {
        assert Thread.currentThread() == this.thread;

        // Set before the check and reset in finally, so waiters in taskRunFinishedListener and
        // onShutdown see the thread as busy while it decides.
        this.running = true;
        try {
            if (!isRunRequiredAndPossible())
                return;

            // Recorded before the run, so a failed run still delays the next timed run by a full
            // interval.
            this.lastRunTime = System.currentTimeMillis();
            runRollingBarrel();
            environment.getDataStore().getRuns().getWarmStates().cleanUpBlobDir("none");
            this.runSoon = false;
        } finally {
            running = false;
        }
    }


    private void runRollingBarrel() {
        assert Thread.currentThread() == this.thread;
        final ExtendedDataSource dataSource = this.environment.getDataSource();
        final DataStore dataStore = this.environment.getDataStore();

        this.log.info("Rolling barrel started");
        final long startTime = System.currentTimeMillis();

        try {
            // The blob store is told a run is in progress; finally clears the flag even when the
            // run throws.
            dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(true);
            assert environment.getSynchronizer() == null;
            final DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, "ExplorerRollingBarrel", new RowIdSet(), Long.MAX_VALUE);
            RollingBarrel rollingBarrel = new RollingBarrel(dataStore.getDataSource(), "ExplorerRollingBarrel", 600000, 60000, deletedRowsProcessor, BooleanSupplier.FALSE);
            rollingBarrel.run(dataSource.getCurrentServerTime());
            this.log.debug("Processing deleted rows");
            int processedRows = deletedRowsProcessor.processUnprocessedDeletedRows();
            this.log.debug("Processed " + processedRows + " deleted rows");
            this.log.info("Rolling barrel finished in " + TimeSpan.formatTimeSpan(System.currentTimeMillis() - startTime, new ArrayList<>()));
            // Counts only runs that finished without an exception.
            this.runCount++;
        } catch (Exception e) {
            this.log.error("LocalDataStore.Error: error while running rolling barrel\n" + e.getMessage(), e);
        } finally {
            dataStore.getRuns().getTimeSeriesBlobs().setRollingBarrelRunning(false);
        }
    }

    public void runSoonIfPossible() {
        // Ignored when no interval is configured; runSoon requests a run unconditionally.
        if (interval > 0) {
            log.info("Rolling barrel will be started soon");
            runSoon = true;
        }
    }

    public void runSoon() {
        log.info("Rolling barrel will be started soon");
        runSoon = true;
    }

    public void onStartUp() {
        this.localTaskDispatcher.addTaskRunFinishedListener(this, this::taskRunFinishedListener);
        this.thread.start();
    }

    public void onShutdown() {
        // It blocks while polling, so it must not run on the event dispatch thread.
        if (EventQueue.isDispatchThread())
            throw new IllegalStateException("EventQueue.isDispatchThread()");

        // Removing the listener first stops task completions from triggering new runs during
        // shutdown.
        if (this.localTaskDispatcher != null)
            this.localTaskDispatcher.removeListeners(this);

        if (this.runOnShutDown && !this.running)
            this.runSoon();

        if (this.running || this.isRunRequiredAndPossible()) {
            final ProgressMonitorPlus monitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Local Data Store Rolling Barrel");
            monitor.setModal(true);
            monitor.setCancelable(true);
            monitor.setOkButtonVisible(false);
            monitor.setNote("Wait for rolling barrel to finish");
            monitor.show();
            try {
                // Give the rolling barrel thread time to start if it has to run and is not running yet
                final boolean runIfRequiredAndPossible = !this.running && this.isRunRequiredAndPossible();
                if (runIfRequiredAndPossible)
                    ThreadUtils.sleep(2000);

                // Waits until the run finishes or the user cancels; an interruption restores the
                // thread's interrupt flag and the loop goes on polling.
                while (!monitor.isCanceled() && this.running) {
                    try {
                        ThreadUtils.sleep(1000);
                    } catch (final Interruption e) {
                        Thread.currentThread().interrupt();
                    }
                }
            } finally {
                monitor.close();
                // The worker thread is stopped in every case, also after a cancel while a run is
                // still in progress.
                ThreadUtils.stop(this.thread);
            }
        } else
            ThreadUtils.stop(this.thread);
    }

    public int getRunCount() {
        return runCount;
    }
}
