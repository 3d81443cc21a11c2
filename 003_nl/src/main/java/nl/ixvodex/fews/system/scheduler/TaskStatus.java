package nl.ixvodex.fews.system.scheduler;

/**
 * The constructor is public and equals is not overridden, so statuses are compared by instance.
 */
public class TaskStatus {

    /** Status number. */
    private int status;

    /** Status name. */
    private String name;

    /** Created. */
    public static final TaskStatus STATUS_CREATED = new TaskStatus(0, "created");

    /** Started. */
    public static final TaskStatus STATUS_STARTED = new TaskStatus(1, "started");

    /** Canceled. */
    public static final TaskStatus STATUS_CANCELED = new TaskStatus(2, "canceled");

    /** Completed. */
    public static final TaskStatus STATUS_COMPLETED = new TaskStatus(2, "completed");

    /** Failed. */
    public static final TaskStatus STATUS_FAILED = new TaskStatus(2, "failed");

    /**
     * Constructor
     */
    public TaskStatus(int debugStatus, String debugName) {
        status = debugStatus;
        name = debugName;
    }

    /**
     * Get a textual representation of this TaskStatus.
     *
     * @return String
     */
    @Override
    public String toString() {
        // This gives, for example, "TaskStatus: 0, created".
        StringBuffer stringRepresentation = new StringBuffer();

        stringRepresentation.append("TaskStatus: ");
        stringRepresentation.append(status + ", ");
        stringRepresentation.append(name);

        return stringRepresentation.toString();
    }

    public String getName() {
        return name;
    }

    /**
     * Get status of this TaskStatus.
     *
     * @return Status of this TaskStatus
     */
    public int getStatus() {
        return status;
    }

}
