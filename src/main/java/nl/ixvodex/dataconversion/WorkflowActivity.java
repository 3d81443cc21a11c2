/*
 * Runs one configured workflow as a single task of the given session. run builds task properties
 * from the workflow descriptor in the default region config. It then registers a task descriptor
 * and a task run descriptor in the data store's runs, and runs the resulting TaskRun on the
 * calling thread.
 */
package nl.ixvodex.dataconversion;

import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.WorkflowException;

public class WorkflowActivity implements Activity {
    private final String workflowId;
    private final DataStore dataStore;
    private final long startTime;
    /**
     * The SO system activity of the module; every task descriptor and new system activity of this
     * workflow is created with it.
     */
    private final SystemActivityDescriptor session;

    public WorkflowActivity(DataStore dataStore, String workflowId, long startTime, SystemActivityDescriptor session) {
        this.startTime = startTime;
        this.dataStore = dataStore;
        this.workflowId = workflowId;
        this.session = session;
    }

    public String getId() {
        return workflowId;
    }

    public void run() throws Exception {
        TaskProperties taskProperties = createTaskProperties(workflowId, startTime);
        TaskRun taskRun = createTaskRun(taskProperties);
        taskRun.run();
    }

    private TaskRun createTaskRun(TaskProperties taskProperties) throws TaskDispatcherException, DataStoreException, WorkflowException, InterruptedException {
        return new TaskRun(dataStore, createTaskRunDescriptor(taskProperties));
    }

    private TaskRunDescriptor createTaskRunDescriptor(TaskProperties taskProperties) throws DataStoreException {
        // Each run adds new descriptors, including a fresh SO system activity created with the
        // session passed in, so running the activity twice gives two task records.
        TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add2(session, "", taskProperties);
        return dataStore.getRuns().getTaskRunDescriptors().add(dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO, session), taskDescriptor);
    }

    private TaskProperties createTaskProperties(String workflowId, long startTime) throws IOException {
        WorkflowDescriptor descriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
        // An unknown id fails with an IOException, which the module's performActions logs before
        // moving on to the next activity.
        if (descriptor == null) throw new IOException("Unknown workflow id provided: " + workflowId);
        TaskProperties taskProperties = new TaskProperties(descriptor);
        taskProperties.setMakeForecastCurrent(true);
        taskProperties.setForecastPriority(ForecastPriority.HIGH);
        taskProperties.setDescription("DataConversion workflow: " + descriptor);
        // The start time, the module's system time, becomes the time of this single task, so the
        // systemtime argument sets the task time of every workflow.
        taskProperties.setTaskType(new SingleTask(new Date(startTime)));
        taskProperties.setStateSelection(ModuleInstanceStateSelection.NONE);
        return taskProperties;
    }
}
