/*
 * Hands tasks to a data store rather than running them: each task is stamped with the session's
 * owner id and a user id, then added as task descriptors under the session's system activity and
 * flushed. setSessionSystemActivityDescriptor must be called first, because dispatch and
 * dispatchAll both throw IllegalStateException while the session descriptor is still NONE.
 * dispatch wraps one task in a one-element array and reuses dispatchAll. A DataStoreException from
 * adding or flushing is rethrown as TaskDispatcherException.
 */
package nl.ixvodex.fews.system.dispatcher.remote;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoteTaskDispatcher implements TaskDispatcher
{
	private static final Logger log = LogManager.getLogger();

	private final DataStore dataStore;

	/**
	 * Volatile so that a session set on one thread is read by dispatching threads; the starting
	 * value NONE means no session has been set yet.
	 */
	private volatile SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;

	public RemoteTaskDispatcher(DataStore dataStore)
	{
		Arguments.require.notNull(dataStore);
		this.dataStore = dataStore;
	}

	public void setSessionSystemActivityDescriptor(SystemActivityDescriptor sessionSystemActivityDescriptor)
	{
		this.sessionSystemActivityDescriptor = sessionSystemActivityDescriptor;
	}

	public TaskDescriptor dispatch(TaskProperties taskProperties, SystemActivityType systemActivityType, RegionConfig regionConfig) throws TaskDispatcherException
	{
		if (sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE)
			throw new IllegalStateException("sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE");
		TaskDescriptor[] taskDescriptors = dispatchAll(new TaskProperties[]{taskProperties}, systemActivityType, regionConfig);
		// Returns the first element of what dispatchAll gives for the one-element array, or null
		// when dispatchAll returns null.
		return taskDescriptors == null ? null : taskDescriptors[0];
	}

	public TaskDescriptor[] dispatchAll(TaskProperties[] tasks, SystemActivityType systemActivityType, RegionConfig regionConfig) throws TaskDispatcherException
	{
		if (sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE)
			throw new IllegalStateException("sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE");
		// Only FS or null is accepted; the store call below always passes FS, so a null type is
		// treated as FS.
		if (systemActivityType != null && systemActivityType != SystemActivityType.FS)
			throw new IllegalArgumentException("systemActivityType != SystemActivityType.FS");
		// An empty array returns at once, without touching the store and without a flush.
		if (tasks.length == 0)
			return TaskDescriptor.clasz.emptyArray();
		for (TaskProperties task : tasks)
		{
			// Changes the caller's TaskProperties in place, and overwrites any owner id already
			// set with the session's mc id.
			task.setOwnerMcId(sessionSystemActivityDescriptor.getMcId());
			// A null or empty user id is filled in; a non-empty one is kept as given.
			if (task.getUserId() == null || task.getUserId().isEmpty())
				task.setUserId(FewsSqlUtils.getTruncatedUserId());
		}
		try
		{
			TaskDescriptor[] taskDescriptors = dataStore.getRuns().getTaskDescriptors().addAll(sessionSystemActivityDescriptor, SystemActivityType.FS, tasks);
			// Flushes after adding so the new descriptors are written before they are returned; a
			// failing flush is wrapped the same way as a failing add.
			dataStore.flush();
			return taskDescriptors;
		}
		catch (DataStoreException dse)
		{
			throw new TaskDispatcherException(ExceptionUtils.getMessage(dse), dse);
		}
	}
}
