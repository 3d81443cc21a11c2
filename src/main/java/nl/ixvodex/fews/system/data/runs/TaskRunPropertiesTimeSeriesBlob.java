/*
 * Holds one reference tying a task run and module instance to a blob id; all three are checked at
 * construction and only read afterwards through getters.
 */
package nl.ixvodex.fews.system.data.runs;

/**
 * Task run properties references to blobs stored in separate table
 */
public class TaskRunPropertiesTimeSeriesBlob
{
	private String taskRunId;
	private String moduleInstanceId;
	private String blobId;

	public TaskRunPropertiesTimeSeriesBlob(String taskRunId, String moduleInstanceId, String blobId)
	{
		// Empty strings are rejected like null, though the messages mention only null; checks run
		// in order, so only the first bad argument is reported.
		if (taskRunId == null || taskRunId.length() == 0)
		{
			throw new IllegalArgumentException("TaskRunId cannot be null.");
		}
		else if (moduleInstanceId == null || moduleInstanceId.length() == 0)
		{
			throw new IllegalArgumentException("ModuleInstanceId cannot be null.");
		}
		else if (blobId == null || blobId.length() == 0)
		{
			throw new IllegalArgumentException("BlobId cannot be null.");
		}

		this.taskRunId = taskRunId;
		this.moduleInstanceId = moduleInstanceId;
		this.blobId = blobId;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		// moduleInstanceId is left out, so two references differing only there print alike.
		sb.append(taskRunId + "\n");
		sb.append(blobId);

		return sb.toString();
	}

	public String getTaskRunId()
	{
		return taskRunId;
	}

	public String getModuleInstanceId()
	{
		return moduleInstanceId;
	}

	public String getBlobId()
	{
		return blobId;
	}
}
