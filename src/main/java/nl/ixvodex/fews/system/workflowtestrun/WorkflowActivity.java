/*
 * Runs one named workflow as a single forecast task at a fixed start time. The constructor builds
 * the task properties once. Each call to run looks up the creator descriptor in the data store,
 * registers a task descriptor, a new system activity descriptor and a task run descriptor, and
 * then executes a local TaskRun on them. Any failure reaches the caller as a
 * WorkflowTestRunException.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.util.Date;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.WorkflowException;

public class WorkflowActivity implements Activity
{
	/**
	 * Built once in the constructor and reused by every run; createTaskRunDescriptor writes the
	 * creation id onto this same object.
	 */
	TaskProperties props;

	private DataStore dataStore;

	private SystemActivityDescriptor systemActivityDescriptor;

	public WorkflowActivity(DataStore dataStore, String workflowId, long startTime, SystemActivityDescriptor systemActivityDescriptor)
	{
		this.dataStore = dataStore;
		// startTime is in epoch milliseconds, because createTaskProperties passes it to new Date
		// for the single task.
		props = createTaskProperties(workflowId, startTime);
		this.systemActivityDescriptor = systemActivityDescriptor;
	}

	@Override
	public void run() throws WorkflowTestRunException
	{
		try
		{
			// Each call creates fresh run records in the store, so running the same activity twice
			// registers two task runs.
			TaskRun taskRun = createTaskRun(props);
			taskRun.run();
		}
		catch (Exception e)
		{
			// Every exception is wrapped, runtime ones included, and the message carries the
			// description "Workflowtest workflow: <id>".
			throw new WorkflowTestRunException("Error occured during workflow: " + props.getDescription(), e);
		}
	}

	private TaskRun createTaskRun(TaskProperties taskProperties) throws TaskDispatcherException, DataStoreException, WorkflowException
	{
		return new TaskRun(dataStore, createTaskRunDescriptor(taskProperties));
	}

	private TaskRunDescriptor createTaskRunDescriptor(TaskProperties taskProperties) throws TaskDispatcherException, DataStoreException, WorkflowException
	{
		// The descriptor is looked up by id in the store, not taken from the field, so an id the
		// store does not know fails here before anything is added.
		SystemActivityDescriptor creator = dataStore.getRuns().getSystemActivityDescriptors().get(systemActivityDescriptor.getId());
		if (creator == null)
		{
			throw new TaskDispatcherException("Unknown system activity descriptor '" + systemActivityDescriptor.getId() + "'");
		}
		taskProperties.setCreationTaskRunId(creator.getId());

		// The task descriptor must exist before the task run descriptor that references it is
		// added.
		TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add2(creator, "", taskProperties);

		// This local shadows the field: the task run is tied to the newly added descriptor derived
		// from the creator, while the field only supplies the creator's id.
		SystemActivityDescriptor systemActivityDescriptor;
		systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO, creator);

		return dataStore.getRuns().getTaskRunDescriptors().add(systemActivityDescriptor, taskDescriptor);
	}

	private TaskProperties createTaskProperties(String workflowId, long startTime)
	{
		TaskProperties res = new TaskProperties(workflowId);
		res.setMakeForecastCurrent(true);
		res.setForecastPriority(ForecastPriority.HIGH);
		res.setDescription("Workflowtest workflow: " + workflowId);
		res.setTaskType(new SingleTask(new Date(startTime)));
		long relativeColdStateTime = 0;
		res.setStateSelection(new ColdModuleInstanceStateSelection(relativeColdStateTime));

		return res;
	}
}
