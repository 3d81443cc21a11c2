/*
 * Runs one dispatched task on the calling thread and records how it ended. The constructor rejects
 * a descriptor that is already completed for this partition or has expired. run() marks the
 * partition RUNNING, builds and checks the workflow from the descriptor's run time and active
 * configuration, and skips the run when the data source is within 50 MB of its maximum. Otherwise
 * it fires the started listeners, applies any what-if initial transformation, runs the workflow,
 * then approves or completes the run and logs timing, location and size details. Any throwable is
 * caught and logged; the finally block sets FAILED on a partition not yet completed or terminated,
 * flushes the store, closes the task's log entries and fires the finished listeners. A static pool
 * shared by all instances backs invokeAll when more than one loop processor is configured.
 */
package nl.ixvodex.fews.system.dispatcher.local;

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
import nl.ixvodex.fews.system.FewsInstance;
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
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.plugin.generaladapter.ExecuteExecutableActivity;
import nl.ixvodex.fews.system.plugin.generaladapter.ExecuteJavaActivity;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

import static nl.ixvodex.fews.system.data.runs.FssPartitionedRun.getPartition;
import static nl.ixvodex.fews.system.data.runs.FssPartitionedRun.getPartitionCount;

/**
 * A processable instance of a Task.
 */
public class TaskRun implements Runnable {

	private static final Logger log = Logger.getLogger(TaskRun.class);
	/**
	 * The configured count is capped at the processors present: a setting of 8 on a 4-processor
	 * machine gives 4, and the default of 1 leaves the static pool null.
	 */
	public static final int RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT = Math.min(GlobalProperties.getInt("runInLoopParallelProcessorCount", 1),
			Runtime.getRuntime().availableProcessors());
	/**
	 * Assigned once in the static initializer. It is null when the processor count is 1, which
	 * makes invokeAll call the callables inline.
	 */
	private static ThreadPoolExecutor EXECUTOR_SERVICE;
	/**
	 * Holds the throwable caught by run(). It stays null when the run threw nothing and is read
	 * through getException.
	 */
	private       Throwable          exception            = null;
	/**
	 * GMT and US locale, so logged start, end and T0 times do not depend on the host's time zone.
	 */
	private final FastDateFormat     dateFormat           = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

	private final DataStore          dataStore;
	private final TaskRunDescriptor  taskRunDescriptor;

	/**
	 * The setters accept any value, including null, so run() checks for null before firing either
	 * set.
	 */
	private Listeners<TaskRun> runStartedListeners = new Listeners();
	private Listeners<TaskRun> runFinishedListeners = new Listeners();
	/**
	 * Set at the start of run(): "unknown" when no revision is stored, and still null if the
	 * lookup threw. It is printed in the start message.
	 */
	private String configRevision;

	/**
	 * Besides the null checks, the descriptor must not be completed for the current partition and
	 * its expiry time must not have passed.
	 */
	public TaskRun(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) {
		if (dataStore == null) {
			throw new NullPointerException("argument dataStore");
		}
		if (taskRunDescriptor == null) {
			throw new NullPointerException("argument taskProperties");
		}
		if (taskRunDescriptor.getStatus(getPartition()).isCompleted()) {
			throw new IllegalArgumentException("taskRunDescriptor.getStatus(FssEnsembleRun.getPartition()).isCompleted()");
		}
		if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis()) {
			throw new IllegalArgumentException("taskRunDescriptor.getExpiryTime() < System.currentTimeMillis()");
		}

