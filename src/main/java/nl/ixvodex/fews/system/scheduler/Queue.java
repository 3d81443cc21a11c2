/*
 * Contract for a queue that hands out elements through next and reports changes to listeners as
 * QueueEvents.
 */
package nl.ixvodex.fews.system.scheduler;

public interface Queue
{
  public boolean add(Object element);

  public Object next();

  public boolean remove(Object element);

  public void clear();

  public int size();

  public Object[] toArray();

  public boolean addQueueListener(QueueListener listener);

  public boolean removeQueueListener(QueueListener listener);

  public void fireQueueChanged(QueueEvent event);

}
