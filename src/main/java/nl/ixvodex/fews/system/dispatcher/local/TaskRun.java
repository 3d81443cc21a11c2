/*
 * Builds a tree of workflow activities from the workflow configuration files and runs it against a
 * DataStore, recording the outcome in the TaskRunDescriptor. The constructor registers the
 * configuration revision, resets config-file usage and builds the Workflow through a recursive
 * chain: workflow, then activity with optional fallback, then activity, then either a
 * module-instance plugin activity or a nested workflow. run() checks free database space, caches
 * time series blobs, applies what-if initial transformations, runs the workflow while a timer logs
 * memory each minute, then sets a final status and flushes. A static thread pool, shared by all
 * instances, backs invokeAll for activities that run their members in a loop.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.ActivityComplexType;
import nl.ixvodex.fews.castor.ActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.EnsembleComplexType;
import nl.ixvodex.fews.castor.EnsembleComplexTypeChoice;
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.WorkflowComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.fews.system.workflow.Activity;
import nl.ixvodex.fews.system.workflow.ActivityWithFallback;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.swing.EventListeners;

import org.apache.log4j.Logger;

/**
 * Listeners only receive events if setListeners was called before run(); with no listeners set,
 * run() fires nothing.
 */
public class TaskRun {

	/**
	 * Ignores the event object, which run() passes as null, and hands the listener this TaskRun
	 * instead.
	 */
	private EventListeners.EventDispatcher runStartedEventDispatcher = new EventListeners.EventDispatcher() {
        public void dispatch(EventListener goListener, EventObject event) {
            TaskRunListener runListener = (TaskRunListener)goListener;
            runListener.runStarted(TaskRun.this);
        }
    };
		
    private EventListeners.EventDispatcher runFinishedEventDispatcher = new EventListeners.EventDispatcher() {
        public void dispatch(EventListener goListener, EventObject event) {
        	TaskRunListener runListener = (TaskRunListener)goListener;
            runListener.runFinished(TaskRun.this);
        }
    };

	/**
	 * runStarted fires before the free-space check, and runFinished fires from the finally block,
	 * so a run skipped for lack of space still produces both events.
	 */
	public interface TaskRunListener extends EventListener {
		void runStarted(TaskRun taskRun);
		void runFinished(TaskRun taskRun);
	}

	private static final Logger log = Logger.getLogger(TaskRun.class);

	/**
	 * Threads for activities that run their ensemble members or locations in a loop; at most the
	 * number of processors. With 1 there is no pool and invokeAll runs on the calling thread.
	 */
	public static final int RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT = Math.min(nl.ixvodex.fews.common.config.GlobalProperties.getInt("runInLoopParallelProcessorCount", 1), Runtime.getRuntime().availableProcessors());
	/**
	 * Assigned once in the static initializer; it is null exactly when the configured count is 1,
	 * which invokeAll uses to choose serial execution.
	 */
	private static java.util.concurrent.ThreadPoolExecutor EXECUTOR_SERVICE;

	static {
		// For example, a property of 4 on a 2-processor machine gives a pool of 2 threads; the
		// default of 1 gives no pool at all.
		if (RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT == 1)
			EXECUTOR_SERVICE = null;
		else {
			// Pool threads run one priority step below normal, in their own thread group, with
			// names built from the prefix, and each is created as a ParallelTaskRunThread.
			nl.ixvodex.util.ExecutorThreadFactory threadFactory = new nl.ixvodex.util.ExecutorThreadFactory(new nl.ixvodex.util.ExtendedThreadGroup("_run in loop-"), Thread.NORM_PRIORITY - 1, "_run in loop-") {
				@Override
				protected nl.ixvodex.util.ExtendedThread newThread(Runnable runnable, String threadName) {
					return new nl.ixvodex.fews.system.data.runs.ParallelTaskRunThread(getThreadGroup(), runnable, threadName, 524288L, this);
				}
			};
			// Fixed size with an unbounded queue, so submissions never block or get rejected; core
			// threads time out after 1 second idle, so no threads linger between task runs.
			EXECUTOR_SERVICE = new java.util.concurrent.ThreadPoolExecutor(RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, 1, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>(), threadFactory);
			EXECUTOR_SERVICE.allowCoreThreadTimeOut(true);
		}
	}

