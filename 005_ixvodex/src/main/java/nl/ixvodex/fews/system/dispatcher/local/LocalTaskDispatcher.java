/*
 * Runs dispatched tasks one at a time on a single background thread fed by a FIFO queue.
 * dispatchAll registers a task descriptor and a run descriptor in the data store for each task
 * properties entry. It then wraps each in a TaskRun with the shared started and finished listeners
 * and queues it. The worker waits for the runs store's first refresh, then takes each run, stamps
 * its dispatch time, executes it and clears runningTaskRun. A session system activity descriptor
 * must be set before dispatching. terminateRunningAndPending and dispose notify terminated
 * listeners, request termination and interrupt the worker, and dispose also ends the loop.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalTaskDispatcher implements TaskDispatcher, Disposable
{
	private static final Logger log = LogManager.getLogger();

	private final DataStore dataStore;

	/**
	 * Runs waiting for the worker. dispatchAll adds to it, the worker takes from it one at a time,
	 * and terminateRunningAndPending empties it.
	 */
	private final BlockingQueue<TaskRun> queue = new LinkedBlockingQueue<>();
	private final ListenersFactory listenersFactory = new ListenersFactory();
	/**
	 * All three listener sets come from one factory, so removeListeners(owner) drops an owner's
	 * listeners from each of them.
	 */
	private final Listeners<TaskRun> runStartedListeners = listenersFactory.get();
	private final Listeners<TaskRunDescriptor> runTerminatedListeners = listenersFactory.get();
	private final Listeners<TaskRun> runFinishedListeners = listenersFactory.get();

	/**
	 * NONE until set; createTaskRunDescriptor throws while it is still NONE.
	 */
	private volatile SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
	/**
	 * The run the worker is executing, or null while idle. It is volatile because isTaskRunning,
	 * getTaskRunDescriptors and terminateRunningAndPending read it from other threads.
	 */
	private volatile TaskRun runningTaskRun = null;

	private volatile boolean alive = true;
	private final Thread thread;
	private final ConfigFile clientConfigFile;

	{
		// The instance initializer creates the thread before the constructor body runs, but the
		// constructor starts it only after dataStore and clientConfigFile are assigned, so
		// runnable sees them set.
		thread = ThreadUtils.newThread(new ExtendedThreadGroup("LocalTaskDispatcher"),
				this::runnable, "_LocalTaskDispatcher", 1024L * 1024L);
	}

	private void runnable()
	{
		// No run starts before the runs store has finished its first refresh.
		dataStore.getRuns().waitForInitialRefresh();
		while (alive)
		{
			try
			{
				// Blocks until a run is queued. Interruptions are caught below, so the loop ends
				// only once alive is false.
				runningTaskRun = ThreadUtils.take(queue);
				try
				{
					runningTaskRun.getTaskRunDescriptor().updateDispatchTime(VirtualTime.currentTimeMillis());
					runningTaskRun.run();
				}
				catch (Exception e)
				{
					// A failing run is logged, and the worker carries on with the next one.
					log.error(e);
				}
				finally
				{
					// Cleared in finally so that isTaskRunning and getTaskRunDescriptors stop
					// reporting the run however it ended.
					runningTaskRun = null;
				}
			}
			catch (Interruption ignored)
			{
			}
		}
	}

	public LocalTaskDispatcher(DataStore dataStore, ConfigFile clientConfigFile)
	{
		Arguments.require.notNull(dataStore).notNull(clientConfigFile);
		this.clientConfigFile = clientConfigFile;
		this.dataStore = dataStore;
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	public SystemActivityDescriptor getSessionSystemActivityDescriptor()
	{
		return sessionSystemActivityDescriptor;
	}

	@Override
	public void setSessionSystemActivityDescriptor(SystemActivityDescriptor sessionSystemActivityDescriptor)
	{
		this.sessionSystemActivityDescriptor = sessionSystemActivityDescriptor;
	}

	@Override
	public TaskDescriptor dispatch(TaskProperties properties, SystemActivityType systemActivityType, RegionConfig regionConfig) throws
			TaskDispatcherException
	{
		Arguments.require.notNull(properties);
		// Wraps the single entry in a one-element array and returns its only descriptor.
		return dispatchAll(new TaskProperties[] { properties }, systemActivityType, regionConfig)[0];
	}

	@Override
	public TaskDescriptor[] dispatchAll(TaskProperties[] properties, SystemActivityType systemActivityType, RegionConfig regionConfig) throws
			TaskDispatcherException
	{
		// Runs are created and queued one by one in array order. If entry i fails, the entries
		// before it stay queued while the TaskDispatcherException reaches the caller.
		Arguments.require.notNull(properties);
		final TaskDescriptor[] taskDescriptors = new TaskDescriptor[properties.length];
		for (int i = 0; i < properties.length; i++)
		{
			TaskProperties taskProperty = properties[i];
			final TaskRunDescriptor descriptor;
			final TaskRun run;
			try
			{
				// A null or empty user id is replaced inside the caller's own TaskProperties
				// object.
				if (taskProperty.getUserId() == null || taskProperty.getUserId().isEmpty())
				{
					taskProperty.setUserId(FewsSqlUtils.getTruncatedUserId());
				}
				descriptor = createTaskRunDescriptor(taskProperty, systemActivityType, regionConfig);
				final ClientConfigComplexType clientConfigComplexType = FewsInstance.getClientComplexType();
				// Whether log entries include the task run id; false when the client config or its
				// logging section is absent.
				boolean includeId =
						clientConfigComplexType != null && clientConfigComplexType.getLogging() != null && clientConfigComplexType.getLogging().
								getLogFileEntryIncludesTaskRunId();
				run = new TaskRun(dataStore, descriptor, clientConfigFile, includeId);
			}
			catch (Exception e)
			{
				throw new TaskDispatcherException(e.getMessage(), e);
			}
			run.setRunStartedListeners(runStartedListeners);
			run.setRunFinishedListeners(runFinishedListeners);
			queue.add(run);
			taskDescriptors[i] = descriptor.getTaskDescriptor();
		}
		return taskDescriptors;
	}

	public BlockingQueue<TaskRun> getQueue()
	{
		return queue;
	}

	/**
	 * Builds a registered run without queuing it or attaching listeners, with task run ids left
	 * out of log entries.
	 */
	public TaskRun createTaskRun(TaskProperties properties, SystemActivityType type, RegionConfig regionConfig, ConfigFile clientConfigFile)
			throws TaskDispatcherException, DataStoreException, WorkflowException
	{
		return new TaskRun(dataStore, createTaskRunDescriptor(properties, type, regionConfig), clientConfigFile, false);
	}

	public TaskRunDescriptor createTaskRunDescriptor(TaskProperties properties, SystemActivityType type, RegionConfig regionConfig)
			throws TaskDispatcherException, DataStoreException, WorkflowException
	{
		// FS is rejected, and the session descriptor must be set. A null type defaults to IFD in
		// an OC session and to SO otherwise.
		Arguments.require.notSame(SystemActivityType.FS, type);

		if (sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE)
			throw new IllegalStateException("sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE");
		if (type == null)
			type = sessionSystemActivityDescriptor.getType() == SystemActivityType.OC ? SystemActivityType.IFD : SystemActivityType.SO;

		// Registers the task descriptor first, then a run descriptor for it stamped with the
		// current virtual time.
		TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().addAll(sessionSystemActivityDescriptor, type, new TaskProperties[] { properties })[0];
		return dataStore.getRuns().getTaskRunDescriptors().add(sessionSystemActivityDescriptor, type, taskDescriptor, VirtualTime.currentTimeMillis(), Long.MIN_VALUE);
	}

	public boolean isTaskRunning()
	{
		// True while anything is queued or executing.
		return !queue.isEmpty() || runningTaskRun != null;
	}

	public void addTaskRunStartedListener(Object owner, Listener<TaskRun> taskRunStartedListener)
	{
		runStartedListeners.add(owner, taskRunStartedListener);
	}

	public void addTaskRunTerminatedListener(Object owner, Listener<TaskRunDescriptor> taskRunTerminatedListener)
	{
		runTerminatedListeners.add(owner, taskRunTerminatedListener);
	}

	public void addTaskRunFinishedListener(Object owner, Listener<TaskRun> taskRunFinishedListener)
	{
		runFinishedListeners.add(owner, taskRunFinishedListener);
	}

	public void removeListeners(Object owner)
	{
		listenersFactory.removeListeners(owner);
	}

	/**
	 * Terminates the queued runs first, then the executing one, read once into a local because the
	 * worker may clear the field meanwhile. The final interrupt wakes the worker from take or from
	 * its current run.
	 */
	public void terminateRunningAndPending()
	{
		for (TaskRun taskRun : queue)
			terminate(taskRun);
		queue.clear();
		TaskRun taskRun = runningTaskRun;
		if (taskRun != null)
			terminate(taskRun);
		ThreadUtils.interrupt(thread);
	}

	private void terminate(TaskRun taskRun)
	{
		TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
		// Listeners are told before the status check and the terminate request.
		runTerminatedListeners.fire(taskRunDescriptor);
		if (taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING)
			ThreadUtils.interrupt(thread);
		// Failures of the terminate request are swallowed so that the remaining runs are still
		// terminated.
		try
		{
			taskRunDescriptor.requestTerminate();
		}
		catch (Exception ignored)
		{
		}
	}

	public TaskRunDescriptorSelection getTaskRunDescriptors()
	{
		// Queued runs come first in queue order, and the executing one comes last.
		List<TaskRunDescriptor> descriptors = new ArrayList<TaskRunDescriptor>();
		for (TaskRun taskRun : queue)
			descriptors.add(taskRun.getTaskRunDescriptor());
		TaskRun taskRun = runningTaskRun;
		if (taskRun != null)
			descriptors.add(taskRun.getTaskRunDescriptor());
		return TaskRunDescriptorSelection.asSelection(descriptors);
	}

	@Override
	public void dispose()
	{
		// alive is cleared before the interrupt so that the woken loop exits instead of waiting
		// again; stop then waits up to 15 seconds for the thread.
		alive = false;
		terminateRunningAndPending();
		ThreadUtils.stop(Timeout.start(15_000L), thread);
	}
}
