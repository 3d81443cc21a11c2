/*
 * Task with a repeat period in milliseconds, which the Scheduler runs through its timer;
 * subclasses supply run.
 */
package nl.ixvodex.fews.system.scheduler;

public abstract class SchedulerTask
    extends Task
{
  private long period;

  public SchedulerTask(String taskId, Object source, Priority priority,
                       long period)
  {
    super(taskId, source, priority);
    this.period = period;
  }

  public abstract void run()
      throws Exception;

  /**
   * Equal when the task id (null-aware), priority and period all match. Priority is compared with
   * ==, which matches value equality because only the three shared Priority constants exist.
   */
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    else if (!(obj instanceof SchedulerTask))
    {
      return false;
    }
    else
    {
      SchedulerTask task = (SchedulerTask) obj;
      if ((getTaskId() == null ? task.getTaskId() == null
                               : getTaskId().equals(task.getTaskId())) &&
          getPriority() == task.getPriority() &&
          getPeriod() == task.getPeriod())
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("SchedulerTask:\n");
    sb.append(super.toString());
    sb.append(getPeriod());
    return sb.toString();
  }

  public long getPeriod()
  {
    return period;
  }
}
