/*
 * Holds one task's scheduling data and derives its next due time and display labels from it. Times
 * are epoch milliseconds, except repeatTime, which getNextDueTime treats as seconds.
 */
package nl.ixvodex.fews.system.data.tables;

public class TaskData {
	private String taskId;
	private String workflowId;
	private String description;
	private String ownerMCId;
	private boolean runOnFailover;
	private int taskPriority;
	private long firstDueTime;
	private long repeatTime;
	private long repeatUntilTime;
	private long pendingSinceTime;
	private String taskStatus;
	private String creatorTaskRunId;
	private long creationTime;
	private String whatIfScenarioId;
	private int tableIndex;

	public static final int PRIORITY_NORMAL = 0;
	public static final int PRIORITY_HIGH = 1;
	public static final String STATUS_PENDING = "P";
	public static final String STATUS_SUSPENDED = "S";
	public static final String STATUS_DEAD = "D";

	public TaskData(String taskId, String workflowId, String description, String taskStatus,
			int taskPriority, String ownerMCId, boolean runOnFailover, long firstDueTime,
			long repeatTime, long repeatUntilTime, long pendingSinceTime,
			String whatIfScenarioId) {
		this.taskId = taskId;
		this.workflowId = workflowId;
		this.description = description;
		this.ownerMCId = ownerMCId;
		this.runOnFailover = runOnFailover;
		this.taskPriority = taskPriority;
		this.firstDueTime = firstDueTime;
		this.repeatTime = repeatTime;
		this.repeatUntilTime = repeatUntilTime;
		this.pendingSinceTime = pendingSinceTime;
		this.taskStatus = taskStatus;
		this.whatIfScenarioId = whatIfScenarioId;
	}

	/**
	 * Convenience constructor without a what-if scenario
	 */
	public TaskData(String taskId, String workflowId, String description, String taskStatus,
			int taskPriority, String ownerMCId, boolean runOnFailover, long firstDueTime,
			long repeatTime, long repeatUntilTime, long pendingSinceTime) {
		this(taskId, workflowId, description, taskStatus, taskPriority,
				ownerMCId, runOnFailover, firstDueTime,
				repeatTime, repeatUntilTime, pendingSinceTime,
				null);
	}

	/**
	 * Returns firstDueTime for a task without repeat, or one not pending past its first due time;
	 * otherwise it steps forward in repeat intervals. Example: firstDueTime 1,000,000, repeatTime
	 * 60 (60,000 ms) and pendingSinceTime 1,150,000 give 150,000 / 60,000 = 2 in long division, so
	 * the result is 1,000,000 + 3 × 60,000 = 1,180,000. repeatUntilTime is not consulted.
	 */
	public long getNextDueTime() {
		if (repeatTime == 0) {
			return firstDueTime;
		}
		// A pendingSinceTime of 0 counts as not pending.
		if (pendingSinceTime == 0 || pendingSinceTime <= firstDueTime) {
			return firstDueTime;
		}
		double count = Math.ceil((pendingSinceTime - firstDueTime) / (repeatTime * 1000L));
		double nextDueTime = firstDueTime + (count + 1) * (repeatTime * 1000L);
		return (long) nextDueTime;
	}

	/**
	 * Any value other than PRIORITY_HIGH renders as "Normal".
	 */
	public String renderTaskPriority() {
		String priority;
		switch (taskPriority) {
			case PRIORITY_NORMAL:
				priority = "Normal";
				break;
			case PRIORITY_HIGH:
				priority = "High";
				break;
			default:
				priority = "Normal";
		}
		return priority;
	}

	/**
	 * Matches the one-letter codes ignoring case; taskStatus must not be null, and an unrecognised
	 * code renders as "Unknown".
	 */
	public String renderTaskStatus() {
		if (taskStatus.equalsIgnoreCase(STATUS_SUSPENDED)) {
			return "Suspended";
		}
		if (taskStatus.equalsIgnoreCase(STATUS_PENDING)) {
			return "Pending";
		}
		if (taskStatus.equalsIgnoreCase(STATUS_DEAD)) {
			return "Dead";
		}
		return "Unknown";
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getCreatorTaskRunId() {
		return creatorTaskRunId;
	}

	public String getDescription() {
		return description;
	}

	public long getFirstDueTime() {
		return firstDueTime;
	}

	public String getOwnerMCId() {
		return ownerMCId;
	}

	public long getPendingSinceTime() {
		return pendingSinceTime;
	}

	public long getRepeatTime() {
		return repeatTime;
	}

	public long getRepeatUntilTime() {
		return repeatUntilTime;
	}

	public boolean isRunOnFailover() {
		return runOnFailover;
	}

	public String getTaskId() {
		return taskId;
	}

	public int getTaskPriority() {
		return taskPriority;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public String getWhatIfScenarioId() {
		return whatIfScenarioId;
	}

	/**
	 * Changes the interval used by the next getNextDueTime call; no other field changes.
	 */
	public void setRepeatTime(long repeatTime) {
		this.repeatTime = repeatTime;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	/**
	 * Neither constructor sets tableIndex, so it reads 0 until this is called.
	 */
	public void setTableIndex(int index) {
		this.tableIndex = index;
	}
}
