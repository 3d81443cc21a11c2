/*
 * Executes one task run in the local process and records its outcome on the task run descriptor.
 * The run method checks the descriptor, marks it running and resolves the workflow with its
 * configuration. It refuses to start when the datastore is nearly full, then runs the workflow,
 * restarting it when asked to, and decides whether the forecast is approved. The descriptor's
 * per-partition status is the state shared with the rest of the system: it is RUNNING during work,
 * and the finally block turns any status that is not completed or terminated into FAILED. A static
 * pool shared by all instances serves invokeAll, which callers use to run loop iterations in
 * parallel.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.configmanagement.revisionmanagement.ConfigRevisionData;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionStorageTables;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.ThreadInfo;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.plugin.generaladapter.ExecuteExecutableActivity;
import nl.ixvodex.fews.system.plugin.generaladapter.ExecuteJavaActivity;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.fews.system.workflow.RestartWorkflow;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.logging.LoggerWrapper;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runnable holding one descriptor and its datastore; run does all the work, and getException
 * afterwards exposes any failure that the catch block recorded.
 */
public class TaskRun implements Runnable {

    private static final Logger log = LogManager.getLogger();

    /**
     * Pool size is the configured runInLoopParallelProcessorCount (default 1), capped at the
     * machine's processor count; for example a setting of 8 on a 4-processor machine gives 4.
     */
    public static final int RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT = Math.min(GlobalProperties.getInt("runInLoopParallelProcessorCount", 1),
                                                                            Runtime.getRuntime().availableProcessors());
    /**
     * Null when the size above is 1, in which case invokeAll runs the tasks one after another on
     * the calling thread.
     */
    private static ThreadPoolExecutor EXECUTOR_SERVICE;


    /**
     * Set only by the catch block of run; stays null after a successful run and also after the
     * early return for a full datastore.
     */
    private Throwable exception = null;

    /**
     * Formats start, end and time0 stamps in GMT so that log lines do not depend on the host time
     * zone.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    private final File clientConfigXml;
    /**
     * The setters accept null, so run checks both listener fields for null before firing them.
     */
    private Listeners<TaskRun> runStartedListeners = new Listeners<>();
    private Listeners<TaskRun> runFinishedListeners = new Listeners<>();
    /**
     * Filled by registerConfigRevision; it stays null if that lookup fails, and then the start
     * message prints "null".
     */
    private String configRevision;

    static {
        // Shared counter that gives each pool thread a unique numbered name.
        AtomicInteger threadNumber = new AtomicInteger(1);
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                // Each worker gets its own thread group and applies the pool size as its time
                // factor before running the task; run itself resets its own thread to factor 1.
                Thread thread = new Thread(new ThreadGroup("run in loop"), runnable, "_run in loop-" + threadNumber.getAndIncrement()) {
                    @Override
                    public void run() {
                        ThreadUtils.setTimeFactorForCurrentThread(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT);
                        DefaultExtendedDataSource.setTimeFactorForCurrentThread(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT);
                        super.run();
                    }
                };
                // Workers run one step below normal priority so that parallel loop work yields to
                // the dispatching thread.
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        };
        if (RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT == 1)
            EXECUTOR_SERVICE = null;
        else {
            // Fixed-size pool with an unbounded queue, so extra tasks wait instead of being
            // rejected.
            EXECUTOR_SERVICE = new ThreadPoolExecutor(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT,
                                                      1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
            // Lets even core threads die after one idle second, so no threads remain alive between
            // runs.
            EXECUTOR_SERVICE.allowCoreThreadTimeOut(true);
        }

    }


