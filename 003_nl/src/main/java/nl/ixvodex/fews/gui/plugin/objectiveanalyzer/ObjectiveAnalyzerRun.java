/*
 * Runs one workflow, given by its descriptor id, as a single task at a fixed time zero and reports
 * progress to a message listener. run() calls sendForecast(), which builds the task properties in
 * createTaskProperties() and hands them to the local task dispatcher as an IFD activity. The
 * resulting task run descriptor is kept so callers can read it through getTaskRunDescriptor()
 * after run() returns.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.util.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.WorkflowException;

import org.apache.log4j.Logger;

public class ObjectiveAnalyzerRun implements Runnable {
    private static final Logger log = Logger.getLogger(ObjectiveAnalyzerRun.class);

    private ObjectiveAnalyzerMessageListener messageListener = ObjectiveAnalyzerMessageListener.NONE;
    private String workflowDescriptorId;
    private long timeZero;
    private LocalTaskDispatcher taskDispatcher;
    private TaskRunDescriptor taskRunDescriptor = null;


    protected ObjectiveAnalyzerRun(final ObjectiveAnalyzerMessageListener messageListener
            , final String workflowDescriptorId
            , final LocalTaskDispatcher taskDispatcher
            , final long timeZero) {
        if (messageListener == null) throw new IllegalArgumentException("Argument 'messageListener' is null.");
        if (taskDispatcher == null) throw new IllegalArgumentException("Argument 'taskDispatcher' is null.");
        if (workflowDescriptorId == null)
            throw new IllegalArgumentException("Argument 'workflowDescriptorId' is null.");
        this.workflowDescriptorId = workflowDescriptorId;
        this.taskDispatcher = taskDispatcher;
        this.messageListener = messageListener;
        this.timeZero = timeZero;
    }


    /**
     * Null before the first run, while a run is in progress and after a failed run; it is set only
     * when sendForecast() returns.
     */
    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }


    @Override
    public void run() {
        // Cleared first so that a failed run never leaves the descriptor of an earlier run
        // visible.
        taskRunDescriptor = null;
        messageListener.fire("ObjectiveAnalyzer.Running");
        log.info(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventRunning"));
        try {
            // The inner catch handles every exception from sendForecast() with the WorkflowFailed
            // key. The outer catch is reached only when reporting that failure itself throws, and
            // it then fires EventFailed instead. Both return early, so EventCompleted fires only
            // on success.
            try {
                taskRunDescriptor = sendForecast();
            } catch (Exception e) {
                messageListener.fire("ObjectiveAnalyzer.WorkflowFailed");
                log.error(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.WorkflowFailed"), e);
                return;
            }
        } catch (Exception e) {
            messageListener.fire("ObjectiveAnalyzer.EventFailed");
            log.error(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventFailed"), e);
            return;
        }
        messageListener.fire("ObjectiveAnalyzer.EventCompleted");
        log.info(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventCompleted"));
    }


    /**
     * Runs the task synchronously on the calling thread, because taskRun.run() must finish before
     * its descriptor is read. A null descriptor is turned into an exception, so a normal return
     * never yields null.
     */
    protected TaskRunDescriptor sendForecast() throws Exception
            , WorkflowException
            , DataStoreException {
        TaskProperties taskProperties = createTaskProperties();
        if (taskProperties != null) {
            TaskRun taskRun = taskDispatcher.createTaskRun(taskProperties, SystemActivityType.IFD);
            taskRun.run();
            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
            if (taskRunDescriptor == null) throw new Exception("Returned TaskRunDescriptor Empty");
            return taskRunDescriptor;
        } else {
            throw new Exception("Problem starting workflow");
        }
    }


    /**
     * Builds properties for the configured workflow with normal priority and a single task whose
     * time zero is the timeZero millisecond value wrapped in a Date.
     */
    private TaskProperties createTaskProperties() {
        TaskProperties taskProperties = null;
        taskProperties = new TaskProperties(this.workflowDescriptorId);
        taskProperties.setForecastPriority(ForecastPriority.NORMAL);
        SingleTask singleTaskType = new SingleTask(new Date(timeZero));
        taskProperties.setTaskType(singleTaskType);
        return taskProperties;
    }
}
