/*
 * Carries a terminated run and builds its popup text: a "Forecast " or "Task " prefix, then
 * "killed.", then a newline and the task description. For example, a plain task gives "Task
 * killed.\n" followed by its description.
 */
package nl.ixvodex.fews.system.notification;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class TaskRunTerminatedNotificationEvent extends NotificationEvent {

    private TaskRunDescriptor taskRunDescriptor;

    public TaskRunTerminatedNotificationEvent(NotificationManager source, TaskRunDescriptor taskRunDescriptor) {
        super(source);

        this.taskRunDescriptor = taskRunDescriptor;
    }

    public String getMessage() {
        taskRunDescriptor.getStatus();

        TaskDescriptor task = taskRunDescriptor.getTaskDescriptor();

        StringBuffer messageBuffer = new StringBuffer();

        // If isForecast throws DataStoreException, the prefix falls back to "Task ".
        try {
            messageBuffer.append(taskRunDescriptor.isForecast() ? "Forecast " : "Task ");
        } catch (DataStoreException e) {
            messageBuffer.append("Task ");
        }

        messageBuffer.append("killed.");

        messageBuffer.append("\n" + task.getTaskProperties().getDescription());

        return messageBuffer.toString();
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }
}