	/**
	 * Runs the callables in the run-in-loop pool, or one after another when there is no pool, and
	 * returns when all are done; the first failure is thrown.
	 */
	public static <T> void invokeAll(java.util.Collection<? extends java.util.concurrent.Callable<T>> callables) throws Exception {
		// Without a pool, the callables run in collection order on the caller, and the first
		// exception propagates at once, so any callables after it are never called.
		if (EXECUTOR_SERVICE == null) {
			for (java.util.concurrent.Callable<T> callable : callables)
				callable.call();
			return;
		}
		// The try-with-resources block closes the completion service whether takeAll returns
		// normally or throws.
		try (nl.ixvodex.util.CloseableCompletionService<T> service = new nl.ixvodex.util.CloseableCompletionService<T>(EXECUTOR_SERVICE, true)) {
			for (java.util.concurrent.Callable<T> callable : callables)
				service.submit(callable);
			service.takeAll();
		}
	}

    /**
     * Assigned only in the constructor; every data access in run() goes through it.
     */
    private DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
	/**
	 * Built in the constructor, so run() and the log messages can rely on it being non-null.
	 */
	private Workflow workflow;
	/**
	 * Stays null until setListeners is called; run() checks for null before each fireEvent.
	 */
	private EventListeners listeners = null; 

