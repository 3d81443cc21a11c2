/*
 * Handles the LOGENTRY key by resolving it to a single log entry: the entry with the newest
 * creation time among log type 5 entries whose event code contains the first argument. When the
 * report has a data filter period, only entries whose event time falls inside it count. The second
 * argument picks a column, and an empty column means the message. The third argument gives a date
 * format for Long column values. The fourth argument, written as LINE_PREFIX=..., is a prefix
 * added to every line. When nothing matches or reading fails, the result is an empty string.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntriesTableSql;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.logging.LogEntryColumn;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class LogEntryFunction implements TemplateFunction {
    private final Template template;
    private static final Logger log = LogManager.getLogger();

    public LogEntryFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "LOGENTRY";
    }

    @Override
    public String parse(String[] args) throws Exception {
        final LogEntry logMessages = getLogMessages(args[0], getEventTimeSearchPeriod(template));
        // LogEntry.NONE is the sentinel for both no match and a failed read, and it is compared by
        // identity.
        if (logMessages == LogEntry.NONE)
            return "";

        //Return the actual message stored in the logentry if no column is specified.
        if (args.length < 2) return logMessages.getMessage();

        DateFormat dateFormat = null;
        // When the third argument is empty, dateFormat stays null and the column value is rendered
        // with toString.
        if (args.length > 2 && !args[2].isEmpty()) {
            dateFormat = template.getSettingsProvider().getDateFormat(args[2]);
        }

        final String value;
        if (args[1].trim().isEmpty()) // when specified column is empty string return message from log record <code>logMessages</code>
            value = logMessages.getMessage();
        else
            value = getColumnValue(logMessages, args[1], dateFormat);

        // With only three arguments there is no prefix handling, so the value is returned
        // unchanged.
        if (args.length < 4) return value;

        final String linePrefix = getLinePrefix(args[3]);
        if (linePrefix == null) {
            log.warn("Wrong LINE_PREFIX configured: " + args[3]);
            return value;
        } else {
            // Adds the prefix in front of the first line and after every newline. For example,
            // prefix "> " and value "a\nb" give "> a\n> b".
            return linePrefix + TextUtils.replaceAll(value, "\n", "\n" + linePrefix);
        }
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 4;
    }

    /**
     * A settings provider that is not a ReportSettings, or a null data filter period, falls back
     * to Period.ANY_TIME, and getLogMessages then skips the event time filter.
     */
    private static Period getEventTimeSearchPeriod(Template template) {
        if (!(template.getSettingsProvider() instanceof ReportSettings))
            return Period.ANY_TIME;

        final Period dataFilterPeriod = ((ReportSettings) template.getSettingsProvider()).getDataFilterPeriod();
        return dataFilterPeriod != null ? dataFilterPeriod : Period.ANY_TIME;
    }


    private static LogEntry getLogMessages(String eventCode, Period searchPeriod) {
        final LogEntry[] filteredMessages;
        try {
            // The query keeps only entries with log type 5 whose event code contains eventCode.
            final LogEntriesTableSql sql = new LogEntriesTableSql.Builder()
                    .logType(5)
                    .eventCodeContains(eventCode)
                    .build();
            final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;
            filteredMessages = appender.getLogTable().getLogEntries(sql);
        } catch (Exception e) {
            log.error("Could not read log entries for eventCode " + eventCode + ": " + e.getMessage(), e);
            return LogEntry.NONE;
        }

        if (filteredMessages.length < 1) {
            if (log.isDebugEnabled())
                log.debug("No message found in LogEntries for eventCode " + eventCode);
            return LogEntry.NONE;
        }

        //Sort to get messages with latests creation time
        LogEntry.sort(filteredMessages, false, LogEntryColumn.CREATION_TIME);

        // With no period restriction, the first entry after sorting is returned, which is the one
        // with the newest creation time.
        if (searchPeriod == Period.ANY_TIME)
            return filteredMessages[0];

        return getLastMessageWithEventTimeInPeriod(filteredMessages, searchPeriod);
    }

    /**
     * Walks the entries in the order they were sorted, newest creation time first, and returns the
     * first one whose event time lies within the period. Returns NONE when no entry qualifies.
     */
    private static LogEntry getLastMessageWithEventTimeInPeriod(LogEntry[] filteredMessages, Period searchPeriod) {
        for (LogEntry logEntry : filteredMessages) {
            if (searchPeriod.contains(logEntry.getEventTime()))
                return logEntry;
        }
        return LogEntry.NONE;
    }

    private static String getColumnValue(LogEntry logMessages, String columnName, DateFormat dateFormat) {
        // An unknown column name is logged and gives an empty string, and so does a null value.
        LogEntryColumn column = LogEntryColumn.get(columnName);

        // Check if column is a valid LogEntryColumn
        if (column == null) {
            log.error("'" + columnName + "' is not a valid LogEntry column !");
            return "";
        }

        Object value = logMessages.getValue(column);

        // Check if value is null
        if (value == null)
            return "";

        if (dateFormat == null)
            return value.toString();

        // Only Long values are formatted as dates, read as epoch milliseconds. Values of any other
        // type ignore the date format.
        if (!(value instanceof Long))
            return value.toString();

        return dateFormat.format(new Date(Long.parseLong(value.toString())));
    }

    /**
     * Returns what TextUtils.rightFrom takes to the right of '=', but only when the parameter
     * contains LINE_PREFIX (matched case-insensitively). Returns null when the keyword is missing
     * or nothing follows the '='.
     */
    private static String getLinePrefix(String functionParameter) {
        if (!TextUtils.containsIgnoreCase(functionParameter, "LINE_PREFIX")) return null;

        String linePrefix = TextUtils.rightFrom(functionParameter, '=');

        if (linePrefix == null || linePrefix.isEmpty()) return null;

        return linePrefix;
    }
}
