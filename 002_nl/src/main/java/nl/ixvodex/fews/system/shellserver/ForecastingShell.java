/*
 * Runs one forecasting task run as its own process and turns the result into an exit code. main
 * reads the region, region directory, task run id ("none" for a pre-loaded shell) and an optional
 * bin directory; it initializes the FEWS instance, maintains the datastore, checks the task run id
 * against the database, and then calls run(), which executes the workflow through TaskRun. A
 * daemon watcher thread polls stdin and the database: it delivers task run ids to a pre-loaded
 * shell, and on maintenance mode, workflow timeout or a terminate byte it stops the main thread
 * and shuts the process down. The static fields mainThread, terminated, taskRunDescriptor and
 * waitingForInputThread are shared by the main thread, the watcher and the abnormal shutdown
 * listener. Each deliberate exit clears the shutdown listener before System.exit, so only other
 * shutdowns reach abnormalShutdownListener.
 */
package nl.ixvodex.fews.system.shellserver;

import com.bbn.openmap.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoice;
import nl.ixvodex.fews.castor.ClientConnectionComplexType;
import nl.ixvodex.fews.castor.ConnectionsSequence;
import nl.ixvodex.fews.castor.ConnectionsSequenceChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.CustomColors;
import nl.ixvodex.fews.system.data.config.system.DefaultCustomColor;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.log.EventLogAppender;
import nl.ixvodex.fews.system.plugin.generaladapter.ExecuteExecutableActivity;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLTimeOutException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.exolab.castor.xml.ValidationException;
import org.geotools.util.logging.Logging;

public class ForecastingShell  {
    private static final Logger log = Logger.getLogger(ForecastingShell.class);

    /**
     * Supplied by the constructor; dataSource is taken from it, so both always refer to the same
     * database.
     */
    private final DataStore dataStore;
    private final ExtendedDataSource dataSource;
    /**
     * Both start at Long.MAX_VALUE, so the watcher's test now - start > timeout stays false until
     * runTask stores real values: now minus MAX_VALUE is a large negative number.
     */
    private final AtomicLong workFlowTimeOut = new AtomicLong(Long.MAX_VALUE);
    private final AtomicLong workFlowStartTime = new AtomicLong(Long.MAX_VALUE);

    /**
     * Static and volatile because runTask writes it on the main thread, while main (final status)
     * and stopMainThread (marking it TERMINATED) read it, the latter from another thread.
     */
    private static volatile TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Null in a pre-loaded shell until the watcher thread calls setDecoratedTaskRunId; volatile so
     * the polling loop in run() sees the new value.
     */
    private volatile String taskRunId;
    /**
     * Set only by stopMainThread. Once it is true, main and createForecastingShell return instead
     * of calling System.exit, leaving the exit to the thread that is stopping the process.
     */
    private static volatile boolean terminated = false;
    /**
     * Written by init and read by stopWaitForInputThread; null until the first shell is
     * constructed, which makes stopWaitForInputThread a no-op.
     */
    private static Thread waitingForInputThread = null;

    /**
     * Used by the asserts that keep exit() on this thread and stopMainThread off it, and as the
     * target of interrupt, stop and join.
     */
    private static volatile Thread mainThread;

