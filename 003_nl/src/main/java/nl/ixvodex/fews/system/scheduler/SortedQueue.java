package nl.ixvodex.fews.system.scheduler;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A SortedQueue stores its elements in the order defined by the given
 * comparator. The next element is always the first one in that order.
 * <br>
 * Further, the functionality of the collection "TreeSet" is used.
 * <br><br>
 * This class is thread safe.
 *
 */
public class SortedQueue<T> implements Queue<T> {

    /** Sorted tree of all elements. */
    protected SortedSet<T> elements;

    /** Set of queue listeners that await actions done on this queue. */
    protected Set<Object> queueListeners;

    /** Constructor. */
    public SortedQueue(Comparator<Object> comparator) {
        // The TreeSet treats elements that compare as 0 as duplicates. With TaskComparator, two
        // tasks of equal priority whose ids differ only in case count as one, whatever their
        // periods.
        elements = new TreeSet<T>(comparator);
        queueListeners = new HashSet<Object>();
    }

    @Override
    public synchronized boolean add (T element) {
        if (element == null)
            return false;

        // Listeners are notified even when the element was already present and add returned false.
        // They run on the calling thread while this queue's lock is held.
        boolean isAdded = elements.add(element);
        
        // Notify all listeners that an element has been added.
        fireQueueChanged(new QueueEvent(this, QueueEvent.TYPE_ELEMENT_ADDED, element));
        return isAdded;
    }

    @Override
    public synchronized T next() {
        // next only looks at the head; removal is a separate remove call.
        if (elements.isEmpty())
            return null;
        else
            return elements.first();
    }

    @Override
    public synchronized boolean remove(T element) {
        if (element == null)
            return false;

        // The removed event is fired even when the element was not in the queue.
        boolean isRemoved = elements.remove(element);
        // Notify all listeners that an element has been removed.
        fireQueueChanged(new QueueEvent(this, QueueEvent.TYPE_ELEMENT_REMOVED, element));
        return isRemoved;
    }

    @Override
    public synchronized void clear() {
        // Clearing fires no events.
        elements.clear();
    }

    @Override
    public synchronized int size() {
        return elements.size();
    }

    /**
     * The copy keeps the same ordering and can be iterated without holding this queue's lock.
     */
    public synchronized SortedSet<T> getElementsClone() {
        return new TreeSet<T>(elements);
    }

    @Override
    public synchronized Object[] toArray() {
        return elements.toArray();
    }

    @Override
    public synchronized boolean addQueueListener(QueueListener queueListener) {
        boolean isAdded = false;

        // A null listener is refused, and because the listeners are a set each one is registered
        // once.
        if ((queueListener != null) && (queueListeners != null)) {
            isAdded = queueListeners.add(queueListener);
        }
        return isAdded;
    }

    @Override
    public synchronized boolean removeQueueListener(QueueListener queueListener) {
        boolean isRemoved = false;

        if ((queueListener != null) && (queueListeners != null)) {
            if (queueListeners.contains(queueListener)) {
                isRemoved = queueListeners.remove(queueListener);
            }
        }
        return isRemoved;
    }

    /**
     * Notify all QueueEventListeners to an add or remove action done on
     * this Queue.
     */
    @Override
    public synchronized void fireQueueChanged(QueueEvent queueEvent) {
        if (queueEvent == null) {
            return;
        }
        if (queueListeners != null && ! queueListeners.isEmpty()) {
            // The set holds Object, but only QueueListener instances are ever added. Events of any
            // other type reach no listener.
            for (QueueListener queueListener : (Set<QueueListener>) (Set) queueListeners) {
                switch (queueEvent.getTypeId()) {
                    case QueueEvent.TYPE_ELEMENT_ADDED:
                        queueListener.elementAdded(queueEvent);
                        break;
                    case QueueEvent.TYPE_ELEMENT_REMOVED:
                        queueListener.elementRemoved(queueEvent);
                }
            }
        }
    }

}
