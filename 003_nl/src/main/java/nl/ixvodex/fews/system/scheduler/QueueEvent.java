package nl.ixvodex.fews.system.scheduler;

import java.util.Date;
import java.util.EventObject;

/**
 * QueueEvent is fired by a Queue when an element is added to or removed
 * from the queue.
 *
 */
public class QueueEvent extends EventObject {

    /** Type of this event, one of the TYPE_ELEMENT_ constants. */
    private int typeId;

    /** The element that has been added or removed from the queue. */
    private Object element;

    /** Creation time of this event. */
    private Date creationTime;

    /** Element added constant. */
    public static final int TYPE_ELEMENT_ADDED = 0;

    /** Element removed constant. */
    public static final int TYPE_ELEMENT_REMOVED = 1;

    /**
     * Creates an event for the specified queue.
     *
     * @param source the queue that fired the event; must not be null
     */
    public QueueEvent(
        Object source,
        int debugTypeId,
        Object debugElement)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);

        typeId = debugTypeId;
        element = debugElement;

        // This is the time the event was built, which is just after the queue changed.
        creationTime = new Date();
    }

    /** get typeId of this event. */
    public int getTypeId() {
        return typeId;
    }

    /**
     * This cast fails with ClassCastException when the source is not a Queue.
     */
    public Queue getQueue() {
        return (Queue)super.getSource();
    }

    public Object getElement() {
        return element;
    }

    /** Get creation time of this event.
     *
     * @return Creation time of this event.
     */
    public Date getCreationTime() {
        return creationTime;
    }

}
