package nl.ixvodex.fews.system.scheduler;

/**
 * A SchedulerTask is a task that will run on a regular basis. The period defines
 * this interval in milliseconds.
 * 
 */
public abstract class SchedulerTask extends Task {

    /** Holds the period of this task. */
    private long period;

    /**
     * The period is the repeat interval in milliseconds.
     */
    public SchedulerTask(String taskId,
                         Object source,
                         Priority priority,
                         long period)
    {
        super(taskId, source, priority);
        this.period = period;
    }

    @Override
    public abstract void run() throws Exception;

    /**
     * Checks the equality of tasks with the specified task.
     *
     * @param anotherSchedulerTask The task to check for equality with this
     *                             task.
     * @return true if both tasks are equal, false otherwise.
     */
    @Override
    public boolean equals(Object anotherSchedulerTask) {
        if (anotherSchedulerTask == null) {
            return false;
        }
        if (!(anotherSchedulerTask instanceof SchedulerTask)) {
            return false;
        }

        SchedulerTask anotherTask = (SchedulerTask)anotherSchedulerTask;

        // The id is compared ignoring case. Comparing priorities by reference works because only
        // the three Priority constants exist. Unlike Task.equals, the period must also match.
        if ((this.getTaskId().equalsIgnoreCase(anotherTask.getTaskId())) &&
            (this.getPriority() == anotherTask.getPriority()) &&
            (this.getPeriod() == anotherTask.getPeriod()))
        {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuffer stringRepresentation = new StringBuffer();

        stringRepresentation.append("SchedulerTask: ");
        // This adds the period in milliseconds after the Task representation.
        stringRepresentation.append(super.toString() + ", ");
        stringRepresentation.append(getPeriod());

        return stringRepresentation.toString();
    }

    public long getPeriod() {
        return period;
    }

}
