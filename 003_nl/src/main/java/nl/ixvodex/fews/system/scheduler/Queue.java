package nl.ixvodex.fews.system.scheduler;

public interface Queue<T> {

	/**
	 * Adds the specified element to this queue.
	 * 
	 * @param element The element to be added.
	 *
     * @return true if element is successfully added, false otherwise.
	 */
    boolean add(T element);

    /**
     * In SortedQueue this returns the head without removing it, and null when the queue is empty.
     */
    T next();

	/**
	 * Removes the specified element from this queue.
	 * 
	 * @param element The element to be removed.
	 *
     * @return true if element is successfully removed, false otherwise.
	 */
    boolean remove(T element);

    void clear();

    int size();

    Object[] toArray();

    boolean addQueueListener(QueueListener listener);

    boolean removeQueueListener(QueueListener listener);

    void fireQueueChanged(QueueEvent event);

}
