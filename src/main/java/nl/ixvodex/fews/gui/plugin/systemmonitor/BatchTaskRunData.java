package nl.ixvodex.fews.gui.plugin.systemmonitor;

/**
 * Value object for one queued batch task shown as a row in BatchTasksPanel. There are no setters,
 * so the values are fixed once it is built.
 */
public class BatchTaskRunData
{
	private long time0;
	private long dispatchTime;
	private String taskRunId;
	private String workflowName;
	private String whatifScenName;
	private String description;
	
	public BatchTaskRunData(String taskRunId,
				  String workflowName,
				  String whatifScenName,
				  String description,
				  long time0,
				  long dispatchTime )
	{
		// Every string must be non-null. Callers pass an empty string for a missing name or
		// description. The two times are not checked.
		if ( taskRunId==null ) throw new IllegalArgumentException("Argument taskRunId");
		if ( workflowName==null ) throw new IllegalArgumentException("Argument workflowName");
		if ( whatifScenName==null ) throw new IllegalArgumentException("Argument whatifScenName");
		if ( description==null ) throw new IllegalArgumentException("Argument description");
			
		this.taskRunId=taskRunId;
		this.workflowName=workflowName;
		this.whatifScenName=whatifScenName;
		this.description=description;
		// Both times are epoch milliseconds; BatchTasksPanel turns them into Date values for
		// display.
		this.time0=time0;
		this.dispatchTime=dispatchTime;

	}
	
	// (used by explorer: BatchTasksPanel): with the time until which the task repeats, epoch
	// milliseconds, 0 when none is set
	private long repeatUntilTime = 0L;

	public BatchTaskRunData(String taskRunId, String workflowName, String whatifScenName, String description,
				  long time0, long dispatchTime, long repeatUntilTime)
	{
		this(taskRunId, workflowName, whatifScenName, description, time0, dispatchTime);
		this.repeatUntilTime = repeatUntilTime;
	}

	public long getRepeatUntilTime()
	{
		return repeatUntilTime;
	}

	/**
		Returns the taskRunId.
		@return
	*/
	public String getTaskRunId()
	{
		return taskRunId;
	}

	/**
		Returns the description.
		@return
	*/
	public String getDescription()
	{
		return description;
	}
	
	/**
		Returns the workflowName.
		@return
	*/
	public String getWorkflowName()
	{
		return workflowName;
	}

	/**
		Returns the whatifScenName.
		@return
	*/
	public String getWhatifScenName()
	{
		return whatifScenName;
	}

	/**
		Returns the t0.
		@return
	*/
	public long getTime0()
	{
		return time0;
	}

	/**
		Returns the dispatch time.
		@return
	*/
	public long getDispatchTime()
	{
		return dispatchTime;
	}


}
