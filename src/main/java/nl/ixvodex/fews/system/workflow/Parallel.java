/*
 * Runs a group of workflow activities, either one after another on the calling thread when they
 * stand for multiple forecasting shells, or each on its own pool thread. In the threaded case,
 * each activity is wrapped in a Callable and submitted to a completion service over a fixed pool
 * sized to the activity count. The callables report back through shared volatile fields:
 * completelySuccessful is cleared by any unsuccessful run, terminatingException holds a dependent
 * failure, and interrupted makes later failures quiet. run resets these fields first and reads
 * them after taking every result.
 */
package nl.ixvodex.fews.system.workflow;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.ParallelTaskRunThread;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExecutorThreadFactory;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Run a list of activities parallel in their own threads.
 */
public class Parallel implements Activity {

	private static final Logger log = LogManager.getLogger();

	private final String id;
	private final Workflow workflow;
	private final Activity[] activities;
	private final ConfigFile configFile;
	/**
	 * Set by a callable when a dependent activity fails. Callables that start later skip their
	 * activity, run rethrows it after all results are taken, and runIndependent then returns
	 * false.
	 */
	private volatile WorkflowException terminatingException = null;
	private volatile boolean completelySuccessful = false;
	private final IntRange partitions;
	private final boolean multipleFss;
	/**
	 * Set when taking a result is interrupted or a RestartWorkflow arrives. Callables that fail
	 * after that return quietly instead of recording a failure.
	 */
	private volatile boolean interrupted = false;

	public Parallel(Workflow workflow, Activity[] activities, boolean multipleFss, ConfigFile configFile) {
		// The id is the string forms of the activities joined with spaces.
		this.id = TextUtils.join(activities, Object::toString, ' ', '\0');
		this.workflow = workflow;
		this.activities = activities;
		this.multipleFss = multipleFss;
		this.configFile = configFile;
		// The union starts empty and joins the partitions of each activity, so run can skip the
		// whole group when none of them is active.
		IntRange partitions = IntRange.NONE;
		for (Activity activity : activities) {
			partitions = partitions.join(activity.getPartitions());
		}
		this.partitions = partitions;
	}

	@Override public String getId() {
		return id;
	}

	public boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
		// If no partition of the group is active, nothing runs and the group counts as successful.
		if (!taskRunDescriptor.getRunTime().isAnyPartitionActive(partitions)) {
			return true;
		}

		ElapsedTime elapsedTime = ElapsedTime.start();

		if (log.isInfoEnabled()) log.info("Run parallel " + this);
		if (log.isDebugEnabled()) {
			log.debug("Run parallel activities " + id);
		}
		completelySuccessful = true;
		terminatingException = null;
		interrupted = false;
		// The activities run in turn on this thread, between two deletions of temporary reports
		// and time series. Every activity runs even after one returns false, but a
		// WorkflowException from an activity propagates at once.
		if (multipleFss) {
			deleteTemporary(dataStore, taskRunDescriptor);
			for (Activity activity : activities) {
				if (!activity.run(dataStore, taskRunDescriptor)) completelySuccessful = false;
			}
			deleteTemporary(dataStore, taskRunDescriptor);
			return completelySuccessful;
		} else {
			if (activities.length == 1) {
				// A single activity here covers more than one partition, as the assert states. It
				// runs directly on this thread, and its result is returned without the checks
				// below.
				assert partitions.size() > 1;
				return activities[0].run(dataStore, taskRunDescriptor);
			} else {
				List<Callable<Void>> runnables = Arrays.asList(Clasz.get(Callable.class).newArrayFromMapped(activities, a -> createCallable(dataStore, taskRunDescriptor, a)));

				// The tag comes from the calling thread's name and names both the thread group and
				// the pool threads.
				String tag = String.format("_parallel-workflow_%s", Thread.currentThread().getName());
				ExecutorThreadFactory threadFactory = new ExecutorThreadFactory(new ExtendedThreadGroup(tag), 4, tag) {
					@Override protected ExtendedThread newThread(Runnable r, String name) {
						return new ParallelTaskRunThread(getThreadGroup(), r, name, 524288L, this);
					}
				};

				// Core and maximum pool size both equal the activity count. Each submitted
				// callable therefore gets its own new thread instead of waiting in the queue.
				ThreadPoolExecutor executor = new ThreadPoolExecutor(activities.length, activities.length, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
				try {
					try (CloseableCompletionService<Void> completionService = new CloseableCompletionService<>(executor, true)) {
						runnables.forEach(completionService::submit);
						Throwable t = null;
						// One result is taken per submitted callable. The first failure is kept
						// and rethrown only after all callables have completed, so the other
						// activities still finish. An Interruption or RestartWorkflow sets
						// interrupted and is rethrown at once.
						for (int i = completionService.submitCount(); i > 0; i--) {
							try {
								completionService.take();
							} catch (Interruption | RestartWorkflow e) {
								interrupted = true;
								throw e;
							} catch (Throwable throwable) {
								if (t == null) t = throwable;
							}
						}
						if (t != null) ExceptionUtils.rethrowException(t);
					} finally {
						// The executor is stopped and the per-thread written time series are
						// cleared on every exit, including failures and interruptions.
						ThreadUtils.stop(executor);
						taskRunDescriptor.getRunTime().clearWrittenTimeSeriesPerThread();
					}
				} catch (Exception e) {
					// Exceptions raised while waiting, including a rethrown callable failure, are
					// wrapped in a WorkflowException with the same message.
					throw new WorkflowException(e.getMessage(), e);
				}
			}
		}

		// A dependent failure recorded by a callable fails the whole group. This check comes
		// before the terminated check.
		if (terminatingException != null)
			throw terminatingException;

		TaskRunStatus status = taskRunDescriptor.getStatus();
		// A terminated task run reports false, even when every activity succeeded.
		if (status == TaskRunStatus.TERMINATED) return false;

		log.info("Parallel '%s' completed in %s", this, elapsedTime);
		return completelySuccessful;
	}

