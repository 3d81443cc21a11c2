/*
 * Runs one configured workflow as a single task on a local task dispatcher and reports progress
 * through a message listener. run() builds task properties from the workflow id and time zero, has
 * the dispatcher create a task run, runs it, and keeps the resulting descriptor for
 * getTaskRunDescriptor(). The listener first gets a running message, then either a failure message
 * or a completion message. Every path through run() also writes the matching message to the log.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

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

public class ObjectiveAnalyzerRun
    implements Runnable
{

    private static final Logger log = LogManager.getLogger();

    private ObjectiveAnalyzerMessageListener messageListener = ObjectiveAnalyzerMessageListener.NONE;
    private String workflowDescriptorId;
    private long timeZero;
    private LocalTaskDispatcher taskDispatcher;
    /**
     * Holds the descriptor of the last successful run only; it is null before any run and after a
     * failed one.
     */
    private TaskRunDescriptor taskRunDescriptor = null;

    protected ObjectiveAnalyzerRun(ObjectiveAnalyzerMessageListener messageListener, String workflowDescriptorId, LocalTaskDispatcher taskDispatcher, long timeZero)
    {
        if (messageListener == null)
            throw new IllegalArgumentException("Argument 'messageListener' is null.");

        if (taskDispatcher == null)
            throw new IllegalArgumentException("Argument 'taskDispatcher' is null.");

        if (workflowDescriptorId == null)
            throw new IllegalArgumentException("Argument 'workflowDescriptorId' is null.");

        this.workflowDescriptorId = workflowDescriptorId;
        this.taskDispatcher = taskDispatcher;
        this.messageListener = messageListener;
        this.timeZero = timeZero;
    }

    public TaskRunDescriptor getTaskRunDescriptor()
    {
        return taskRunDescriptor;
    }

    @Override
    public void run()
    {
        // Resetting first means a failed run never leaves the previous run's descriptor visible to
        // callers.
        taskRunDescriptor = null;
        messageListener.fire("ObjectiveAnalyzer.Running");
        log.info(Messages.get("ObjectiveAnalyzer.EventRunning"));
        try
        {
            try
            {
                // Failures in building, dispatching or running the task all land in the catch
                // below, including a run that returns no descriptor.
                taskRunDescriptor = sendForecast();
            }
            catch (Exception e)
            {
                messageListener.fire("ObjectiveAnalyzer.WorkflowFailed");
                log.error(Messages.get("ObjectiveAnalyzer.WorkflowFailed"), e);
                return;
            }
        }
        catch (Exception e)
        {
            // Reached only when the inner handler itself throws, for example from the listener or
            // the logger.
            messageListener.fire("ObjectiveAnalyzer.EventFailed");
            log.error(Messages.get("ObjectiveAnalyzer.EventFailed"), e);
            return;
        }
        messageListener.fire("ObjectiveAnalyzer.EventCompleted");
        log.info(Messages.get("ObjectiveAnalyzer.EventCompleted"));
    }


    protected TaskRunDescriptor sendForecast() throws Exception, WorkflowException, DataStoreException
    {
        TaskProperties task = createTaskProperties();
        if (task != null)
        {
            TaskRun taskRun = taskDispatcher.createTaskRun(task);
            // The descriptor is read only after this call returns, so it reflects the run that
            // just finished.
            taskRun.run();

            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
            if (taskRunDescriptor == null)
                throw new Exception("Returned TaskRunDescriptor Empty");

            return taskRunDescriptor;
        }
        else
        {
            throw new Exception("Problem starting workflow");
        }
    }


    private TaskProperties createTaskProperties()
    {
        // timeZero is in epoch milliseconds and becomes the trigger time of the single task.
        Date triggerDate = new Date(timeZero);

        TaskProperties task = new TaskProperties(workflowDescriptorId);
        task.setForecastPriority(ForecastPriority.NORMAL);
        task.setTaskType(new SingleTask(triggerDate));
        return task;

    }

}
