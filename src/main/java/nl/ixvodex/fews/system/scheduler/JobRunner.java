/*
 * Base for runners that take jobs from a JobQueue. It holds the queue, a status and a cancel flag,
 * all read and written under the runner's lock, while subclasses supply start and cancel.
 */
package nl.ixvodex.fews.system.scheduler;

/**
 * JobRunner, abstract class that iterates and runs over
 * the job queue.
 */
public abstract class JobRunner
    implements Runner
{
  private JobQueue queue;
  private RunnerStatus status;
  private boolean canceled;

  /**
   * Constructor
   */
  public JobRunner(JobQueue queue)
  {
    if (queue == null)
    {
      throw new IllegalArgumentException("Invalid job queue");
    }
    this.queue = queue;
    // A new runner begins in the created state and is not canceled.
    this.status = RunnerStatus.STATUS_CREATED;
    this.canceled = false;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("JobRunner:\n");
    sb.append(status + "\n");
    return sb.toString();
  }

  public abstract void start();

  public abstract void cancel();

  public synchronized RunnerStatus getStatus()
  {
    return status;
  }

  /**
   * Set the status
   */
  public synchronized void setStatus(RunnerStatus status)
  {
    this.status = status;
  }

  /**
   * Get the queue instance
   */
  public synchronized JobQueue getQueue()
  {
    return queue;
  }

  protected synchronized boolean isCanceled()
  {
    return canceled;
  }

  /**
   * Always sets the status to canceled, even when called with false, so a caller clearing the flag
   * must set the status again afterwards.
   */
  protected synchronized void setCanceled(boolean canceled)
  {
    this.canceled = canceled;
    setStatus(RunnerStatus.STATUS_CANCELED);
  }
}