	/**
	 * The revision registration and the config-file usage reset both happen before createWorkflow,
	 * which reads the workflow files through the same descriptor's active config files.
	 */
	public TaskRun(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
		if (dataStore == null) throw new NullPointerException("argument dataStore");
		if (taskRunDescriptor == null) throw new NullPointerException("argument taskProperties");
        this.taskRunDescriptor = taskRunDescriptor;
        this.dataStore = dataStore;
        registerConfigRevision(taskRunDescriptor, dataStore);
        // Reset usage statistics for config files
		taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().resetUsed();

		String workFlowId = taskRunDescriptor.getTaskDescriptor().getWorkFlowId();
		final WorkflowDescriptors workflowDescriptors = taskRunDescriptor.getRegionConfig().getWorkflowDescriptors();
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workFlowId);
		// An unknown workflow id throws before any status change, unlike a failure while building,
		// which marks the run FAILED first.
		if (workflowDescriptor == null)
			throw new WorkflowException("Can not find workflowDescriptor for workFlowId: "+workFlowId);
		try {
			workflow = createWorkflow(dataStore, taskRunDescriptor, workflowDescriptor);
		}
		catch(WorkflowException e) {
			// Setting FAILED can itself fail with a DataStoreException; it is ignored so the
			// original WorkflowException still reaches the caller.
			try {
				taskRunDescriptor.setStatus(TaskRunStatus.FAILED);
			}
			catch (DataStoreException ignore) {}
			throw e;
		}
	}

	/**
	 * Never throws: every Throwable is caught and logged, and the finally block forces a completed
	 * status, FAILED when nothing else was set, then flushes.
	 */
	public void run() {
		if (listeners != null) {
			listeners.fireEvent(runStartedEventDispatcher, null);
		}
		long start = System.currentTimeMillis();

		//setup a timer so we can log memory usage at regular intervals
		Timer timer = new Timer();

		// Kept for both the 50 MB guard below and the growth figure logged after the workflow
		// finishes.
		final long startDataBaseSize;
		try {
			startDataBaseSize = dataStore.getDataSource().getSize();
			// require 50 MB of free space before starting
			if (startDataBaseSize + 52428800L > dataStore.getDataSource().getMaxSize()) {
				log.error("TaskRun.LocalDataStoreSizeCritical: Local Datastore size at forecasting shell " +
					taskRunDescriptor.getForecastingShellId() + " is critical. Task " + workflow.getId() +
					" with ID " + taskRunDescriptor.getSystemActivityDescriptor().getId() + " will not be run.");
				timer.cancel();
				return;
			}

			// The T0 in the start message is printed in GMT whatever the JVM's default zone is.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			dateFormat.setTimeZone(DateUtils.GMT);
			log.info("TaskRun.Started: Starting Task " + workflow.getId() + " with ID " +
					taskRunDescriptor.getSystemActivityDescriptor().getId() + " and T0 " + dateFormat.format(new Date(taskRunDescriptor.getTime0())));
			// cache data and start recording database hits.
           
            // cache blobs from 10 days before T0 until 4 days after T0, as the data prep needs to refer to time series before the T0 (e.g. to get differences or make exponential moving average)
            dataStore.getRuns().getTimeSeriesBlobs().cacheCurrentBlobs(taskRunDescriptor.getTime0(), 864000000L, 345600000L, 500L);
            logMemUsage();
            // Profiling is stopped only after the final flush, so the report logged at the end
            // also covers the database hits of status updates and current-forecast changes.
            dataStore.getRuns().getTimeSeriesBlobs().startRecordingProfileData();
            // RUNNING is set only after the space check and blob caching succeed; a failure before
            // this point leaves the earlier status, which finally then replaces with FAILED.
            taskRunDescriptor.setStatus(TaskRunStatus.RUNNING);

			// Both exception types are rewrapped as WorkflowException, which the outer Throwable
			// handler logs as a task failure, skipping the workflow entirely.
			try {
                // Do initial transformations, specified by a travo configuration, which has been associated to the task via the what-if scenario settings.
                // Typically for importing external forecasts.
                initialTransformation();
            }
            catch (DataStoreException e) {
                throw new WorkflowException("Error in configuration of the initial transformation specified in the what-if scenario: " + e.getMessage(), e);
            }
            catch (WorkflowPluginException e) {
                throw new WorkflowException("Error executing initial transformation specified in the what-if scenario: " + e.getMessage(), e);
            }
            logMemUsage();
			// The first memory log comes 60 seconds after scheduling and repeats every 60 seconds
			// on the timer thread until cancel; each log also triggers a garbage collection.
			TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
				    logMemUsage();
	    			}
		    	};
		    timer.schedule(timerTask, 60000L, 60000L);
			// The boolean only picks between the fully and partly successful variant of the final
			// status; an exception from the workflow goes straight to the catch block.
			final boolean completelyFullySuccessful = workflow.run(dataStore, taskRunDescriptor);
			timer.cancel();

			final boolean makeForecastCurrent = taskRunDescriptor.getTaskDescriptor().getTaskProperties().isMakeForecastCurrent();
			
			// Temporary blobs and temporary module-instance run descriptors of this run are
			// cancelled before the status is set and before any children are made current.
			dataStore.getRuns().getTimeSeriesBlobs().cancelTemporaryBlobs(taskRunDescriptor.getSystemActivityDescriptor());
			dataStore.getRuns().getTimeSeriesBlobs().flush();

			dataStore.getRuns().getModuleInstanceRunDescriptors().cancelTemporary(taskRunDescriptor);
			// Four outcomes: forecast made current and fully successful gives APPROVED, made
			// current but partly successful gives APPROVED_PARTLY_SUCCESFULLY, otherwise
			// COMPLETED_FULLY_SUCCESFULLY or COMPLETED_PARTLY_SUCCESFULLY.
			if (makeForecastCurrent) {
				if (completelyFullySuccessful) {
					taskRunDescriptor.setStatus(TaskRunStatus.APPROVED);
				} else {
					taskRunDescriptor.setStatus(TaskRunStatus.APPROVED_PARTLY_SUCCESFULLY);
				}
				// manually is true only for a SingleTask task type, and only the non-OC branch
				// receives it; OC runs make their children temporarily current locally instead.
				final boolean manually = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getTaskType() instanceof SingleTask;
				if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.OC) {
					dataStore.getRuns().getModuleInstanceRunDescriptors().makeAllTaskRunChildrenTemporaryLocalCurrent(taskRunDescriptor);
				} else {
					dataStore.getRuns().getModuleInstanceRunDescriptors().makeAllTaskRunChildrenCurrent(taskRunDescriptor, manually);
				}
				dataStore.getRuns().getModuleInstanceRunDescriptors().flush();
			} else {
				if (completelyFullySuccessful) {
					taskRunDescriptor.setStatus(TaskRunStatus.COMPLETED_FULLY_SUCCESFULLY);
				} else {
					taskRunDescriptor.setStatus(TaskRunStatus.COMPLETED_PARTLY_SUCCESFULLY);
				}
			}
			// Flushes everything written by the run, including the new status, before profiling
			// stops and the report is read.
			dataStore.flush();
            dataStore.getRuns().getTimeSeriesBlobs().stopRecordingProfileData();
            // Integer division truncates; for example, 125,400 ms gives 125 seconds, logged as 2
            // minutes and 5 seconds.
            long duration = System.currentTimeMillis() - start;
            int seconds = (int)(duration / 1000L);
            String databaseStatistics = dataStore.getRuns().getTimeSeriesBlobs().getLastRunProfileReport();
            log.debug("TaskRun.Debug: Task " + workflow.getId() + " with ID " +
    				taskRunDescriptor.getSystemActivityDescriptor().getId() + " : " + databaseStatistics);
            log.info("TaskRun.Completed: Task " + workflow.getId() + " with ID " +
    				taskRunDescriptor.getSystemActivityDescriptor().getId() + " completed in " +
    				Integer.toString(seconds / 60) + " minutes and " + Integer.toString(seconds % 60) + " seconds \n" +
        			"\n                ******************      Workflow " + workflow.getId() + " Completed    ******************\n");
			logMemUsage();
			final long endDataBaseSize = dataStore.getDataSource().getSize();
			DecimalFormat format = new DecimalFormat("0.00");
            // Growth in bytes divided by 1,048,576; for example, 3,145,728 bytes logs 3.00 MB, and
            // the total in the message is truncated to whole MB.
            float deltaMb = (endDataBaseSize - startDataBaseSize)/1.048576E06F;
			String msg = "Data base size increased with " + format.format(deltaMb) + " MB to " + endDataBaseSize/1048576L + " MB";
            log.debug("TaskRun.Debug: Task " + workflow.getId() + " with ID " +
    				taskRunDescriptor.getSystemActivityDescriptor().getId() + " : " + msg);
            // warn when less than 200 MB of free space is left
            if (endDataBaseSize + 209715200L > dataStore.getDataSource().getMaxSize()) {
				log.warn("TaskRun.LocalDataStoreSizeWarn: Local Datastore size at forecasting shell " + taskRunDescriptor.getForecastingShellId() +
						" is nearing critical " + "- current size is " + Long.toString(endDataBaseSize/1048576L) + "MB - Check if Rolling Barrel task is running properly");
			}
		}
		catch (Throwable e) {
			timer.cancel();
            log.error("TaskRun.Failed: Task " + workflow.getId() + " with ID " +
    				taskRunDescriptor.getSystemActivityDescriptor().getId() + " failed : " +
    				e.getMessage(), e);
		}
		finally {
			// runFinished fires before the status is forced to FAILED, so listeners see the status
			// exactly as the run left it.
			if (listeners != null) {
				listeners.fireEvent(runFinishedEventDispatcher, null);
			}
			try {
				// Only a status that is not yet completed is overwritten, so APPROVED and
				// COMPLETED outcomes set above are kept.
				if (!taskRunDescriptor.getStatus().isCompleted())
					taskRunDescriptor.setStatus(TaskRunStatus.FAILED);
				// These assertions are only checked when the JVM runs with assertions enabled.
				assert taskRunDescriptor.getStatus().isCompleted();
				assert taskRunDescriptor.getTaskRunProperties().isFrozen();
				// This second flush persists the FAILED status on failure paths; if it fails, the
				// error is logged rather than thrown.
				dataStore.flush();
			}
			catch (DataStoreException e) {
	            log.error("TaskRun.Failed: Task " + workflow.getId() + " with ID " +
	    				taskRunDescriptor.getSystemActivityDescriptor().getId() + " failed : " +
	                    "Could not flush datastore: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Called from both the run thread and the timer thread; each call forces a garbage collection
	 * through getUsedMemoryText.
	 */
	private void logMemUsage() {
		String msg =  getUsedMemoryText();
		log.debug("TaskRun.Debug: Task " + workflow.getId() + " with ID " +
				taskRunDescriptor.getSystemActivityDescriptor().getId() + " : " + msg);
	}

	/**
	 * Fresh id sets per call, so repeated-workflow and repeated-module-instance messages only
	 * cover this one build.
	 */
	public static Workflow createWorkflow(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
										  WorkflowDescriptor workflowDescriptor) throws WorkflowException {
		if (dataStore == null) throw new NullPointerException("argument dataStore");
		if (taskRunDescriptor == null) throw new NullPointerException("argument taskProperties");
		TreeSet<String> moduleInstanceIds = new TreeSet<String>();
		TreeSet<String> workflowDescriptorIds = new TreeSet<String>();
		return createWorkflow(workflowDescriptor, false, null, false, taskRunDescriptor, dataStore, workflowDescriptorIds, moduleInstanceIds);
	}

	/**
	 * Builds the workflow as createWorkflow(DataStore, TaskRunDescriptor, WorkflowDescriptor) does
	 * and records for every module instance it runs the ensemble id and member index range it runs
	 * with (-1 when not configured). The top level member range is not used: activities only get
	 * the range configured on them.
	 */
	public static Workflow createWorkflow(final WorkflowDescriptor workflowDescriptor, final boolean runIndependently,
										  final String ensembleId, final int ensembleMemberStartIndex, final int ensembleMemberEndIndex,
										  final boolean runInLoop, final TaskRunDescriptor taskRunDescriptor, final DataStore dataStore,
										  final TreeSet<String> workflowDescriptorIds,
										  final java.util.Map<String, nl.ixvodex.util.TripleKey<String, Integer, Integer>> moduleInstanceIds) throws WorkflowException {
		// Builds with a throwaway module-instance set, then walks the finished tree; when one
		// module instance occurs twice, the later activity's entry replaces the earlier one in the
		// map.
		final Workflow workflow = createWorkflow(workflowDescriptor, runIndependently, ensembleId, runInLoop, taskRunDescriptor, dataStore,
				workflowDescriptorIds, new TreeSet<String>());
		Workflow.forEachActivity(workflow.getActivities(), activity -> {
			if (!(activity instanceof WorkflowPluginActivity)) return;
			final WorkflowPluginActivity pluginActivity = (WorkflowPluginActivity) activity;
			moduleInstanceIds.put(pluginActivity.getModuleInstanceDescriptor().getId(), new nl.ixvodex.util.TripleKey<String, Integer, Integer>(
					pluginActivity.getEnsembleId(), pluginActivity.getEnsembleMemberStartIndex(), pluginActivity.getEnsembleMemberEndIndex()));
		});
		return workflow;
	}

	/**
	 * The module instances the workflow runs, in order, each once, read with the default (active)
	 * config files of the data store.
	 */
	public static ModuleInstanceDescriptor[] getModuleInstanceDescriptors(final WorkflowDescriptor workflowDescriptor, final DataStore dataStore) throws WorkflowException {
		// Overrides only the region config and the active config files with the data store
		// defaults, so the workflow can be built without a real task run.
		final TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor("dummy") {
			@Override
			public RegionConfig getRegionConfig() {
				return dataStore.getConfig().getDefaultRegionConfig();
			}

			@Override
			public nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles getActiveConfigFiles() throws DataStoreException {
				return dataStore.getConfig().getDefaultConfigFiles();
			}
		};
		final Workflow workflow = createWorkflow(dataStore, taskRunDescriptor, workflowDescriptor);
		final java.util.LinkedHashSet<ModuleInstanceDescriptor> res = new java.util.LinkedHashSet<ModuleInstanceDescriptor>();
		Workflow.forEachActivity(workflow.getActivities(), activity -> {
			if (activity instanceof WorkflowPluginActivity) res.add(((WorkflowPluginActivity) activity).getModuleInstanceDescriptor());
		});
		return res.toArray(new ModuleInstanceDescriptor[res.size()]);
	}

	/**
	 * Recursive builder shared by all entry points; workflowDescriptorIds spans the whole build,
	 * and a workflow reached more than once is only logged, then built again.
	 */
	private static Workflow createWorkflow(final WorkflowDescriptor workflowDescriptor, final boolean runIndependently,
										   final String ensembleId, boolean runInLoop, final TaskRunDescriptor taskRunDescriptor,
										   DataStore dataStore, TreeSet<String> workflowDescriptorIds, TreeSet<String> moduleInstanceIds)
			throws WorkflowException {
		final String workflowId = workflowDescriptor.getId();
		if(workflowDescriptorIds.contains(workflowId))
			log.info("TaskRun.Info: Task " + workflowId + " called more than once.\n");
		workflowDescriptorIds.add(workflowId);
		try {
			final ConfigFileSelection<WorkflowDescriptor> workflowFiles =
                    taskRunDescriptor.getActiveConfigFiles().getActiveWorkflowFiles();
			final ConfigFile configFile = workflowFiles.get(workflowDescriptor);
			if (configFile == null)
				throw new WorkflowException("Workflow file " + workflowId + " does not exist");
			// Records the resolved config file on the descriptor before it is parsed.
			workflowDescriptor.setConfigFiles(configFile, null);
			
			// A DataStoreException from reading or parsing the file is rewrapped as
			// WorkflowException at the catch below.
			final WorkflowComplexType workflowComplexType = configFile.unmarshal(WorkflowComplexType.class);

			final Workflow resultWorkflow = new Workflow(workflowDescriptor, configFile, runIndependently, nl.ixvodex.fews.system.data.runs.EnsembleSelection.NONE, false, null);
			// Activities are added in the order the configuration lists them.
			for (Enumeration e= workflowComplexType.enumerateActivity(); e.hasMoreElements();) {
				final ActivityComplexType activityComplexType = (ActivityComplexType)e.nextElement();
				final Activity activity;
				// The passed ensemble id and runInLoop act as defaults for activities that declare
				// no ensemble element of their own.
				activity = createActivityWithFallback(activityComplexType, ensembleId, runInLoop, taskRunDescriptor, dataStore,
                        workflowDescriptorIds, moduleInstanceIds);
				resultWorkflow.add(activity);
			}
			return resultWorkflow;
		}
		catch (DataStoreException e) {
			throw new WorkflowException(e.getMessage() , e);
		}
	}

	private static Activity createActivityWithFallback(final ActivityComplexType activityComplexType,
	                                                   final String superEnsembleId, boolean runInLoop, final TaskRunDescriptor taskRunDescriptor,
												DataStore dataStore, TreeSet<String> workflowDescriptorIds, TreeSet<String> moduleInstanceIds)
			throws WorkflowException {
		// An absent runIndependent element counts as false.
		final boolean runIndependently = activityComplexType.hasRunIndependent() && activityComplexType.getRunIndependent();
		EnsembleComplexType ensemble = activityComplexType.getEnsemble();
		// A synthesized ensemble has no member choice, so a parent's member range is never
		// inherited: such an activity gets -1 for start and end.
		if (ensemble == null) {
			ensemble = new EnsembleComplexType();
			ensemble.setEnsembleId(superEnsembleId);
			ensemble.setRunInLoop(runInLoop);
		}
		final int ensembleMemberStartIndex;
		final int ensembleMemberEndIndex;
		final EnsembleComplexTypeChoice ensembleMemberChoice = ensemble.getEnsembleComplexTypeChoice();
		if (ensembleMemberChoice == null) {
			ensembleMemberStartIndex = -1;
			ensembleMemberEndIndex = -1;
		} else {
			// A single index fills both bounds, so index 3 gives 3..3; a range without an end,
			// such as start 2, gives start 2 and end -1.
			if(ensembleMemberChoice.hasEnsembleMemberIndex()) {
				ensembleMemberStartIndex = ensembleMemberChoice.getEnsembleMemberIndex();
				ensembleMemberEndIndex = ensembleMemberChoice.getEnsembleMemberIndex();
			} else {
				final EnsembleMemberIndexRangeComplexType range = ensembleMemberChoice.getEnsembleMemberIndexRange();
				ensembleMemberStartIndex = range.getStart();
				ensembleMemberEndIndex = range.hasEnd() ? range.getEnd() : -1;
			}
		}
		// With a fallback, both activities are built with runIndependently false and the flag goes
		// to the ActivityWithFallback wrapper; both use this element's ensemble settings, and both
		// are built eagerly, so their module instances are recorded too.
		final ActivityComplexType fallbackActivityComplexType = activityComplexType.getFallbackActivity();
		if (fallbackActivityComplexType == null)
			return createActivity(activityComplexType.getActivityComplexTypeChoice(), runIndependently, ensemble.getEnsembleId(),
			                      ensembleMemberStartIndex, ensembleMemberEndIndex, ensemble.getRunInLoop(), taskRunDescriptor,
                    dataStore, workflowDescriptorIds, moduleInstanceIds);

		final Activity primaryActivity = createActivity(activityComplexType.getActivityComplexTypeChoice(), false, ensemble.getEnsembleId(),
		                                                ensembleMemberStartIndex, ensembleMemberEndIndex, ensemble.getRunInLoop(), taskRunDescriptor,
										dataStore, workflowDescriptorIds, moduleInstanceIds);
		final Activity fallbackActivity = createActivity(fallbackActivityComplexType.getActivityComplexTypeChoice(), false, ensemble.getEnsembleId(),
		                                                 ensembleMemberStartIndex, ensembleMemberEndIndex, ensemble.getRunInLoop(), taskRunDescriptor,
										dataStore, workflowDescriptorIds, moduleInstanceIds);
		return new ActivityWithFallback(primaryActivity, fallbackActivity, runIndependently);
	}

	private static Activity createActivity(final ActivityComplexTypeChoice activityComplexTypeChoice, final boolean runIndependently,
										   final String ensembleId, int ensembleMemberStartIndex, int ensembleMemberEndIndex, boolean runInLoop,
	                                       final TaskRunDescriptor taskRunDescriptor, DataStore dataStore, TreeSet<String> workflowDescriptorIds,
	                                       TreeSet<String> moduleInstanceIds)
			throws WorkflowException {
		final Activity activity;
		// A module instance id takes precedence; only when there is none is the choice read as a
		// workflow reference.
		String activityId = activityComplexTypeChoice.getActivityComplexTypeChoiceSequence() == null ? null : activityComplexTypeChoice.getActivityComplexTypeChoiceSequence().getModuleInstanceId();
		if (activityId != null) {
			activity = createModuleInstanceActivity(activityId, runIndependently, ensembleId, ensembleMemberStartIndex, ensembleMemberEndIndex,
                    runInLoop, taskRunDescriptor, dataStore, moduleInstanceIds);
		} else {
			activityId = activityComplexTypeChoice.getWorkflowId();
			assert activityId != null : "Activity must be a workflow or module instance";
            // Nested workflows are resolved in the task's region config, and the member range is
            // not passed on, so their activities only get ranges configured on themselves.
            WorkflowDescriptor workflowDescriptor = taskRunDescriptor.getRegionConfig().getWorkflowDescriptors().get(activityId);
		    if (workflowDescriptor == null)  
		     	throw new WorkflowException("Can not find workflowDescriptor for workFlowId: "+activityId);
            activity = createWorkflow(workflowDescriptor, runIndependently, ensembleId, runInLoop, taskRunDescriptor, dataStore,
                    workflowDescriptorIds, moduleInstanceIds);
		}
		return activity;
	}

	private static Activity createModuleInstanceActivity(final String moduleInstanceId, final boolean runIndependently,
														 final String ensembleId, int ensembleMemberStartIndex, int ensembleMemberEndIndex,
														 boolean runInLoop, final TaskRunDescriptor taskRunDescriptor, DataStore dataStore,
														 TreeSet<String> moduleInstanceIds)
			throws WorkflowException {
		// A module instance used more than once is only logged, and a separate activity is built
		// each time.
		if(moduleInstanceIds.contains(moduleInstanceId))
			log.info("TaskRun.Info: ModuleInstance " + moduleInstanceId + " called more than once.\n");
		moduleInstanceIds.add(moduleInstanceId);
		try {
			final RegionConfig regionConfig = taskRunDescriptor.getRegionConfig();
			final ModuleInstanceDescriptor moduleInstanceDescriptor =
                    regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
			if (moduleInstanceDescriptor == null) throw new WorkflowException("Module instance " + moduleInstanceId + " not found.");
			final ModuleDescriptor moduleDescriptor = moduleInstanceDescriptor.getModuleDescriptor();

			final String className = moduleDescriptor.getClassName();
			// The class named by the module descriptor must implement WorkflowPlugin; otherwise
			// the activity is rejected before any instance is created.
			final Class workflowPluginClass = Class.forName(className);
			if (!WorkflowPlugin.class.isAssignableFrom(workflowPluginClass))
				throw new WorkflowException("Class " + className + " is not an instance of WorkflowPlugin (while " + "trying to " +
                        "instantiate module " + moduleDescriptor.getId() + ")");
			final WorkflowPlugin workflowPlugin = (WorkflowPlugin)workflowPluginClass.newInstance();

			// The activity receives the plugin class together with the ensemble settings.
			return new WorkflowPluginActivity(workflowPluginClass, dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensembleId,
					ensembleMemberStartIndex, ensembleMemberEndIndex, runIndependently, runInLoop);
		}
		catch (ClassNotFoundException e) {
			throw new WorkflowException("Could not find class " + e.getMessage() + " while instantiating module " + moduleInstanceId);
		}
		catch (InstantiationException e) {
			throw new WorkflowException("Could not instantiate " + e.getMessage() + " because default constructor is not accessible or " +
                    "not defined (while instantiating module instance " + moduleInstanceId + ")");
		}
		catch (WorkflowException e) {
			throw e;
		}
		catch (Exception e) {
			throw new WorkflowException(e.getMessage(), e);
		}
	}

    /**
     * Do initial transformations, specified by a travo configuration, which has been associated to the task via the what-if scenario settings.
     * Typically for importing external forecasts.
     */
    private void initialTransformation() throws DataStoreException, WorkflowPluginException {
        final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskProperties.getWhatIfScenarioDescriptor();
        // The method does nothing unless the task has a what-if scenario whose configuration
        // contains transformation sets.
        if (whatIfScenarioDescriptor == null) {
            // There are no initial transformations
            return;
        }
        final WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
        final TransformationSetsComplexType travoConfig = whatIfScenario.getCastorObject().getTransformationSets();
        if (travoConfig == null) {
            // There are no initial transformations
            return;
        }
        final TransformationController transformer = new TransformationController();
        // Runs before the workflow, so its results are already in the data store when the first
        // activity starts.
        transformer.initialTransformation(travoConfig, dataStore, taskRunDescriptor, Ensemble.ONLY_MAIN);
    }

	@Override
	public String toString() {
		// Identified by the system activity id, the same id used in the log messages.
		return "taskRun(" + taskRunDescriptor.getSystemActivityDescriptor().getId() + ")";
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	private String getUsedMemoryText() {
		// The forced collection makes the used figure closer to live data, but it costs time on
		// every memory log.
		System.gc();
		final Runtime runtime = Runtime.getRuntime();
		final long unused = runtime.freeMemory();
		// For example, 512 MiB total and 128 MiB free give 384 MiB used, reported as used memory
		// 384 MB after rounding.
		final long used = runtime.totalMemory() - unused;
		float usedMem = used/1.048576E06F;
        float usedMemByCaches = dataStore.getRuns().getTimeSeriesBlobs().cachedMemorySize()/1.048576E06F;
		return "used memory " + Math.round(usedMem) + " MB, used memory by time series caches " + Math.round(usedMemByCaches) + " MB";
	}

	public EventListeners getListeners() {
		return listeners;
	}

	/**
	 * Must be called before run() for its events to be delivered; passing null turns events off.
	 */
	public void setListeners(EventListeners listeners) {
		this.listeners = listeners;
	}

	/**
	 * Ensures that the current configuration revision is registered with this task run.
	 * @param taskRunDescriptor the task run descriptor
	 * @param dataStore the data store
	 */
	private void registerConfigRevision(TaskRunDescriptor taskRunDescriptor, DataStore dataStore) {
		try {
			// Get configuration revisions
			final String revision = taskRunDescriptor.getArchiveMetaDeta().getUsedConfigurationVersion();
			if (revision == null) {
				// Register latest revision with this task run
				String currentRevision = dataStore.getRunsStorage().getConfigRevisionsStorage().getLatestRevisionId();
				if (currentRevision == null) {
					currentRevision = "unknown";
				}
				taskRunDescriptor.getArchiveMetaDeta().addUsedConfigurationVersion(currentRevision);
			}
		} catch (DataStoreException e) {
			log.error("Taskrun.RegisterConfigRevision: Unable to determine configuration revision.", e);
		}
	}
	
}