		this.taskRunDescriptor = taskRunDescriptor;
		this.dataStore = dataStore;
	}

	@Override
	public void run() {
		try {
			// The dispatching thread uses factor 1; loop pool threads set the factor to the
			// processor count instead.
			ThreadUtils.setTimeFactorForCurrentThread(1);
			DefaultExtendedDataSource.setTimeFactorForCurrentThread(1);

			ExecuteExecutableActivity.clearLocks();
			ExecuteJavaActivity.clearLocks();

			// Only this partition's status changes here. If nothing later sets a completed or
			// terminated status, the finally block turns this RUNNING into FAILED.
			taskRunDescriptor.setStatus(getPartition(), TaskRunStatus.RUNNING);
			// Must come before logTaskStartedMessage, which prints the revision stored here.
			registerConfigRevision(taskRunDescriptor, dataStore);

			final TaskRunTime runTime = taskRunDescriptor.getRunTime();

			final WorkflowDescriptor workflowDescriptor = runTime.getWorkflowDescriptor();
			// The throw lands in the catch block, which logs the failure; the finally block then
			// marks the partition FAILED.
			if (runTime.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
				throw new WorkflowException("Can not find workflowDescriptor for workflowId: " + taskRunDescriptor.getTaskDescriptor().getWorkflowId());

			// Done before the workflow is built, so everything that reads the run time's T0
			// afterwards sees the floored value.
			floorTime0ToCardinalTimeStep();

			ActiveConfigFiles activeConfigFiles = runTime.getActiveConfigFiles();

			final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
			// Asserts run only with assertions enabled; without them a NONE value passes through
			// to the workflow factory.
			assert taskProperties != TaskProperties.NONE;

			final WhatIfScenario whatIfScenario = (taskRunDescriptor.getTaskDescriptor()).getWhatIfScenarioDescriptor().getWhatIfScenario();
			assert whatIfScenario != null;

			// The workflow is built from the run time's region config and active workflow and
			// module files, the task and what-if properties, and the task's included module
			// instance ids, with no ensemble selection.
			final Workflow workflow = new WorkflowFactory(workflowDescriptor, runTime.getRegionConfig(), EnsembleSelection.NONE, taskProperties.getProperties(),
					whatIfScenario.getProperties(), activeConfigFiles.getActiveWorkflowFiles(), activeConfigFiles.getActiveModuleConfigFiles(),
					taskProperties.getModuleInstanceIdsIncludedInRun()).create();

			if (!workflow.isValid())
				throw new WorkflowException("Can not run workflow '" + workflowDescriptor
						+ "' because it is not valid !  Please inspect messages in the log panel and/or in the log file.");

			// Only scheduled tasks store an encoded partition sequence to compare. On a mismatch,
			// every task descriptor's sequence is recomputed through getEncodedPartitionSequence
			// and this run aborts, so the next run finds them matching.
			if (taskRunDescriptor.getTaskDescriptor().getTaskProperties().getTaskType() instanceof ScheduledTask) {
				final boolean encodedPartitionSequenceUpToDate = TextUtils.equals(taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence(),
						workflow.getEncodedPartitionSequence());
				if (!encodedPartitionSequenceUpToDate) {
					dataStore.getRuns().getTaskDescriptors().updateEncodedPartitionSequences(this::getEncodedPartitionSequence);
					throw new WorkflowException("Can not run workflow '" + workflowDescriptor
							+ "' now. Encoded partition sequence was not up to date. It is now updated for next run."
							+ " 'Run F12->database->update task encoded partition sequences' to prevent this error after config change" + "The task encoded partition sequence "
							+ taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence() + " should equal the workflow partition sequence ."
							+ workflow.getEncodedPartitionSequence());
				}
			}

			// sizeBefore also feeds the size-change message after the run. Example: with a 2000 MB
			// maximum and 1960 MB in use, 1960 + 50 > 2000, so the task is skipped; the return
			// leaves the status RUNNING, which the finally block turns into FAILED.
			final long sizeBefore = dataStore.getDataSource().getSize();
			if (sizeBefore + 50 * 1024 * 1024L > dataStore.getDataSource().getMaxSize()) {
				if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
					log.error("TaskRun.LocalDataStoreSizeCritical: Local Datastore size at forecasting shell " + taskRunDescriptor.getForecastingShellId(getPartition())
							+ " is critical. Task " + workflow.getId()
							+ " with ID " + taskRunDescriptor.getId() + " will not be run.");
				} else {
					log.error("TaskRun.LocalDataStoreSizeCritical: Local Datastore size is critical. Task " + workflow.getId() + " with ID " + taskRunDescriptor.getId()
							+ " will not be run.");
				}
				return;
			}
			logTaskStartedMessage(dateFormat);

			dataStore.getRuns().getTimeSeriesBlobs().startProfiling();
			// Raises the blob load cache to at least 30 MB and never lowers a larger setting.
			if (dataStore.getRuns().getTimeSeriesBlobs().getLoadCacheSize() < 30 * 1024 * 1024L) {
				dataStore.getRuns().getTimeSeriesBlobs().setLoadCacheSize(30 * 1024 * 1024L);
			}
			// A run terminated by this point stops before listeners fire or the workflow runs; the
			// finally block leaves a terminated status as it is.
			if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
				return;
			}
			if (this.runStartedListeners != null) {
				this.runStartedListeners.fire(this);
			}
			// Runs before the workflow, so the workflow can read the values the what-if
			// transformation wrote.
			initialTransformation();
			boolean successful = workflow.run(dataStore, taskRunDescriptor);
			// Any error logged during the run marks it partly successful, even when workflow.run
			// returned true.
			if (runTime.isErrorLogged()) {
				successful = false;
			}

			// Temporary reports, time series and module runs are removed before the approval
			// decision counts the task run's children.
			deleteTemporary();
			boolean makeForecastCurrent = makeForecastCurrent(workflowDescriptor, taskProperties);

			// Approval needs at least one module run child of this task run; without one the run
			// is only completed, and a warning says why.
			if (makeForecastCurrent && dataStore.getRuns().getModuleRunDescriptors().getTaskRunChildren(taskRunDescriptor).length == 0) {
				makeForecastCurrent = false;
				log.warn("TaskRun.Warn: Forecast task " + workflow.getId() + " with ID " + taskRunDescriptor.getId()
						+ " cannot be approved, since task did not create any simulated time series, states and/or reports.");
			}
			// The flush precedes the status change and the approval that completeStatus may
			// perform.
			dataStore.flush();
			completeStatus(successful, makeForecastCurrent);
			logLocationSelectionInfo(runTime);
			logTaskFinishedMessage(taskProperties, workflow, runTime);
			logLocationSelectionInfo(runTime);
			final String completionText = getCompletionText(successful, runTime);
			log.info("                ******************      Workflow " + workflow.getId() + " " + completionText + "   ******************\n");

			final long sizeAfter = dataStore.getDataSource().getSize();
			final DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// Example: 100 MB before and 112.5 MB after gives "increased with 12.50 MB to 112 MB";
			// the total uses integer division, so it is truncated.
			final float sizeChangeMb = ((float) (sizeAfter - sizeBefore)) / (1024 * 1024L);
			final String sizeChangeMsg = sizeChangeMb >= 0 ? "Data base size increased with " + decimalFormat.format(sizeChangeMb) + " MB to "
					+ sizeAfter / (1024 * 1024L) + " MB" : "Data base size decreased with " + decimalFormat.format(-sizeChangeMb) + " MB to "
					+ sizeAfter / (1024 * 1024L) + " MB";
			if (log.isDebugEnabled()) {
				log.debug("TaskRun.Debug: Task " + workflow.getId() + " with ID " + taskRunDescriptor.getId() + " : " + sizeChangeMsg);
			}
			// The warning margin after the run (200 MB) is wider than the 50 MB margin that blocks
			// the start, so the warning comes while tasks can still run.
			if (sizeAfter + 200 * 1024 * 1024L > dataStore.getDataSource().getMaxSize()) {
				if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
					log.warn("TaskRun.LocalDataStoreSizeWarn: Local Datastore size at forecasting shell " + taskRunDescriptor.getForecastingShellId(getPartition())
							+ " is nearing critical - current size is "
							+ Long.toString(sizeAfter / (1024 * 1024L)) + "MB - Check if Rolling Barrel task is running properly");
				} else {
					log.warn("TaskRun.LocalDataStoreSizeWarn: Local Datastore size is nearing critical - current size is " + Long.toString(sizeAfter / (1024 * 1024L))
							+ "MB - Check if Rolling Barrel task is running properly");
				}
			}
		}
		catch (Throwable throwable) {
			// Temporaries are removed on failure as well; deleteTemporary logs its own errors, so
			// it cannot replace this throwable.
			this.exception = throwable;
			deleteTemporary();

			// A terminated run is logged as TERMINATED at info level and not reported as a
			// failure.
			if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
				final String id = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
				log.info("                ******************      Workflow " + id + " TERMINATED    ******************\n");
				return;
			}

			final Throwable deepestCause = ExceptionUtils.getDeepestCause(throwable);
			final String message;
			// Only a heap-space OutOfMemoryError gets the memory hint. Its -Xmx figure divides the
			// heap size by 1,000,000, not by 1024 squared.
			if (deepestCause instanceof OutOfMemoryError && deepestCause.getMessage() != null && deepestCause.getMessage().contains("Java heap space")) {
				message = "Out of memory. Allocate more memory (currently -Xmx=" + (MemoryManager.HEAP_SIZE / 1000000L) + "m) in ini, sh, launcher and mc proxy config"
						+ ", or reduce the relative view periods in the configuration to reduce memory usage." + '\n' + ExceptionUtils.getMessage(throwable);
			} else {
				message = ExceptionUtils.getMessage(throwable);
			}
			log.error("TaskRun.Failed: Task " + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + " with ID " + taskRunDescriptor.getId() + " failed : " + message, throwable);
		}
		finally {
			// Runs on every path, including the early returns for a critical size or a terminated
			// run.
			JavaProcess.releaseReusableThreads();
			dataStore.getRuns().getTimeSeriesBlobs().stopProfiling();
			try {
				// Any status still short of completed or terminated here, such as RUNNING after an
				// early return, becomes FAILED.
				if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompletedOrTerminated()) {
					taskRunDescriptor.setStatus(getPartition(), TaskRunStatus.FAILED);
				}
				assert taskRunDescriptor.getStatus(getPartition()).isCompletedOrTerminated();
				dataStore.flush();
			}
			catch (Interruption interruption) {
				Thread.currentThread().interrupt();
			}
			catch (Exception e) {
				log.error(
						"TaskRun.Failed: Task " + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + " with ID " + taskRunDescriptor.getId()
								+ " failed : Could not flush datastore: " + ExceptionUtils.getMessage(e), e);
			}
			finally {
				// The log entries are keyed by the task run id decorated with partition and count.
				// IFD runs keep their log file; all other types flush it and delete it.
				String decoratedId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), getPartition(), getPartitionCount());
				if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD) {
					LogEntriesTableLogAppender.closeAndKeepFile(decoratedId);
				} else {
					LogEntriesTableLogAppender.flushAndDelete(decoratedId);
				}
				// Clears the thread's running task even when the flush failed, since this is in a
				// nested finally.
				FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(TaskRunDescriptor.NONE);
			}
			// Finished listeners fire after all cleanup above, on success, early return and caught
			// failure alike.
			if (this.runFinishedListeners != null) {
				this.runFinishedListeners.fire(this);
			}
		}
	}

	/**
	 * Decides approval: false for non-forecast workflows and for any partition but the last when
	 * the run is partitioned with an encoded sequence; otherwise the task property decides.
	 * Example: partition 2 of 3 gives false, partition 3 of 3 falls through to the property.
	 */
	private boolean makeForecastCurrent(WorkflowDescriptor workflowDescriptor, TaskProperties taskProperties) {
		if (!workflowDescriptor.isForecast()) {
			return false; // a forecast workflow is required to approve
		}
		if (!FssPartitionedRun.isPartitioned()) {
			// not partitioned: the task properties decide
		} else if (taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence() == null) {
			// partitioned without an encoded partition sequence: the task properties decide
		} else if (getPartition() != getPartitionCount()) {
			// only the last partition makes the forecast current
			return false;
		}
		return taskProperties.isMakeForecastCurrent();
	}

	/**
	 * Leaves T0 alone when the workflow has no cardinal time step or T0 already lies on it;
	 * otherwise moves the run time's T0 back with the step's previousTime. Only the run time is
	 * changed; the descriptor's own getTime0 is read separately.
	 */
	private void floorTime0ToCardinalTimeStep() {
		final TaskRunTime runTime = taskRunDescriptor.getRunTime();
		final TimeStep cardinalTimeStep = runTime.getWorkflowDescriptor().getCardinalTimeStep();
		if (cardinalTimeStep == null)
			return;

		final long origTime0 = taskRunDescriptor.getTime0();
		if (cardinalTimeStep.isValidTime(origTime0))
			return;

		final long newTime0 = cardinalTimeStep.previousTime(origTime0);
		runTime.setTime0(newTime0);
		if (log.isInfoEnabled())
			log.info("Time 0 moved from " + new Date(origTime0) + " to " + new Date(newTime0) + " to make it valid for the cardinal time step configured for the workflow descriptor");

		if (taskRunDescriptor.getRunTime().getWorkflowDescriptor().isForecast())
			return;

		if (log.isDebugEnabled())
			log.debug("The original time0 will be visible in the database viewer for non-forecasts");
	}

	/**
	 * Checks in order: warnings (only when the workflow asks to show them), then values
	 * overwritten with missings, then plain completion. Unsuccessful runs read TERMINATED or
	 * "Completed with ERRORS".
	 */
	private String getCompletionText(boolean successful, TaskRunTime runTime) {
		final String completionText;
		final WorkflowDescriptor workflowDescriptor = runTime.getWorkflowDescriptor();
		if (successful) {
			if (workflowDescriptor.isShowWarningInLogCompletion() && runTime.isWarningLogged())
				completionText = "Completed with warnings";
			else if (runTime.existingValuesOverwrittenWithMissings())
				completionText = "Completed, some existing values overwritten with missings";
			else
				completionText = "Completed";
		} else if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
			completionText = "TERMINATED";
		} else {
			completionText = "Completed with ERRORS";
		}
		return completionText;
	}

	/**
	 * Collects the parts and joins them with spaces. The duration runs from the run time's start
	 * to the current virtual time; on the last partition of a partitioned run it also reports the
	 * time since dispatch, covering all partitions.
	 */
	private void logTaskFinishedMessage(TaskProperties taskProperties, Workflow workflow, TaskRunTime runTime) {
		final List<Object> parts = new ArrayList<Object>();
		final long endTime = VirtualTime.currentTimeMillis();
		final long duration = endTime - runTime.getStartTime();
		parts.add("TaskRun.Completed: Task ");
		parts.add(workflow.getId());
		parts.add("with ID");
		parts.add(taskRunDescriptor.getId());
		if (FssPartitionedRun.isPartitioned()) {
			assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == getPartitionCount();
			parts.add("partition " + getPartition() + '/' + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		}
		parts.add("completed in");
		// A fresh list is passed on each call, so the two formatted spans do not share state.
		parts.add(TimeSpan.formatTimeSpan(duration, new ArrayList<>()));

		if (FssPartitionedRun.isPartitioned() && getPartition() == getPartitionCount()) {
			final long totalDuration = (endTime - taskRunDescriptor.getDispatchTime());
			parts.add("all partitions completed in " + TimeSpan.formatTimeSpan(totalDuration, new ArrayList<>()));
		}
		parts.add("Start time:");
		parts.add(dateFormat.format(runTime.getStartTime()));
		parts.add("End time:");
		parts.add(dateFormat.format(endTime));

		WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
			parts.add("What-if:");
			parts.add(whatIfScenarioDescriptor.getName());
		}
		parts.add("User Id:");
		parts.add(taskProperties.getUserId());
		if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
			parts.add("FSS:");
			parts.add(taskRunDescriptor.getForecastingShellId(getPartition()));
		}
		// The run time's runtime info text follows on its own line after the joined summary.
		log.info(TextUtils.join(parts, ' ', '\0') + '\n' + runTime.getRuntimeInfoText());
	}

	/**
	 * Errors are logged and not rethrown, so a cleanup failure never replaces the run's own result
	 * or the exception being handled.
	 */
	private void deleteTemporary() {
		try {
			Runs runs = dataStore.getRuns();
			runs.getReports().deleteTemporaryReports(taskRunDescriptor);
			runs.getTimeSeriesBlobs().deleteTemporaryTimeSeries(taskRunDescriptor.getSystemActivityDescriptor());
			runs.getModuleRunDescriptors().cancelTemporary(taskRunDescriptor);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Logs nothing unless the task has a non-empty location selection. It then logs the selected
	 * locations' short names, the output locations, and those output locations that were not in
	 * the selection.
	 */
	private void logLocationSelectionInfo(TaskRunTime runTime) {
		TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		assert taskProperties != TaskProperties.NONE;
		String[] locationSelectionIds = taskProperties.getLocationSelection();
		if (locationSelectionIds != null) {
			if (locationSelectionIds.length > 0) {
				StringBuilder startText = new StringBuilder();
				startText.append(
						"Transformation.Info:Workflow was executed for the following set of user selected locations: ");
				String[] mustIncludeLocationIds = taskProperties.getLocationSelection();
				Location[] mustIncludeLocations = new Location[mustIncludeLocationIds.length];
				int i0 = 0;
				for (String locationId : mustIncludeLocationIds) {
					// Each id is resolved through the run time's region config locations before
					// the names are listed.
					mustIncludeLocations[i0++] = runTime.getRegionConfig().getLocations().get(locationId);
				}
				final Locations locations = LocationUtils.asList(mustIncludeLocations);
				int locationCount = locations.size();
				for (int i = 0; i < locationCount; i++) {
					startText.append(locations.get(i).getShortName());
					if (i < mustIncludeLocationIds.length - 1) {
						startText.append(", ");
					}
				}
				log.info(startText.toString());

				StringBuilder outText = new StringBuilder();
				StringBuilder additionalText = new StringBuilder();
				outText.append("Transformation.Info:Data was written for the following output locations: ");
				additionalText.append("Transformation.Info:The following locations were added during runtime:");
				locationCount = runTime.outputLocationCount();
				for (int i = 0; i < locationCount; i++) {
					Location location = runTime.getAdditionalSelectedLocation(i);
					outText.append(location.getShortName());
					// Output locations missing from the user selection were added while the
					// workflow ran and go into the second list.
					if (!locations.contains(location)) {
						additionalText.append(location.getShortName());
					}
					if (i < locationCount - 1) {
						outText.append(',');
						additionalText.append(", ");
					}
				}
				log.info(outText.toString());
				log.info(additionalText.toString());
			}
		}
	}

	/**
	 * A terminated run keeps its status and is never approved. When approving a run that has an
	 * encoded partition sequence, -1 is passed as the partition instead of the current one.
	 */
	private void completeStatus(boolean successful, boolean makeForecastCurrent) throws DataStoreException {
		if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
			return;
		}
		final int partition;
		if (makeForecastCurrent && (taskRunDescriptor.getTaskDescriptor().getEncodedPartitionSequence() != null)) {
			partition = -1;
		} else {
			partition = getPartition();
		}
		taskRunDescriptor.setStatus(partition, getStatus(successful, makeForecastCurrent));

		if (makeForecastCurrent) {
			makeForecastCurrent();
		}
	}

	/**
	 * Temporary runs have their module run children made current locally; all other runs go
	 * through the runs' approve call.
	 */
	private void makeForecastCurrent() throws DataStoreException {
		ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
		if (taskRunDescriptor.isTemporary()) {
			moduleRunDescriptors.makeAllTaskRunChildrenTemporaryLocalCurrent(taskRunDescriptor);
		} else {
			dataStore.getRuns().approve(taskRunDescriptor, false, true);
		}
	}

	/**
	 * Maps two flags to four statuses: approved or approved-partly when made current, and
	 * completed fully or partly otherwise, chosen by success.
	 */
	private static TaskRunStatus getStatus(boolean successful, boolean makeForecastCurrent) {
		if (makeForecastCurrent)
			return (successful ? TaskRunStatus.APPROVED : TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL);
		else
			return (successful ? TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL : TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL);
	}

	/**
	 * Does nothing without a what-if scenario or without transformation sets in it. Every failure,
	 * including the scenario-load error thrown here, reaches the caller wrapped in a
	 * WorkflowException with a configuration message.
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
			// Only the main ensemble is transformed, for this task run and data store.
			transformationController.initialTransformation(transformationSets,
					dataStore,
					taskRunDescriptor,
					Ensemble.ONLY_MAIN);
		}
		catch (Exception e) {
			throw new WorkflowException(
					"Error in configuration of the initial transformation specified in the what-if scenario: " + ExceptionUtils.getMessage(e), e);
		}
	}

	static {
		// Threads are numbered from 1 across the whole process, giving names "_run in loop-1",
		// "_run in loop-2" and so on.
		final AtomicInteger threadNumber = new AtomicInteger(1);

		final ThreadFactory threadFactory = new ThreadFactory() {
			@Override
			public Thread newThread(final Runnable runnable) {
				// Each thread gets its own new thread group, and before running its task it sets
				// its time factors to the processor count.
				Thread thread = new Thread(new ThreadGroup("run in loop"), runnable, "_run in loop-" + threadNumber.getAndIncrement()) {
					@Override
					public void run() {
						ThreadUtils.setTimeFactorForCurrentThread(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT);
						DefaultExtendedDataSource.setTimeFactorForCurrentThread(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT);
						super.run();
					}
				};
				// One step below normal priority, so loop work yields to the dispatching threads.
				thread.setPriority(Thread.NORM_PRIORITY - 1);
				return thread;
			}
		};
		if (RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT == 1) {
			EXECUTOR_SERVICE = null;
		} else {
			// Fixed size equal to the processor count with an unbounded queue, so submissions
			// queue up and are never rejected for lack of threads. Core threads time out after 1
			// idle second, so an unused pool holds no threads.
			EXECUTOR_SERVICE = new ThreadPoolExecutor(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
					threadFactory);
			EXECUTOR_SERVICE.allowCoreThreadTimeOut(true);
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
		return this.runStartedListeners;
	}

	public void setRunStartedListeners(Listeners<TaskRun> runStartedListeners) {
		this.runStartedListeners = runStartedListeners;
	}

	public Listeners<TaskRun> getRunFinishedListeners() {
		return this.runFinishedListeners;
	}

	public void setRunFinishedListeners(Listeners<TaskRun> runFinishedListeners) {
		this.runFinishedListeners = runFinishedListeners;
	}
	
	private void registerConfigRevision(TaskRunDescriptor taskRunDescriptor, DataStore dataStore) {
		try {
			// The latest stored revision id, or "unknown", is written as the config version in the
			// run's archive metadata; a failure only logs an error and leaves the field null.
			RevisionStorageTables revisionStorage = new RevisionStorageTables(dataStore.getDataSource());
			ConfigRevisionData latestRevision = revisionStorage.getConfigRevisionsStorage().getLatestRevision();
			if (latestRevision == null) {
				this.configRevision = "unknown";
			} else {
				this.configRevision = latestRevision.getRevisionId();
			}
			taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().setConfigVersion(configRevision);
		}
		catch (Exception e) {
			log.error("TaskRun.RegisterConfigRevision: Unable to determine configuration revision.", e);
		}
	}

	/**
	 * executes the callables with a thread pool if {@link #RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT} > 1
	 */
	public static <T> void invokeAll(final Collection<? extends Callable<T>> callables) throws Exception {
		// Without a pool the callables run in iteration order on the caller's thread, and the
		// first exception stops the rest. With a pool, ThreadUtils handles execution and
		// cancellation on interrupt.
		if (EXECUTOR_SERVICE == null)
			for (Callable<T> callable1 : callables)
				callable1.call();
		else
			ThreadUtils.executeAllOrCancelAllOnInterrupt(EXECUTOR_SERVICE, callables);
	}

	public Throwable getException() {
		return this.exception;
	}

	public DataStore getDataStore() {
		return this.dataStore;
	}

	/**
	 * Requires task properties. A forecast length of Long.MIN_VALUE means the default length; any
	 * other value is printed in the largest unit getLargestUnit picks, with an end time of T0 plus
	 * the length.
	 */
	private void logTaskStartedMessage(SimpleDateFormat dateFormat) {
		TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		if (taskProperties == TaskProperties.NONE) {
			throw new IllegalStateException("taskProperties == TaskProperties.NONE");
		}
		StringBuilder msg = new StringBuilder(String.format("TaskRun.Started: Starting Task %s with ID %s", taskProperties.getWorkflowId(), taskRunDescriptor.getId()));
		if (FssPartitionedRun.isPartitioned()) {
			assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == getPartitionCount();
			msg.append(" partition " + getPartition() + '/' + taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		}
		WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
			msg.append(String.format(" with WhatIf %s", whatIfScenarioDescriptor.getName()));
		}
		msg.append(String.format(", T0 %s", dateFormat.format(new Date(taskRunDescriptor.getTime0()))));
		long forecastDuration = taskProperties.getForecastLength();
		if (forecastDuration == Long.MIN_VALUE) {
			msg.append(", default forecast length");
		} else {
			nl.ixvodex.util.TimeUnit unit = nl.ixvodex.util.TimeUnit.getLargestUnit(forecastDuration, nl.ixvodex.util.TimeUnit.SECOND);
			// The count uses integer division by the unit's milliseconds, so any remainder below
			// one unit is dropped.
			msg.append(String.format(", forecast length of %d %ss and forecast end time %s",
					forecastDuration / unit.getMillis(),
					unit,
					dateFormat.format(new Date(taskRunDescriptor.getTime0() + forecastDuration))));
		}
		// Available memory is the heap size minus the memory used after the last garbage
		// collection, so it is an estimate, not a live figure.
		long maxAvailableMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
		msg.append(String.format(", available memory %s", ByteSize.toString(maxAvailableMemory)));
		msg.append(String.format(", config revision %s\n", this.configRevision));
		StateSelection stateSelection = taskProperties.getStateSelection();
		if (stateSelection != StateSelection.NONE) {
			msg.append(", ");
			msg.append(stateSelection.toString());
		}
		log.info(msg.toString());
	}

	/**
	 * Passed as a per-workflow-id callback when refreshing stored sequences. It derives the
	 * sequence from the region config and the default config files, with no properties.
	 */
	private String getEncodedPartitionSequence(String workflowId) {
		return WorkflowFactory.getEncodedPartitionSequence(taskRunDescriptor.getRunTime().getRegionConfig(), dataStore.getConfig().getDefaultConfigFiles(), workflowId, Properties.NONE);
	}
}
