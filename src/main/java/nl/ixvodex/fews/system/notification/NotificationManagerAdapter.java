/*
 * Base NotificationManager that keeps its listeners in a NotificationSupport and lets subclasses
 * broadcast through fireChangeEvent. Because registerTaskCompletion here only logs, an instance of
 * this class by itself never sends an event.
 */
package nl.ixvodex.fews.system.notification;

import nl.ixvodex.fews.system.data.runs.TaskDescriptor;

import org.apache.log4j.Logger;

public class NotificationManagerAdapter implements NotificationManager {

    private final static Logger log = Logger.getLogger(NotificationManagerAdapter.class);

    private NotificationSupport notificationSupport = new NotificationSupport();

    /**
     * Subclasses call this for the log line and then do their own tracking.
     */
    public void registerTaskCompletion(TaskDescriptor taskDescriptor) {
        log.debug("Registering task (" + taskDescriptor + ") for completion notification");
    }

    /**
     * Returns false for a null listener, as NotificationSupport rejects it.
     */
    public boolean add(NotificationListener listener) {
        return notificationSupport.add(listener);
    }

    public boolean remove(NotificationListener listener) {
        return notificationSupport.remove(listener);
    }

    /**
     * Calls every listener synchronously, in the order they were added.
     */
    protected void fireChangeEvent(NotificationEvent ne) {
        notificationSupport.fireChangeEvent(ne);
    }

    protected boolean contains(NotificationListener notificationListener) {
        return notificationSupport.contains(notificationListener);
    }

    /**
     * Shared instance.
     */
    public static final NotificationManager INSTANCE = new NotificationManagerAdapter();
}
