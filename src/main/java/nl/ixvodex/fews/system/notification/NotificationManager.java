package nl.ixvodex.fews.system.notification;

import nl.ixvodex.fews.system.data.runs.TaskDescriptor;

/**
 * A NotificationManager should be used to tell the system that a TaskRun has completed. The NotificationManager sends
 * out notifications of this completion. The functionality is basically implementing an Observer pattern for TaskRuns
 * completing. NotificationEvents are used as the Context object for this pattern.
 */
public interface NotificationManager {

    /**
     * Registers a taskRun for completion notification.
     */
    public void registerTaskCompletion(TaskDescriptor taskDescriptor);

    /**
     * Adds a NotificationListener to this NotificationManager
     */
    public boolean add(NotificationListener notifiable);

    /**
     * Removes a NotificationListener from this NotificationManager
     */
    public boolean remove(NotificationListener notifiable);
}
