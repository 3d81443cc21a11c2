/*
 * Runs dispatched tasks one at a time, in arrival order, on one background worker thread that the
 * constructor starts. Dispatching records each task in the data store through
 * createTaskRunDescriptor, wraps it in a TaskRun that shares this dispatcher's started and
 * finished listener sets, and appends it to the queue, from which the worker takes it. The queue
 * and runningTaskRun together describe pending and current work for isTaskRunning and
 * getTaskRunDescriptors. terminateRunningAndPending marks that work TERMINATED and interrupts the
 * worker, and dispose also stops its loop.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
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
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ThreadUtils;

public class LocalTaskDispatcher implements TaskDispatcher, Disposable {

	private final DataStore dataStore;
	/**
	 * Unbounded, so add never blocks a dispatching caller.
	 */
	private final BlockingQueue<TaskRun> queue = new LinkedBlockingQueue<>();
	private final ListenersFactory listenersFactory = new ListenersFactory();
	private final Listeners<TaskRun> runStartedListeners = listenersFactory.create();
	private final Listeners<TaskRun> runFinishedListeners = listenersFactory.create();
	/**
	 * NONE means no session is set, and createTaskRunDescriptor refuses to register tasks until a
	 * real descriptor is supplied.
	 */
	private volatile SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
	private String masterControllerId = "none";
	/**
	 * Holds the run the worker is executing and is null while it waits, so other threads can see
	 * current work.
	 */
	private volatile TaskRun runningTaskRun = null;

	private volatile boolean alive = true;
	private final Thread thread = new Thread(this::runnable, "_LocalTaskDispatcher");

	
	/**
	 * The worker blocks on the queue until a run arrives. An Interruption, from the wait or from
	 * the run, is swallowed so the loop rechecks alive and goes back to waiting unless dispose has
	 * cleared it.
	 */
	private void runnable() {
		while(alive) {
			try {
				runningTaskRun = ThreadUtils.take(queue);
				try {
					runningTaskRun.run();
				} finally {
					// Cleared in finally so a run that throws is not still reported as running.
					runningTaskRun = null;
				}
			} catch (Interruption ignore) {
			}
		}
	}

	public LocalTaskDispatcher(DataStore dataStore, SystemActivityDescriptor sessionSystemActivityDescriptor, String masterControllerId) {
        if(dataStore == null) throw new IllegalArgumentException("dataStore == null");
        if(sessionSystemActivityDescriptor == null) throw new IllegalArgumentException("sessionSystemActivityDescriptor == null");
        if(masterControllerId == null) throw new IllegalArgumentException("masterControllerId == null");
        this.dataStore = dataStore;
        this.sessionSystemActivityDescriptor = sessionSystemActivityDescriptor;
        this.masterControllerId = masterControllerId;
		// Started only after every field is assigned, so the worker never sees a half-built
		// dispatcher.
		thread.start();
	}

	public SystemActivityDescriptor getSessionSystemActivityDescriptor() {
		return sessionSystemActivityDescriptor;
	}

	/**
	 * Affects only tasks registered after this call. Runs already queued keep the session and
	 * controller id they were created with.
	 */
	public void setSessionSystemActivityDescriptor(SystemActivityDescriptor sessionSystemActivityDescriptor, String masterControllerId) {
		this.sessionSystemActivityDescriptor = sessionSystemActivityDescriptor;
		this.masterControllerId = masterControllerId;
	}

	@Override
    public TaskDescriptor dispatch(TaskProperties taskProperties, SystemActivityType systemActivityType) throws TaskDispatcherException {
        if(taskProperties == null) throw new IllegalArgumentException("taskProperties == null");
	    // Wraps the single task in a one-element array and returns the only descriptor.
	    return dispatchAll(new TaskProperties[]{taskProperties}, systemActivityType)[0];
    }

    public TaskDescriptor[] dispatchAll(TaskProperties[] allTaskProperties, SystemActivityType systemActivityType) throws TaskDispatcherException {
        if(allTaskProperties == null) throw new IllegalArgumentException("allTaskProperties == null");
        TaskDescriptor[] res = new TaskDescriptor[allTaskProperties.length];

		// Each task is registered and queued before the next is handled. If one fails, the tasks
		// before it stay queued, but no array is returned.
		for(int i = 0; i < allTaskProperties.length; i++) {
			TaskProperties taskProperties = allTaskProperties[i];
			TaskRunDescriptor taskRunDescriptor;
			TaskRun taskRun;
			try {
				// A missing or empty user id is filled in on the caller's own TaskProperties
				// object.
				if(taskProperties.getUserId() == null || taskProperties.getUserId().isEmpty()){
					taskProperties.setUserId(FewsUtils.getTruncatedUserId());
				}
				taskRunDescriptor = createTaskRunDescriptor(taskProperties, systemActivityType);
				taskRun = new TaskRun(dataStore, taskRunDescriptor);
			} catch (Exception e){
				throw new TaskDispatcherException(e.getMessage(), e);
			}
			// Listeners are attached before queue.add, because the worker may start the run as
			// soon as it is queued.
			taskRun.setRunStartedListeners(runStartedListeners);
			taskRun.setRunFinishedListeners(runFinishedListeners);
			queue.add(taskRun);
			res[i] = taskRunDescriptor.getTaskDescriptor();
		}

		return res;
	}

	public BlockingQueue<TaskRun> getQueue() {
		return queue;
	}

	/**
	 * The run is registered in the data store but not queued. The caller decides how to execute
	 * it.
	 */
	public TaskRun createTaskRun(TaskProperties taskProperties, SystemActivityType systemActivityType) throws TaskDispatcherException, DataStoreException, WorkflowException {
		return new TaskRun(dataStore, createTaskRunDescriptor(taskProperties, systemActivityType));
	}

	/**
	 * Makes three data store records in order: a task descriptor, a run activity descriptor under
	 * the session, and a task run descriptor. The task run descriptor links the first two, carries
	 * the master controller id, and is stamped with virtual time rounded to whole seconds.
	 */
	public TaskRunDescriptor createTaskRunDescriptor(TaskProperties taskProperties, SystemActivityType systemActivityType) throws TaskDispatcherException, DataStoreException, WorkflowException {
		if(systemActivityType != null && systemActivityType == SystemActivityType.FS) throw new IllegalArgumentException("systemActivityType == SystemActivityType.FS not allowed for local task dispatcher");
		if(sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE) throw new IllegalStateException("sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE");

		// With no type given, an OC session defaults to IFD and any other session type to SO.
		if(systemActivityType == null)
			systemActivityType = sessionSystemActivityDescriptor.getType() == SystemActivityType.OC ? SystemActivityType.IFD : SystemActivityType.SO;

		// create a new taskDescriptor
		TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add(sessionSystemActivityDescriptor, systemActivityType, taskProperties);

		// create new systemActivityDescriptor
		SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addRun(sessionSystemActivityDescriptor, systemActivityType);

		// create a new taskRunDescriptor
		return dataStore.getRuns().getTaskRunDescriptors().add(systemActivityDescriptor, taskDescriptor, masterControllerId, DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
	}

	public boolean isTaskRunning(){
		return !queue.isEmpty() || runningTaskRun != null;
	}

	public void addTaskRunStartedListener(Object owner, Listener<TaskRun> listener) {
		runStartedListeners.add(owner, listener);
	}

	public void addTaskRunFinishedListener(Object owner, Listener<TaskRun> listener) {
		runFinishedListeners.add(owner, listener);
	}

	public void removeListeners(Object owner) {
		listenersFactory.removeListeners(owner);
	}

	/**
	 * Pending runs are marked and dropped first, then the current one. The field is read once into
	 * a local because the worker may clear it at any moment.
	 */
	public void terminateRunningAndPending() {
        for(TaskRun taskRun: queue) terminate(taskRun);
        queue.clear();
        TaskRun runningTaskRun = this.runningTaskRun;
        if(runningTaskRun != null) terminate(runningTaskRun);
        thread.interrupt();
    }

	/**
	 * Runs that are already terminated are skipped. A failing status update is ignored so the
	 * remaining runs still get terminated.
	 */
	private static void terminate(TaskRun taskRun) {
		TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
		if(taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return;

		try {
			taskRunDescriptor.setStatus(TaskRunStatus.TERMINATED);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Lists pending runs in queue order, followed by the one running, if any.
	 */
	public TaskRunDescriptorSelection getTaskRunDescriptors() {
		List<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>();
		for(TaskRun taskRun: queue) res.add(taskRun.getTaskRunDescriptor());
		TaskRun taskRun = runningTaskRun;
		if(taskRun != null) res.add(taskRun.getTaskRunDescriptor());
		return TaskRunDescriptorSelection.asSelection(res);
	}

	@Override
	public void dispose() {
		// alive is cleared before the interrupt so the loop exits instead of taking another run.
		alive = false;
		terminateRunningAndPending();
		ThreadUtils.stop(new Thread[]{thread});
	}
}
