/*
 * Builds the text shown for task runs that were dispatched, completed, failed or killed. Each
 * message starts with "Forecast" or "Task" and ends with the workflow id and the description on
 * separate lines.
 */
package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;

public final class TaskRunMessageUtils {

    private TaskRunMessageUtils() {
    }

    public static String getTaskRunCompletedMessage(TaskRunDescriptor descriptor) {
        // A terminated run gives "killed." whatever else its status reports.
        if (descriptor.getStatus() == TaskRunStatus.TERMINATED) {
            TaskDescriptor taskDescriptor = descriptor.getTaskDescriptor();
            return (descriptor.isForecast() ? "Forecast "  : "Task ") + "killed.\n" + taskDescriptor.getWorkflowId() + "\n" + taskDescriptor.getDescription();
        }

        TaskRunStatus taskRunStatus = descriptor.getStatus();
        TaskDescriptor taskDescriptor = descriptor.getTaskDescriptor();

        StringBuilder sb = new StringBuilder(16);
        sb.append(descriptor.isForecast() ? "Forecast " : "Task ");

        // Checked in this order, so the first matching state wins, and a status matching none of
        // them still reads "completed.". For a partly successful forecast the result is "Forecast
        // completed.\nPartly successful.\n" followed by the workflow id, a newline and the
        // description.
        if (taskRunStatus.isFullySuccessful()) sb.append("completed.");
        else if (taskRunStatus.isPartlySuccessful()) sb.append("completed.\nPartly successful.");
        else if (taskRunStatus.isFailed()) sb.append("failed.");
        else sb.append("completed.");

        sb.append("\n" + taskDescriptor.getWorkflowId());
        sb.append("\n" + taskDescriptor.getDescription());

        return sb.toString();
    }

    /**
     * Takes workflow id and description from the task properties rather than from a run
     * descriptor.
     */
    public static String getTaskRunDispatchedMessage(TaskProperties taskProperties, boolean isForecast) {
        return (isForecast ? "Forecast "  : "Task ") + "dispatched.\n" + taskProperties.getWorkflowId() + "\n" + taskProperties.getDescription();
    }
}