	public static void main(String[] args) {
        // Replaces any root appenders with a single console appender, so messages are visible
        // before FewsInstance.init is given its log4j config names.
        Logger.getRootLogger().removeAllAppenders();
        BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%r [%t] %p %c %x - %m%n")));

        // Makes GMT the JVM default time zone for all later date handling in this process.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // Only three or four arguments are accepted; any other count exits with -4, the same code
        // that triggers printUsage in createForecastingShell.
        if (args.length != 3 && args.length != 4) {
            System.out.println("Expected three or four arguments");
            System.exit(-4);
        }
        mainThread = Thread.currentThread();
        String tmpDir;
        String region = args[0];
        String regionDir = args[1];
        String taskRunId = args[2];
        String binDir = args.length == 4 ? args[3] : null;

        // The region is registered as the FSS id before init, so it is in place for anything
        // logged during initialization.
        EventLogAppender.setFssId(region);
        try {
            try {
                // loginAction is passed as the callback that picks the database connection from
                // clientConfig.xml.
                FewsInstance.init(regionDir, binDir, true, region, "Log4jConfig-ForecastingShell.xml", "nl/ixvodex/fews/system/shellserver/DefaultLog4jConfig-ForecastingShell.xml", ForecastingShell::loginAction);
                // After a patch that needs a restart, the application is relaunched with the
                // resolved region and bin directories as explicit arguments, and this run returns
                // without executing the task.
                if (Patch.isRestartRequired()) {
                    tmpDir = FewsInstance.getRegionDir().getPath();
                    String[] args2 = new String[]{region, tmpDir, taskRunId, App.getBinDir().getPath()};
                    Patch.restartApplication(ForecastingShell.class, args2);
                    return;
                }
            } catch (SQLTimeOutException e) {
                log.error(e.getMessage());
                e.printStackTrace();
                System.exit(-3);
            } catch (Interruption e) {
                System.exit(-1);
            } catch (ValidationException e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
                System.exit(-2);
            } catch (Throwable e) {
                if (terminated) return;
                log.error(e.getMessage(), e);
                e.printStackTrace();
                System.exit(-1);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            System.exit(-1);
        }
        Logging.ALL.forceMonolineConsoleOutput(Level.SEVERE); // Disable geotools logging
        Debug.setLog(IOUtils.NULL_OUTPUT_STREAM, false); // Disable openmap debug output

        if (log.isDebugEnabled()) log.debug("region arg: " + regionDir);
        if (log.isDebugEnabled()) log.debug("taskRunId arg: " + taskRunId);
        if (log.isDebugEnabled()) log.debug("bin arg: " + binDir);

        // The literal "none" marks a pre-loaded shell, which receives its task run id later on
        // stdin.
        boolean preloaded = taskRunId.equals("none");

        // An embedded datasource cannot be pre-loaded; a task run id must come from the command
        // line.
        if (preloaded && FewsInstance.getDataSource().isEmbedded()) {
            log.error("TaskRunId required when running FSS with embedded datasource!");
            System.exit(-4);
        }

        System.out.println("Starting forecasting shell ...");
        // createForecastingShell exits the process itself on failure; null comes back only when
        // termination is already in progress.
        ForecastingShell forecastingShell = createForecastingShell(taskRunId);
        if (forecastingShell == null) {
            return;
        }
        // Now we have created the forecasting shell, from here all shutdowns must pass by the abnormal shutdown listener.
        FewsInstance.setShutdownListener(forecastingShell::abnormalShutdownListener);

        try {
            // Refresh the datastore, then detect deleted system activity descriptors. An
            // Interruption here means stopMainThread interrupted startup, so main returns and
            // leaves the exit to that thread; other failures exit with 101.
            forecastingShell.dataStore.refresh();
            forecastingShell.dataStore.getRuns().getSystemActivityDescriptors().detectDeleted(false, false);
        } catch (Interruption e) {
            log.info("Main thread terminated while refreshing datastore");
            assert terminated;
            return; // terminate while scanning uninterruptable
        } catch (Exception e) {
            assert !terminated;
            log.error("ForecastingShell.Failed: Refresh datastore failed:" + e.getMessage(), e);
            forecastingShell.exit(101);
        }

        TimeSeriesBlobs timeSeriesBlobs;
        if (forecastingShell.dataSource.isEmbedded()) {
            // Everything after this point assumes a non-embedded datasource; the embedded case
            // fails at once.
            throw new UnsupportedOperationException();
        } else {
            timeSeriesBlobs = forecastingShell.dataStore.getRuns().getTimeSeriesBlobs();
            // The threshold is 25 * 60 * 60 * 1000 = 90,000,000 ms. For example, a last compaction
            // 26 hours ago gives 93,600,000 ms, which exceeds it, so the shell warns and compacts
            // the index files itself.
            if (System.currentTimeMillis() - timeSeriesBlobs.getLastCompactCacheTime() > 25 * 60 * 60 * 1000) {
                // Compaction has not run for more than 25 hours
                log.warn("Config.Warn: Module \"compact cache files\" should run daily on every FFS (including " + region + "). Please schedule a workflow that includes this module on an every FSS");
                try {
                    Runs runs = forecastingShell.dataStore.getRuns();
                    // A false result means the index files were not up to date, so the runs are
                    // refreshed with true to rebuild them.
                    boolean uptodate = runs.compactIndexFiles(false, false);
                    if (!uptodate) {
                        log.info("Repair datastore index files");
                        runs.refresh(true);
                    }
                } catch (DataStoreException e) {
                    log.error("ForecastingShell.Failed: Compact cache failed:" + e.getMessage(), e);
                    forecastingShell.exit(101);
                }
            } else {
                // Expire runs when compaction is not necessary
                try {
                    forecastingShell.dataStore.getRuns().getTaskRunDescriptors().updateExpiryTimesAndDetectDeleted(false, false, false); // remove runs from disk
                    forecastingShell.dataStore.getRuns().removeDeletedFromMemory(); // remove deleted runs from memory
                } catch (DataStoreException e) {
                    log.error("ForecastingShell.Failed: Remove deleted runs datastore failed:" + e.getMessage(), e);
                    forecastingShell.exit(101);
                }
            }
        }

        if (!forecastingShell.dataSource.isEmbedded()) {
            // Uncommitted modifiers belong to an operator client under the same user; running the
            // task then would mix them in, so the shell exits with -2.
            if (forecastingShell.dataStore.getRuns().getModifierDescriptors().containsUncommitted()) {
                log.error("ForecastingShell.Failed: FS should not run under same user as any OC, uncommitted modifiers found for user " + SystemUtils.getUserDisplayName());
                forecastingShell.exit(-2);
            }
        }
        // isRowAvailable returns false on an SQL error. A failing query here therefore exits with
        // 2, while a failing query in the completions check below lets the run go ahead.
        if (!preloaded && !forecastingShell.isRowAvailable("SELECT 1 FROM TaskRuns WHERE taskRunId=?")) {
            log.error("Forecasting shell could not be started because task run id '" + taskRunId + "' specified at the command line does not exist in database! Possibly this FS is connected to the wrong database.");
            forecastingShell.exit(2);
        }

        if (!preloaded && forecastingShell.isRowAvailable("SELECT 1 FROM TaskRunCompletions WHERE taskRunId=?")) {
            log.error("Forecasting shell could not be started because task run id '" + taskRunId + "' specified at the command line already executed! Possible this FS is connected to the wrong MC database.");
            forecastingShell.exit(2);
        }

        //
        // Allow full flush of the log entries
        //
        if (!preloaded) {
            // A pre-loaded shell keeps flushing disabled until run() has received and checked its
            // task run id.
            LogEntriesTableLogAppender.setFlushDisabled(false);
        }

        // The result is ignored here. Only the pre-load loop in run() treats an update as a reason
        // to exit, with -6.
        forecastingShell.updateRootConfig();
        int errorReturn = 0;
        try {
            try {
                if (log.isDebugEnabled()) log.debug("starting fs.run");
                forecastingShell.run();
                if (log.isDebugEnabled()) log.debug("fs.run completed");
            } finally {
                if (log.isDebugEnabled()) log.debug("terminating child processes");
                if (ExecuteExecutableActivity.isProcessKilled()) {
                    SystemUtils.terminateJreChildProcessTree();
                }
                if (log.isDebugEnabled()) log.debug("terminating child processes finished");
            }
        } catch (ForecastingShellException e) {
            log.error("Error running forecasting shell." + e.getMessage(), e);
            errorReturn = e.getReturnCode();
        } catch (ThreadDeath e) {
            log.info("When killed by Admin Interface, Forecasting shell can sometimes receive a ThreadDeath.", e);
            errorReturn = -5;
        } catch (Interruption e) {
            log.info("Forecasting shell Interrupted.", e);
            errorReturn = -5;
        } catch (RuntimeException e) {
            if (e.getCause() instanceof InterruptedException || e.getCause() instanceof ThreadDeath) {
                log.error("Forecasting shell Programming error: Old-fashioned method of InterruptedException or ThreadDeath as RuntimeException, use Interrupted instead.", e);
                errorReturn = -5;
            } else {
                errorReturn = 2;
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }
        } catch (Throwable e) {
            errorReturn = 2;
            log.error(e.getMessage(), e);
            e.printStackTrace();
        } finally {
            try {
                if (log.isDebugEnabled()) log.debug("terminating jre child process tree");
                SystemUtils.terminateJreChildProcessTree();
                if (log.isDebugEnabled()) log.debug("terminating jre child process tree finished");
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        // When stopMainThread ended the main thread, the watcher or listener path performs the
        // exit, so main must not call System.exit as well.
        if (terminated) return;
        // A run that threw nothing can still fail: if the descriptor's status for this partition
        // is not fully successful, the exit code becomes -1.
        if (errorReturn == 0
            && taskRunDescriptor != null
            && !taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isFullySuccessful()) {
            errorReturn = -1;
        }
        stopWaitForInputThread();
        FewsInstance.setShutdownListener(null);
        if (log.isDebugEnabled()) log.debug("Reached System.exit");
        System.exit(errorReturn);
	}

    /**
     * Constructs the shell from the instance's datastore. On failure it logs, prints the usage for
     * return code -4, stops the watcher, clears the listener and exits with the exception's code,
     * or 2 for other exceptions. It returns null only when terminated is already set.
     */
    private static ForecastingShell createForecastingShell(String taskRunId) {
        try {
            return new ForecastingShell(FewsInstance.getDataStore(), taskRunId);
        } catch (ForecastingShellException e) {
            log.error("Forecasting shell could not be started", e);
            if (e.getReturnCode() == -4) {
                printUsage();
            }
            if (terminated) return null;
            stopWaitForInputThread();
            FewsInstance.setShutdownListener(null);
            System.exit(e.getReturnCode());
        } catch (Exception e) {
            if (terminated) return null;
            e.printStackTrace();
            log.error("Forecasting shell could not be started", e);
            stopWaitForInputThread();
            FewsInstance.setShutdownListener(null);
            System.exit(2);
        }
        return null;
    }

    /**
     * Must run on the main thread: stopWaitForInputThread joins the watcher, and the watcher
     * cannot wait for its own end. The listener is cleared first, so this deliberate exit is not
     * handled as an abnormal shutdown.
     */
    private void exit(int returnCode) {
        assert Thread.currentThread() == mainThread;
        stopWaitForInputThread();
        FewsInstance.setShutdownListener(null);
        System.exit(returnCode);
    }

    /**
     * Resolves the database server from clientConfig.xml. A server connection group takes
     * precedence. Otherwise the first connection is used; more than one connection, or any synch
     * profile on the connection or at the top level, is rejected. The result is always paired with
     * SynchProfile.NONE.
     */
    private static Box<DatabaseServerClientConfigComplexType, SynchProfile> loginAction(ClientConfigComplexType clientConfigComplexType) {
        if (clientConfigComplexType == null) {
            throw new RuntimeException("Config.Error. clientConfig.xml missing");
        }
        ClientConfigComplexTypeChoice clientConfigComplexTypeChoice = clientConfigComplexType.getClientConfigComplexTypeChoice();
        if (clientConfigComplexTypeChoice == null) {
            throw new RuntimeException("Config.Error: No connection found in clientConfig.xml");
        }
        ConnectionsSequence connectionsSequence = clientConfigComplexTypeChoice.getConnectionsSequence();
        if (connectionsSequence == null) {
            throw new RuntimeException("Config.Error: No connection found in clientConfig.xml");
        }
        ConnectionsSequenceChoice connectionsSequenceChoice = connectionsSequence.getConnectionsSequenceChoice();
        if (connectionsSequenceChoice.getServerConnectionGroup() != null) {
            return new Box<>(connectionsSequenceChoice.getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);
        }
        if (connectionsSequenceChoice.getConnectionCount() > 1) {
            throw new RuntimeException("Config.Error: Only configure one connection in clientConfig.xml");
        }
        ClientConnectionComplexType clientConnectionComplexType = connectionsSequenceChoice.getConnection(0);
        if (connectionsSequenceChoice.getConnectionCount() > 1) {
            throw new RuntimeException("Config.Error: Only configure one connection in clientConfig.xml");
        }
        if (clientConnectionComplexType.getSynchProfileIdCount() > 0 || clientConfigComplexType.getSynchProfileCount() > 0 ) {
            throw new RuntimeException("Config.Error: Don't configure synch profiles in clientConfig.xml");
        }
        return new Box<>(clientConnectionComplexType.getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);
    }

    /**
     * Interrupts the watcher and waits for it with no time limit. When the interrupt surfaces in
     * the watcher as Interruption, its run method returns before the thread dump and shutdown
     * steps.
     */
    static private void stopWaitForInputThread() {
        if (waitingForInputThread == null) return;
        waitingForInputThread.interrupt();
        try {
            waitingForInputThread.join();
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
        }
    }

    private static void printUsage() {
        log.info("Usage: ForecastingShell <synchronizerFactoryClass> <directory> <decoratedTaskRunId>");
        log.info("    <directory>: Local directory for the datastore.");
        log.info("    <decoratedTaskRunId>: Id of the taskRun to execute. ");
    }

    /**
     * A shell built outside main records the constructing thread as the main thread. A real task
     * run id is decoded before init, so the partition is known before the watcher starts.
     */
    public ForecastingShell(DataStore dataStore, String taskRunId) throws ForecastingShellException {
        if (mainThread == null) {
            mainThread = Thread.currentThread();
        }
        this.dataStore = dataStore;
        this.dataSource = dataStore.getDataSource();
        if (taskRunId.equals("none")) {
            log.info("Pre-loading forecasting shell");
        } else {
            setDecoratedTaskRunId(taskRunId);
        }
        init();
    }

    /**
     * Splits a decorated id into the plain task run id plus the partition and partition count, and
     * stores these globally. taskRunId is assigned last, so the pre-load loop in run() wakes only
     * after the partition settings are in place. Called from both the main thread and the watcher
     * thread.
     */
    private void setDecoratedTaskRunId(String taskId) {
        String id = TaskRunIdDecorationUtils.getTaskRunId(taskId);
        FewsInstance.setRootDecoratedTaskRunId(taskId);
        log.info("Receiving taskRunId: " + id);
        FssPartitionedRun.setPartition(TaskRunIdDecorationUtils.getPartition(taskId, id));
        FssPartitionedRun.setPartitionCount(TaskRunIdDecorationUtils.getPartitionCount(taskId, id));
        taskRunId = id;
    }

    /**
     * The watcher starts for pre-loaded and direct shells alike, and before any later step that
     * could hang, so a terminate signal or maintenance mode is noticed from here on.
     */
    private void init() throws ForecastingShellException {
        System.out.println("Starting initialization");
        //
        // monitor for user interrupt
        //
        waitingForInputThread = new WaitForInputAndTimeOutThread();
        waitingForInputThread.start();


        applyDefaultCustomColors();

        log.info("ForecastingShell.Info: " + FewsInstance.getInfo());

        if (Patch.getWarningMessage() != null) {
            log.error("ForecastingShell.Error: " + Patch.getWarningMessage());
        }
    }

    /**
     * For a pre-loaded shell, waits for the watcher to deliver a task run id and applies the same
     * database checks main applies to a command-line id. It then refreshes the datastore and
     * executes the task.
     */
    public void run() throws ForecastingShellException {
        log.info("ForecastingShell.Started: Forecasting shell started.");
        log.info("ForecastingShell.Info: Local datastore " + FewsInstance.getLocalDataStoreDir());
        if (taskRunId == null) {
            // Implement pre-loaded forecastingshell
            System.out.print("finished-pre-loading");
            System.out.flush();
            int waitTimeSec = 0;
            while (taskRunId == null) {
                try {
                    ThreadUtils.sleep(1000L);
                    // The check uses the value before the increment, so it is first true when the
                    // value is 301, on the 302nd one-second sleep. The datastore is then refreshed
                    // and the root config checked, and an updated root config exits with -6.
                    if (waitTimeSec ++ > 5 * 60) { // every 5 minutes
                        waitTimeSec = 0;
                        try {
                            dataStore.refresh();
                        } catch (DataStoreException e) {
                            exit(101);
                        }
                        if (updateRootConfig()) {
                            exit(-6);
                        }
                    }
                } catch (Interruption e) {
                    // Interruption here comes from stopMainThread, which has already set
                    // terminated, so run returns quietly.
                    assert terminated;
                    return; // terminate while scanning uninterruptable
                }
            }
            if (!isRowAvailable("SELECT 1 FROM TaskRuns WHERE taskRunId=?")) {
                log.error("Task run could not be started because task run id '" + taskRunId + "' send from the mc proxy does not exist in database! Possibly this FS is connected to the wrong database.");
                exit(2);
            }

            if (isRowAvailable("SELECT 1 FROM TaskRunCompletions WHERE taskRunId=?")) {
                log.error("Task run  could not be started because task run id '" + taskRunId + "' send from the mc proxy is already executed! Possible this FS is connected to the wrong MC database.");
                exit(2);
            }

            //
            // Allow full flush of the log entries
            //
            LogEntriesTableLogAppender.setFlushDisabled(false);
        }

        try {
            // A second refresh just before execution picks up data written after startup or during
            // the pre-load wait.
            dataStore.refresh();
        } catch (Interruption e) {
            assert terminated;
            return;// terminate while scanning uninterruptable
        } catch (DataStoreException e) {
            exit(101);
        }

        runTask();
        log.info("Forecasting shell completed successfully.");
    }

    /**
     * Looks up the descriptor and rejects a missing id (-4) and an expired run (-1). A region
     * config that logs any error while unmarshalling fails with -2; the error flag is cleared
     * first so earlier errors do not count. A missing workflow descriptor becomes a
     * WorkflowException, rethrown with -1.
     */
    private void runTask() throws ForecastingShellException {
        try {
            taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
            if (taskRunDescriptor == null)
                throw new ForecastingShellException(-4, "TaskRunId '" + taskRunId + "' not found. ");
            if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis() )
                throw new ForecastingShellException(-1, "Can not start a task run that is already expired: " + taskRunDescriptor.getTaskDescriptor().getId() + ' ' + taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            LogEntriesTableLogAppender.clearErrorLogged();
            RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
            if (LogEntriesTableLogAppender.isErrorLogged()) throw new ForecastingShellException(-2, "Error in region config");

            WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
            String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
            if (workflowDescriptor == null) throw new WorkflowException("Can not find workflowDescriptor for workFlowId: " + workflowId);

            // The timeout is reset to MAX_VALUE before the start time is updated, so the watcher
            // never pairs an old timeout with the new start. For example, a timeout of 3,600,000
            // ms started at t makes the watcher stop the run once now - t exceeds 3,600,000.
            this.workFlowTimeOut.set(Long.MAX_VALUE);
            this.workFlowStartTime.set(System.currentTimeMillis());
            workFlowTimeOut.set(workflowDescriptor.getTimeOutMillis());
            TaskRun taskRun = new TaskRun(dataStore, taskRunDescriptor);
            taskRun.run();
        } catch (WorkflowException e) {
            throw new ForecastingShellException(-1, "Error executing workflow: " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Returns true only when the root config files in the region directory changed. Any failure is
     * logged and reported as false, that is, as no update.
     */
    private boolean updateRootConfig() {
        try {
            boolean updated = RootConfigUpdater.updateFiles(dataStore.getConfig().getRootConfigFiles().getDefaults(), FewsInstance.getRegionDir());
            if (updated) log.info("ForecastingShell.Info: Root config updated, FSS wil now restart " + FewsInstance.getName());
            return updated;
        } catch (Exception e) {
            log.error("ForecastingShell.Error:Updating root config files failed:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Binds the task run id, decorated again with the current partition and partition count, as
     * the query's only parameter. Returns true when at least one row comes back; an SQL error is
     * logged and yields false.
     */
    private boolean isRowAvailable(String query) {
        String tid = TaskRunIdDecorationUtils.decorate(taskRunId, FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());

        try {
            return (Boolean)dataSource.parse(query, statement -> statement.setString(1, tid), resultSet -> resultSet.next());
        } catch (SQLException e) {
            log.error("ForecastingShell.Error: Execute query " + query + " failed:" + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Daemon, so it never keeps the JVM alive by itself. It holds a reference to the shell, reads
     * its timeout fields and calls its stopMainThread.
     */
    private class WaitForInputAndTimeOutThread extends Thread {
		WaitForInputAndTimeOutThread() {
			super("WaitForInputAndTimeOutThread");
			setDaemon(true);
		}

		/**
		 * Every pass first queries maintenance mode. The loop ends on maintenance mode, an SQL
		 * error, a workflow timeout or a terminate byte; an IOException also falls through. Each
		 * of these ends in a thread dump and a forced exit with -5, and only Interruption returns
		 * quietly.
		 */
		public void run() {
			try {
				//noinspection InfiniteLoopStatement
				while (true) {
				    try {
                        if (FewsSqlUtils.isMaintenanceMode(dataSource)) {
                            log.info("ForecastingShell.TaskInfo: Database is in maintenance mode. Exit FSS");
                            break;
                        }
                    } catch (SQLException e) {
                        log.error("ForecastingShell. Unrecoverable SQL error. Exit FSS\n" + e.getMessage(), e);
                        break;
                    }
                    // available() does not block, so without input the thread sleeps one second
                    // and rechecks the timeout and maintenance mode instead of waiting on stdin.
                    int len = System.in.available();
					if (len == 0) {
						ThreadUtils.sleep(1000L); // heartbeat
                        if (System.currentTimeMillis() - workFlowStartTime.get() > workFlowTimeOut.get()) {
                            // Elapsed milliseconds are converted to whole seconds, floored at 0;
                            // for example 3,725,400 ms logs 3725s.
                            long workFlowRunningTime = Math.max(0, (System.currentTimeMillis() - workFlowStartTime.get()) / 1000);
							log.info("ForecastingShell.TaskInfo: Terminating of FSS task by workflow timeout after running " + workFlowRunningTime+ "s.");
							break;
						}
						continue;
					}
					// Both buffers are sized from available(). The bytes are decoded with the
					// platform default charset, and char slots the decoder does not fill stay as
					// the zero char.
					byte[] b = new byte[len];
					char[] c = new char[len];
					//noinspection ResultOfMethodCallIgnored
					System.in.read(b);
					try (InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(b))) {
						//noinspection ResultOfMethodCallIgnored
						isr.read(c);
					}
					// a single CAN character (24) is the signal to terminate
					if (c.length == 1 && b[0] == 24) {
						long workFlowRunningTime = Math.max(0, (System.currentTimeMillis() - workFlowStartTime.get()) / 1000);
						log.info("ForecastingShell.TaskInfo: Received an MCProxy signal to terminate the forecasting shell after running " + workFlowRunningTime + "s.");
						break;
					}

					// refresh connection for modified table since last query
				    try {
				        // A failure to refresh is only logged; the new id is still accepted.
				        dataSource.refreshTableModificationTimesNow();
                    } catch (SQLException e) {
				        log.error(e.getMessage(), e);
                    }
					// Any other input becomes the decorated task run id, built from the whole char
					// buffer with nothing trimmed. A later input replaces the id again.
					setDecoratedTaskRunId(String.valueOf(c));
				}

			} catch (Interruption e) {
				return;
			} catch (IOException ex) {
				log.error(	"Always unexpected error during monitoring signals from the MCProxy\n" + ExceptionUtils.getMessage(ex), ex);

			}
            // The thread dump is logged first, so the state of the main thread before it is
            // stopped is kept in the log.
            log.info(generateThreadDump());

            // Cleared so the coming shutdown does not invoke abnormalShutdownListener on top of
            // this path.
            FewsInstance.setShutdownListener(null);
            try {
                stopMainThread();
            } finally {
                // Shut down in a separate thread, waiting at most 10 seconds
                Thread shutdownThread = new Thread(FewsInstance::shutdown, "ShutdownFewsInstance");
                shutdownThread.start();
                try {
                    shutdownThread.join(10000);
                } catch (InterruptedException e) {
                    // fall through
                }
                System.exit(-5);
            }
		}

        /**
         * Includes every live thread with its state and at most 100 stack frames, with a blank
         * line between threads.
         */
        private String generateThreadDump() {
            final StringBuilder dump = new StringBuilder();
            final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            final ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), 100);
            dump.append("ThreadDump\n");
            for (ThreadInfo threadInfo : threadInfos) {
                dump.append(threadInfo.getThreadName());
                dump.append("\n java.lang.Thread.State: ");
                dump.append(threadInfo.getThreadState());

                for (StackTraceElement stackTraceElement : threadInfo.getStackTrace()) {
                    dump.append("\n    at ");
                    dump.append(stackTraceElement);
                }
                dump.append("\n");
                dump.append("\n");
            }
            return dump.toString();
        }
    }

    /**
     * Synchronized, so concurrent shutdown calls run one after another; a later call sees
     * terminated already set by stopMainThread and returns. It runs on a thread other than main
     * and stops the watcher before stopping the main thread.
     */
    private synchronized void abnormalShutdownListener(FewsInstance fewsInstance) {
        assert Thread.currentThread() != mainThread;
        if (terminated) return; // shutdown already invoked
        // Stop input thread, we no longer need it
        stopWaitForInputThread();

        stopMainThread();
    }

    /**
     * terminated is set first, so main's exit paths return instead of racing with this thread. The
     * descriptor is then marked TERMINATED as a best effort. The main thread is interrupted and
     * given 10 seconds, then stopped and given another 10, so this can block for up to 20 seconds.
     * The JRE child process tree is terminated in every case.
     */
    private void stopMainThread() {
        terminated = true;
        assert mainThread != Thread.currentThread();
        try {
            TaskRunDescriptor runDescriptor = taskRunDescriptor;
            if (runDescriptor != null) {
                try {
                    runDescriptor.setStatus(TaskRunStatus.TERMINATED);
                } catch (Exception e) {
                    // Fall through, best effort.
                }
            }

            if (mainThread.isAlive()) {
                mainThread.interrupt();
                try {mainThread.join(10 * 1000);} catch (InterruptedException e) {} // wait 10 secs
                if (mainThread.isAlive()) {
                    log.info("Normal termination timed out");
                    mainThread.stop();
                }
                mainThread.join(10 * 1000);
                if (mainThread.isAlive()) {
                    log.info("Main thread hangs in native method");
                }
            }
        } catch (ThreadDeath | Interruption ignored) {
            // Fall through, best effort.
        } catch (Throwable e) {
            log.error("Terminate exception", e);
        } finally {
            try {
                if (log.isDebugEnabled()) log.debug("Terminating child processes");
                SystemUtils.terminateJreChildProcessTree();
                if (log.isDebugEnabled()) log.debug("Terminating child finished");
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }
        }
    }

    private void applyDefaultCustomColors() {
        // The raw cast reads the configured default colors as DefaultCustomColor and registers
        // each color under its name.
        for (DefaultCustomColor defaultCustomColor : (List<DefaultCustomColor>) (List) dataStore.getConfig().getSystemConfig().getDefaultCustomColors()) {
            CustomColors.setDefaultCustomColor(defaultCustomColor.getName(), defaultCustomColor.getColor());
        }
    }
}
