/*
 * Runs one workflow as a single forecast task on a local task dispatcher and reports progress to a
 * message listener. run fires a running message, then calls sendForecast, which builds task
 * properties for the workflow id at timeZero, has the dispatcher create a task run and calls its
 * run method on the current thread. On success the resulting TaskRunDescriptor is kept for
 * getTaskRunDescriptor and a completed message is fired; an exception from sendForecast instead
 * fires a failure message and leaves the descriptor null.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.util.Date;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.WorkflowException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectiveAnalyzerRun implements Runnable {

    private static final Logger log = LogManager.getLogger();
    /**
     * Starts as NONE, but the constructor always replaces it with a non-null listener.
     */
    private ObjectiveAnalyzerMessageListener messageListener = ObjectiveAnalyzerMessageListener.NONE;
    private String workflowDescriptorId;
    private long timeZero;
    private LocalTaskDispatcher taskDispatcher;
    /**
     * Reset to null at the start of each run and set only when sendForecast succeeds.
     */
    private TaskRunDescriptor taskRunDescriptor = null;

    /**
     * Rejects a null listener, dispatcher or workflow id; timeZero is taken as milliseconds for
     * the task date and is not checked.
     */
    protected ObjectiveAnalyzerRun(final ObjectiveAnalyzerMessageListener messageListener, final String workFlowDescriptorId, LocalTaskDispatcher taskDispatcher, final long timeZero) {
        if (messageListener == null) {
            throw new IllegalArgumentException("Argument 'messageListener' is null.");
        }
        if (taskDispatcher == null) {
            throw new IllegalArgumentException("Argument 'taskDispatcher' is null.");
        }
        if (workFlowDescriptorId == null) {
            throw new IllegalArgumentException("Argument 'workflowDescriptorId' is null.");
        }
        this.workflowDescriptorId = workFlowDescriptorId;
        this.taskDispatcher = taskDispatcher;
        this.messageListener = messageListener;
        this.timeZero = timeZero;
    }

    /**
     * Returns null before run, during a run, or after a failed run.
     */
    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    @Override
    public void run() {
        taskRunDescriptor = null;
        messageListener.fire("ObjectiveAnalyzer.Running");
        log.info(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventRunning"));
        try {
            // Every exception from sendForecast, including a missing descriptor, is reported as a
            // workflow failure and ends run before the completed message is fired.
            try {
                taskRunDescriptor = sendForecast();
            } catch (Exception ex) {
                messageListener.fire("ObjectiveAnalyzer.WorkflowFailed");
                log.error(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.WorkflowFailed"), ex);
                return;
            }
        } catch (Exception ex) {
            messageListener.fire("ObjectiveAnalyzer.EventFailed");
            log.error(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventFailed"), ex);
            return;
        }
        messageListener.fire("ObjectiveAnalyzer.EventCompleted");
        log.info(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventCompleted"));
    }

    protected TaskRunDescriptor sendForecast() throws Exception, WorkflowException, DataStoreException {

        TaskProperties taskProperties;
        if ((taskProperties = createTaskProperties()) != null) {

            // Creates an IFD activity run using the client config file; its run method is called
            // on this thread before the descriptor is read.
            TaskRun taskRun = taskDispatcher.createTaskRun(taskProperties, SystemActivityType.IFD, null, FewsInstance.getClientConfigFile());

            taskRun.run();

            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
            // A run that produced no descriptor is turned into an exception so that run reports it
            // as a workflow failure.
            if (taskRunDescriptor != null) {
                return taskRunDescriptor;
            } else {
                throw new Exception("Returned TaskRunDescriptor Empty");
            }
        } else {
            throw new Exception("Problem starting workflow");
        }
    }

    private TaskProperties createTaskProperties() {

        // The task gets normal priority and a single task dated at timeZero, converted from
        // milliseconds to a Date.
        TaskProperties taskProperties = new TaskProperties(workflowDescriptorId);

        // Set default value of workflow to Normal
        taskProperties.setForecastPriority(ForecastPriority.NORMAL);

        // Set the taskType to Single Forecast
        SingleTask taskType = new SingleTask(new Date(timeZero));
        taskProperties.setTaskType(taskType);

        return taskProperties;
    }
}
