package nl.ixvodex.fews.system.scheduler;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Basic implementation of a queue using a sorted collection.
 */
public class SortedQueue implements Queue {
    /**
     * Sorted set containing all the elements.
     */
    protected SortedSet<Object> elements;
    /**
     * Set containing the queue listeners.
     */
    protected Set<Object> queueListeners;

    /**
     * Basic constructor.
     * @param comparator comparator to use for sorting the elements
     */
    public SortedQueue(Comparator<Object> comparator){
        elements = new TreeSet<>(comparator);
        queueListeners = new HashSet<>();
    }

    /**
     * Add a new element in the queue.
     * Null elements (and duplicate elements) will not be added to the queue.
     * @param element element to add
     * @return whether the element has been added
     */
    @Override
    public synchronized boolean add(Object element){
        //check arguments
        if(element == null){
            return false;
        }

        //add new element
        boolean result = elements.add(element);

        //notify queue listeners (0 = element added)
        if(result){
            fireQueueChanged(new QueueEvent(this, 0, element));
        }
        return result;
    }

    /**
     * Get the first element (according to the comparator) in the queue.
     * Note that the element will not be removed from the queue.
     * @return first element in the queue
     */
    @Override
    public synchronized Object next(){
        if(elements.isEmpty()){
            return null;
        }
        else{
            return elements.first();
        }
    }

    /**
     * Remove the specified element from the queue.
     * Note that only elements previously added to queue will be removed.
     * Null elements will not be removed (and false is returned).
     * @param element element to remove
     * @return whether the element has been removed
     */
    @Override
    public synchronized boolean remove(Object element){
        //check arguments
        if(element == null){
            return false;
        }

        //remove element from the queue
        boolean result = elements.remove(element);

        //notify queue listeners (1 = element removed)
        if(result){
            fireQueueChanged(new QueueEvent(this, 1, element));
        }
        return result;
    }

    /**
     * Remove all elements from the queue.
     */
    @Override
    public synchronized void clear(){
        elements.clear();
    }

    /**
     * Get the number of elements in the queue.
     * @return number of elements in the queue
     */
    @Override
    public synchronized int size(){
        return elements.size();
    }

    /**
     * Get a clone of the elements in the queue.
     * @return clone of elements in queue
     */
    public synchronized SortedSet getElementsClone(){
        return new TreeSet<>(elements);
    }

    /**
     * Get an array of the elements in the queue.
     * Note that the elements will be ordered based on the ordering inside the queue.
     * @return array of elements
     */
    @Override
    public synchronized Object[] toArray(){
        return elements.toArray();
    }

    /**
     * Add a queue listener.
     * Queue listeners have to implement the QueueListener interface.
     * @param queueListener queue listener
     * @return whether the queue listener has been added.
     */
    @Override
    public synchronized boolean addQueueListener(QueueListener queueListener){
        //check arguments
        if(queueListener == null || queueListeners == null){
            return false;
        }

        //add queue listener
        return queueListeners.add(queueListener);
    }

    /**
     * Remove a queue listener.
     * @param queueListener queue listener to remove
     * @return whether the queue listener has been removed.
     */
    @Override
    public synchronized boolean removeQueueListener(QueueListener queueListener){
        //check arguments
        if(queueListener == null || queueListeners == null){
            return false;
        }

        if(queueListeners.contains(queueListener)){
            //remove queue listener
            return queueListeners.remove(queueListener);
        }
        else{
            return false;
        }
    }

    /**
     * Notify all queue listeners (if any) of a queue change.
     * Nothing happens whenever the specified queueEvent is null.
     * @param queueEvent instance of QueueEvent
     */
    @Override
    public synchronized void fireQueueChanged(QueueEvent queueEvent){
        //check arguments
        if(queueEvent == null){
            return;
        }

        //notify all queue listeners
        if(queueListeners != null && !queueListeners.isEmpty()){
            //create iterator
            Iterator iter = queueListeners.iterator();
            QueueListener queueListener;

            //iterate over all queue listeners and notify
            while(iter.hasNext()){
                queueListener = (QueueListener)iter.next();
                switch(queueEvent.getTypeId()){
                  case 0: queueListener.elementAdded(queueEvent);
                  break;
                  case 1: queueListener.elementRemoved(queueEvent);
                  break;
                }
            }
        }
    }
}
