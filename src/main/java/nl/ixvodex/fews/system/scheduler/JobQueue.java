/*
 * Sorted queue of jobs that refuses nulls and jobs equal to one already queued. Order comes from
 * the JobComparator, and add, addAll and remove lock the queue.
 */
package nl.ixvodex.fews.system.scheduler;

import java.util.Iterator;

public class JobQueue extends SortedQueue
{
  public JobQueue(JobComparator comparator)
  {
    super(comparator);
    if (comparator == null)
    {
      throw new IllegalArgumentException("Invalid job comparator");
    }
  }

  /**
   * Returns false for null or for a duplicate; the duplicate check is a linear scan using equals.
   */
  public synchronized boolean add(Job job)
  {
    if (job == null)
    {
      return false;
    }
    else
    {
      if (!jobExists(job))
      {
        return super.add(job);
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * Nulls and duplicates in the array are skipped without notice; a null array throws.
   */
  public synchronized void addAll(Job[] jobs)
  {
    for (int i = 0; i < jobs.length; i++)
    {
      add(jobs[i]);
    }
  }

  public synchronized boolean remove(Job job)
  {
    // A job that is not present returns false without reaching the superclass.
    if (!elements.contains(job))
    {
      return false;
    }
    else
    {
      return super.remove(job);
    }
  }

  private boolean jobExists(Job newJob)
  {
    Iterator iter = elements.iterator();
    while (iter.hasNext())
    {
      Job job = (Job) iter.next();
      if (job.equals(newJob))
      {
        return true;
      }
    }
    return false;
  }

}
