/*
 * Runs one module instance of a workflow through a WorkflowPlugin class that is created by
 * reflection. run skips the module if the task asks for that, then chooses which ensemble members
 * to process. It either calls the plugin once on this thread with the whole selection or, in loop
 * mode, gives one Callable per member to TaskRun.invokeAll, where each thread gets its own plugin
 * instance from a ThreadLocal. Loop failures are gathered into firstLoopException and rethrown
 * once invokeAll returns. Any failure is wrapped in a WorkflowException that names the active
 * module config file. Runtime is added to the task run descriptor on success and on failure.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.workflow.DefaultActivity;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MathUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WorkflowPluginActivity extends DefaultActivity {
	private static final Logger log = Logger.getLogger(WorkflowPluginActivity.class);

	private final Class<WorkflowPlugin> pluginClass;
	/**
	 * Made anew by each run and nulled in its finally, so plugin instances never outlive one run;
	 * volatile so loop threads see the current ThreadLocal.
	 */
	private volatile ThreadLocal<WorkflowPlugin> plugin = null;
	private DataStore dataStore;
	private TaskRunDescriptor taskRunDescriptor;
	private ModuleInstanceDescriptor moduleInstanceDescriptor;
	private String ensembleId;
	/**
	 * -1 in either index means not configured; an end of -1 means up to the last member found.
	 */
	private int ensembleMemberStartIndex;
	private int ensembleMemberEndIndex;
	private boolean runInLoop;

	/**
	 * Holds the first exception thrown by any loop callable; later ones are dropped.
	 */
	private volatile Exception firstLoopException = null;

	public WorkflowPluginActivity(final Class<WorkflowPlugin> pluginClass,
	                              final DataStore dataStore,
	                              final TaskRunDescriptor taskRunDescriptor,
	                              final ModuleInstanceDescriptor moduleInstanceDescriptor,
	                              final String ensembleId,
	                              final int ensembleMemberStartIndex,
	                              final int ensembleMemberEndIndex,
	                              final boolean runIndependently,
	                              final boolean runInLoop) {
		super(moduleInstanceDescriptor.getId(), runIndependently, ensembleId);
		this.pluginClass = pluginClass;
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.ensembleId = ensembleId;
		this.ensembleMemberStartIndex = ensembleMemberStartIndex;
		this.ensembleMemberEndIndex = ensembleMemberEndIndex;
		this.runInLoop = runInLoop;
	}

	@Override
	public boolean run() throws WorkflowException {
		final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		// A skipped module counts as success without running the plugin.
		if (taskProperties.isModuleInstanceSkipped(moduleInstanceDescriptor)) {
			return true;
		}

		if (taskProperties.hasModuleInstanceDebugLogLevel(moduleInstanceDescriptor)) {
			final Logger root = Logger.getRootLogger();
			// The raised level is not reset when this activity ends.
			root.setLevel(Level.DEBUG);
			FewsInstance.setCurrentLogLevel(Level.DEBUG);
		}

		// The module is recorded as run before the plugin starts, so a failed run is still listed.
		taskRunDescriptor.addRunnedModuleInstanceId(moduleInstanceDescriptor.getId());
		final FewsInstance.ThreadInfo threadInfo = FewsInstance.getCurrentThreadInfo();
		threadInfo.setRunningTaskRunDescriptor(taskRunDescriptor);
		threadInfo.setRunningModuleInstanceId(moduleInstanceDescriptor.getId());
		threadInfo.setRunningModuleId(moduleInstanceDescriptor.getModuleDescriptor().getId());

		log.info("Started Activity " + moduleInstanceDescriptor.getId());
		IntRange ensembleMemberRange;
		if (ensembleId == null) {
			ensembleMemberRange = null;
		}
		else {
			ensembleMemberRange = dataStore.getRuns().getTimeSeriesBlobs().getEnsembleMemberRange(ensembleId);
			if (ensembleMemberRange == null) {
				// An ensemble with no stored blobs gives the range 0 to 0 instead of null.
				ensembleMemberRange = IntRange.create(0, 0); // specified ensemble didn't exist
			}
		}

		try {
			final Ensemble ensembleMemberSelection;
			if (ensembleId == null) {
				ensembleMemberSelection = Ensemble.ONLY_MAIN;
			}
			else if (ensembleMemberStartIndex != -1) {
				// For example, start 2, end -1 and a stored range of 0 to 10 select members 2 to
				// 10.
				final int endIndex = ensembleMemberEndIndex == -1 ? ensembleMemberRange.getMaxInt() : ensembleMemberEndIndex;
				ensembleMemberSelection = new Ensemble(ensembleId, ensembleMemberStartIndex, endIndex);
			}
			else {
				// note that if rerunning an existing task run and ensemble that didn't
				// need to be run originally, it will be rerun now
				final int[] writtenEnsembleMemberIndices = taskRunDescriptor.getWrittenEnsembleMemberIndices(ensembleId);
				// With no written indices recorded, the whole stored range is selected; otherwise
				// only the members already written.
				ensembleMemberSelection = writtenEnsembleMemberIndices == null ?
						new Ensemble(ensembleId, ensembleMemberRange.getMinInt(), ensembleMemberRange.getMaxInt()) :
						new Ensemble(ensembleId, writtenEnsembleMemberIndices);
			}

			final long start = System.nanoTime();
			plugin = new ThreadLocal<WorkflowPlugin>();
			final long nanos;
			try {
				// Loop mode applies only to an ensemble; ONLY_MAIN always takes the single call
				// below.
				if (runInLoop && ensembleMemberSelection != Ensemble.ONLY_MAIN) {
					// Reset to 1 in the finally below, whatever the outcome.
					taskRunDescriptor.setCurrentThreadCount(TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT);
					if (log.isDebugEnabled()) {
						log.debug("Running ensemble members in loop for ModuleInstance: " + moduleInstanceDescriptor.getId());
					}
					// Cleared before the callables start, so no exception from an earlier run is
					// left behind.
					firstLoopException = null;
					TaskRun.invokeAll(createCallables(ensembleMemberSelection));
					if (firstLoopException != null)
						throw firstLoopException;
				}
				else {
					final WorkflowPlugin workflowPlugin = getPlugin();
					if (workflowPlugin == null) {
						// getPlugin has already logged the failure; the finally still records the
						// runtime.
						return false;
					}
					workflowPlugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensembleMemberSelection);
				}
			}
			finally {
				plugin = null;
				taskRunDescriptor.setCurrentThreadCount(1);
				// Measured in the finally, so time spent on a failed plugin is also counted.
				nanos = (System.nanoTime() - start);
				taskRunDescriptor.incrementModuleRuntime(moduleInstanceDescriptor.getModuleDescriptor(), nanos);
			}

			// allow terminate to catch up
			if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
				return false;
			}

			// For example, 125.4e9 nanoseconds round to 125 seconds, logged as "2 minutes and 5
			// seconds".
			final int seconds = MathUtils.round(nanos / 1E9);
			log.info("Completed Activity '" + moduleInstanceDescriptor.getId() + "' completed in " + Integer.toString(seconds / 60) + " minutes and " + Integer.toString(seconds % 60) + " seconds");
			return true;
		}
		catch (Exception e) {
			final ConfigFile configFile = dataStore.getConfig().getModuleConfigFiles().getActive(moduleInstanceDescriptor);
			// This also wraps the loop exception rethrown above; the config file's string form is
			// appended to the message.
			throw new WorkflowException("Plugin '" + getId() + "' failed, message was: '" + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
		}
		finally {
			// Only the module ids are cleared; the running task run descriptor stays set on the
			// thread.
			FewsInstance.getCurrentThreadInfo().setRunningModuleInstanceId(null);
			FewsInstance.getCurrentThreadInfo().setRunningModuleId(null);
		}
	}

	@Override
	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return moduleInstanceDescriptor;
	}

	/** -1 when not configured. */
	public int getEnsembleMemberStartIndex() {
		return ensembleMemberStartIndex;
	}

	/** -1 when not configured. */
	public int getEnsembleMemberEndIndex() {
		return ensembleMemberEndIndex;
	}

	private List<Callable<Void>> createCallables(final Ensemble ensembleMemberSelection) {
		// One callable per selected member, in selection order.
		final List<Callable<Void>> res = new ArrayList<Callable<Void>>(ensembleMemberSelection.size());
		for (int i = 0, n = ensembleMemberSelection.size(); i < n; i++) {
			res.add(createCallable(ensembleMemberSelection.get(i)));
		}
		return res;
	}

	private Callable<Void> createCallable(final EnsembleMember ensembleMember) {
		return new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// do nothing if task run has been terminated
				if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
					return null;
				}
				if (firstLoopException != null) {
					return null;
				}

				final WorkflowPlugin plugin = getPlugin();
				if (plugin == null) {
					// A plugin that cannot be created is recorded like a failure so that run
					// throws it after the loop.
					setFirstLoopException(new InstantiationException("Could not instantiate " + pluginClass.getName()));
					return null;
				}

				if (log.isDebugEnabled()) {
					log.debug("Start running ensemble member id: " + ensembleMember + " from thread " + Thread.currentThread());
				}

				try {
					// Each callable passes the plugin a one-member Ensemble.
					plugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, new Ensemble(ensembleMember));
				}
				catch (Exception e) {
					// The exception is kept instead of thrown, and the callables checked
					// afterwards stop starting new members.
					setFirstLoopException(e);
				}

				return null;
			}
		};
	}

	/**
	 * Synchronized so that two threads failing together cannot both pass the null check; the first
	 * one wins.
	 */
	private synchronized void setFirstLoopException(final Exception e) {
		if (firstLoopException == null)
			firstLoopException = e;
	}

	/**
	 * Lazily creates one plugin per thread through its no-argument constructor. Any exception is
	 * logged with its stack trace and null is returned, and each caller treats that null as a
	 * failure.
	 */
	private WorkflowPlugin getPlugin() throws IllegalAccessException, InstantiationException {
		try {
			WorkflowPlugin res = plugin.get();
			if (res != null) return res;
			res = pluginClass.newInstance();
			plugin.set(res);
			return res;
		}
		catch (Exception e) {
			// log full stack trace
			log.error("Could not instantiate " + ExceptionUtils.getMessage(e) + " because default constructor is not accessible or not defined (while instantiating module instance " + moduleInstanceDescriptor.getId() + ')', e);
			return null;
		}
	}

}
