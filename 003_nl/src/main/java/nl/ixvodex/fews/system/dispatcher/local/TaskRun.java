/*
 * Runs one dispatched task run on the calling thread. run() marks the descriptor RUNNING and
 * builds a Workflow from the descriptor's run-time configuration and task properties. It checks
 * that workflow against the stored config revision and runs it, restarting it when it throws
 * RestartWorkflow. It then records the completion status, may approve the forecast, and logs
 * summaries. Any Throwable is caught, logged and kept for getException. The finally blocks force a
 * terminal status, flush, close the task-run log, undo the thread-local logging hooks and fire the
 * finished listeners. The static invokeAll runs callables either inline or on a shared pool sized
 * from the runInLoopParallelProcessorCount property.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.io.File;
import java.lang.reflect.Method;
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
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.configupload.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.mc.EncodedPartitionSequence;
import nl.ixvodex.fews.common.tables.ModuleRunTimesTable;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.ThreadInfo;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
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
import nl.ixvodex.util.ExecutorThreadFactory;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.LoggerWrapper;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance wraps exactly one task run descriptor and data store. run() installs its
 * per-thread log hooks and thread info on whatever thread calls it, and removes them again before
 * returning.
 */
public class TaskRun implements Runnable {

	private static final Logger log = LogManager.getLogger();

	public static final ExtendedThreadGroup RUN_IN_LOOP_THREAD_GROUP = new ExtendedThreadGroup("run in loop");
	/**
	 * The configured count (default 1) is capped at the processor count. For example, a setting of
	 * 8 on a 4-processor machine gives 4. A result of 1 means no pool is created.
	 */
	public static final int RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT = Math.min(GlobalProperties.getInt("runInLoopParallelProcessorCount", 1), Runtime.getRuntime().availableProcessors());
	/**
	 * Stays null when the parallel count is 1. invokeAll then calls every callable on the caller's
	 * thread.
	 */
	private static ThreadPoolExecutor EXECUTOR_SERVICE;

