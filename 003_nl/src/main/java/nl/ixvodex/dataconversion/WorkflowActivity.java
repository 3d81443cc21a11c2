/*
 * Starts one configured workflow as a task run in the data store. run builds task properties from
 * the default region's workflow descriptor, registers a task descriptor and then a task run
 * descriptor under the given session, and runs the resulting TaskRun directly. Each call to run
 * registers a new task and task run.
 */
package nl.ixvodex.dataconversion;

import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.util.ConfigFile;

public class WorkflowActivity implements Activity {

	private final String workflowId;
	private final DataStore dataStore;
	private final long startTime;
	private final SystemActivityDescriptor session;

	public WorkflowActivity(final DataStore dataStore, final String workflowId, final long startTime, final SystemActivityDescriptor session) {
		this.startTime = startTime;
		this.dataStore = dataStore;
		this.workflowId = workflowId;
		this.session = session;
	}

	public String getId() {
		return workflowId;
	}

	/**
	 * Properties are built first, so an unknown workflow id fails before any descriptor is written
	 * to the data store.
	 */
	public void run() throws Exception {
		final TaskProperties properties = createTaskProperties(workflowId, startTime);

		final TaskRun taskRun = createTaskRun(properties);
		taskRun.run();
	}

	private TaskRun createTaskRun(final TaskProperties properties) throws DataStoreException {
		final TaskRunDescriptor taskRunDescriptor = createTaskRunDescriptor(properties);

		return new TaskRun(dataStore, taskRunDescriptor, ConfigFile.NONE, false);
	}

	private TaskRunDescriptor createTaskRunDescriptor(final TaskProperties properties) throws DataStoreException {
		final TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add(session, properties);
		// The task run descriptor depends on the task descriptor just added, so these two adds
		// must stay in this order.
		return dataStore.getRuns().getTaskRunDescriptors().add(session, SystemActivityType.SO, taskDescriptor);
	}

	/**
	 * Every run uses the startTime given at construction, so repeated runs request a task at the
	 * same time.
	 */
	private TaskProperties createTaskProperties(final String workflowId, final long startTime) throws IOException {
		final WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
		if (workflowDescriptor == null) throw new IOException("Unknown workflow id provided: " + workflowId);

		final TaskProperties properties = new TaskProperties(workflowDescriptor);
		properties.setMakeForecastCurrent(true);
		properties.setForecastPriority(ForecastPriority.HIGH);
		// The description embeds the descriptor's string form, not the workflow id.
		properties.setDescription("DataConversion workflow: " + workflowDescriptor);
		properties.setTaskType(new SingleTask(new Date(startTime)));
		properties.setStateSelection(StateSelection.NONE);
		return properties;
	}


}
