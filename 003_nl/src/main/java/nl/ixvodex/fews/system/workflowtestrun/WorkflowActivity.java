/*
 * Runs one workflow as a task during a workflow test run. An instance gets either a workflow
 * descriptor, from which task properties are built at run time using the given start time, or
 * ready-made task properties. run registers a task descriptor, a fresh system activity descriptor
 * and a task run descriptor in the data store, then executes a TaskRun over them, wrapping any
 * failure with the task description.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.util.Date;

import nl.ixvodex.fews.system.data.DataStore;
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

public class WorkflowActivity implements Activity {
	private DataStore dataStore;
	private SystemActivityDescriptor systemActivityDescriptor;
	private WorkflowDescriptor workflowDescriptor;
	private TaskProperties taskProperties;
	private long startTime;

	public WorkflowActivity(DataStore dataStore, WorkflowDescriptor workflowDescriptor, long startTime,
			SystemActivityDescriptor descriptor) {
		this.dataStore = dataStore;
		this.workflowDescriptor = workflowDescriptor;
		this.taskProperties = TaskProperties.NONE;
		this.systemActivityDescriptor = descriptor;
		this.startTime = startTime;
	}

	public WorkflowActivity(DataStore dataStore, TaskProperties taskProperties, long startTime,
			SystemActivityDescriptor descriptor) {
		this.dataStore = dataStore;
		this.workflowDescriptor = WorkflowDescriptor.NONE;
		this.taskProperties = taskProperties;
		this.systemActivityDescriptor = descriptor;
		this.startTime = startTime;
	}

	@Override
	public void run() throws WorkflowTestRunException {
		// Each constructor sets the unused input to its NONE value, so this identity check picks
		// the path the instance was built for.
		TaskProperties props = workflowDescriptor != WorkflowDescriptor.NONE ?
				createTaskProperties(workflowDescriptor, startTime) : taskProperties;
		try {
			TaskRun taskRun = createTaskRun(props);
			taskRun.run();
		} catch (Exception e) {
			throw new WorkflowTestRunException("Error occurred during workflow: " + props.getDescription(), e);
		}
	}

	private TaskRun createTaskRun(TaskProperties taskProperties) throws Exception {
		return new TaskRun(dataStore, createTaskRunDescriptor(taskProperties));
	}

	private TaskRunDescriptor createTaskRunDescriptor(TaskProperties taskProperties) throws Exception {
		// The descriptor passed to the constructor is attached to the task, while the task run
		// below gets a newly added SO activity descriptor.
		final TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add(systemActivityDescriptor, taskProperties);
		final SystemActivityDescriptor newSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
		// Both descriptors must exist before this call, which is why the two additions come first.
		return dataStore.getRuns().getTaskRunDescriptors().add(newSystemActivityDescriptor, taskDescriptor);
	}

	private TaskProperties createTaskProperties(WorkflowDescriptor workflowDescriptor, long startTime) {
		TaskProperties res = new TaskProperties(workflowDescriptor);
		res.setMakeForecastCurrent(true);
		res.setForecastPriority(ForecastPriority.HIGH);
		res.setDescription("Workflowtest workflow: " + workflowDescriptor);
		// startTime is read as epoch milliseconds, making the workflow a single task run at that
		// moment.
		res.setTaskType(new SingleTask(new Date(startTime)));
		res.setStateSelection(StateSelection.NONE);
		return res;
	}
}
