/*
 * Abstract base for scheduler runners tied to one JobQueue, holding a status and a canceled flag
 * that the getters and setters guard with the instance monitor; subclasses supply start, cancel
 * and interrupt.
 */
package nl.ixvodex.fews.system.scheduler;

public abstract class JobRunner implements Runner {

    private JobQueue queue;
    private RunnerStatus status;
    private boolean canceled;

    public JobRunner(JobQueue queue) {
        // A null queue is rejected at once, and every runner starts in STATUS_CREATED and not
        // canceled.
        if (queue==null) throw new IllegalArgumentException("Invalid job queue");
        this.queue = queue;
        this.status = RunnerStatus.STATUS_CREATED;
        this.canceled = false;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("JobRunner:\n");
        sb.append(status+"\n");
        return sb.toString();
    }

    @Override
    public abstract void start();

    @Override
    public abstract void cancel();

    public abstract void interrupt();

    @Override
    public synchronized RunnerStatus getStatus() {
        return status;
    }

    public synchronized void setStatus(RunnerStatus status) {
        this.status = status;
    }

    public synchronized JobQueue getQueue() {
        return queue;
    }

    protected synchronized boolean isCanceled() {
        return this.canceled;
    }

    /**
     * Each call sets status to STATUS_CANCELED whatever flag is passed; the nested synchronized
     * setStatus reenters the monitor already held.
     */
    protected synchronized void setCanceled(boolean canceled) {
        this.canceled = canceled;
        this.setStatus(RunnerStatus.STATUS_CANCELED);
    }
}
