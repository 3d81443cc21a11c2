package nl.ixvodex.fews.system.scheduler;

/**
 * Status.
 */
public class TaskStatus{
    /**
     * Status.
     */
    private int status;
    /**
     * Name.
     */
    private String name;

    /**
     * Basic constructor in which you can specify the status.
     * @param status status
     * @param name name
     */
    public TaskStatus(int status, String name){
        this.status = status;
        this.name = name;
    }

    /**
     * String representation.
     * @return string representation
     */
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("TaskStatus:\n");
        sb.append(status + "\n");
        sb.append(name + "\n");
        return sb.toString();
    }

    /**
     * Get the name of this status.
     * @return name
     */
    public String getName(){
        return name;
    }

    /**
     * Get the status.
     * @return status
     */
    public int getStatus(){
        return status;
    }

    /**
     * Status when job is created
     */
    public static final TaskStatus STATUS_CREATED = new TaskStatus(0, "created");
    /**
     * Status when job is started
     */
    public static final TaskStatus STATUS_STARTED = new TaskStatus(1, "started");
    /**
     * Status when job is canceled
     */
    public static final TaskStatus STATUS_CANCELED = new TaskStatus(2, "canceled");
    /**
     * Status when job is completed
     */
    public static final TaskStatus STATUS_COMPLETED = new TaskStatus(2, "completed");
    /**
     * Status when job has failed
     */
    public static final TaskStatus STATUS_FAILED = new TaskStatus(2, "failed");
}
