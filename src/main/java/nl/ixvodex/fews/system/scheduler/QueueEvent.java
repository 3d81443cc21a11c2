/*
 * Event for one element added to or removed from a queue. Its source is the queue, and it records
 * its own creation time.
 */
package nl.ixvodex.fews.system.scheduler;

import java.util.Date;
import java.util.EventObject;

public class QueueEvent
    extends EventObject
{
  private int typeId;
  private Object element;
  private Date creationTime;
  /**
   * Values returned by getTypeId.
   */
  public final static int TYPE_ELEMENT_ADDED = 0;
  public final static int TYPE_ELEMENT_REMOVED = 1;

  public QueueEvent(Object source, int typeId, Object element)
  {
    super(source);
    this.typeId = typeId;
    this.element = element;
    this.creationTime = new Date();
  }

  public int getTypeId()
  {
    return typeId;
  }

  /**
   * Casts the source, so a source that is not a Queue throws ClassCastException here.
   */
  public Queue getQueue()
  {
    return (Queue) super.getSource();
  }

  public Object getElement()
  {
    return element;
  }

  public Date getCreationTime()
  {
    return creationTime;
  }
}