    /**
     * Preconditions: the datastore and descriptor are not null, the current partition's status is
     * not yet completed, and the expiry time has not passed; clientConfigXml may be null.
     */
    public TaskRun(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final File clientConfigXml) {
        if (dataStore == null)
            throw new NullPointerException("argument dataStore");
        if (taskRunDescriptor == null)
            throw new NullPointerException("argument taskProperties");
        if (taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted())
            throw new IllegalArgumentException("taskRunDescriptor.getStatus(FssEnsembleRun.getPartition()).isCompleted() " +
                                               taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()));
        if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis())
            throw new IllegalArgumentException("taskRunDescriptor.getExpiryTime() < System.currentTimeMillis()");
        this.taskRunDescriptor = taskRunDescriptor;
        this.dataStore = dataStore;
        this.clientConfigXml = clientConfigXml;
    }

    @Override
    public void run() {
        try {
            // These hooks pass every log start and finish level to the current thread's
            // ThreadInfo, if there is one; the finally block replaces them with no-op consumers.
            LoggerWrapper.setOnStartConsumer( level -> {
                ThreadInfo threadInfo = FewsInstance.getCurrentThreadInfo();
                if (threadInfo == null) return;

                threadInfo.onLogStart(level);
            });
            LoggerWrapper.setOnFinishedConsumer( level -> {
                ThreadInfo threadInfo = FewsInstance.getCurrentThreadInfo();
                if (threadInfo == null) return;

                threadInfo.onLogFinished(level);
            });
            // Task threads use factor 1, while pool workers use the pool size.
            ThreadUtils.setTimeFactorForCurrentThread(1);
            DefaultExtendedDataSource.setTimeFactorForCurrentThread(1);
            ExecuteExecutableActivity.clearLocks();  // clear possible lock of other task runs
            ExecuteJavaActivity.clearLocks();

            // From here on the finally block must bring the status to completed or terminated; any
            // path that leaves it RUNNING ends as FAILED.
            taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.RUNNING);

            // Must run before logTaskStartedMessage, which prints configRevision.
            registerConfigRevision(taskRunDescriptor, dataStore);

            TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
            WorkflowDescriptor workflowDescriptor = taskRunTime.getWorkflowDescriptor();
            // NONE is the sentinel for a workflow id that did not resolve.
            if (taskRunTime.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
                throw new WorkflowException("Can not find workflowDescriptor for workflowId: " +
                                    taskRunDescriptor.getTaskDescriptor().getWorkflowId());

            // May move time0 back onto the cardinal time step, and does so before the workflow is
            // built.
            floorTime0ToCardinalTimeStep();

            ActiveConfigFiles activeConfigFiles = taskRunTime.getActiveConfigFiles();
            TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            assert taskProperties != TaskProperties.NONE;

            WhatIfScenario whatIfScenario = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getWhatIfScenario();
            assert whatIfScenario != null;

            // Runs without an ensemble selection. The task and what-if properties, the active
            // config files and any restriction of module instances are passed through to the
            // created workflow.
            WorkflowFactory wf = new WorkflowFactory(workflowDescriptor, taskRunTime.getRegionConfig(), EnsembleSelection.NONE,
                                  taskProperties.getProperties(), whatIfScenario.getProperties(), activeConfigFiles.getActiveWorkflowFiles(),
                                  activeConfigFiles.getActiveModuleConfigFiles(), taskProperties.getModuleInstanceIdsIncludedInRun());
            Workflow workflow = wf.create();
            if (!workflow.isValid())
                throw new WorkflowException("Can not run workflow '" + workflowDescriptor +
                                    "' because it is not valid !  Please inspect messages in the log panel and/or in the log file.");

            // Only for scheduled tasks: if the stored partition sequence differs from the
            // workflow's, all task descriptors are recomputed through getEncodedPartitionSequence
            // and this run fails, so the next run sees the corrected value.
            if (taskRunDescriptor.getTaskDescriptor().getTaskProperties().getTaskType() instanceof ScheduledTask &&
                !TextUtils.equals(taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence(), workflow.getEncodedPartitionSequence())) {
                dataStore.getRuns().getTaskDescriptors().updateEncodedPartitionSequences(this::getEncodedPartitionSequence);
                throw new WorkflowException("Can not run workflow '" +  workflowDescriptor + "' now. Encoded partition sequence was not up to date. It is now updated for next run. " +
                    "'Run F12->database->update task encoded partition sequences' to prevent this error after config change" +
                    "The task encoded partition sequence " + taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence() + " should equal the workflow partition sequence ."  +
                    workflow.getEncodedPartitionSequence());
            }

            // startSize is used both for this guard and for the growth report at the end. The
            // guard needs 50 MB of headroom: with a 2048 MB limit and 2000 MB in use, 2050 exceeds
            // the limit and the task is skipped.
            long startSize = dataStore.getDataSource().getSize();
            if (startSize + 50 * 1024 * 1024 > dataStore.getDataSource().getMaxSize()) {
                if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
                    log.error("TaskRun.LocalDataStoreSizeCritical: Local Datastore size at forecasting shell "
                            +taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition())
                            +" is critical. Task " + workflow.getId() + " with ID " + taskRunDescriptor.getId() + " will not be run.");
                }
                else {
                     log.error("TaskRun.LocalDataStoreSizeCritical: Local Datastore size is critical. Task " + workflow.getId() +
                                              " with ID " + taskRunDescriptor.getId() + " will not be run.");
                }
                // This return passes through the finally block, which finds status RUNNING and
                // sets FAILED without setting exception.
                return;
            }

            logTaskStartedMessage(dateFormat);

            // The matching stopProfiling call is in the finally block, so profiling ends on every
            // path.
            dataStore.getRuns().getTimeSeriesBlobs().startProfiling();

            // Increase load cache size to 30 MB, unless it is already larger.
            if (dataStore.getRuns().getTimeSeriesBlobs().getLoadCacheSize() < 30 * 1024 * 1024)
                dataStore.getRuns().getTimeSeriesBlobs().setLoadCacheSize(30 * 1024 * 1024);

            // A terminate request raises Interruption, which the catch block logs as TERMINATED;
            // the finally block then sets the TERMINATED status.
            if (taskRunDescriptor.isTerminateRequested())
                throw new Interruption();

            // Started listeners fire only after all validation has passed, and before the what-if
            // initial transformation.
            if (runStartedListeners != null) runStartedListeners.fire(this);

            // Applies any what-if transformation sets before the workflow starts, so that workflow
            // activities see their output.
            initialTransformation();

            boolean workflowCompleted = false;
            // restartCount counts the restarts already done. With a maximum of 2, restarts happen
            // at counts 0 and 1, and a third RestartWorkflow at count 2 fails the run, so the
            // workflow runs at most three times.
            for (int restartCount = 0; ; restartCount++) {
                try {
                    workflowCompleted = workflow.run(dataStore, taskRunDescriptor);
                    break;
                } catch (RestartWorkflow e) {
                    // The maximum comes from each exception, so different restart causes can allow
                    // different limits.
                    if (restartCount < e.getMaxRestartCount()) {
                        if (ExecuteExecutableActivity.isProcessKilled()) {
                            // Fully terminate all child processes before restarting
                            SystemUtils.terminateJreChildProcessTree();
                        }
                        // Reset the error flag.
                        taskRunTime.resetErrorLogged();
                        // Removes the temporary results of the failed attempt before the workflow
                        // is run again.
                        deleteTemporary();
                        log.info("Workflow.Restart: Restart" + workflow.getId() + " due " + e.getMessage());
                    } else {
                        throw new Exception("Only " + e.getMaxRestartCount() + " restarts allowed for " + e.getMessage());
                    }
                }
            }
            // An error logged anywhere during the run downgrades the result to partly successful,
            // even if workflow.run reported completion.
            if (taskRunTime.isErrorLogged())
                workflowCompleted = false;
            if (taskRunDescriptor.isTerminateRequested())
                throw new Interruption();

            // Temporary reports, time series and module runs are removed once the workflow has
            // finished successfully; the failure path does the same in the catch block.
            deleteTemporary();

            boolean approved = makeApproved(workflowDescriptor, taskProperties);
            // A run that produced no child module runs has nothing to approve, so approval is
            // withdrawn with a warning.
            if (approved && dataStore.getRuns().getModuleRunDescriptors().getTaskRunChildren(taskRunDescriptor).length == 0) {
                approved = false;
                log.warn("TaskRun.Warn: Forecast task " + workflow.getId() + " with ID " + taskRunDescriptor.getId() + " cannot be approved, " +
                         "since task did not create any simulated time series, states and/or reports.");
            }
            // Flushes the run's data before the status is changed to completed or approved.
            dataStore.flush();

            // Sets the final status and, if approved, makes the forecast current; it throws
            // Interruption if termination was requested meanwhile.
            completeStatus(workflowCompleted, approved);

            logTaskFinishedMessage(taskProperties, workflow, taskRunTime);

            log.info(String.format("TASKRUN.Complete.%s: Task run %s (WorkflowId '%s') completed", workflow.getId(), taskRunDescriptor.getId(), workflow.getId()));

            logLocationSelectionInfo(taskRunTime);

            // For a partitioned run, partitionInfo shows the partition index and count, such as "
            // 2/4".
            String infoString = getCompletionText(workflowCompleted, taskRunTime);
            String partitionInfo = "";
            if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
                partitionInfo = " " + TaskRunTime.getPartitionIndex() + '/' + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
            log.info("                ******************      Workflow " + workflow.getId() + partitionInfo + " " + infoString + "   ******************\n");

            // Size check
            long endSize = dataStore.getDataSource().getSize();
            // Growth is reported in MB to two decimals, while the total is truncated to whole MB.
            // For example, growing from 100 MB to 112.5 MB gives "increased with 12.50 MB to 112
            // MB".
            DecimalFormat twoDec = new DecimalFormat("0.00");
            float sizeDifferenceMB = (endSize - startSize) / (1024.0f * 1024.0f);
            String isIncreasing;
            if (sizeDifferenceMB >= 0)
                isIncreasing = "Data base size increased with " + twoDec.format(sizeDifferenceMB) + " MB to " + (endSize / (1024 * 1024)) + " MB";
            else
                isIncreasing = "Data base size decreased with " + twoDec.format(sizeDifferenceMB*-1) + " MB to " + (endSize / (1024 * 1024)) + " MB";
            if (log.isDebugEnabled()) log.debug("TaskRun.Debug: Task " + workflow.getId() + " with ID " + taskRunDescriptor.getId() + " : " + isIncreasing);

            // This warning needs 200 MB of headroom, which is stricter than the 50 MB guard before
            // the run, so it fires well before runs start being skipped.
            if (endSize + 200 * 1024 * 1024 > dataStore.getDataSource().getMaxSize()) {
                if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
                    log.warn("TaskRun.LocalDataStoreSizeWarn: Local Datastore size at forecasting shell "
                            +taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition())+
                             " is nearing critical - current size is " + Long.toString(endSize / (1024 * 1024)) +
                            "MB - Check if Rolling Barrel task is running properly");
                }
                else {
                    log.warn("TaskRun.LocalDataStoreSizeWarn: Local Datastore size is nearing critical - current size is "
                            + Long.toString(endSize / (1024 * 1024)) + "MB - Check if Rolling Barrel task is running properly");
                }
            }

        } catch (Throwable e) {
            // Any Throwable, including Errors and Interruption, ends here and is kept for
            // getException.
            exception = e;


            // Temporary results are cleaned up first; deleteTemporary only logs its own errors, so
            // the original failure is still the one reported.
            deleteTemporary();
            if (taskRunDescriptor.isTerminateRequested()) {
                log.info("                ******************      Workflow " + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + " TERMINATED    ******************\n");
            } else {
                Throwable deepestCause = ExceptionUtils.getDeepestCause(e);
                String msg;
                // Only a heap-space OutOfMemoryError gets the memory advice. The heap is shown in
                // decimal megabytes, so a heap of 2,000,000,000 bytes prints as 2000m.
                if (deepestCause instanceof OutOfMemoryError && (deepestCause.getMessage() != null && deepestCause.getMessage().contains("Java heap space"))) {
                    msg = "Out of memory. Allocate more memory (currently -Xmx=" + (MemoryManager.HEAP_SIZE / 1000 / 1000) + "m) in ini, sh, launcher and mc proxy config, " +
                          "or reduce the relative view periods in the configuration to reduce memory usage.\n" + ExceptionUtils.getMessage(e);
                } else {
                    msg = ExceptionUtils.getMessage(e);
                }

                String wfId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
                log.error("TaskRun.Failed: Task " + wfId + " with ID " + taskRunDescriptor.getId() + " failed : " + msg, e);
                log.warn(String.format("TASKRUN.Failed.%s: Task run %s (WorkflowId '%s') failed", wfId, taskRunDescriptor.getId(), wfId));
            }

        } finally {
            // Runs after success, failure and the early return alike.
            JavaProcess.releaseReusableThreads();

            dataStore.getRuns().getTimeSeriesBlobs().stopProfiling();

            try {
                // A terminate request overrides everything else. Otherwise a status that is still
                // RUNNING, such as after an exception or the size guard, becomes FAILED.
                if (taskRunDescriptor.isTerminateRequested())
                    taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.TERMINATED);
                else if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompletedOrTerminated()) {
                    taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.FAILED);
                    // A failed partition of a partitioned run also requests termination on the
                    // descriptor, which in turn skips the flush below.
                    if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
                        taskRunDescriptor.requestTerminate();
                }
                assert taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompletedOrTerminated();

                // Flushes the final status unless termination was requested.
                if (!taskRunDescriptor.isTerminateRequested())
                    dataStore.flush();
            } catch (Interruption interruption) {
                // Restores the thread's interrupt flag, so callers can still see that the run was
                // interrupted.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                String wfId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
                log.error("TaskRun.Failed: Task " + wfId + " with ID " + taskRunDescriptor.getId() + " failed : " + "Could not flush datastore: " +
                        ExceptionUtils.getMessage(e), e);
                log.warn(String.format("TASKRUN.Failed.%s: Task run %s (WorkflowId '%s') failed", wfId, taskRunDescriptor.getId(), wfId));
            } finally {
                // A missing appender is accepted only for client types other than OC and SA, and
                // only outside release mode or under unit tests.
                LogEntriesTableLogAppender logEntriesTableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
                if (logEntriesTableLogAppender == null) {
                    ClientType clientType = FewsInstance.getClientType();
                    assert clientType != ClientType.OC &&
                           clientType != ClientType.SA &&
                           (!SystemUtils.isReleaseMode(FewsInstance.class) || SystemUtils.isUnitTestRunning());
                } else {
                    // The appender key is the task run id decorated with the current partition and
                    // partition count, so each partition's log entries are kept apart.
                    String taskrunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(),
                                                                         FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
                    // IFD runs keep their log file, while every other run type flushes its log
                    // entries and deletes the file.
                    if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD)
                        logEntriesTableLogAppender.closeAndKeepFile(taskrunId);
                    else
                        logEntriesTableLogAppender.flushAndDelete(taskrunId);
                }

                // Detaches this task run from the thread and removes the log hooks installed at
                // the start of run.
                FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(TaskRunDescriptor.NONE);
                LoggerWrapper.setOnStartConsumer( level -> {} );
                LoggerWrapper.setOnFinishedConsumer( level -> {} );
            }

            // Finished listeners fire last, after the status, flush and logs are settled, and they
            // fire on every path, including failures and skipped runs.
            if (runFinishedListeners != null) runFinishedListeners.fire(this);
        }
    }

    /**
     * Only forecast workflows can be approved. In a partitioned run that has an encoded partition
     * sequence, only the last partition may approve: partition 2 of 3 returns false, while
     * partition 3 of 3 falls through to the task's makeForecastCurrent setting.
     */
    private boolean makeApproved(final WorkflowDescriptor workflowDescriptor, final TaskProperties taskProperties) {
        if (!workflowDescriptor.isForecast())
            return false;
        if (FssPartitionedRun.isPartitioned() &&
            taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence() != null &&
            FssPartitionedRun.getPartition() != FssPartitionedRun.getPartitionCount())
            return false;

        return taskProperties.isMakeForecastCurrent();
    }

    /**
     * Leaves time0 alone when the workflow has no cardinal time step or time0 already lies on it;
     * otherwise it moves the run time's time0 back to previousTime.
     */
    private void floorTime0ToCardinalTimeStep() {
        TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        TimeStep cardinalTimeStep = taskRunTime.getWorkflowDescriptor().getCardinalTimeStep();
        if (cardinalTimeStep == null)
            return;

        long time0 = taskRunDescriptor.getTime0();
        if (cardinalTimeStep.isValidTime(time0))
            return;

        long validTime0 = cardinalTimeStep.previousTime(time0);
        // Only the run time's time0 is changed; the value the descriptor returns from getTime0 is
        // read before this call.
        taskRunTime.setTime0(validTime0);
        if (log.isInfoEnabled())
            log.info("Time 0 moved from " + new Date(time0) + " to " + new Date(validTime0) +
                    " to make it valid for the cardinal time step configured for the workflow descriptor");
        if (taskRunDescriptor.getRunTime().getWorkflowDescriptor().isForecast())
            return;

        if (log.isDebugEnabled())
            log.debug("The original time0 will be visible in the database viewer for non-forecasts");
    }

    /**
     * Order of precedence for a completed run: warnings, if the workflow is configured to show
     * them, come first, then values overwritten with missings, then plain "Completed".
     */
    private String getCompletionText(final boolean workflowCompleted, final TaskRunTime taskRunTime) {
        WorkflowDescriptor workflowDescriptor = taskRunTime.getWorkflowDescriptor();
        if (workflowCompleted) {
            return workflowDescriptor.isShowWarningInLogCompletion() && taskRunTime.isWarningLogged() ? "Completed with warnings" :
                    taskRunTime.existingValuesOverwrittenWithMissings() ? "Completed, some existing values overwritten with missings" : "Completed";
        }
        return taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED ? "TERMINATED" : "Completed with ERRORS";
    }

    /**
     * Run time is measured from the run time's start to the current virtual time, and the pieces
     * are joined with single spaces. The last partition of a partitioned run also reports the
     * total since dispatch, followed by the run time info text on a new line.
     */
    private void logTaskFinishedMessage(final TaskProperties taskProperties, final Workflow workflow, final TaskRunTime taskRunTime) {
        long endTime = VirtualTime.currentTimeMillis();
        long runTime = endTime - taskRunTime.getStartTime();
        List<String> result = new ArrayList<>();
        result.add("TaskRun.Completed: Task ");
        result.add(workflow.getId());
        result.add("with ID");
        result.add(taskRunDescriptor.getId());
        if (FssPartitionedRun.isPartitioned()) {
            assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();
            result.add("partition " + FssPartitionedRun.getPartition() + "/" + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        }
        result.add("completed in");
        result.add(TimeSpan.formatTimeSpan(runTime, new ArrayList<>()));
        if (FssPartitionedRun.isPartitioned() && FssPartitionedRun.getPartition() == FssPartitionedRun.getPartitionCount())
            result.add("all partitions completed in " + TimeSpan.formatTimeSpan(endTime - taskRunDescriptor.getDispatchTime(), new ArrayList<>()));
        result.add("Start time:");
        result.add(dateFormat.format(taskRunTime.getStartTime()));
        result.add("End time:");
        result.add(dateFormat.format(endTime));

        WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
            result.add("What-if:");
            result.add(whatIfScenarioDescriptor.getName());
        }
        result.add("User Id:");
        result.add(taskProperties.getUserId());
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
            result.add("FSS:");
            result.add(taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition()));
        }
        log.info(TextUtils.join(result, ' ', '\0') + '\n' + taskRunTime.getRuntimeInfoText());

    }

    /**
     * Each of the three cleanups runs in order, but a failure is only logged, so the error paths
     * and restarts that call this cannot be interrupted by it.
     */
    private void deleteTemporary() {
        try {
            Runs runs = dataStore.getRuns();
            runs.getReports().deleteTemporaryReports(taskRunDescriptor);
            runs.getTimeSeriesBlobs().deleteTemporaryTimeSeries(taskRunDescriptor.getSystemActivityDescriptor());
            runs.getModuleRunDescriptors().cancelTemporary(taskRunDescriptor);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Runs only when the task has a user location selection. It logs the selected locations, the
     * output locations and the output locations that were not in the selection.
     */
    private void logLocationSelectionInfo(final TaskRunTime taskRunTime) {
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        assert taskProperties != TaskProperties.NONE;
        String[] unfilteredLocationIds = taskProperties.getLocationSelection();
        if (unfilteredLocationIds != null && unfilteredLocationIds.length > 0) {

            // determine unfiltered set of original (user-selected) locations
            StringBuilder unfilteredLocationsBuilder = new StringBuilder();
            unfilteredLocationsBuilder.append("Transformation.Info:Workflow was executed for the following set of user selected locations: ");
            String[] locationSelection = taskProperties.getLocationSelection();
            // Each selected id is looked up in the region config before being converted to a
            // Locations list.
            Location[] initialLocations = new Location[locationSelection.length];
            int i = 0;
            for (String locationId : locationSelection)
                initialLocations[i++] = taskRunTime.getRegionConfig().getLocations().get(locationId);

            Locations unfilteredLocations = LocationUtils.asList(initialLocations);

            for (i = 0; i < unfilteredLocations.size(); i++) {
                Location unfilteredLocation = unfilteredLocations.get(i);
                unfilteredLocationsBuilder.append(unfilteredLocation.getShortName());
                if (i < unfilteredLocationIds.length - 1)
                    unfilteredLocationsBuilder.append(", ");
            }
            log.info(unfilteredLocationsBuilder.toString());
            StringBuilder filteredLocationsBuilder = new StringBuilder();
            StringBuilder filteredLocationsBuilder2 = new StringBuilder();
            filteredLocationsBuilder.append("Transformation.Info:Data was written for the following output locations: ");
            filteredLocationsBuilder2.append("Transformation.Info:The following locations were added during runtime:");
            // Output locations are read from the run time by index, up to outputLocationCount.
            int j = taskRunTime.outputLocationCount();
            for (i = 0; i < j; i++) {
                Location newLocation = taskRunTime.getAdditionalSelectedLocation(i);
                filteredLocationsBuilder.append(newLocation.getShortName());
                // Names are added to the second line only for locations that were not in the user
                // selection.
                if (!unfilteredLocations.contains(newLocation))
                    filteredLocationsBuilder2.append(newLocation.getShortName());
                if (i < j - 1) {
                    filteredLocationsBuilder.append(',');
                    filteredLocationsBuilder2.append(", ");
                }
            }
            log.info(filteredLocationsBuilder.toString());
            log.info(filteredLocationsBuilder2.toString());
        }
    }


    /**
     * Raises Interruption on a terminate request, so a terminated run is never marked completed.
     */
    private void completeStatus(final boolean workflowCompleted, final boolean made) throws DataStoreException {
        if (taskRunDescriptor.isTerminateRequested())
            throw new Interruption();

        // An approved run with an encoded partition sequence passes -1 to setStatus; all other
        // runs pass their own partition.
        int partition = made && taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence() != null ? -1 : FssPartitionedRun.getPartition();
        taskRunDescriptor.setStatus(partition, getStatus(workflowCompleted, made));
        if (made) {
            makeForecastCurrent();
        }
    }

    /**
     * Temporary task runs have their children made current locally only; other runs go through the
     * datastore's approve.
     */
    private void makeForecastCurrent() throws DataStoreException {
        Runs runs = dataStore.getRuns();
        ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();

        if (taskRunDescriptor.isTemporary())
            moduleRunDescriptors.makeAllTaskRunChildrenTemporaryLocalCurrent(taskRunDescriptor);
        else
            dataStore.getRuns().approve(taskRunDescriptor, false, true);
    }

    /**
     * The two flags select one of four statuses: approved and completed gives APPROVED, approved
     * only gives APPROVED_PARTLY_SUCCESSFUL, completed only gives COMPLETED_FULLY_SUCCESSFUL, and
     * neither gives COMPLETED_PARTLY_SUCCESSFUL.
     */
    private static TaskRunStatus getStatus(final boolean workflowCompleted, final boolean made) {
        return made ? workflowCompleted ? TaskRunStatus.APPROVED : TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL
                : workflowCompleted ? TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL : TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL;
    }

    /**
     * Does nothing without a what-if scenario or when it has no transformation sets. Every
     * failure, including the unloadable-scenario exception thrown inside the try, is wrapped in
     * one WorkflowException with a configuration message.
     */
    private void initialTransformation() throws WorkflowException {
        try {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
                return;

            WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
            if (whatIfScenario == null)
                throw new WorkflowException("Cannot load what-if scenario: " + whatIfScenarioDescriptor.getUserDefinedId());

            TransformationSetsComplexType transformationSets = whatIfScenario.getCastorObject().getTransformationSets();
            if (transformationSets == null)
                return;

            TransformationController transformationController = new TransformationController();
            // Transforms only the main ensemble member.
            transformationController.initialTransformation(transformationSets, dataStore, taskRunDescriptor, Ensemble.ONLY_MAIN);

        } catch (Exception e) {
            throw new WorkflowException("Error in configuration of the initial transformation specified in the what-if scenario: " + ExceptionUtils.getMessage(e), e);
        }
    }

    @Override
    public String toString() {
        return "taskRun(" + taskRunDescriptor.getId() + ")";
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public Listeners<TaskRun> getRunStartedListeners() {
        return runStartedListeners;
    }

    /**
     * Null is allowed and disables the started notification.
     */
    public void setRunStartedListeners(final Listeners<TaskRun> runStartedListeners) {
        this.runStartedListeners = runStartedListeners;
    }

    public Listeners<TaskRun> getRunFinishedListeners() {
        return runFinishedListeners;
    }

    /**
     * Null is allowed and disables the finished notification.
     */
    public void setRunFinishedListeners(final Listeners<TaskRun> runFinishedListeners) {
        this.runFinishedListeners = runFinishedListeners;
    }

    /**
     * Records the latest stored config revision, or "unknown" when none exists, in both
     * configRevision and the run's archive metadata. A lookup failure is only logged, so the run
     * continues.
     */
    private void registerConfigRevision(final TaskRunDescriptor taskRunDescriptor, final DataStore dataStore) {
        try {
            RevisionStorageTables rs = new RevisionStorageTables(dataStore.getDataSource());
            ConfigRevisionData configRevisionData = rs.getConfigRevisionsStorage().getLatestRevision();
            configRevision = configRevisionData == null ? "unknown" : configRevisionData.getRevisionId();
            taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().setConfigVersion(configRevision);
        } catch (Exception e) {
            log.error("TaskRun.RegisterConfigRevision: Unable to determine configuration revision.", e);
        }
    }

    /**
     * Without a pool, the tasks run in collection order on the caller's thread, and the first
     * exception stops the remaining tasks and propagates. With a pool, the whole collection is
     * handed to ThreadUtils on the shared executor.
     */
    public static <T> void invokeAll(final Collection<? extends Callable<T>> tasks) throws Exception {
        if (EXECUTOR_SERVICE == null) {
            for (Callable<T> task : tasks) task.call();
        } else {
            ThreadUtils.executeAllOrCancelAllOnInterrupt(EXECUTOR_SERVICE, tasks);
        }
    }

    public Throwable getException() {
        return exception;
    }

    public DataStore getDataStore() {
        return dataStore;
    }


    /**
     * The task properties are read here by unmarshalling them from the task descriptor, and NONE
     * for either the descriptor or its properties is an error.
     */
    private void logTaskStartedMessage(final SimpleDateFormat timeFormat) throws DataStoreException {
        TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        if (taskDescriptor == TaskDescriptor.NONE)
            throw new IllegalStateException("taskDescriptor == TaskDescriptor.NONE for " + taskRunDescriptor);

        TaskProperties taskProperties = taskDescriptor.unmarshallTaskProperties();
        if (taskProperties == TaskProperties.NONE)
            throw new IllegalStateException("taskProperties == TaskProperties.NONE  for " + taskRunDescriptor);

        StringBuilder buffer = new StringBuilder(String.format("TaskRun.Started: Starting Task %s with ID %s",
                taskProperties.getWorkflowId(), taskRunDescriptor.getId()));
        if (FssPartitionedRun.isPartitioned()) {
            assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();
            buffer.append(" partition " + FssPartitionedRun.getPartition() + "/" + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        }
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskDescriptor.getWhatIfScenarioDescriptor();
        if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE)
            buffer.append(String.format(" with WhatIf %s", whatIfScenarioDescriptor.getName()));
        buffer.append(String.format(", T0 %s", timeFormat.format(new Date(taskRunDescriptor.getTime0()))));

        long forecastLength = taskProperties.getForecastLength();
        // Long.MIN_VALUE marks a task without its own forecast length.
        if (forecastLength == Long.MIN_VALUE)
            buffer.append(", default forecast length");
        else {
            // The length is shown in the largest unit that getLargestUnit chooses, and the integer
            // division drops any remainder in that unit.
            nl.ixvodex.util.TimeUnit timeUnit = nl.ixvodex.util.TimeUnit.getLargestUnit(forecastLength, nl.ixvodex.util.TimeUnit.SECOND);
            buffer.append(String.format(", forecast length of %d %ss and forecast end time %s",
                    forecastLength / timeUnit.getMillis(), timeUnit, timeFormat.format(new Date(taskRunDescriptor.getTime0() + forecastLength))));
        }
        // Available memory is estimated as the heap size minus the memory used after the last
        // garbage collection.
        buffer.append(String.format(", available memory %s", ByteSize.toString(MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC())));
        buffer.append(String.format(", config revision %s", configRevision));
        // A client config file is named only when it is not the default clientConfig.xml, compared
        // without regard to case.
        if (clientConfigXml != null && !clientConfigXml.getName().equalsIgnoreCase("clientConfig.xml"))
            buffer.append(String.format(" with %s", FileUtils.getNameWithoutExt(clientConfigXml)));

        buffer.append(String.format(", Delft-FEWS %s\n", FewsUtils.getVersionInfo()));
        // The state selection follows the newline ending the version text, so it appears on the
        // line after the start message.
        StateSelection stateSelection = taskProperties.getStateSelection();
        if (stateSelection != StateSelection.NONE)
            buffer.append(", ").append(stateSelection.toString());

        log.info(buffer.toString());
    }

    /**
     * Used as the function passed to updateEncodedPartitionSequences. It computes a workflow's
     * sequence from this run's region config and the default config files, with no extra
     * properties.
     */
    private String getEncodedPartitionSequence(final String workflowId) {
        return WorkflowFactory.getEncodedPartitionSequence(taskRunDescriptor.getRunTime().getRegionConfig(), dataStore.getConfig().getDefaultConfigFiles(), workflowId,
                nl.ixvodex.util.Properties.NONE);
    }
}