	/**
	 * Deletes the temporary reports and time series of the task run. It returns without deleting
	 * when the system activity is of type FS or when the current thread is an executor thread.
	 */
	private static void deleteTemporary(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
		if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS)
			return;

		if (ThreadUtils.isExecutorThread()) return;

		Runs runs = dataStore.getRuns();

		try {
			runs.getReports().deleteTemporaryReports(taskRunDescriptor);
			runs.getTimeSeriesBlobs().deleteTemporaryTimeSeries(taskRunDescriptor.getSystemActivityDescriptor());
		} catch (DataStoreException e) {
			throw new WorkflowException(e.getMessage(), e);
		}
	}

	/**
	 * Each callable first skips its activity when the run is terminated or another activity has
	 * already failed dependently. Otherwise it registers the task run on its thread info and names
	 * the thread after the activity id and thread id. A WorkflowException is ignored once
	 * interrupted. It is logged as a partial failure when the activity is independent and the run
	 * is not terminated, and stored as terminatingException in all other cases. The thread info is
	 * removed however the callable ends.
	 */
	private Callable<Void> createCallable(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, Activity activity) {
		return () -> {
			try {
				if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return null;
				if (terminatingException != null) return null;
				FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(taskRunDescriptor);
				Thread thread = Thread.currentThread();
				thread.setName(activity.getId() + "  " + thread.getId());
				if (!activity.run(dataStore, taskRunDescriptor)) completelySuccessful = false;
			} catch (WorkflowException e) {
				if (interrupted) {
					return null;
				} else if (activity.runIndependent() && taskRunDescriptor.getStatus() != TaskRunStatus.TERMINATED) {
					log.error("TaskRun.PartlyFailed: Workflow %s with task run id %s partly failed because activity %s failed, %s\n%s", workflow.getId(), taskRunDescriptor.getId(), activity.getId(), e, configFile);
					completelySuccessful = false;
				} else {
					terminatingException = new WorkflowException("Workflow " + workflow.getId() + " failed because activity " + activity.getId() + " failed, " + ExceptionUtils.getMessage(e), e);
				}
			} finally {
				FewsInstance.removeCurrentTheadInfo();
			}
			return null;
		};
	}

	public List<Activity> getActivities() {
		return Arrays.asList(activities);
	}

	public IntRange getPartitions() {
		return partitions;
	}

	public boolean isMultipleFss() {
		return multipleFss;
	}

	/**
	 * True until a run records a dependent failure. The next run resets terminatingException to
	 * null at its start.
	 */
	@Override public boolean runIndependent() {
		return terminatingException == null;
	}

	/**
	 * The label depends on the branch. With multiple shells and one activity it counts partitions,
	 * so a partitions.size() of 3 gives "3 Forecasting Shells Ensemble/Location Loop". With
	 * multiple shells and several activities it counts the activities; otherwise it is
	 * "Multi-threaded".
	 */
	@Override public String toString() {
		return this.multipleFss && this.activities.length == 1 ?
				(partitions.size() + " Forecasting Shells Ensemble/Location Loop") :
				this.multipleFss ? (activities.length + " Forecasting Shells") :
						"Multi-threaded";
	}
}
