/*
 * Writes a table of time series information as delimited text: first one header row, then one row
 * for each series, holding the value of every header in header order. With a count of zero only
 * the header row is written.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import nl.ixvodex.fews.util.TimeSeriesInfoContent;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

public class CSVTimeSeriesInfoSerializer implements TextSerializer<TimeSeriesInfoContent> {

    private char decimalSeparator = '.';
    /**
     * Separates columns in every written row; the default is a comma.
     */
    private char columnSeparator = ',';

    public void serialize(final TimeSeriesInfoContent content, final LineWriter writer, final String virtualFileName) throws Exception {
        final String[] headers = content.getHeaders();
        // One buffer of header length is reused for every row, because every row has exactly one
        // value per header.
        final String[] values = new String[headers.length];

        writer.writeLine(headers, columnSeparator);
        for (int i = 0; i < content.getTimeSeriesInfoCount(); i++) {
            // The content acts as a cursor: the index must be set before getHeaderValueString
            // returns that series' values.
            content.setTimeSeriesInfoIndex(i);
            for (int j = 0; j < headers.length; j++) {
                values[j] = content.getHeaderValueString(headers[j]);
            }
            writer.writeLine(values, columnSeparator);
        }
        writer.flush();
    }

    public void setColumnSeparator(final char columnSeparator) {
        this.columnSeparator = columnSeparator;
    }

    public void setDecimalSeparator(final char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }
}