	static {
		if (RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT == 1)
			EXECUTOR_SERVICE = null;
		else {
			// Pool threads are ParallelTaskRunThread instances named with the "_run in loop-"
			// prefix, running one priority step below normal.
			ExecutorThreadFactory threadFactory = new ExecutorThreadFactory(new ExtendedThreadGroup("_run in loop-"), Thread.NORM_PRIORITY - 1, "_run in loop-") {
				@Override
				protected ExtendedThread newThread(Runnable runnable, String threadName) {
					return new ParallelTaskRunThread(getThreadGroup(), runnable, threadName, 524288L, this);
				}
			};
			// Core and maximum sizes are equal and the queue is unbounded, so at most the
			// configured number of threads run and further callables wait in the queue.
			EXECUTOR_SERVICE = new ThreadPoolExecutor(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
			// Idle core threads may exit after one second, so the pool keeps no threads alive
			// between invokeAll calls.
			EXECUTOR_SERVICE.allowCoreThreadTimeOut(true);
		}
	}

	/**
	 * Holds the Throwable caught by run(). It stays null when the workflow loop returned normally,
	 * and is read through getException.
	 */
	private Throwable exception = null;
	/**
	 * Formats the T0, start, end and approved times in the task log messages in GMT with US
	 * locale.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * When true, run() flags the run time and makes FastLayout prefix log lines with "@" plus the
	 * task run id. The prefix is removed in the finally block.
	 */
	private final boolean logTaskRunIdForEveryLogMessage;
	private final DataStore dataStore;
	private final TaskRunDescriptor taskRunDescriptor;
	private final ConfigFile clientConfigFile;

	/**
	 * Both listener fields can be replaced through the setters, including with null. run() checks
	 * for null before firing either of them.
	 */
	private Listeners<TaskRun> runStartedListeners = new Listeners<>();
	private Listeners<TaskRun> runFinishedListeners = new Listeners<>();
	/**
	 * Set by registerConfigRevision before logTaskStartedMessage prints it. It is "unknown" when
	 * the revision table returns no row, and remains null if the lookup throws.
	 */
	private String configRevision;

	public TaskRun(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ConfigFile clientConfigFile, boolean logTaskRunIdForEveryLogMessage) {
		// All three references must be non-null before any field is assigned. A failing check
		// throws out of the constructor, so no half-built instance exists.
		Arguments.require.notNull(dataStore).notNull(taskRunDescriptor).notNull(clientConfigFile)
                .notNull(taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted())
                .min(System.currentTimeMillis(), taskRunDescriptor.getExpiryTime());
		this.taskRunDescriptor = taskRunDescriptor;
		this.dataStore = dataStore;
		this.clientConfigFile = clientConfigFile;
		this.logTaskRunIdForEveryLogMessage = logTaskRunIdForEveryLogMessage;
	}

	@Override
	public void run() {
        // The log id is the task run id decorated with this process's partition index and
        // partition count. This lets each partition of a partitioned run write its log entries
        // under its own id.
        final LogEntriesTableLogAppender logEntriesTableLogAppender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
        final String logId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(),
                FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        logEntriesTableLogAppender.getLogTable().setNewLogId(logId, 0);
        // Records the running descriptor on the current thread's info. The innermost finally
        // resets it to TaskRunDescriptor.NONE.
        final ThreadInfo threadInfo = FewsInstance.getCurrentThreadInfo();
		threadInfo.setRunningTaskRunDescriptor(taskRunDescriptor);
		try {
			// These hooks forward every log event's level to the thread info of the thread doing
			// the logging. They are replaced by no-op consumers at the end of run(), so later
			// logging no longer reaches ThreadInfo.
			LoggerWrapper.setOnStartConsumer(level -> {
				ThreadInfo currentThreadInfo = FewsInstance.getCurrentThreadInfo();
				if (currentThreadInfo == null) // thread info may be absent
					return;
				currentThreadInfo.onLogStart(level);
			});
			LoggerWrapper.setOnFinishedConsumer(level -> {
				ThreadInfo currentThreadInfo = FewsInstance.getCurrentThreadInfo();
				if (currentThreadInfo == null) // thread info may be absent
					return;
				currentThreadInfo.onLogFinished(level);
			});
			// Locks kept by the executable and Java general adapter activities are cleared before
			// this workflow's activities can take new ones.
			ExecuteExecutableActivity.clearLocks();
			ExecuteJavaActivity.clearLocks();
			// Marks only this process's partition as RUNNING. It then pushes expiry to one hour
			// ahead (3600 * 1000 = 3,600,000 ms) and flushes that new expiry.
			taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.RUNNING);
			taskRunDescriptor.extendExpiryTimeTo(System.currentTimeMillis() + (3600 * 1000));
			taskRunDescriptor.flushExtendedExpiryTime();

			if (logTaskRunIdForEveryLogMessage) {
				taskRunDescriptor.getRunTime().setLogTaskRunIdForEveryLogMessage(true);
				FastLayout.setThreadInfo("@" + taskRunDescriptor.getId());
			}

			// Must run before logTaskStartedMessage, because the started message includes the
			// configRevision field set here.
			registerConfigRevision(taskRunDescriptor, dataStore);

			TaskRunTime runTime = taskRunDescriptor.getRunTime();
            WorkflowDescriptor workflowDescriptor = runTime.getWorkflowDescriptor();
            // A missing workflow descriptor fails the run here. The catch below logs it and the
            // finally block marks the partition FAILED.
            if (runTime.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
                throw new WorkflowException("Can not find workflowDescriptor for workflowId: " + taskRunDescriptor.getTaskDescriptor().getWorkflowId());
			// Adjusts T0 on the run time before the workflow is built or any data is touched.
			floorTime0ToCardinalTimeStep();

			ActiveConfigFiles activeConfigFiles = runTime.getActiveConfigFiles();
			TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
			assert taskProperties != TaskProperties.NONE;
			WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
			assert whatIfScenarioDescriptor != null;
			// The workflow sees the task properties plus TASK_RUN_ID and WHAT_IF_NAME, which
			// templates in the workflow configuration can reference.
			Properties properties = addPredefinedTemplateProperties(taskProperties.getProperties());
			Workflow workflow = new WorkflowFactory(workflowDescriptor, runTime.getRegionConfig(), EnsembleSelection.NONE, null, properties,
				whatIfScenarioDescriptor.getProperties(),
				activeConfigFiles.getActiveWorkflowFiles(), activeConfigFiles.getActiveModuleConfigFiles(), taskProperties).create();
			// Validation problems are reported while the workflow is created, so this exception
			// only points the user to the log.
			if (!workflow.isValid())
				throw new WorkflowException("Can not run workflow '" + workflowDescriptor + "' because it is not valid !" + "  Please inspect messages in the log panel and/or in the log file.");

			// Copies the workflow's partitioning and explicit completed or deleted module instance
			// information onto the run time. Later steps such as updateCompletedRunTimes and the
			// temporary cleanup read it from there.
			runTime.setModuleInstancePartitions(workflow.getModuleInstancePartitions());
			runTime.setExplicitCompletedModuleInstanceDescriptors(workflow.getExplicitCompletedModuleInstanceDescriptors());
			runTime.setExplicitDeletedModuleInstanceTemporaryPartitions(workflow.getExplicitDeletedModuleInstanceTemporaryPartitions());

			String latestRevisionId = dataStore.getConfig().getLatestRevisionId();
			// For FS runs, the partition sequence stored with the latest config revision for this
			// workflow id must equal the sequence the freshly built workflow produces. A
			// difference means the configuration changed after dispatch, and the run is refused.
			if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
				Map<String, String> encodedPartitionSequences = dataStore.getConfig().getEncodedPartitionSequences(latestRevisionId);
				String s = encodedPartitionSequences == null ? null : encodedPartitionSequences.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
				if (!TextUtils.equals(s, workflow.getEncodedPartitionSequence())) {
					throw new WorkflowException("Can not run workflow '" + workflowDescriptor + "' now. Workflow configuration is changed. The config revision partition " +
						"sequence " + s + " should equal the workflow partition sequence ." + workflow.getEncodedPartitionSequence());
				}
				// i is the partition count decoded from the stored sequence, or 0 when there is
				// none. When ensembleParts is at most 1, it must equal the dispatched partition
				// count. For example, a sequence decoding to 3 partitions against a descriptor
				// count of 2 throws.
				int i = s == null ? 0 : new EncodedPartitionSequence(s).getPartitionCount();
				if (taskProperties.getEnsembleParts() <= 1 && taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() != i) {
					throw new WorkflowException("Can not run workflow '" + workflowDescriptor + "' now. Workflow configuration is changed. The config revision partition " +
						"sequence partition count " + i + " should equal the task run partition count ." + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
				}
			}

			// Captured before the workflow runs so the debug message after completion can report
			// the size change.
			long dataBaseSizeAtStart = dataStore.getDataSource().getSize();
			logTaskStartedMessage(dateFormat);
			// Profiling is stopped in the outer finally block whether or not the run succeeds.
			dataStore.getRuns().getTimeSeriesBlobs().startProfiling();
			// Raises the time series load cache to at least 30 MB (31,457,280 bytes). A larger
			// configured size is left unchanged.
			if (dataStore.getRuns().getTimeSeriesBlobs().getLoadCacheSize() < (30 * 1024 * 1024)) {
				dataStore.getRuns().getTimeSeriesBlobs().setLoadCacheSize(30 * 1024 * 1024);
			}

			// Terminate checks recur before each costly step. The thrown Interruption reaches the
			// catch block, which logs the TERMINATED banner instead of a failure.
			if (taskRunDescriptor.isTerminateRequested())
				throw new Interruption();

			// Started listeners fire only after the workflow has been built, validated and checked
			// against the revision, and before the initial transformation.
			if (runStartedListeners != null)
				runStartedListeners.fire(this);

			initialTransformation();

			// Each RestartWorkflow cleans up and reruns the whole workflow. With a maximum of 2,
			// restarts 1 and 2 are allowed and a third throws, so the workflow runs at most max +
			// 1 times.
			int restartCount = 0;
			while (true) {
				boolean success;
				try {
					success = workflow.run(dataStore, taskRunDescriptor);
				} catch (RestartWorkflow e) {
					if (restartCount >= e.getMaxRestartCount())
						throw ConfigFile.NONE.error("Only %d restarts allowed for %s", e.getMaxRestartCount(), e.getMessage());
					// If an executable activity killed its process, the remaining child processes
					// of this JRE are terminated before the rerun.
					if (ExecuteExecutableActivity.isProcessKilled())
						SystemUtils.terminateJreChildProcessTree();
					// Clears the error flag and removes this run's temporary output so the rerun
					// starts without results from the aborted attempt.
					runTime.resetErrorLogged();
					deleteTemporary();
					log.info("Workflow.Restart: Restart" + workflow.getId() + " due " + e.getMessage());
					restartCount++;
					continue;
				}

				// A workflow that returned true still counts as unsuccessful if any error was
				// logged during the run.
				if (runTime.isErrorLogged())
					success = false;

				// Updates module run times only once per task run. That happens when the run is
				// not partitioned, has no partition sequence, or this is the last partition, since
				// indices run up to the partition count.
				if (!FssPartitionedRun.isPartitioned() || taskRunDescriptor.getRunTime().getEncodedPartitionSequence() == null || FssPartitionedRun.getPartition() == FssPartitionedRun.getPartitionCount()) {
					ModuleRunTimesTable moduleRunTimesTable = new ModuleRunTimesTable(dataStore.getDataSource());
					moduleRunTimesTable.markNotInLastWorkflowInvisible(taskRunDescriptor.getMasterControllerId(), workflowDescriptor.getId(), taskRunDescriptor.getDispatchTime());
				}

				if (taskRunDescriptor.isTerminateRequested())
					throw new Interruption();

				deleteTemporary();

				// Approval is requested only for forecasts, and on partitioned runs only for the
				// last partition. It is dropped with a warning when no module run output is
				// available locally.
				boolean makeForecastCurrent = makeForecastCurrent(workflowDescriptor, taskProperties);
				if (makeForecastCurrent && !taskRunDescriptor.isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable()) {
					makeForecastCurrent = false;
					log.warn("TaskRun.Warn: Forecast task " + workflow.getId() + " with ID " + taskRunDescriptor.getId() + " cannot be approved, since task did not create any " +
						"simulated time series, states and/or reports.");
				}
				if (taskRunDescriptor.isTerminateRequested())
					throw new Interruption();

				// Flushes the workflow's results before the completed run times and the final
				// status are written.
				dataStore.flush();
				taskRunDescriptor.getRunTime().updateCompletedRunTimes(runTime.getRegionConfig().getModuleInstanceDescriptors(), false);
				// May throw Interruption if termination was requested. In that case the status is
				// never set and the finally block marks it TERMINATED.
				completeStatus(workflowDescriptor, success, makeForecastCurrent);

				logTaskFinishedMessage(taskProperties, workflow, runTime);

				log.info("TASKRUN.Complete.%s: Task run %s (WorkflowId '%s') completed", workflow.getId(), taskRunDescriptor.getId(), workflow.getId());
				logLocationSelectionInfo(runTime);
				runTime.logEventActionMessages();

				String completionText = getCompletionText(success, runTime);
				// For a partitioned run the banner gets a suffix such as " 2/4": this partition
				// index over the partition count.
				String partitionSuffixPart = taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() ? " " + TaskRunTime.getPartitionIndex() + "/" + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() : "";
				log.info("                ******************      Workflow " + workflow.getId() + partitionSuffixPart + " " + completionText + "   ******************\n");

				long dataBaseSizeAtEnd = dataStore.getDataSource().getSize();
				DecimalFormat mbFormat = new DecimalFormat("0.00");
				// Example: growth from 100 MB to 98.5 MB gives -1.5, logged as "decreased with
				// 1.50 MB to 98 MB". The total uses integer division of the end size in bytes.
				float sizeIncreaseInMB = (dataBaseSizeAtEnd - dataBaseSizeAtStart) / (1024 * 1024f);
				String dataBaseSizeMessage = sizeIncreaseInMB >= 0 ? "Data base size increased with " + mbFormat.format(sizeIncreaseInMB) + " MB to " + (dataBaseSizeAtEnd / (1024 * 1024)) + " MB" : "Data base size decreased with " + mbFormat.format(-sizeIncreaseInMB) + " MB to " + (dataBaseSizeAtEnd / (1024 * 1024)) + " MB";
				if (log.isDebugEnabled())
					log.debug("TaskRun.Debug: Task " + workflow.getId() + " with ID " + taskRunDescriptor.getId() + " : " + dataBaseSizeMessage);

				// A normal return is the only exit from the loop. All other paths leave by
				// throwing into the catch block.
				return;
			}
		} catch (Throwable e) {
			Throwable cause = e;
			// Logging the runtime info is wrapped so that a failure while building that text
			// cannot replace the original exception.
			ExceptionUtils.ignore(() -> log.info(taskRunDescriptor.getRunTime().getRuntimeInfoText()));
			exception = cause;
			// Cleanup of temporary output also happens on failure, so a failed or terminated run
			// leaves no temporary reports, time series or module runs.
			deleteTemporary();
			if (taskRunDescriptor.isTerminateRequested()) {
				log.info("                ******************      Workflow " + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + " TERMINATED    ******************\n");
			} else {
				String message;
				// The failure message is chosen by the deepest cause. A Java heap OutOfMemoryError
				// gets advice that names the heap size in decimal megabytes, for example
				// 2,147,483,648 bytes becomes -Xmx2147m.
				cause = ExceptionUtils.getDeepestCause(cause);

				if (cause instanceof OutOfMemoryError && cause.getMessage() != null && cause.getMessage().contains("Java heap space"))
					message = "Out of memory. Allocate more memory (currently -Xmx" + (MemoryManager.HEAP_SIZE / 1000000) + "m) in ini, sh, launcher and mc proxy config" + ", or reduce the relative view periods in the configuration to reduce memory usage.\n" + ExceptionUtils.getMessage(e);
				else
					message = ExceptionUtils.getMessage(e);
				String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
				log.error("TaskRun.Failed: Task %s with ID %s failed : %s %s", workflowId, taskRunDescriptor.getId(), message, e);
				log.warn("TASKRUN.Failed.%s: Task run %s (WorkflowId '%s') failed", workflowId, taskRunDescriptor.getId(), workflowId);
			}
		} finally {
            // Runs on every exit, including the normal return from the loop.
            JavaProcess.releaseReusableThreads();
			dataStore.getRuns().getTimeSeriesBlobs().stopProfiling();
			try {
				// Guarantees a terminal status. A requested terminate leads to TERMINATED;
				// otherwise an uncompleted status becomes FAILED. A failed partitioned run also
				// sets terminate requested, which in turn skips the flush below.
				if (taskRunDescriptor.isTerminateRequested() && !taskRunDescriptor.getStatus().isCompletedOrTerminated())
					taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.TERMINATED);
				else if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompletedOrTerminated()) {
					taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.FAILED);
					if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
						taskRunDescriptor.requestTerminate();
				}
				assert (taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompletedOrTerminated()); // if statements should ensure this.
				if (!taskRunDescriptor.isTerminateRequested())
					dataStore.flush();
			} catch (Interruption e) {
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
				log.error("TaskRun.Failed: Task %s with ID %s failed : Could not flush datastore: %s", workflowId, taskRunDescriptor.getId(), e);
				log.warn("TASKRUN.Failed.%s: Task run %s (WorkflowId '%s') failed", workflowId, taskRunDescriptor.getId(), workflowId);
			} finally {
                // IFD runs keep their task-run log file; all other types flush the entries and
                // delete it. After that the thread info, logging hooks and FastLayout prefix are
                // reset whatever happened above.
                if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD)
                    logEntriesTableLogAppender.closeAndKeepFile(logId);
                else
                    logEntriesTableLogAppender.flushAndDelete(logId);
                FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(TaskRunDescriptor.NONE);
                LoggerWrapper.setOnStartConsumer((level) -> {});
                LoggerWrapper.setOnFinishedConsumer((level) -> {});
                FastLayout.removeThreadInfo();
			}
			// Finished listeners fire last, after status, flush and log cleanup. They fire on
			// success, failure and termination alike, and can read the outcome through
			// getException.
			if (runFinishedListeners != null)
				runFinishedListeners.fire(this);
		}
	}

	/**
	 * Returns a new Properties holding the task properties plus TASK_RUN_ID and WHAT_IF_NAME.
	 * WHAT_IF_NAME is "none" when the scenario has no name.
	 */
	private Properties addPredefinedTemplateProperties(Properties properties) {
		Properties.Builder builder = new Properties.Builder();
		builder.addAll(properties);
		builder.addString("TASK_RUN_ID", taskRunDescriptor.getId());
		builder.addString("WHAT_IF_NAME", TextUtils.defaultIfNull(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getName(), "none"));
		return builder.build();
	}

	/**
	 * Forecast workflows only. On a partitioned run with a partition sequence, only the last
	 * partition may approve, so approval happens once per task run.
	 */
	private boolean makeForecastCurrent(WorkflowDescriptor workflowDescriptor, TaskProperties taskProperties) {
		if (!workflowDescriptor.isForecast())
			return false;
		if (!FssPartitionedRun.isPartitioned() || taskRunDescriptor.getRunTime().getEncodedPartitionSequence() == null || FssPartitionedRun.getPartition() == FssPartitionedRun.getPartitionCount())
			return taskProperties.isMakeForecastCurrent();
		else
			return false;
	}

	/**
	 * Moves T0 on the run time, not on the descriptor, back to the previous time valid for the
	 * workflow's cardinal time step. Nothing happens when there is no cardinal step or T0 is
	 * already valid.
	 */
	private void floorTime0ToCardinalTimeStep() {
		TaskRunTime runTime = taskRunDescriptor.getRunTime();
		TimeStep cardinalTimeStep = runTime.getWorkflowDescriptor().getCardinalTimeStep();
		if (cardinalTimeStep == null)
			return;
		long time = taskRunDescriptor.getTime0();
		if (cardinalTimeStep.isValidTime(time))
			return;
		long previousValidTime = cardinalTimeStep.previousTime(time);
		runTime.setTime0(previousValidTime);
		if (log.isInfoEnabled())
			log.info("Time 0 moved from " + new Date(time) + " to " + new Date(previousValidTime) + " to make it valid for the cardinal time step configured for the workflow " +
				"descriptor");
		// Forecasts return early. For other runs the debug line notes that the descriptor's
		// unchanged T0 is what the database viewer shows.
		if (taskRunDescriptor.getRunTime().getWorkflowDescriptor().isForecast())
			return;
		if (log.isDebugEnabled())
			log.debug("The original time0 will be visible in the database viewer for non-forecasts");
	}

	/**
	 * Success text picks warnings first, if the workflow wants them shown and any were logged,
	 * then overwritten-with-missings, then plain "Completed". Failure text is "TERMINATED" only if
	 * the status already says so.
	 */
	private String getCompletionText(boolean success, TaskRunTime taskRunTime) {
		WorkflowDescriptor workflowDescriptor = taskRunTime.getWorkflowDescriptor();
		if (success) {
			if (workflowDescriptor.isShowWarningInLogCompletion() && taskRunTime.isWarningLogged())
				return "Completed with warnings";
			if (taskRunTime.existingValuesOverwrittenWithMissings())
				return "Completed, some existing values overwritten with missings";
			return "Completed";
		} else {
			if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED)
				return "TERMINATED";
			return "Completed with ERRORS";
		}
	}

	/**
	 * Builds one line from parts joined by spaces, followed by the run time info text. Duration
	 * runs from the run time's start to now; on the last partition the total since dispatch is
	 * added as well.
	 */
	private void logTaskFinishedMessage(TaskProperties taskProperties, Workflow workflow, TaskRunTime taskRunTime) {
		long time = VirtualTime.currentTimeMillis();
		long runTime = time - taskRunTime.getStartTime();
		List<String> messageList = new ArrayList<>();
		messageList.add("TaskRun.Completed: Task ");
		messageList.add(workflow.getId());
		messageList.add("with ID");
		messageList.add(taskRunDescriptor.getId());
		if (FssPartitionedRun.isPartitioned()) {
			assert (taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount());
			messageList.add("partition " + FssPartitionedRun.getPartition() + "/" + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		}
		messageList.add("completed in");
		messageList.add(TimeSpan.formatTimeSpan(runTime));
		if (FssPartitionedRun.isPartitioned() && FssPartitionedRun.getPartition() == FssPartitionedRun.getPartitionCount())
			messageList.add("all partitions completed in " + TimeSpan.formatTimeSpan(time - taskRunDescriptor.getDispatchTime()));
		messageList.add("Forecast: " + (taskRunDescriptor.isForecast() ? "True" : "False"));
		// Long.MIN_VALUE marks a task run that has not been approved, so the approved time is only
		// printed otherwise.
		messageList.add("Approved: " + (taskRunDescriptor.getApprovedTime() == Long.MIN_VALUE ? "False" : "True"));
		if (taskRunDescriptor.getApprovedTime() != Long.MIN_VALUE)
			messageList.add("Approved time: " + dateFormat.format(taskRunDescriptor.getApprovedTime()));
		messageList.add("Start time:");
		messageList.add(dateFormat.format(taskRunTime.getStartTime()));
		messageList.add("End time:");
		messageList.add(dateFormat.format(time));
		WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
			messageList.add("What-if:");
			messageList.add(whatIfScenarioDescriptor.getName());
		}
		messageList.add("User Id:");
		messageList.add(taskProperties.getUserId());
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
			messageList.add("FSS:");
			messageList.add(taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition()));
		}
		log.info(TextUtils.join(messageList, ' ', '\0') + "\n" + taskRunTime.getRuntimeInfoText());
	}

	/**
	 * Removes the temporary reports, time series and module runs of this task run. Multi-partition
	 * temporaries are also removed on the last partition of a sequenced run. Exceptions are logged
	 * and never rethrown, because this is also called from the catch block.
	 */
	private void deleteTemporary() {
		try {
			Runs runs = dataStore.getRuns();
			runs.getReports().deleteTemporaryReports(taskRunDescriptor);
			runs.getTimeSeriesBlobs().deleteTemporaryTimeSeries(taskRunDescriptor.getSystemActivityDescriptor());
			runs.getModuleRunDescriptors().cancelTemporary(taskRunDescriptor);
			TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
			RegionModuleInstanceDescriptors regionModuleInstanceDescriptors = taskRunTime.getRegionConfig().getModuleInstanceDescriptors();
			if (FssPartitionedRun.isPartitioned() && taskRunTime.getEncodedPartitionSequence() != null && FssPartitionedRun.getPartition() == FssPartitionedRun.getPartitionCount()) {
				dataStore.getRuns().getTimeSeriesBlobs().deleteMultiPartitionTemporary(taskRunDescriptor, regionModuleInstanceDescriptors, regionModuleInstanceDescriptors);
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Logs only when the user selected locations. It writes three lines: the selected locations,
	 * the locations output was written for, and the output locations that were not in the
	 * selection.
	 */
	private void logLocationSelectionInfo(TaskRunTime taskRunTime) {
		TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		assert taskProperties != TaskProperties.NONE;
		String[] userSelectedLocationIds = taskProperties.getLocationSelection();
		if (userSelectedLocationIds == null || userSelectedLocationIds.length <= 0)
			return;
		StringBuilder selectedLocationList = new StringBuilder();
		selectedLocationList.append("Transformation.Info:Workflow was executed for the following set of user selected locations: ");
		String[] selectedLocationIds1 = taskProperties.getLocationSelection();
		Location[] selectedLocations = new Location[selectedLocationIds1.length];
		int i = 0;
		for (String selectedLocationId : selectedLocationIds1)
			selectedLocations[i++] = taskRunTime.getRegionConfig().getLocations().get(selectedLocationId);
		Locations selected = LocationUtils.asList(selectedLocations);
		for (int j = 0, n = selected.size(); j < n; j++) {
			selectedLocationList.append(selected.get(j).getShortName());
			if (j < selectedLocationIds1.length - 1)
				selectedLocationList.append(", ");
		}
		log.info(selectedLocationList.toString());

		StringBuilder actualOutputLocationList = new StringBuilder();
		StringBuilder newLocations = new StringBuilder();
		actualOutputLocationList.append("Transformation.Info:Data was written for the following output locations: ");
		newLocations.append("Transformation.Info:The following locations were added during runtime:");

		// The header length tells whether a new location has already been appended, so the comma
		// goes only between names.
		int newLocationsHeaderLength = newLocations.length();
		int numUniqueLocationIds = taskRunTime.outputLocationCount();
		for (int i1 = 0; i1 < numUniqueLocationIds; i1++) {
			Location location = taskRunTime.getAdditionalSelectedLocation(i1);
			actualOutputLocationList.append(location.getShortName());
			if (!selected.contains(location)) {
				if (newLocations.length() > newLocationsHeaderLength)
					newLocations.append(", ");
				newLocations.append(location.getShortName());
			}
			if (i1 < numUniqueLocationIds - 1) {
				actualOutputLocationList.append(',');
			}
		}
		log.info(actualOutputLocationList.toString());
		log.info(newLocations.toString());
	}

	/**
	 * Checks for termination once more, then sets this partition's status. Approval happens only
	 * after the status is set.
	 */
	private void completeStatus(WorkflowDescriptor workflowDescriptor, boolean success, boolean makeForecastCurrent) throws DataStoreException {
		if (taskRunDescriptor.isTerminateRequested())
			throw new Interruption();
		taskRunDescriptor.setStatus(FssPartitionedRun.getPartition(), getStatus(success, makeForecastCurrent));
		if (makeForecastCurrent)
			makeForecastCurrent(workflowDescriptor);
	}

	/**
	 * A temporary task run has its children made locally current. Otherwise the run is approved
	 * through Runs.approve.
	 */
	private void makeForecastCurrent(WorkflowDescriptor workflowDescriptor) throws DataStoreException {
		ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
		if (taskRunDescriptor.isTemporary()) {
			moduleRunDescriptors.makeAllTaskRunChildrenTemporaryLocalCurrent(taskRunDescriptor);
		} else {
			dataStore.getRuns().approve(taskRunDescriptor, workflowDescriptor, false, true);
		}
	}

	/**
	 * Status table: approved forecast gives APPROVED or APPROVED_PARTLY_SUCCESSFUL, any other run
	 * gives COMPLETED_FULLY_SUCCESSFUL or COMPLETED_PARTLY_SUCCESSFUL, by success.
	 */
	private static TaskRunStatus getStatus(boolean success, boolean makeForecastCurrent) {
		if (makeForecastCurrent)
			return success ? TaskRunStatus.APPROVED : TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL;
		else
			return success ? TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL : TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL;
	}

	private void initialTransformation() throws WorkflowException {
		try {
			// check to see if what-if scenario has an initial transformation configured
			WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
			if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
				return;

			// A descriptor that already holds a what-if object returns here without running any
			// transformation.
			if (whatIfScenarioDescriptor.getWhatIf() != null)
				return;

			WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
			if (whatIfScenario == null)
				throw new WorkflowException("Cannot load what-if scenario: " + whatIfScenarioDescriptor.getUserDefinedId());

			TransformationSetsComplexType transformationSets = whatIfScenario.getCastorObject().getWhatIfScenarioGroup().getTransformationSets();
			if (transformationSets == null)
				return;

            // the transformation controller is loaded by reflection
            Class<?> transformationControllerClass = Class.forName("nl.ixvodex.fews.system.plugin.transformation.TransformationController");
            // The method is looked up by name and parameter types on a new instance of the
            // controller. Any lookup, construction or invocation failure becomes the
            // WorkflowException below.
            Method initialTransformation = transformationControllerClass.getDeclaredMethod("initialTransformation",
                    TransformationSetsComplexType.class, DataStore.class, TaskRunDescriptor.class, Ensemble.class);
            initialTransformation.invoke(transformationControllerClass.getDeclaredConstructor().newInstance(),
                    transformationSets, dataStore, taskRunDescriptor, Ensemble.ONLY_MAIN);
		} catch (Exception e) {
			// Every exception is wrapped here, including the "Cannot load what-if scenario" one
			// thrown above. Its message then appears inside this configuration error text.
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
	 * Reads the latest config revision and stores it on the archive metadata. Failures are only
	 * logged, leaving configRevision null and the metadata untouched.
	 */
	private void registerConfigRevision(TaskRunDescriptor taskRunDescriptor, DataStore dataStore) {
		try {
			ConfigRevisionData configRevisionData = new ConfigRevisionSetsTable(dataStore.getDataSource()).getLatestRevision();
			if (configRevisionData == null)
				configRevision = "unknown";
			else
				configRevision = configRevisionData.getRevisionId();

			taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().setConfigVersion(configRevision);
		} catch (Exception e) {
			log.error("TaskRun.RegisterConfigRevision: Unable to determine configuration revision. %s", e);
		}
	}

	/**
	 * Without a pool, callables run in order on the caller and the first exception stops the rest.
	 * With a pool, all are submitted and takeAll is awaited inside try-with-resources, so the
	 * service is closed on return or on exception.
	 */
	public static <T> void invokeAll(Collection<? extends Callable<T>> callables) throws Exception {
		if (EXECUTOR_SERVICE == null) {
			for (Callable callable : callables)
				callable.call();
			return;
		}
		try (CloseableCompletionService service = new CloseableCompletionService(EXECUTOR_SERVICE, true)) {
			for (Callable callable : callables)
				service.submit(callable::call);
			service.takeAll();
		}
	}

	public Throwable getException() {
		return exception;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	/**
	 * Throws IllegalStateException when the task descriptor or its unmarshalled properties are
	 * NONE. Otherwise it logs T0, forecast length (Long.MIN_VALUE means default), free heap,
	 * config revision, client config name and build version.
	 */
	private void logTaskStartedMessage(SimpleDateFormat dateFormat) throws DataStoreException {
		TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
		if (taskDescriptor == TaskDescriptor.NONE)
			throw new IllegalStateException("taskDescriptor == TaskDescriptor.NONE for " + taskRunDescriptor);
		TaskProperties taskProperties = taskDescriptor.unmarshallTaskProperties();
		if (taskProperties == TaskProperties.NONE)
			throw new IllegalStateException("taskProperties == TaskProperties.NONE  for " + taskRunDescriptor);

		StringBuilder taskStartedMessage = new StringBuilder(String.format("TaskRun.Started: Starting Task %s with ID %s", taskProperties.getWorkflowId(), taskRunDescriptor.getId()));
		if (FssPartitionedRun.isPartitioned()) {
			assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();
			taskStartedMessage.append(" partition " + FssPartitionedRun.getPartition() + "/" + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		}
		WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskDescriptor.getWhatIfScenarioDescriptor();
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE)
			taskStartedMessage.append(String.format(" with WhatIf %s", whatIfScenarioDescriptor.getName()));
		taskStartedMessage.append(String.format(", T0 %s", dateFormat.format(new Date(taskRunDescriptor.getTime0()))));
		long forecastLength = taskProperties.getForecastLength();
		if (forecastLength == Long.MIN_VALUE)
			taskStartedMessage.append(", default forecast length");
		else {
			// The forecast length is expressed as a count of the largest whole time unit, seconds
			// at least, and the end time is T0 plus the length.
			nl.ixvodex.util.TimeUnit unit = nl.ixvodex.util.TimeUnit.getLargestUnit(forecastLength, nl.ixvodex.util.TimeUnit.SECOND);
			taskStartedMessage.append(String.format(", forecast length of %d %ss and forecast end time %s", forecastLength / unit.getMillis(), unit,
				dateFormat.format(new Date(taskRunDescriptor.getTime0() + forecastLength))));
		}
		taskStartedMessage.append(String.format(", available memory %s", ByteSize.toStringLazy(MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC())));
		taskStartedMessage.append(String.format(", config revision %s", configRevision));
		// The client config file name is added only when it is not clientConfig.xml, compared
		// case-insensitively, and without its extension.
		if (clientConfigFile != ConfigFile.NONE) {
			String configFileName = new File(clientConfigFile.toString()).getName();
			if (!configFileName.equalsIgnoreCase("clientConfig.xml"))
				taskStartedMessage.append(String.format(" with %s", FileUtils.getNameWithoutExt(configFileName)));
		}
		// The version text ends in a newline, so any state selection follows on the next line of
		// the message.
		taskStartedMessage.append(String.format(", Delft-FEWS %s\n", BaseBuildUtils.getVersionInfo()));
		StateSelection stateSelection = taskProperties.getStateSelection();
		if (stateSelection != StateSelection.NONE) {
			taskStartedMessage.append(", ");
			taskStartedMessage.append(stateSelection.toString());
		}
		log.info(taskStartedMessage.toString());
	}
}
