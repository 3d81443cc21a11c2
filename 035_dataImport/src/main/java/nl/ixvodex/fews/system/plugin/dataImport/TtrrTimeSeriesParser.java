/*
 * Parses fixed-width text lines with a date, a location, a rainfall value and a temperature value
 * into single values for a content handler. parse stores the handler and a FixedWidthReader in
 * fields and then calls readFile. readFile walks the lines, picks at most one parameter per line
 * and passes it to addValue. addValue builds a header and hands the value over only if the handler
 * wants that header. Because of this field state, a parser instance handles one parse at a time.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

public class TtrrTimeSeriesParser implements TimeSeriesTextParser {
    public static final String readerType = "TTRR";

    public static final String RAINID = "rainfall";
    public static final String TEMPID = "temperature";

    /**
     * Widths in characters for date, location, rain and temperature, in that order, which the
     * column index constants below refer to.
     */
    private int[] columnWidths = {10, 6, 10, 10};
    private final int DATECOLUMN = 0;
    private final int LOCATIONCOLUMN = 1;
    private final int RAINCOLUMN = 2;
    private final int TEMPCOLUMN = 3;

    /**
     * Lines starting with this prefix are set as comments on the reader.
     */
    private String commentLinePrefix = "?";
    /**
     * Values at or below -999 count as absent for either column. A rain value of exactly -1 is
     * imported as 0, and other rain values between -999 and -1 drop the line.
     */
    private float externMissingValue = -999;
    private float externMissingRainValue = -1;
    private float missingValue = Float.NaN;

    /**
     * Pattern yyyyMMddHH, so "2001020314" is parsed as hour 14 of that day in the handler's
     * default zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");

    private FixedWidthReader reader = null;
    private TimeSeriesContentHandler contentHandler;

    public void parse(final Reader reader, final String fileName, final TimeSeriesContentHandler contentHandler) throws IOException {
        if (reader == null)
            throw new IllegalArgumentException("reader == null");
        if (fileName == null)
            throw new IllegalArgumentException("fileName == null");
        if (contentHandler == null)
            throw new IllegalArgumentException("contentHandler == null");

        this.contentHandler = contentHandler;
        // The zone is reset on every call because the format object is shared across parses.
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        this.reader = new FixedWidthReader(reader);
        this.reader.setCommentLinePrefix(commentLinePrefix);
        try {
            readFile();
        } finally {
            if (this.reader != null)
                this.reader.close();
        }
    }

    private void readFile() throws IOException {
        String[] items;

        // Each element is cut by width and trimmed. A line whose date fails to parse is warned
        // about and skipped.
        while ((items = reader.readLineTrimeElements(columnWidths)) != null) {
            long time;
            try {
                time = dateFormat.parse(items[DATECOLUMN]).getTime();
            } catch (ParseException e) {
                contentHandler.warn("File contains invalid date at line: " + reader.getLineNumber());
                continue;
            }
            String locationId = items[LOCATIONCOLUMN];
            float rainValue = parseValue(items[RAINCOLUMN]);
            float tempValue = parseValue(items[TEMPCOLUMN]);
            String parameterId;
            float value;

            // Rain takes precedence. For example, rain "2.5" with temperature "12" imports only
            // rainfall 2.5, while rain "-999" with temperature "12" imports temperature 12. NaN
            // and negative infinity fail every comparison here, so an empty or unparsable rain
            // field falls through to temperature.
            if (rainValue > externMissingValue) {
                parameterId = RAINID;
                if (rainValue > externMissingRainValue)
                    value = rainValue;
                else if (rainValue == -1)
                    value = 0f;
                else
                    continue;
            }
            else if (tempValue > externMissingValue) {
                value = tempValue;
                parameterId = TEMPID;
            }
            else
                continue;
            // Only the location is really checked, since parameterId is always one of the two
            // constants.
            if (locationId.length() > 0 && parameterId.length() > 0)
                addValue(locationId, parameterId, time, value);
            else
                contentHandler.warn("File contains invalid record at line: " + reader.getLineNumber());
        }

    }

    /**
     * The handler is told the column header first, and putting the time and value depends on
     * isHeaderWanted.
     */
    private void addValue(String locationId, String parameterId, long time, float value) throws IOException {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setLocationId(locationId);
        timeSeriesHeader.setParameterId(parameterId);
        contentHandler.setColumn(timeSeriesHeader);
        if (contentHandler.isHeaderWanted()) {
            contentHandler.setTime(time);
            contentHandler.putValue(value);
        }
    }

    /**
     * An empty or null field gives NaN, and unparsable text gives negative infinity. Both stay
     * below the -999 threshold, so neither is ever imported.
     */
    private float parseValue(String valueText) {
        float value = missingValue;
        if (valueText != null && valueText.length() > 0) {
            try {
                value = Float.parseFloat(valueText);
            } catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }


}
