package nl.ixvodex.fews.system.scheduler;

/**
 * A Task is constructed by a source and submitted to the scheduler.
 *
 */
public abstract class Task {

    /**
     * The unique task ID.
     */
    private String taskId;

	/**
	 * The source that submitted the task.
	 */
	private Object source;

	/**
	 * The task priority.
	 */
	private Priority priority;

	/**
	 * The status of the task.
	 */
	private TaskStatus status;

	/** Constructor. */
	public Task (String debugTaskId, Object debugSource, Priority taskPriority) {
        // The id must be non-empty and the priority non-null; the source may be null.
        if (debugTaskId == null || debugTaskId.length() == 0) {
            throw new IllegalArgumentException("Invalid task ID.");
        } else if (taskPriority == null) {
            throw new IllegalArgumentException("Invalid task priority.");
        } else {
            taskId = debugTaskId;
            source = debugSource;
            priority = taskPriority;
            // Every task starts as created.
            status = TaskStatus.STATUS_CREATED;
	    } 
    }

    public abstract void run() throws Exception;

    @Override
    public String toString() {
		StringBuffer stringRepresentation = new StringBuffer();

		// Fields are joined with commas, e.g. "TaskTreeNode:t1,src,Priority: low, 0,TaskStatus: 0,
		// created".
		stringRepresentation.append("TaskTreeNode:");
        stringRepresentation.append(taskId + ",");
		stringRepresentation.append(source + ",");
		stringRepresentation.append(priority + ",");
		stringRepresentation.append(status);

		return stringRepresentation.toString();
    }

    /**
     * Checks the equality of tasks with the specified task.
     *
     * @param anotherTask The task to check for equality with this task.
     *
     * @return true if both tasks are equal, false otherwise.
     */
    @Override
    public boolean equals(Object anotherTask) {
        if ((anotherTask == null) ||
            !(anotherTask instanceof Task))
        {
            return false;
        }
        else {
            Task secondTask = (Task)anotherTask;

            // Compare both tasks.
            return ((this.taskId.equalsIgnoreCase(secondTask.taskId) &&
                     this.priority.equals(secondTask.priority)) ?
                true :
                false);
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public Object getSource() {
		return source;
    }

    public Priority getPriority() {
        return priority;
    }

    public TaskStatus getStatus() {
        return status;
    }

    /**
     * Any status may be set at any time; no transition is checked.
     */
    public void setStatus(TaskStatus taskStatus) {
        status = taskStatus;
    }

}
