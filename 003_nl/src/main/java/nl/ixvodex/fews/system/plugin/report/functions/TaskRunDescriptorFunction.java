/*
 * Base for template functions that turn a task run descriptor into text. A subclass passes a
 * descriptor, a property key and an optional date format name to resolveKey, which picks one
 * property by key. Time stamps are rendered either by Date.toString or by a named date format from
 * the template's settings provider. Durations are rendered by TimeSpan.formatTimeSpan.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.Date;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.TimeSpan;

abstract class TaskRunDescriptorFunction {

    final Template template;

    TaskRunDescriptorFunction(Template template) {
        this.template = template;
    }

    /**
     * Keys are matched exactly and case-sensitively, and any key outside the nine listed raises an
     * Exception that names them. The date format only affects TIMEZERO, DISPATCH_TIME and
     * COMPLETION_TIME, and a null user id becomes an empty string.
     */
    String resolveKey(TaskRunDescriptor taskRunDescriptor, String key, String dateFormatOrNull) throws Exception {
        if (key.equals("USERID")) {
            String userId = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId();
            return userId != null ? userId : "";
        } else if (key.equals("MCID")) {
            // A master controller id that starts with "none" is shown as an empty string.
            return taskRunDescriptor.getMasterControllerId().startsWith("none") ? "" : taskRunDescriptor.getMasterControllerId();
        } else if (key.equals("FSSID")) {
            return taskRunDescriptor.getConcatenatedForecastingShellIds();
        } else if (key.equals("DESCRIPTION")) {
            return taskRunDescriptor.getTaskDescriptor().getDescription();
        } else if (key.equals("TIMEZERO")) {
            return formatDateTime(taskRunDescriptor.getTime0(), dateFormatOrNull);
        } else if (key.equals("DISPATCH_TIME")) {
            return formatDateTime(taskRunDescriptor.getDispatchTime(), dateFormatOrNull);
        } else if (key.equals("COMPLETION_TIME")) {
            return formatDateTime(taskRunDescriptor.getCompletionTime(), dateFormatOrNull);
        } else if (key.equals("RUNTIME")) {
            return getRunTime(taskRunDescriptor);
        } else if (key.equals("OUTPUT_TIME_SPAN")) {
            return getOutputTimeSpan(taskRunDescriptor);
        } else
            throw new Exception("Unknown property key: " + key + " should be one of USERID, MCID, FSSID, DESCRIPTION, TIMEZERO, DISPATCH_TIME, COMPLETION_TIME, RUNTIME, OUTPUT_TIME_SPAN");
    }

    private static String getRunTime(TaskRunDescriptor taskRunDescriptor) {
        long completionTime = taskRunDescriptor.getCompletionTime();
        // A completion time of Long.MIN_VALUE gives an empty string instead of a huge negative
        // span; otherwise dispatch at 1000 ms and completion at 61000 ms formats a run time of
        // 60000 ms.
        if (completionTime == Long.MIN_VALUE)
            return "";
        long runtime = completionTime - taskRunDescriptor.getDispatchTime();
        return TimeSpan.formatTimeSpan(runtime);
    }

    private static String getOutputTimeSpan(TaskRunDescriptor taskRunDescriptor) {
        long outputTimeSpan = taskRunDescriptor.getTimeSeriesOutputTimeSpanMillis();
        if (outputTimeSpan == Long.MIN_VALUE)
            return "";
        return TimeSpan.formatTimeSpan(outputTimeSpan);
    }

    private String formatDateTime(long dateTimeValue, String dateFormatOrNull) throws Exception {
        // Without a format name, the Date's default toString form is returned, in the JVM's
        // default time zone.
        if (dateFormatOrNull == null)
            return String.valueOf(new Date(dateTimeValue).toString());
        return template.getSettingsProvider().getDateFormat(dateFormatOrNull).format(new Date(dateTimeValue));
    }

}
