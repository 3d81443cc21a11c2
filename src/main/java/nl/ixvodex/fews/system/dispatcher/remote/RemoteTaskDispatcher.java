/*
 * Creates task records in the data store for the logged-in session and, while remote dispatching
 * is enabled, asks the SynchManager to schedule a task upload. dispatch takes the owner and the
 * default user from the session. It links the task to the session's system activity as its parent,
 * then adds and flushes it. After a one-second pause it triggers the upload.
 * enableRemoteDispatching needs a logged-in session and sets the manager and flag that dispatch
 * reads; disableRemoteDispatching clears both.
 */
package nl.ixvodex.fews.system.dispatcher.remote;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class RemoteTaskDispatcher implements TaskDispatcher {
	private static final Logger log = Logger.getLogger(RemoteTaskDispatcher.class);

	private OCSession session;
	private SynchManager synchManager;
	private boolean dispatchRemotely;
	private DataStore dataStore;

	public RemoteTaskDispatcher(OCSession session, DataStore dataStore) {
		if (session == null) throw new IllegalArgumentException("Session is null.");
		if (dataStore == null) throw new IllegalArgumentException("DataStore is null.");
		this.session = session;
		this.dataStore = dataStore;
	}

	/**
	 * Returns null instead of throwing when the session is not logged in, and leaves the task
	 * properties unchanged in that case.
	 */
	public TaskDescriptor dispatch(TaskProperties taskProperties) throws TaskDispatcherException {
		// test if we are connected to the Master Controller
		if (!session.isLoggedIn()) {
			log.warn("TaskDispatcher.NotLoggedOn: " + "To run a task please log on to a MasterController.");
			return null;
		}

		// set session owner properties
		taskProperties.setOwnerMcId(session.getMcId());
		// The session's user id is filled in only when the caller gave none or an empty one, so a
		// caller-supplied user is kept.
		if (taskProperties.getUserId() == null || taskProperties.getUserId().length() == 0)
			taskProperties.setUserId(session.getUserId());

		// find the caller SystemActivityDescriptor to add it as parent of the task
		SystemActivityDescriptor parentSystemActivity = dataStore.getRuns().getSystemActivityDescriptors().get(
				session.getSessionTaskRunId());
		// The session's task run id must match a known system activity; otherwise no task is
		// created.
		if (parentSystemActivity == null)
			throw new TaskDispatcherException("Unknown system activity descriptor '" + session.getSessionTaskRunId()
								+ "'");
		taskProperties.setCreationTaskRunId(parentSystemActivity.getId());

		// add task to DataStore
		TaskDescriptor taskDescriptor;
		// add and flush share one try, so a store failure in either is rethrown as a
		// TaskDispatcherException carrying the original cause.
		try {
			taskDescriptor = dataStore.getRuns().getTaskDescriptors().add(parentSystemActivity,
								taskProperties.getDescription(), taskProperties);
			dataStore.flush();
		} catch (DataStoreException e) {
			throw new TaskDispatcherException(ExceptionUtils.getMessage(e), e);
		}

		// short pause before notifying the synchronisation
		try {
			// An interrupt only cuts the pause short; it is swallowed and dispatch carries on.
			Thread.sleep(1000);
		} catch (InterruptedException ignored) {}

		// notify Synchronize Server
		if (dispatchRemotely && session.isLoggedIn()) {
			try {
				synchManager.scheduleTasksUpload();
				String msg = "TaskDispatcher.SynchTaskCreated: " + "Created a Task for "
									+ taskProperties.getWorkflowId() + " with Id " + taskDescriptor.getId();
				if (taskDescriptor.getWhatIfScenarioDescriptor() != null)
					msg += " and whatif " + taskDescriptor.getWhatIfScenarioDescriptor().getName();
				msg += " and added to synchronisation queue.";
				log.info(msg);
			} catch (SynchException e) {
				throw new TaskDispatcherException("Could not send task to Master Controller.", e);
			}
		}
		return taskDescriptor;
	}

	public TaskDescriptor[] dispatchAll(TaskProperties[] allTaskProperties) throws TaskDispatcherException {
		// Results line up with the input by index; an entry is null where dispatch returned null
		// for a session that was not logged in. An exception stops the loop, and tasks already
		// added stay in the store.
		TaskDescriptor[] res = new TaskDescriptor[allTaskProperties.length];
		for (int i = 0; i < allTaskProperties.length; i++)
			res[i] = dispatch(allTaskProperties[i]);
		return res;
	}

	public void enableRemoteDispatching(SynchManager synchManager) {
		if (synchManager == null) throw new IllegalArgumentException("Illegal SynchManager.");
		// Enabling requires a login now, but dispatch still checks the login on every call.
		if (!session.isLoggedIn()) throw new IllegalStateException("The session is not connected.");
		this.synchManager = synchManager;
		this.dispatchRemotely = true;
	}

	public void disableRemoteDispatching() {
		this.synchManager = null;
		this.dispatchRemotely = false;
	}

	public boolean isDispatchRemotely() {
		return dispatchRemotely;
	}
}
