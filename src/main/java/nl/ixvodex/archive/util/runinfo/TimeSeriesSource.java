/*
 * Immutable value type used as an element of ArchiveRunInfo's source set. equals and hashCode
 * cover all three fields and allow null ids, so the set keeps one entry per distinct combination.
 */
package nl.ixvodex.archive.util.runinfo;

import java.util.Objects;

/**
 * A task run whose time series an archived run holds: its time zero, workflow and task run id.
 */
public class TimeSeriesSource
{
	private final long time0;
	private final String workflowId;
	private final String taskRunId;

	public TimeSeriesSource(long time0, String workflowId, String taskRunId)
	{
		this.time0 = time0;
		this.workflowId = workflowId;
		this.taskRunId = taskRunId;
	}

	public long getTime0()
	{
		return time0;
	}

	public String getWorkflowId()
	{
		return workflowId;
	}

	public String getTaskRunId()
	{
		return taskRunId;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TimeSeriesSource))
			return false;
		TimeSeriesSource other = (TimeSeriesSource) o;
		// Objects.equals treats two null ids as equal, so sources that lack the same attributes
		// match when their time0 values are equal.
		return time0 == other.time0 && Objects.equals(workflowId, other.workflowId) && Objects.equals(taskRunId, other.taskRunId);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(time0, workflowId, taskRunId);
	}
}
