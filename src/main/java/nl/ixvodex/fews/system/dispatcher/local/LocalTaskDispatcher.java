/*
 * Runs tasks in this process. dispatchAll first records each TaskProperties in the data store as a
 * task descriptor, a new system activity and a task run descriptor, all created by the session's
 * own system activity. It then wraps each in a TaskRun and queues them as jobs on one Batch, which
 * starts at the first dispatch. The session must exist before anything is dispatched; with the
 * data-store constructor that means calling setSessionSystemActivityDescriptor first. dispose
 * stops the batch, and terminateRunningAndPending marks every queued run terminated and empties
 * the queue.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.io.File;

import nl.ixvodex.fews.system.batch.Batch;
import nl.ixvodex.fews.system.batch.BatchTask;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.scheduler.Job;
import nl.ixvodex.fews.system.scheduler.JobQueue;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.swing.EventListeners;

public class LocalTaskDispatcher implements TaskDispatcher {
	/**
	 * Read by every createTaskRunDescriptor call; stays null with the second constructor until
	 * setSessionSystemActivityDescriptor is called.
	 */
	private FewsSession session;
	private DataStore dataStore;
	private Batch batch;
	/**
	 * Handed to every TaskRun that dispatchAll creates; add and remove change this one collection.
	 */
	private EventListeners taskRunListeners = new EventListeners();

	public LocalTaskDispatcher(final FewsSession session, final DataStore dataStore) {
		if (session == null) throw new IllegalArgumentException("session is null");
		if (dataStore == null) throw new IllegalArgumentException("dataStore is null");

		this.session = session;
		this.dataStore = dataStore;
		this.batch = new Batch();
	}

	/**
	 * A dispatcher whose session is given later by setSessionSystemActivityDescriptor (the web
	 * services make theirs so). The client configuration file is not read: the task runs of this
	 * build read the region's own.
	 */
	public LocalTaskDispatcher(final DataStore dataStore, final File clientConfigFile) {
		if (dataStore == null) throw new IllegalArgumentException("dataStore is null");
		this.dataStore = dataStore;
		this.batch = new Batch();
	}

	/**
	 * The tasks are dispatched as a local session of the system activity (as the explorer's local
	 * session).
	 */
	public void setSessionSystemActivityDescriptor(final SystemActivityDescriptor sessionSystemActivityDescriptor) {
		try {
			// The local session is created for the given descriptor's id. SessionException is
			// rethrown unchecked because this method declares no checked exception.
			this.session = SessionManager.getInstance().createLocalSession(sessionSystemActivityDescriptor.getId());
		} catch (SessionException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stops the batch that runs the dispatched tasks.
	 */
	public void dispose() {
		// The batch starts only in dispatchAll, so a dispatcher that never dispatched has nothing
		// to stop.
		if (batch.isStarted()) batch.stop();
	}

	@Override
	public TaskDescriptor dispatch(final TaskProperties taskProperties) throws TaskDispatcherException {
		if (taskProperties == null) throw new IllegalArgumentException("taskProperties == null");

		// A one-element array sends single dispatches down the same path, and element 0 is its
		// descriptor.
		return dispatchAll(new TaskProperties[] { taskProperties })[0];
	}

	@Override
	public TaskDescriptor[] dispatchAll(final TaskProperties[] allTaskProperties) throws TaskDispatcherException {
		if (allTaskProperties == null) throw new IllegalArgumentException("allTaskProperties == null");

		// jobs and res run parallel to the input, one entry per TaskProperties at the same index.
		final Job[] jobs = new Job[allTaskProperties.length];
		final TaskDescriptor[] res = new TaskDescriptor[allTaskProperties.length];

		for (int i = 0; i < allTaskProperties.length; i++) {
			final TaskProperties taskProperties = allTaskProperties[i];
			TaskRunDescriptor taskRunDescriptor;
			TaskRun taskRun;
			try {
				// A null or empty user id is replaced by the JVM's user.name, and the caller's
				// TaskProperties object is changed.
				if (taskProperties.getUserId() == null || taskProperties.getUserId().length() == 0) {
					taskProperties.setUserId(System.getProperty("user.name")); // Set userid from system if not set otherwise
				}
				taskRunDescriptor = createTaskRunDescriptor(taskProperties);
				taskRun = new TaskRun(dataStore, taskRunDescriptor);
			}
			catch (Exception e) {
				// Any failure here ends the whole call. Descriptors already stored for earlier
				// elements stay in the data store, but none of their jobs are queued, because jobs
				// are added only after the loop.
				throw new TaskDispatcherException(e.getMessage(), e);
			}
			taskRun.setListeners(taskRunListeners);
			// Each batch task is keyed by the id of the system activity created for its run.
			final BatchTask batchTask = new BatchTask(taskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getId(), this, Priority.NORMAL, taskRun);
			jobs[i] = new Job(this, batchTask);

			res[i] = taskRunDescriptor.getTaskDescriptor();
		}

		// Add all Jobs and start batch if necessary
		batch.addJobs(jobs);
		// Later calls add to the batch already running instead of starting it again.
		if (!batch.isStarted()) {
			batch.start();
		}

		return res;
	}

	public Batch getBatch() {
		return batch;
	}

	public TaskRun createTaskRun(final TaskProperties taskProperties) throws TaskDispatcherException, DataStoreException, WorkflowException {
		return new TaskRun(dataStore, createTaskRunDescriptor(taskProperties));
	}

	public TaskRunDescriptor createTaskRunDescriptor(final TaskProperties taskProperties) throws TaskDispatcherException, DataStoreException, WorkflowException {
		// A session type id of 0 selects OC and any other value selects SO; no region config is
		// passed.
		return createTaskRunDescriptor(taskProperties, session.getSessionTypeId() == 0 ? SystemActivityType.OC : SystemActivityType.SO, null);
	}

	/**
	 * (used by the forecast mixer) A task run of the given system activity type, dispatched
	 * now; the region config is not used by this store (it has no partition sequences).
	 */
	public TaskRunDescriptor createTaskRunDescriptor(final TaskProperties taskProperties, final SystemActivityType systemActivityType,
	                                                 final RegionConfig regionConfig) throws TaskDispatcherException, DataStoreException, WorkflowException {
		// The creator is the system activity whose id equals the session's task run id; a missing
		// entry becomes a TaskDispatcherException before anything is stored.
		final SystemActivityDescriptor creator = dataStore.getRuns().getSystemActivityDescriptors().get(session.getSessionTaskRunId());
		if (creator == null) {
			throw new TaskDispatcherException("Unknown system activity descriptor '" + session.getSessionTaskRunId() + "'");
		}

		// Set before add2 so that the stored task descriptor records its creator.
		taskProperties.setCreationTaskRunId(creator.getId());
		final TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add2(creator, "", taskProperties);
		final SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(systemActivityType, creator);
		// The run descriptor is stamped with VirtualTime rather than the wall clock.
		return dataStore.getRuns().getTaskRunDescriptors().add(systemActivityDescriptor, taskDescriptor, VirtualTime.currentTimeMillis());
	}

	public boolean isTaskRunning() {
		// True while any job, running or pending, is still in the queue.
		return batch != null && batch.getJobQueue().size() > 0;
	}

	public void addTaskRunListener(final TaskRun.TaskRunListener taskRunListener) {
		taskRunListeners.add(taskRunListener);
	}

	public void removeTaskRunListener(final TaskRun.TaskRunListener taskRunListener) {
		taskRunListeners.remove(taskRunListener);
	}

	public void terminateRunningAndPending() {
		final JobQueue jobQueue = batch.getJobQueue();
		// The queue is copied to an array first, then each run not yet terminated is marked
		// TERMINATED.
		final Object[] objects = jobQueue.toArray();
		for (int i = 0; i < objects.length; i++) {
			final Job job = (Job) objects[i];
			final BatchTask task = (BatchTask) job.getTask();
			final TaskRun taskRun = task.getTaskRun();
			final TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
			if (taskRunDescriptor.getStatus() != TaskRunStatus.TERMINATED) {
				try {
					// A failure here is ignored so that the remaining runs still get marked.
					taskRunDescriptor.setStatus(TaskRunStatus.TERMINATED);  // terminate activity
				}
				catch (Exception e) {
					// ignore exception thrown
				}
			}
		}
		// Clearing drops pending jobs; a run already executing sees only its TERMINATED status.
		jobQueue.clear();
	}

}
