/*
 * Runs one dispatched task run on this machine from start to final status. It marks the descriptor
 * RUNNING, records the config revision, resolves time zero, builds and validates the workflow, and
 * for forecasting-shell runs checks the workflow's partition sequence against the latest config
 * revision. It then runs the workflow, allowing a bounded number of restarts, and records status,
 * approval, optional save to the server and log summaries. Most shared state lives on the
 * TaskRunDescriptor and its TaskRunTime, which the private helpers read and update. Failures are
 * stored in the exception field, the finally block settles a terminal status, and finished
 * listeners fire last.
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
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.mc.EncodedPartitionSequence;
import nl.ixvodex.fews.common.tables.ModuleRunTimesTable;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ResolvePropertyUtils;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ParallelTaskRunThread;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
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
import nl.ixvodex.fews.system.workflow.RestartWorkflow;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadFactory;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskRun implements Runnable {

    private static final Logger log = LogManager.getLogger();

    /**
     * Size of the shared pool for invokeAll: the global property (default 1) capped by the
     * processor count, so asking for 8 on a 4-processor machine gives 4.
     */
    public static final int RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT =
            Math.min(GlobalProperties.getInt("runInLoopParallelProcessorCount", 1), Runtime.getRuntime().availableProcessors()); //NOSONAR

    /**
     * Stays null when the count is 1; invokeAll tests for null and then runs tasks one after
     * another on the calling thread.
     */
    private static ThreadPoolExecutor EXECUTOR_SERVICE;

    static {
        if (RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT == 1) EXECUTOR_SERVICE = null;
        else {
            // The thread factory is overridden so every worker is a ParallelTaskRunThread, which
            // the cast in invokeAll relies on.
            final ThreadFactory threadFactory = new ExtendedThreadFactory(new ExtendedThreadGroup(ExtendedThreadGroup.SYSTEM,  "_run in loop-"), 4, "_run in loop-") {
                @Override
                protected Thread createThread(ThreadGroup group, Runnable runnable, String name) {
                    // worker threads must be ParallelTaskRunThreads so invokeAll can pass on the parent thread
                    return new ParallelTaskRunThread(group, runnable, name);
                }
            };
            // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
            // past the count and extra submissions wait in the queue rather than being rejected.
            EXECUTOR_SERVICE = new ThreadPoolExecutor(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, 1L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), threadFactory);
            // With core time-out on, idle workers end after the one-second keep-alive, so the pool
            // keeps no threads between batches.
            EXECUTOR_SERVICE.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Last throwable caught by run; stays null after a run that ended normally. Read through
     * getException once the finished listeners fire.
     */
    private Throwable exception = null;
    /**
     * GMT and US locale keep logged times independent of the host settings; it is also passed to
     * logTaskStartedMessage, which takes it as a SimpleDateFormat.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private final boolean logTaskRunIdForEveryLogMessage;
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    private final ConfigFile clientConfigFile;
    /**
     * NONE unless a session descriptor is set; passed to saveIfdRun only on the auto-save path in
     * run.
     */
    private SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
    /**
     * Either listener field may be replaced with null through its setter, so run checks for null
     * before firing.
     */
    private Listeners<TaskRun> runStartedListeners = new Listeners<>();
    private Listeners<TaskRun> runFinishedListeners = new Listeners<>();
    /**
     * Set by registerConfigRevision: the latest revision id, or "unknown" when there is none;
     * stays null if the lookup threw. Printed in the start message.
     */
    private String configRevision;

    /**
     * Rejects null arguments, checks the descriptor's status for this partition and compares its
     * expiry time with the current time before any field is assigned.
     */
    public TaskRun(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ConfigFile clientConfigFile, boolean logTaskRunIdForEveryLogMessage) {
        Arguments.require.notNull(dataStore)
                .notNull(taskRunDescriptor)
                .notNull(clientConfigFile)
                .notNull(taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted())
                .min(System.currentTimeMillis(), taskRunDescriptor.getExpiryTime());

        this.taskRunDescriptor = taskRunDescriptor;
        this.dataStore = dataStore;
        this.clientConfigFile = clientConfigFile;
        this.logTaskRunIdForEveryLogMessage = logTaskRunIdForEveryLogMessage;
    }

    /**
     * Only takes effect if set before run reaches the auto-save step.
     */
    public void setSessionSystemActivityDescriptor(SystemActivityDescriptor sessionSystemActivityDescriptor) {
        this.sessionSystemActivityDescriptor = sessionSystemActivityDescriptor;
    }

    @Override
    public void run() {

        // The log id includes the partition index and count, so each partition of a partitioned
        // run writes to its own log entries; the same id closes or deletes the log in the finally
        // block.
        final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        final String logId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        appender.getLogTable().setNewLogId(logId, 0);
        // Makes the descriptor visible through the current thread info; reset to NONE in the inner
        // finally so the thread does not keep it after the run.
        FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(taskRunDescriptor);
        // Baseline for the logging time that is added to the run time after the workflow finishes.
        final long loggingTimeNanos = ThreadUtils.getLoggingTimeNanos();
        TaskRunTime runTime = null;
        try {
            // Locks kept by the executable and Java activities are cleared before this run begins.
            ExecuteExecutableActivity.clearLocks();
            ExecuteJavaActivity.clearLocks();

            assert taskRunDescriptor.getDispatchTime() != Long.MIN_VALUE;

            // Status and expiry change before any work: the expiry moves to one hour from now (3
            // 600 000 ms) and that extension is flushed at once.
            taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.RUNNING);
            taskRunDescriptor.extendExpiryTimeTo(System.currentTimeMillis() + 3600000L);
            taskRunDescriptor.flushExtendedExpiryTime();

            // When enabled, the run time tags every message and the layout prefixes "@" plus the
            // run id; the prefix is removed in the finally block.
            if (logTaskRunIdForEveryLogMessage) {
                taskRunDescriptor.getRunTime().setLogTaskRunIdForEveryLogMessage(true);
                FastLayout.setThreadInfo("@" + taskRunDescriptor.getId());
            }

            // Must come before logTaskStartedMessage, which prints the configRevision field this
            // sets.
            registerConfigRevision(taskRunDescriptor, dataStore);

            runTime = taskRunDescriptor.getRunTime();
            final WorkflowDescriptor workflowDescriptor = runTime.getWorkflowDescriptor();

            // A missing workflow descriptor ends the run here; the catch block logs it and the
            // finally block marks the partition FAILED.
            if (runTime.getWorkflowDescriptor().isNone()) {
                throw new WorkflowException("Can not find workflowDescriptor for workflowId: "+taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            }

            // Must precede logTaskStartedMessage, which reads time zero and derives the forecast
            // end time from it.
            setTime0();
            final ActiveConfigFiles activeConfigFiles = runTime.getActiveConfigFiles();

            final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            assert !taskProperties.isNone();

            final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            assert whatIfScenarioDescriptor != null;

            final Properties predefinedTemplateProperties = ResolvePropertyUtils.getPredefinedTemplateProperties(taskRunDescriptor);
            // The workflow is built without an ensemble selection, using the predefined template
            // properties, the what-if properties and the active workflow and module config files.
            final Workflow workflow = new WorkflowFactory(workflowDescriptor,
                    runTime.getRegionConfig(),
                    EnsembleSelection.NONE,
                    null,
                    predefinedTemplateProperties,
                    whatIfScenarioDescriptor.getProperties(),
                    activeConfigFiles.getActiveWorkflowFiles(),
                    activeConfigFiles.getActiveModuleConfigFiles(),
                    taskProperties).create();
            if (!workflow.isValid()) {
                throw new WorkflowException("Can not run workflow '" + workflowDescriptor +
                        "' because it is not valid !  Please inspect messages in the log panel and/or in the log file.");
            }
            // Partition data from the built workflow is copied into the run time, which later
            // steps and deleteTemporary consult.
            runTime.setModuleInstancePartitions(workflow.getModuleInstancePartitions());
            runTime.setExplicitCompletedModuleInstanceDescriptors(workflow.getExplicitCompletedModuleInstanceDescriptors());
            runTime.setExplicitDeletedModuleInstanceTemporaryPartitions(workflow.getExplicitDeletedModuleInstanceTemporaryPartitions());
            final String latestRevisionId = dataStore.getConfig().getLatestRevisionId();
            // Forecasting-shell runs only: a missing map or missing entry gives a null config
            // sequence, which is compared with the workflow's own encoded sequence.
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
                final Map<String, String> encodedPartitionSequences = dataStore.getConfig().getEncodedPartitionSequences(latestRevisionId);
                final String  configPartitionSequence = encodedPartitionSequences == null ? null : encodedPartitionSequences.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
                if (!TextUtils.equals(configPartitionSequence, workflow.getEncodedPartitionSequence())) {
                    throw new WorkflowException("Can not run workflow '" + workflowDescriptor + "' now. " +
                            "Workflow configuration is changed. The config revision partition sequence " + configPartitionSequence +
                            " should equal the workflow partition sequence ." + workflow.getEncodedPartitionSequence());
                }

                // Zero when there is no sequence. For example, a sequence decoding to 3 partitions
                // against a descriptor created with 2 stops the run; the check is skipped when the
                // task has more than one ensemble part.
                int partitionCount = configPartitionSequence == null ? 0 : new EncodedPartitionSequence(configPartitionSequence).getPartitionCount();
                if(taskProperties.getEnsembleParts() <= 1) {  //TODO: in case of ensembles, partition count can be different between runs and configuration
                    if(taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() != partitionCount) {
                        throw new WorkflowException("Can not run workflow '" + workflowDescriptor + "' now. " +
                                "Workflow configuration is changed. The config revision partition sequence partition count " + partitionCount +
                                " should equal the task run partition count ." + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
                    }
                }
            }

            // Baseline for the database size difference reported after the run.
            long initialDatabaseSize = dataStore.getDataSource().getSize();

            // Log properties
            logTaskStartedMessage(dateFormat);
            // Start cache profiling of everything that is cached
            dataStore.getRuns().getTimeSeriesBlobs().startProfiling();
            // keep a load cache of at least 30 MB
            if (dataStore.getRuns().getTimeSeriesBlobs().getLoadCacheSize() < 30L * 1048576L) {
                dataStore.getRuns().getTimeSeriesBlobs().setLoadCacheSize(30L * 1048576L);
            }

            // Checked before the started listeners fire, so a run terminated before this point
            // never reports that it started.
            if (taskRunDescriptor.isTerminateRequested()) throw new Interruption();
            if (runStartedListeners != null) runStartedListeners.fire(this);

            // first perform initial transformation
            initialTransformation();

            // Each RestartWorkflow caught adds one restart; with a maximum of 2, the first two
            // restarts proceed (count 0 then 1) and the third throws because the count has reached
            // 2.
            int restartCount = 0;
            while (true) {
                boolean completed;
                try {
                    // run workflow
                    completed = workflow.run(dataStore, taskRunDescriptor);
                } catch (final RestartWorkflow exception) {
                    if (restartCount >= exception.getMaxRestartCount()) {
                        throw ConfigFile.NONE.error("Only %d restarts allowed for %s", exception.getMaxRestartCount(), exception.getMessage());
                    }
                    // The error flag and temporary data are reset so the next attempt starts
                    // without the failed attempt's errors or temporary output.
                    runTime.resetErrorLogged();
                    deleteTemporary(runTime);
                    log.info("Workflow.Restart: Restart" + workflow.getId() + " due " + exception.getMessage());
                    restartCount++;
                    continue;
                }

                // Errors logged during the run downgrade the result to partly successful even when
                // the workflow reported success.
                if (runTime.isErrorLogged()) completed = false;
                boolean lastPartition = this.isLastPartition();
                // Only the last partition, or an unpartitioned run, marks module run times that
                // were not in the last workflow as invisible.
                if (lastPartition) new ModuleRunTimesTable(dataStore.getDataSource()).markNotInLastWorkflowInvisible(
                        taskRunDescriptor.getMasterControllerId(), workflowDescriptor.getId(), taskRunDescriptor.getDispatchTime());

                if (taskRunDescriptor.isTerminateRequested()) throw new Interruption();
                deleteTemporary(runTime);

                boolean autoSaveToServerAfterLocalRun = taskProperties.isAutoSaveToServerAfterLocalRun();
                // Approval needs a forecast workflow, the last partition and the task property,
                // and is dropped with a warning when no suitable module run descriptor is
                // available locally.
                boolean makeForecastCurrent = makeForecastCurrent(workflowDescriptor, taskProperties, lastPartition);
                if (makeForecastCurrent && !taskRunDescriptor.isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable()) {
                    makeForecastCurrent = false;
                    log.warn("TaskRun.Warn: Forecast task " + workflow.getId() + " with ID " + taskRunDescriptor.getId() +
                            " cannot be approved, since task did not create any simulated time series, states and/or reports.");
                }

                if (taskRunDescriptor.isTerminateRequested()) throw new Interruption();

                // Data is flushed and completed run times and logging time are recorded before
                // completeStatus sets the final status.
                dataStore.flush();
                taskRunDescriptor.getRunTime().updateCompletedRunTimes(runTime.getRegionConfig().getModuleInstanceDescriptors(), false);
                taskRunDescriptor.getRunTime().incrementLoggingTime(ThreadUtils.getLoggingTimeNanos() - loggingTimeNanos);

                completeStatus(workflowDescriptor, completed, makeForecastCurrent, autoSaveToServerAfterLocalRun);

                logTaskFinishedMessage(workflow, runTime);

                if (lastPartition) {
                    log.info("TASKRUN.Complete.%s: Task run %s (WorkflowId '%s') completed",
                            workflow.getId(), taskRunDescriptor.getId(), workflow.getId());
                }

                logLocationSelectionInfo(runTime);
                runTime.logEventActionMessages();

                final String completionText = this.getCompletionText(completed, runTime);
                // Partitioned runs get a suffix such as " 2/3"; other runs get none.
                final String partition = taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()
                        ? " " + TaskRunTime.getPartitionIndex() + "/" + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount()
                        : "";
                log.info("                ******************      Workflow " + workflow.getId() + partition + " " + completionText + "   ******************\n");

                long finalDatabaseSize = dataStore.getDataSource().getSize();
                DecimalFormat format = new DecimalFormat("0.00");
                // Size change in MiB; for example 100 MiB before and 150.5 MiB after gives
                // "increased with 50.50 MB to 150 MB", since the final size is divided as an
                // integer and truncated.
                float difference = (finalDatabaseSize - initialDatabaseSize) / 1048576f;
                String databaseSizeDifference = difference >= 0 ?
                        "Data base size increased with " + format.format(difference) + " MB to " + finalDatabaseSize / 1048576L + " MB" :
                        "Data base size decreased with " + format.format(-difference) + " MB to " + finalDatabaseSize / 1048576L + " MB";
                if (log.isDebugEnabled()) {
                    log.debug("TaskRun.Debug: Task " + workflow.getId() + " with ID " + taskRunDescriptor.getId() + " : " + databaseSizeDifference);
                }

                // On this path completeStatus skipped approval; here it follows the save and
                // depends only on the task property.
                if (autoSaveToServerAfterLocalRun) {
                    log.info("save to server");
                    dataStore.getRuns().saveIfdRun(sessionSystemActivityDescriptor, taskRunDescriptor, runTime.getRegionConfig().getLocations());
                    if (taskProperties.isMakeForecastCurrent()) {
                        makeForecastCurrent(workflowDescriptor);
                    }
                }
                // Leaves the loop after one pass that was not restarted; only a RestartWorkflow
                // continues it.
                break;
            }
        } catch (final Throwable throwable) {
            // Runtime info is logged inside ignore so a failure while building it cannot replace
            // the original throwable.
            ExceptionUtils.ignore(() -> log.info(taskRunDescriptor.getRunTime().getRuntimeInfoText()));

            exception = throwable;
            // Temporary data is removed even on failure; deleteTemporary returns at once when
            // runTime was never assigned.
            deleteTemporary(runTime);

            if (taskRunDescriptor.isTerminateRequested()) {
                log.info("                ******************      Workflow " + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + " TERMINATED    ******************\n");
            } else if (taskRunDescriptor.getStatus().isRedundant()) {
                log.info("                ******************      Workflow " + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + " REDUNDANT    ******************\n");
            } else {
                // Heap exhaustion anywhere in the cause chain gets advice with the current heap
                // size in units of 1 000 000 bytes; other failures log only the exception message.
                Throwable rootCause = ExceptionUtils.getDeepestCause(throwable);
                String message = rootCause instanceof OutOfMemoryError && rootCause.getMessage() != null && rootCause.getMessage().contains("Java heap space") ?
                        "Out of memory. Allocate more memory (currently -Xmx" + (MemoryManager.HEAP_SIZE / 1000000) +
                                "m) in ini, sh, launcher and mc proxy config, or reduce the relative view periods in the configuration to reduce memory usage.\n" +
                                ExceptionUtils.getMessage(throwable) : ExceptionUtils.getMessage(throwable);
                final String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
                log.error("TaskRun.Failed: Task %s with ID %s failed : %s %s", workflowId, taskRunDescriptor.getId(), message, throwable);
                log.warn("TASKRUN.Failed.%s: Task run %s (WorkflowId '%s') failed",
                        workflowId, taskRunDescriptor.getId(), workflowId);
            }
        } finally {
            // Runs on every outcome: reusable threads are released and blob profiling stopped
            // before the status is settled.
            JavaProcess.releaseReusableThreads();

            dataStore.getRuns().getTimeSeriesBlobs().stopProfiling();

            try {
                // A requested termination becomes TERMINATED; otherwise any partition not yet
                // completed or terminated and not redundant becomes FAILED. A failed partitioned
                // run also requests termination of its other partitions.
                if (taskRunDescriptor.isTerminateRequested() && !taskRunDescriptor.getStatus().isCompletedOrTerminated()) {
                    taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.TERMINATED);
                } else if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompletedOrTerminated() && !taskRunDescriptor.getStatus().isRedundant()) {
                    taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.FAILED);
                    // a failed partitioned run requests termination of the remaining partitions
                    if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
                        taskRunDescriptor.requestTerminate();
                }
                assert taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompletedOrTerminated() || taskRunDescriptor.getStatus().isRedundant();
                // The flush is skipped once termination is requested.
                if (!taskRunDescriptor.isTerminateRequested()) dataStore.flush();
            } catch (Interruption interruption) {
                Thread.currentThread().interrupt();
            } catch (Exception sqlException) {
                final String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
                log.error("TaskRun.Failed: Task %s with ID %s failed : Could not flush datastore: %s",
                        workflowId, taskRunDescriptor.getId(), sqlException);
                log.warn("TASKRUN.Failed.%s: Task run %s (WorkflowId '%s') failed",
                        workflowId, taskRunDescriptor.getId(), workflowId);
            } finally {
                // Only IFD runs keep their log file; other runs flush the entries and delete it.
                if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD) {
                    appender.closeAndKeepFile(logId);
                } else {
                    appender.flushAndDelete(logId);
                }
                FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(TaskRunDescriptor.NONE);
                FastLayout.removeThreadInfo();
            }
            // Fires after the status is settled and the thread state is reset, so listeners can
            // read the final status and getException.
            if (runFinishedListeners != null)
                runFinishedListeners.fire(this);
        }
    }

    /**
     * True only for a forecast workflow on the last partition whose task properties ask for the
     * forecast to be made current.
     */
    private static boolean makeForecastCurrent(WorkflowDescriptor workflowDescriptor, TaskProperties taskProperties, boolean isLastPartition) {
        if (!workflowDescriptor.isForecast()) return false;
        if (!isLastPartition) return false;
        return taskProperties.isMakeForecastCurrent();
    }

    /**
     * True when not partitioned, when the run has no partition sequence, or on the highest
     * partition index; for example partition 3 of 3 is last, 2 of 3 is not.
     */
    private boolean isLastPartition() {
        return !FssPartitionedRun.isPartitioned() ||
                taskRunDescriptor.getRunTime().getEncodedPartitionSequence() == null ||
                FssPartitionedRun.getPartition() == FssPartitionedRun.getPartitionCount();
    }

    /**
     * Triggered tasks take the scheduled dispatch time moved back to the trigger's cardinal step
     * (one second when none); other tasks ask their task properties for time zero. The result is
     * moved back again to the workflow's cardinal step, e.g. 10:17 with an hourly step becomes
     * 10:00, and a set forecast length fixes the main end time as time zero plus that length.
     */
    private void setTime0() throws DataStoreException {
        TaskRunTime runTime = taskRunDescriptor.getRunTime();
        final TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        long time0InDispatchTime;

        if (taskDescriptor.isTriggered()) {
            final SimpleEquidistantTimeStep taskTimeStep = (SimpleEquidistantTimeStep) ObjectUtils.defaultIfNull(taskDescriptor.getTriggerCardinalTimeStep(), SimpleEquidistantTimeStep.SECOND);
            time0InDispatchTime = taskRunDescriptor.getScheduledDispatchTime();
            if (!taskTimeStep.isValidTime(time0InDispatchTime)) {
                time0InDispatchTime = taskTimeStep.previousTime(time0InDispatchTime);
            }
        } else {
            time0InDispatchTime = runTime.getTaskProperties().getTime0(taskRunDescriptor.getScheduledDispatchTime());
        }

        final TimeStep cardinalTimeStep = runTime.getWorkflowDescriptor().getCardinalTimeStep();
        if (cardinalTimeStep != null && !cardinalTimeStep.isValidTime(time0InDispatchTime)) {
            long newTime0 = cardinalTimeStep.previousTime(time0InDispatchTime);
            log.info("Time 0 moved from %tc to %tc to make it valid for the cardinal time step configured for the workflow descriptor", time0InDispatchTime, newTime0);
            time0InDispatchTime = newTime0;
        }
        taskRunDescriptor.setTime0(time0InDispatchTime);

        final long forecastLength = taskRunDescriptor.getRunTime().getTaskProperties().getForecastLength();
        // Long.MIN_VALUE means no forecast length was configured, so no end time is overruled.
        if (forecastLength != Long.MIN_VALUE) {
            taskRunDescriptor.getRunTime().setMainOverrulingEndTime(time0InDispatchTime + forecastLength);
        }
    }

    /**
     * For a completed run, logged warnings (when the workflow asks to show them) take precedence
     * over values overwritten with missings; an uncompleted run reads "TERMINATED" only when the
     * overall status is TERMINATED.
     */
    private String getCompletionText(boolean completed, TaskRunTime runTime) {
        final WorkflowDescriptor workflowDescriptor = runTime.getWorkflowDescriptor();
        if (completed) {
            if (workflowDescriptor.isShowWarningInLogCompletion()&&runTime.isWarningLogged())
                return "Completed with warnings";
            else if (runTime.existingValuesOverwrittenWithMissings())
                return "Completed, some existing values overwritten with missings";
            else
                return "Completed";
        }
        return taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED ? "TERMINATED" : "Completed with ERRORS";
    }

    /**
     * Collects tokens and joins them with single spaces, followed by the run time info on a new
     * line.
     */
    private void logTaskFinishedMessage(Workflow workflow, TaskRunTime runTime) {
        List<Object> strings = new ArrayList<>();
        strings.add("TaskRun.Completed: Task ");
        strings.add(workflow.getId());
        strings.add("with ID");
        strings.add(taskRunDescriptor.getId());
        if (FssPartitionedRun.isPartitioned()) {
            assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();
            strings.add("partition " + FssPartitionedRun.getPartition() + "/" + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        }
        strings.add("completed in");
        // Clamped at zero so a completion time before the dispatch time cannot print a negative
        // duration.
        long runtime = Math.max(0, taskRunDescriptor.getCompletionTime() - taskRunDescriptor.getDispatchTime());
        strings.add(TimeSpan.formatTimeSpan(runtime));
        if (FssPartitionedRun.isPartitioned() && FssPartitionedRun.getPartition() == FssPartitionedRun.getPartitionCount())
            strings.add("all partitions completed in " + TimeSpan.formatTimeSpan(runtime));

        strings.add("Forecast: " + (taskRunDescriptor.isForecast() ? "True" : "False"));
        // Long.MIN_VALUE marks a run that was not approved, so the approved time is shown only
        // when set.
        strings.add("Approved: " + (taskRunDescriptor.getApprovedTime() == Long.MIN_VALUE ? "False" : "True"));
        if (taskRunDescriptor.getApprovedTime() != Long.MIN_VALUE) {
            strings.add("Approved time: " + dateFormat.format(taskRunDescriptor.getApprovedTime()));
        }
        strings.add("Start time:");
        strings.add(dateFormat.format(runTime.getStartTime()));
        strings.add("End time:");
        strings.add(dateFormat.format(taskRunDescriptor.getCompletionTime()));

        WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        if (!whatIfScenarioDescriptor.isNone()) {
            strings.add("What-if:");
            strings.add(whatIfScenarioDescriptor.getName());
        }

        strings.add("User Id:");
        strings.add(taskRunDescriptor.getTaskDescriptor().getUserId());

        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
            strings.add("FSS:");
            strings.add(taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition()));
        }

        log.info(TextUtils.join(strings, ' ', '\0') + "\n" + runTime.getRuntimeInfoText());

    }

    /**
     * Removes temporary reports, time series and module run descriptors for this run; the last
     * partition of a partitioned run also removes multi-partition temporary series. Errors are
     * logged and not thrown, so a cleanup failure inside the catch block cannot replace the
     * original failure.
     */
    private void deleteTemporary(TaskRunTime runTime) {
        if (runTime == null) return;
        try {
            final Runs runs = dataStore.getRuns();
            runs.getReports().deleteTemporaryReports(taskRunDescriptor);
            runs.getTimeSeriesBlobs().deleteTemporaryTimeSeries(taskRunDescriptor.getSystemActivityDescriptor());
            runs.getModuleRunDescriptors().cancelTemporary(taskRunDescriptor);
            final RegionModuleInstanceDescriptors moduleInstanceDescriptors = runTime.getRegionConfig().getModuleInstanceDescriptors();
            if (FssPartitionedRun.isPartitioned() && runTime.getEncodedPartitionSequence() != null && FssPartitionedRun.getPartition() == FssPartitionedRun.getPartitionCount())
                dataStore.getRuns().getTimeSeriesBlobs().deleteMultiPartitionTemporary(taskRunDescriptor, moduleInstanceDescriptors, moduleInstanceDescriptors);
        } catch (Exception sqlException) {
            log.error(sqlException);
        }
    }

    /**
     * Does nothing without a user location selection. Otherwise logs the selected locations, then
     * the output locations, listing separately those output locations that were not in the
     * selection.
     */
    private void logLocationSelectionInfo(TaskRunTime runTime) {
        final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        assert !taskProperties.isNone();
        String[] locationSelection = taskProperties.getLocationSelection();
        StringBuilder message;
        if (locationSelection == null || locationSelection.length <= 0) {
            return;
        }
        message = new StringBuilder();
        message.append("TaskRun.Info:Workflow was executed for the following set of user selected locations: ");
        String[] locationSelection1 = taskProperties.getLocationSelection();
        Location[] selectedLocations = new Location[locationSelection1.length];
        for (int i = 0, length = locationSelection1.length; i < length; i++) {
            String id = locationSelection1[i];
            // Each selected id is looked up in the region's locations before the list is built.
            selectedLocations[i] = runTime.getRegionConfig().getLocations().get(id);
        }
        Locations selectedLocationList = LocationUtils.asList(selectedLocations);
        int selectedLocationCount = selectedLocationList.size();
        for (int i = 0; i < selectedLocationCount; i++) {
            Location selectedLocation = selectedLocationList.get(i);
            message.append(selectedLocation.getShortName());
            if (i < locationSelection1.length - 1)
                message.append(", ");
        }
        log.info(message.toString());
        message = new StringBuilder();
        StringBuilder outputLocationMessage = new StringBuilder();
        message.append("TaskRun.Info:Data was written for the following output locations: ");
        outputLocationMessage.append("TaskRun.Info:The following locations were added during runtime:");
        final int outputLocationCount = runTime.outputLocationCount();
        for (int i = 0; i < outputLocationCount; i++) {
            final Location outputLocation = runTime.getAdditionalSelectedLocation(i);
            message.append(outputLocation.getShortName());
            // Output locations already among the selected ones appear only in the first message.
            if (!selectedLocationList.contains(outputLocation)) {
                outputLocationMessage.append(outputLocation.getShortName());
            }
            if (i < outputLocationCount - 1) {
                message.append(',');
                outputLocationMessage.append(", ");
            }
        }
        log.info(message.toString());
        log.info(outputLocationMessage.toString());
    }

    /**
     * Checks for termination again before writing the status. Approval happens here only without
     * auto-save; the auto-save path approves after saving.
     */
    private void completeStatus(WorkflowDescriptor workflowDescriptor0, boolean completed, boolean makeForecastCurrent, boolean autoSaveToServerAfterLocalRun) throws DataStoreException {
        if (taskRunDescriptor.isTerminateRequested()) throw new Interruption();
        taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), getStatus(completed, makeForecastCurrent));
        if (makeForecastCurrent && !autoSaveToServerAfterLocalRun) makeForecastCurrent(workflowDescriptor0);
    }

    /**
     * A temporary run only makes its children current locally; any other run is approved through
     * Runs.
     */
    private void makeForecastCurrent(WorkflowDescriptor workflowDescriptor0) throws DataStoreException {
        final ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
        if (taskRunDescriptor.isTemporary()) {
            moduleRunDescriptors.makeAllTaskRunChildrenTemporaryLocalCurrent(taskRunDescriptor);
        } else {
            dataStore.getRuns().approve(taskRunDescriptor, workflowDescriptor0, false, true);
        }
    }

    /**
     * Approval chooses APPROVED or APPROVED_PARTLY_SUCCESSFUL; without it,
     * COMPLETED_FULLY_SUCCESSFUL or COMPLETED_PARTLY_SUCCESSFUL, depending on completed.
     */
    private static TaskRunStatus getStatus(boolean completed, boolean approve) {
        if (approve)
            return completed ? TaskRunStatus.APPROVED : TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL;
        return completed ? TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL : TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL;
    }

    /**
     * Applies a what-if scenario's transformation sets once before the workflow, only when a
     * scenario is set, no what-if object is already attached and transformation sets are
     * configured. The controller is loaded by class name and called reflectively with only the
     * main ensemble; any exception, including the missing-scenario one thrown above, is wrapped in
     * a WorkflowException.
     */
    private void initialTransformation() throws WorkflowException {
        try {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = this.taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            if (whatIfScenarioDescriptor.isNone()) return;
            if (whatIfScenarioDescriptor.getWhatIf() != null) return;
            WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
            if (whatIfScenario == null) throw new WorkflowException("Cannot load what-if scenario: " + whatIfScenarioDescriptor.getUserDefinedId());
            TransformationSetsComplexType transformationSets = whatIfScenario.getCastorObject().getWhatIfScenarioGroup().getTransformationSets();
            if (transformationSets == null) return;
            Class<?> transformationControllerClass = Class.forName("nl.ixvodex.fews.system.plugin.transformation.TransformationController");
            transformationControllerClass.getDeclaredMethod("initialTransformation", TransformationSetsComplexType.class, DataStore.class, TaskRunDescriptor.class, Ensemble.class)
                    .invoke(transformationControllerClass.getDeclaredConstructor().newInstance(), transformationSets, dataStore, taskRunDescriptor, Ensemble.ONLY_MAIN);
        } catch (final Exception classNotFoundException) {
            throw new WorkflowException("Error in configuration of the initial transformation specified in the what-if scenario: " + ExceptionUtils.getMessage(classNotFoundException), classNotFoundException);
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

    public void setRunStartedListeners(Listeners<TaskRun> runStartedListeners) {
        this.runStartedListeners = runStartedListeners;
    }

    public Listeners<TaskRun> getRunFinishedListeners() {
        return runFinishedListeners;
    }

    public void setRunFinishedListeners(Listeners<TaskRun> runFinishedListeners) {
        this.runFinishedListeners = runFinishedListeners;
    }

    /**
     * Falls back to "unknown" when no revision is stored; a lookup failure is only logged, leaving
     * configRevision unchanged and the archive metadata without a config version.
     */
    private void registerConfigRevision(TaskRunDescriptor taskRunDescriptor, DataStore dataStore) {
        try {
            ConfigRevisionSetsTable sets = new ConfigRevisionSetsTable(dataStore.getDataSource());
            ConfigRevisionData latestRevisionData = sets.getLatestRevision();
            if (latestRevisionData == null) {
                configRevision = "unknown";
            } else {
                configRevision = latestRevisionData.getRevisionId();
            }
            taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().setConfigVersion(configRevision);
        } catch (Exception e) {
            log.error("TaskRun.RegisterConfigRevision: Unable to determine configuration revision. %s", e);
        }
    }

    /**
     * Without a pool the tasks run in sequence on the caller, and the first exception stops the
     * remaining tasks and propagates. With a pool each task first records the calling thread as
     * its worker's parent, and takeAll waits for the submitted tasks before the service is closed.
     */
    public static <T> void invokeAll(Collection<? extends Callable<T>> tasks) throws Exception {
        if (EXECUTOR_SERVICE == null) {
            for (Callable<T> task : tasks)
                task.call();
            return;
        }

        Thread parentThread = Thread.currentThread();
        try (CloseableCompletionService<T> completionService = new CloseableCompletionService<T>(EXECUTOR_SERVICE, true)) {
            for (Callable<T> task : tasks) {
                completionService.submit(() -> {
                    ((ParallelTaskRunThread) Thread.currentThread()).setParentThread(parentThread);
                    return task.call();
                });
            }
            completionService.takeAll();
        }
    }

    public Throwable getException() {
        return exception;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    /**
     * Builds one info line from the task descriptor and freshly unmarshalled task properties; a
     * NONE task descriptor or properties raises IllegalStateException instead of logging.
     */
    private void logTaskStartedMessage(final SimpleDateFormat dateFormat) throws DataStoreException {
        TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        if (taskDescriptor.isNone()) throw new IllegalStateException("taskDescriptor.isNone() for " + taskRunDescriptor);

        final StringBuilder message = new StringBuilder(String.format("TaskRun.Started: Starting Task %s with ID %s",
                taskDescriptor.getWorkflowId(), taskRunDescriptor.getId()));
        if (FssPartitionedRun.isPartitioned()) {
            assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();
            message.append(" partition " + FssPartitionedRun.getPartition() + "/" + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        }
        final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskDescriptor.getWhatIfScenarioDescriptor();
        if (!whatIfScenarioDescriptor.isNone()) {
            message.append(String.format(" with WhatIf %s", whatIfScenarioDescriptor.getName()));
        }

        // Reads time zero, so setTime0 must have run first.
        message.append(String.format(", T0 %s", dateFormat.format(new Date(taskRunDescriptor.getTime0()))));

        final TaskProperties taskProperties = taskDescriptor.unmarshallTaskProperties();
        if (taskProperties.isNone()) throw new IllegalStateException("taskProperties.isNone()  for " + taskRunDescriptor);

        final long forecastLength = taskProperties.getForecastLength();
        if (forecastLength == Long.MIN_VALUE) {
            message.append(", default forecast length");
        } else {
            // The forecast length is printed as a count of the largest unit the utility returns,
            // at least seconds, followed by the end time: time zero plus the length.
            final nl.ixvodex.util.TimeUnit unit = nl.ixvodex.util.TimeUnit.getLargestUnit(forecastLength, nl.ixvodex.util.TimeUnit.SECOND);
            message.append(String.format(", forecast length of %d %ss and forecast end time %s",
                    forecastLength / unit.getMillis(), unit, dateFormat.format(new Date(taskRunDescriptor.getTime0() + forecastLength))));
        }

        // Free heap is estimated as the heap size minus the memory in use after the last garbage
        // collection.
        message.append(String.format(", available memory %s", ByteSize.toStringLazy(MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC())));

        message.append(String.format(", config revision %s", configRevision));

        // Log the local config
        if(!clientConfigFile.isNone()) {
            // The client config's file name is added without its extension, unless it is the
            // default "clientConfig.xml" (compared without case).
            final String clientName = new File(clientConfigFile.toString()).getName();
            if (!clientName.equalsIgnoreCase("clientConfig.xml")) message.append(String.format(" with %s", FileUtils.getNameWithoutExt(clientName)));
        }

        message.append(String.format(", Delft-FEWS %s\n", BaseBuildUtils.getVersionInfo()));

        final StateSelection stateSelection = taskProperties.getStateSelection();
        if (!stateSelection.isNone()) {
            message.append(", ");
            message.append(stateSelection.toString());
        }
        log.info(message.toString());
    }
}
