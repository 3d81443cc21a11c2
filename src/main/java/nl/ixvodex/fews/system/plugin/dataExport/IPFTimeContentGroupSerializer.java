/*
 * Writes one IPFTimeContentGroup as a text table. The header is the available-time count, a column
 * count, a DATE column line and one line per series with its parameter id and missing value. One
 * space-separated row follows for each available time, with the timestamp and each series' value
 * in group order. The series and time cursors of the shared content are moved throughout, so
 * nothing else should use that content while this runs.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class IPFTimeContentGroupSerializer {
    /**
     * Fixed definition of the leading date column, with -9999.0 as its missing value.
     */
    private static final String DATE_COLUMN_LINE = "DATE, -9999.0";
    private static final char COLUMN_SEPARATOR = ' ';
    private static final char DECIMAL_SEPARATOR = '.';
    private static final String DATETIME_PATTERN = "yyyyMMddHHmmss";

    private final LineWriter writer;
    private final IPFTimeContentGroup group;
    private final TimeSeriesContent content;

    public IPFTimeContentGroupSerializer(LineWriter writer, IPFTimeContentGroup group,
                                          TimeSeriesContent content) {
        this.writer = writer;
        this.group = group;
        this.content = content;
    }

    public void serialize() throws IOException {
        writeHeader();
        writeData();
    }

    private void writeHeader() throws IOException {
        writer.writeLine(getRecordCountHeaderLine());
        writer.writeLine(getColumnHeaderLine());
        writer.writeLine(DATE_COLUMN_LINE);

        for (int tsIndex : group.getTimeSeriesIndices()) {
            content.setTimeSeriesIndex(tsIndex);
            writer.writeLine(getParameterHeaderLine());
        }
    }

    private String getParameterHeaderLine() {
        return content.getTimeSeriesHeader().getParameterId() + ", " +
                content.getDefaultMissingValue(DECIMAL_SEPARATOR);
    }

    private String getColumnHeaderLine() {
        // Counts the date column too; a group of 3 series gives "4,1".
        return Integer.toString(group.getTimeSeriesCount() + 1) + "," + Integer.toString(1);
    }

    private String getRecordCountHeaderLine() {
        return Integer.toString(group.getAvailableTimeCount());
    }

    private void writeData() throws IOException {
        // Only the group's available times become rows, so the row count equals the first header
        // line.
        for (int timeIndex : group.getAvailableTimeIndices()) {
            content.setContentTimeIndex(timeIndex);
            writer.writeLine(getLineItems(), COLUMN_SEPARATOR);
        }
    }

    private String[] getLineItems() {
        // Holds the timestamp plus one value per series; the time index set in writeData stays
        // fixed while the series index moves for each column.
        String[] items = new String[group.getTimeSeriesCount() +1];
        items[0] = content.getTime(content.getDefaultTimeZone(), DATETIME_PATTERN);

        int timeSeriesCounter = 1;
        for (int tsIndex : group.getTimeSeriesIndices()) {
            content.setTimeSeriesIndex(tsIndex);
            items[timeSeriesCounter++] = content.getValue(DECIMAL_SEPARATOR);
        }
        return items;
    }
}
