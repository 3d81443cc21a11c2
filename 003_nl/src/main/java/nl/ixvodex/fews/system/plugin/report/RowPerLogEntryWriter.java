/*
 * Renders log entries as HTML table rows, each with a formatted event-time cell and an escaped
 * message cell. writeRows concatenates one row per entry, in array order, with every row ending in
 * its own terminator.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.FastDateFormat;

public class RowPerLogEntryWriter {
    private final String rowStart;
    private final String rowEnd;
    private final String columnEnd;
    private final String columnStart;

    public RowPerLogEntryWriter() {
        columnStart = "<td>";
        columnEnd = "</td>";
        rowStart = "<tr>";
        rowEnd = "</tr>\n";
    }

    public String writeRows(final LogEntry[] logEntries, ReportSettings settings) throws WorkflowPluginException {
        // A null array is rejected, while an empty array gives an empty string without reading the
        // date format.
        if (logEntries == null)
            throw new IllegalArgumentException("logEntries == null");
        if (logEntries.length < 1)
            return "";

        final StringBuilder rows = new StringBuilder();
        // The date format is fetched once and shared by every row.
        final FastDateFormat dateFormat = settings.getDefaultDateFormat();
        for (LogEntry entry : logEntries) {
            rows.append(writeRow(entry, dateFormat));
        }
        return rows.toString();
    }

    private StringBuffer writeRow(final LogEntry entry, final DateFormat dateFormat) {
        final StringBuffer row = new StringBuffer();
        row.append(rowStart);
        // The event time is passed to Date, so it is treated as milliseconds since the epoch.
        row.append(columnStart).append(dateFormat.format(new Date(entry.getEventTime()))).append(columnEnd);
        // The message is escaped so that its text cannot alter the surrounding cell markup.
        row.append(columnStart).append(escapeHtml(entry.getMessage())).append(columnEnd);
        row.append(rowEnd);
        return row;
    }

    /**
     * Escapes the five HTML special characters so a message cannot break the table markup, e.g.
     * "a<b" becomes "a&lt;b". A null message stays null and is appended as "null".
     */
    private static String escapeHtml(final String text) {
        if (text == null)
            return null;
        final StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0, n = text.length(); i < n; i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&#39;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }
}
