package nl.ixvodex.fews.system.scheduler;

import java.util.EventListener;

/**
 * This interface must be implemented by a queue listener.
 *
 */
public interface QueueListener extends EventListener {

    /**
     * Called when an element has been added to the queue.
     *
     * @param debugQueueEvent The event that started this method call.
     */
    void elementAdded(QueueEvent debugQueueEvent);

    /**
     * Called when an element has been removed from the queue.
     *
     * @param debugQueueEvent The event that started this method call.
     */
    void elementRemoved(QueueEvent debugQueueEvent);

}
