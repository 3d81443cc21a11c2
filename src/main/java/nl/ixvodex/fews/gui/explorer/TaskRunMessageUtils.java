/*
 * Builds the short multi-line notices shown when a task run is dispatched or has finished. Each
 * message starts with "Forecast " or "Task " and a status word, followed by the workflow id and
 * then the task description, each on its own line.
 */
package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;

public class TaskRunMessageUtils
{
	/**
	 * A TERMINATED run is reported as "killed."; any other status is checked in this order: fully
	 * successful, partly successful, failed. For example, a fully successful forecast run of
	 * workflow X gives "Forecast completed.\nX\n" followed by the description.
	 */
	public static String getTaskRunCompletedMessage(TaskRunDescriptor taskRunDescriptor)
	{
		if(taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED)
		{
			TaskDescriptor task = taskRunDescriptor.getTaskDescriptor();
			final StringBuilder messageBuffer = new StringBuilder(10);
			// Finding out whether the run is a forecast can fail in the data store, so the message
			// then falls back to "Task " instead of throwing.
			try
			{
				messageBuffer.append(taskRunDescriptor.isForecast() ? "Forecast " : "Task ");
			}
			catch(DataStoreException e)
			{
				messageBuffer.append("Task ");
			}
			messageBuffer.append("killed.");
			messageBuffer.append('\n' + task.getWorkFlowId());
			messageBuffer.append('\n' + task.getTaskProperties().getDescription());
			return messageBuffer.toString();
		}
		else
		{
			final TaskRunStatus status = taskRunDescriptor.getStatus();
			final TaskDescriptor task = taskRunDescriptor.getTaskDescriptor();
			final StringBuilder messageBuffer = new StringBuilder(16);
			try
			{
				messageBuffer.append(taskRunDescriptor.isForecast() ? "Forecast " : "Task ");
			}
			catch(DataStoreException e)
			{
				messageBuffer.append("Task ");
			}
			if(status.isFullySuccessFul())
			{
				messageBuffer.append("completed.");
			}
			else if(status.isPartlySuccessFul())
			{
				messageBuffer.append("completed.\nPartly succesfull.");
			}
			else if(status.isFailed())
			{
				messageBuffer.append("failed.");
			}
			else
			{
				messageBuffer.append("completed.");
			}
			messageBuffer.append('\n' + task.getWorkFlowId());
			messageBuffer.append('\n' + task.getTaskProperties().getDescription());
			return messageBuffer.toString();
		}
	}

	/**
	 * The forecast flag is passed in rather than looked up, so no data store error can occur here;
	 * the workflow id and description come straight from the properties.
	 */
	public static String getTaskRunDispatchedMessage(final TaskProperties taskProperties, final boolean isForecast)
	{
		final StringBuilder messageBuffer = new StringBuilder(16);
		messageBuffer.append(isForecast ? "Forecast " : "Task ");
		messageBuffer.append("dispatched.");
		messageBuffer.append('\n' + taskProperties.getWorkflowId());
		messageBuffer.append('\n' + taskProperties.getDescription());
		return messageBuffer.toString();
	}

}
