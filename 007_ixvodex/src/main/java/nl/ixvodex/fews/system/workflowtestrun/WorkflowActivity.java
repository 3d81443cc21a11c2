/*
 * Runs one workflow as a task in the data store, as a step of a workflow test run. It is built
 * either from a workflow descriptor plus a forecast start time, in which case run builds the task
 * properties itself, or from ready-made task properties. run registers a task descriptor and then
 * a task run descriptor under the given system activity, and runs a TaskRun on them. Any exception
 * becomes a WorkflowTestRunException naming the task description.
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

    /**
     * The workflow variant: taskProperties stays NONE and is derived in run.
     */
    public WorkflowActivity(DataStore dataStore, WorkflowDescriptor workflowDescriptor, long forecastStartTime,
                            SystemActivityDescriptor systemActivityDescriptor) {
        this.dataStore = dataStore;
        this.taskProperties = TaskProperties.NONE;
        this.workflowDescriptor = workflowDescriptor;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.startTime = forecastStartTime;
    }

    /**
     * The task-properties variant: workflowDescriptor is NONE, so run uses these properties as
     * given and the forecast start time does not change them.
     */
    public WorkflowActivity(DataStore dataStore, TaskProperties taskProperties, long forecastStartTime,
                            SystemActivityDescriptor systemActivityDescriptor) {
        this.dataStore = dataStore;
        this.workflowDescriptor = WorkflowDescriptor.NONE;
        this.taskProperties = taskProperties;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.startTime = forecastStartTime;
    }

    @Override
    public void run() throws WorkflowTestRunException {
        // The NONE check tells which constructor was used; the local variable shadows the field of
        // the same name.
        TaskProperties taskProperties = (this.workflowDescriptor != WorkflowDescriptor.NONE)
                ? createTaskProperties(this.workflowDescriptor, this.startTime) : this.taskProperties;
        try {
            TaskRun taskRun = createTaskRun(taskProperties);
            taskRun.run();
        } catch (Exception e) {
            throw new WorkflowTestRunException("Error occurred during workflow: " + taskProperties.getDescription(), e);
        }
    }

    private TaskRun createTaskRun(TaskProperties taskProperties) throws Exception {
        TaskRunDescriptor taskRunDescriptor = createTaskRunDescriptor(taskProperties);
        return new TaskRun(dataStore, taskRunDescriptor, null);
    }

    /**
     * The task descriptor is added first because the task run descriptor is created from it. Both
     * are registered under the same system activity descriptor, with activity type SO.
     */
    private TaskRunDescriptor createTaskRunDescriptor(TaskProperties taskProperties) throws Exception {
        TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add(systemActivityDescriptor, taskProperties);
        return dataStore.getRuns().getTaskRunDescriptors().add(systemActivityDescriptor, SystemActivityType.SO, taskDescriptor);
    }

    /**
     * The forecast is made current with HIGH priority, runs once as a single task at
     * forecastStartTime, and no state selection is applied.
     */
    private TaskProperties createTaskProperties(WorkflowDescriptor workflowDescriptor, long forecastStartTime) {
        TaskProperties taskProperties = new TaskProperties(workflowDescriptor);
        taskProperties.setMakeForecastCurrent(true);
        taskProperties.setForecastPriority(ForecastPriority.HIGH);
        taskProperties.setDescription("Workflowtest workflow: " + workflowDescriptor);
        taskProperties.setTaskType(new SingleTask(new Date(forecastStartTime)));
        taskProperties.setStateSelection(StateSelection.NONE);
        return taskProperties;
    }
}
