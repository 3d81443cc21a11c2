/*
 * Runs a group of workflow activities together and picks one of three paths in run. A single
 * activity is called directly. A multi-shell group runs its activities one after another on the
 * calling thread. Otherwise each activity is wrapped in a Callable and submitted to a thread pool
 * with one thread per activity, and run waits for every completion. The volatile fields are reset
 * at the start of each run, written by the worker callables, and read by run once the pool has
 * drained to choose the result.
 */
package nl.ixvodex.fews.system.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Parallel implements Activity
{
	private final static Logger log = LogManager.getLogger();

	private final String id;
	private final Workflow workflow;
	private final Activity[] activities;
	private final ConfigFile configFile;
	/**
	 * Set by a callable when a non-independent activity fails. Callables that start afterwards
	 * skip their activity, and run rethrows it after all tasks finish.
	 */
	private volatile WorkflowException terminatingException = null;
	/**
	 * Cleared when any activity returns false or an independent activity fails. Its value is the
	 * overall result of the call.
	 */
	private volatile boolean completelySuccessful = false;
	private final IntRange partitions;
	private final boolean multipleFss;
	/**
	 * Set when waiting is aborted by Interruption or RestartWorkflow, so callables still finishing
	 * drop their WorkflowException instead of recording it.
	 */
	private volatile boolean interrupted = false;

	public Parallel(final Workflow workflow, final Activity[] activities, final boolean multipleFss, final ConfigFile configFile)
	{
		id = TextUtils.join(activities, a -> a.toString(), ' ', '\0');
		this.workflow = workflow;
		this.activities = activities;
		this.multipleFss = multipleFss;
		this.configFile = configFile;
		// Starts from NONE and joins each child's range, so the group covers every partition any
		// child covers.
		IntRange partitions = IntRange.NONE;
		for(Activity a : activities)
			partitions = partitions.join(a.getPartitions());
		this.partitions = partitions;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public boolean run(final DataStore store, final TaskRunDescriptor taskRun) throws WorkflowException
	{
		// Skips the whole group, reporting success, when none of its partitions is active for this
		// run.
		if(!taskRun.getRunTime().isAnyPartitionActive(partitions))
			return true;

		long t = System.nanoTime();
		if(log.isInfoEnabled()) log.info("Run parallel " + this);
		if(log.isDebugEnabled()) log.debug("Run parallel activities " + id);

		// The shared flags are reset on every call, so an earlier run on this instance does not
		// affect this one.
		completelySuccessful = true;
		terminatingException = null;
		interrupted = false;
		if(activities.length == 1) // single activity with multiple partitions, don't need to spawn thread
		{
			assert partitions.size() > 1;
			return activities[0].run(store, taskRun);
		}
		else if(multipleFss)
		{
			// Every activity runs even after one has returned false; the failure only clears the
			// success flag.
			for(Activity activity : activities)
				if(!activity.run(store, taskRun))
					completelySuccessful = false;
			return completelySuccessful;
		}
		else
		{
			final List<Callable> callables = Arrays.asList(Clasz.get(Callable.class).newArrayFromMapped(activities, a -> createCallable(store, taskRun, a)));
			// Core and maximum size both equal the activity count, so each callable can start on
			// its own thread without queuing. Threads take the caller's group and priority.
			final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(activities.length, activities.length, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), ThreadUtils.createThreadFactory(Thread.currentThread().getThreadGroup(), Thread.currentThread().getPriority(), "parallel-workflow-"));
			try
			{
				// Reports the smaller of the processor cap and the task count. For example, 8
				// activities with a cap of 4 report 4.
				taskRun.getRunTime().setCurrentThreadCount(Math.min(TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT, callables.size()));
				try(CloseableCompletionService<Void> completionService = new CloseableCompletionService<>(threadPool, true))
				{
					callables.forEach(completionService::submit);
					Throwable taskRunException = null;
					// Waits for exactly as many completions as were submitted. Only the first
					// ordinary failure is kept, so the loop still drains the remaining tasks
					// before rethrowing it.
					for(int i = 0, n = completionService.submitCount(); i < n; i++)
					{
						try
						{
							completionService.take();
						}
						catch(Interruption | RestartWorkflow e)
						{
							interrupted = true;
							throw e;
						}
						catch(Throwable e)
						{
							if(taskRunException == null)
								taskRunException = e;
						}
					}
					if(taskRunException != null)
						ExceptionUtils.rethrowException(taskRunException);
				}
				finally
				{
					try
					{
						// A failure here is tolerated only when the task run has already been
						// terminated, as the assert states.
						taskRun.getRunTime().setCurrentThreadCount(1);
					}
					catch(Exception e)
					{
						assert taskRun.getStatus() == TaskRunStatus.TERMINATED;
					}
					threadPool.shutdown();
				}
			}
			catch(Exception e)
			{
				// Any exception, including the rethrown task failure, leaves this method as a
				// WorkflowException.
				throw new WorkflowException(e.getMessage(), e);
			}

			// A recorded terminating failure outranks a terminated status, which in turn outranks
			// the success flag.
			if(terminatingException != null)
				throw terminatingException;
			else if(taskRun.getStatus() == TaskRunStatus.TERMINATED)
				return false;
			else
			{
				final int execTime = (int)((System.nanoTime() - t) / 1000000);
				if(log.isInfoEnabled()) log.info("Parallel '" + this + "' completed in " + TimeSpan.formatTimeSpan(execTime, new ArrayList<>()));
				return completelySuccessful;
			}
		}
	}

	/**
	 * The callable does nothing once the task run is terminated or a sibling has set a terminating
	 * exception. It reports results through the shared fields and returns normally instead of
	 * throwing WorkflowException.
	 */
	private Callable<Void> createCallable(final DataStore store, final TaskRunDescriptor taskRun, final Activity checkedActivity)
	{
		return () ->
		{
			try
			{
				if(taskRun.getStatus() != TaskRunStatus.TERMINATED && terminatingException == null)
				{
					// Binds the task run to the worker thread and names the thread after the
					// activity and thread id.
					FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(taskRun);
					Thread thread = Thread.currentThread();
					thread.setName(checkedActivity.getId() + "  " + thread.getId());
					if(!checkedActivity.run(store, taskRun))
						completelySuccessful = false;
				}
			}
			catch(WorkflowException e)
			{
				if(interrupted)
					return null;
				// An independent activity's failure only marks a partial failure and lets siblings
				// continue. Any other failure becomes the terminating exception and stops siblings
				// that have not yet started.
				if(checkedActivity.runIndependent() && taskRun.getStatus() != TaskRunStatus.TERMINATED)
				{
					log.error("TaskRun.PartlyFailed: Workflow " + workflow.getId() + " with task run id " + taskRun.getId() +
							" partly failed because activity " + checkedActivity.getId() + " failed, " + ExceptionUtils.getMessage(e) + "\n" + configFile, e);
					completelySuccessful = false;
				}
				else
				{
					terminatingException = new WorkflowException(
							"Workflow " + workflow.getId() +
									" failed because activity " + checkedActivity.getId() +
									" failed, " + ExceptionUtils.getMessage(e), e);
				}
			}
			return null;
		};
	}

	public List<Activity> getActivities()
	{
		return Arrays.asList(activities);
	}

	@Override
	public IntRange getPartitions()
	{
		return partitions;
	}

	public boolean isMultipleFss()
	{
		return multipleFss;
	}

	@Override
	public boolean runIndependent()
	{
		// Reports true until a run records a terminating exception, so an enclosing group treats
		// this one as independent only while no child has failed fatally.
		return terminatingException == null;
	}

	@Override
	public String toString()
	{
		// For example, a multi-shell group of one activity over 3 partitions shows "3 Forecasting
		// Shells Ensemble/Location Loop".
		if(multipleFss && activities.length == 1)
			return partitions.size() + " Forecasting Shells Ensemble/Location Loop";
		else if(multipleFss)
			return activities.length + " Forecasting Shells";
		else
			return "Multi-threaded";
	}
}
