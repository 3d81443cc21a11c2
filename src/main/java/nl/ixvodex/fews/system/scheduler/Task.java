package nl.ixvodex.fews.system.scheduler;

/**
 * Basic Task.
 * @see nl.ixvodex.fews.system.scheduler.TaskStatus
 */
public abstract class Task{
    /**
     * ID.
     */
    private String taskId;
    /**
     * Source.
     */
    private Object source;
    /**
     * Priority.
     */
    private Priority priority;
    /**
     * Status.
     */
    private TaskStatus status;


    /**
     * Basic configuration of a task.
     * Has an ID and reference to the source.
     * Status is initially set to <code>STATUS_CREATED</code>
     * @param taskId ID
     * @param source source
     * @param priority priority of the task
     * @throws IllegalArgumentException when the specified ID is null or empty or the specified priority is null
     */
    public Task(String taskId, Object source, Priority priority){
        //check arguments
        if((taskId == null) || taskId.length() == 0){
            throw new IllegalArgumentException("Invalid task ID.");
        }
        if(priority == null){
            throw new IllegalArgumentException("Invalid task priority.");
        }

        this.taskId = taskId;
        this.source = source;
        this.priority = priority;
        status = TaskStatus.STATUS_CREATED;
    }

    /**
     * String representation.
     * @return string representation
     */
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("TaskTreeNode:\n");
        sb.append(taskId + "\n");
        sb.append(source + "\n");
        sb.append(priority + "\n");
        sb.append(status + "\n");
        return sb.toString();
    }

    /**
     * Run the task.
     * @throws Exception whenever running the task fails
     */
    public abstract void run() throws Exception;

    /**
     * Get the equality.
     * @param obj object to compare with
     * @return whether the specified object is equal to this task
     */
    @Override
    public boolean equals(Object obj){
        if((obj == null) || (!(obj instanceof Task))){
            return false;
        }

        Task task = (Task)obj;
        if(taskId.equalsIgnoreCase(task.taskId) && priority.equals(task.priority)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Get the task ID.
     * @return task ID
     */
    public String getTaskId(){
        return this.taskId;
    }


    /**
     * Get the source of this task.
     * @return source
     */
    public Object getSource(){
        return source;
    }

    /**
     * Get the priority of the job.
     * @return priority
     */
    public Priority getPriority(){
        return priority;
    }

    /**
     * Get the status of the job.
     * @return status
     */
    public TaskStatus getStatus(){
        return status;
    }

    /**
     * Set the status of the task.
     * @param status status
     */
    public void setStatus(TaskStatus status){
        this.status = status;
    }
}
