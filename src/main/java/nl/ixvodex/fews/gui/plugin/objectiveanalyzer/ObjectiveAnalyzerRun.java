/*
 * Runs one workflow, identified by its descriptor id at a fixed time zero, through a local task
 * dispatcher on the thread that calls run. It reports progress as message keys to a listener and
 * logs the same events. sendForecast builds normal-priority single-task properties, creates and
 * runs the task run, and returns its descriptor, failing when none comes back. After run ends,
 * getTaskRunDescriptor returns that descriptor only if the run succeeded, and null otherwise.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.util.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.WorkflowException;

import org.apache.log4j.Logger;

public class ObjectiveAnalyzerRun implements Runnable
{
	private static final Logger log = Logger.getLogger(ObjectiveAnalyzerRun.class);
	
	private ObjectiveAnalyzerMessageListener messageListener = ObjectiveAnalyzerMessageListener.NONE;
	
	private String workflowDescriptorId;
	private long timeZero;
	private LocalTaskDispatcher taskDispatcher;
	/**
	 * Null until a run succeeds; run resets it to null at its start.
	 */
	private TaskRunDescriptor taskRunDescriptor = null;

	protected ObjectiveAnalyzerRun(ObjectiveAnalyzerMessageListener messageListener, String workflowDescriptorId, LocalTaskDispatcher taskDispatcher, long time0)
	{
		// All three object arguments are required, and a null one raises IllegalArgumentException;
		// the listener replaces the NONE default.
		if (messageListener == null)
		{
			throw new IllegalArgumentException("Argument 'messageListener' is null.");
		}
		if (taskDispatcher == null)
		{
			throw new IllegalArgumentException("Argument 'taskDispatcher' is null.");
		}
		if (workflowDescriptorId == null)
		{
			throw new IllegalArgumentException("Argument 'workflowDescriptorId' is null.");
		}
		this.workflowDescriptorId = workflowDescriptorId;
		this.taskDispatcher = taskDispatcher;
		this.messageListener = messageListener;
		this.timeZero = time0;
	}
	
	public TaskRunDescriptor getTaskRunDescriptor()
	{
		return this.taskRunDescriptor;
	}

	@Override
	public void run()
	{
		// Clearing first means a failed rerun does not leave the descriptor of an earlier run
		// visible.
		this.taskRunDescriptor = null;
		this.messageListener.fire("ObjectiveAnalyzer.Running");
		log.info(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventRunning"));
		try
		{
			// The inner catch turns any workflow failure into WorkflowFailed; the outer catch
			// handles exceptions raised while reporting that failure, firing EventFailed.
			try
			{
				this.taskRunDescriptor = sendForecast();
			}
			catch (Exception e)
			{
				this.messageListener.fire("ObjectiveAnalyzer.WorkflowFailed");
				log.error(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.WorkflowFailed"), e);
				return;
			}
		}
		catch (Exception e)
		{
			this.messageListener.fire("ObjectiveAnalyzer.EventFailed");
			log.error(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventFailed"), e);
			return;
		}
		// Reached only when sendForecast returned a descriptor.
		this.messageListener.fire("ObjectiveAnalyzer.EventCompleted");
		log.info(ObjectiveAnalyzerDisplay.getLanguage().getString("ObjectiveAnalyzer.EventCompleted"));
	}

	protected TaskRunDescriptor sendForecast() throws Exception, WorkflowException, DataStoreException
	{
		TaskProperties taskProperties = createTaskProperties();
		if( taskProperties != null )
		{
			TaskRun taskRun = taskDispatcher.createTaskRun(taskProperties);
			// The descriptor is read right after taskRun.run returns; a null descriptor is turned
			// into an exception, so run reports it as a workflow failure.
			taskRun.run();
			TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
			if( taskRunDescriptor != null )
			{
			    return taskRunDescriptor;
			}
			else
			{
				throw new Exception( "Returned TaskRunDescriptor Empty" );
			}
		}
		else
		{
			throw new Exception( "Problem starting workflow" );
		}
	}

	private TaskProperties createTaskProperties()
	{
		TaskProperties taskProperties = null;
		taskProperties = new TaskProperties(this.workflowDescriptorId);
		taskProperties.setForecastPriority(ForecastPriority.NORMAL);
		// The task runs once, as a single task at timeZero.
		SingleTask singleTaskType = new SingleTask(new Date(this.timeZero));
		taskProperties.setTaskType(singleTaskType);
		return taskProperties;
	}
}
