/*
 * Carries a finished run and builds its popup text from three parts: a "Forecast " or "Task "
 * prefix, an outcome phrase, and a newline followed by the task description. For example, a fully
 * successful forecast gives "Forecast completed.\n" followed by the description, and a failed
 * plain task gives "Task failed.\n" followed by it.
 */
package nl.ixvodex.fews.system.notification;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;

public class TaskRunCompletedNotificationEvent extends NotificationEvent {

    private TaskRunDescriptor taskRunDescriptor;

    public TaskRunCompletedNotificationEvent(NotificationManager source, TaskRunDescriptor taskRunDescriptor) {
        super(source);

        this.taskRunDescriptor = taskRunDescriptor;
    }

    public String getMessage() {
        TaskRunStatus status = taskRunDescriptor.getStatus();
        TaskDescriptor task = taskRunDescriptor.getTaskDescriptor();

        StringBuffer messageBuffer = new StringBuffer();

        // If isForecast throws DataStoreException, the prefix falls back to "Task ".
        try {
            messageBuffer.append(taskRunDescriptor.isForecast() ? "Forecast " : "Task ");
        } catch (DataStoreException e) {
            messageBuffer.append("Task ");
        }

        // The checks run in order: fully successful, then partly successful, then failed. Any
        // other status still reads "completed.".
        if (status.isFullySuccessFul()) {
            messageBuffer.append("completed.");
        } else if (status.isPartlySuccessFul()) {
            messageBuffer.append("completed.\nPartly succesfull.");
        } else if (status.isFailed()) {
            messageBuffer.append("failed.");
        } else {
            messageBuffer.append("completed.");
        }

        messageBuffer.append("\n" + task.getTaskProperties().getDescription());

        return messageBuffer.toString();
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }
}
