/*
 * Reads comma separated lines of id, day and value into one content handler, giving each distinct
 * id its own column. The public parse checks its arguments, sets the date format's zone from the
 * handler, resets the reader and the column map, and then runs the private parse loop. Values that
 * are not numbers are skipped with a debug log, while a line without exactly three fields stops
 * the import; the logged failure is then rethrown.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

public class KnmiEvpTimeSeriesParser implements TimeSeriesTextParser {
    private static final Logger LOG = Logger.getLogger(KnmiEvpTimeSeriesParser.class);

    private CsvReader csvReader = null;
    private TimeSeriesContentHandler contentHandler = null;
    /**
     * Day precision only, so every value is stamped at midnight in the handler's default time
     * zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Maps each id to its column index in order of first appearance; rebuilt on every parse call,
     * so indexes restart at 0.
     */
    private HashMap<String, Integer> columnMap = null;

    /**
     * Overload of parse that converts one date string; synchronized because SimpleDateFormat is
     * not safe for concurrent use.
     */
    private synchronized long parse(final String dateString) throws KnmiEpvException {
        try {
            return dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            throw new KnmiEpvException("Cannot parse date from input: " + dateString, e);
        }
    }

    public void parse(final Reader reader, final String fileName, final TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        if (reader == null) {
            throw new IllegalArgumentException("reader == null");
        }
        if (fileName == null) {
            throw new IllegalArgumentException("filename == null");
        }
        if (timeSeriesContentHandler == null) {
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        }
        contentHandler = timeSeriesContentHandler;
        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        csvReader = new CsvReader(reader);
        columnMap = new HashMap<String, Integer>();
        try {
            parse();
        }catch (KnmiEpvException e) {
            LOG.error("Error while importing KNMI data from file: " + fileName + ". Message: " + e.getMessage(), e);
            throw e;
        }
    }

    private void parse() throws KnmiEpvException, IOException {
        String[] lineItems;
        while ((lineItems = csvReader.readCSVLineTrimElements()) != null) {
            try {
                // A wrong field count ends the whole import rather than skipping the line.
                if (lineItems.length != 3) {
                    throw new KnmiEpvException("read data does not contain expected number of columns");
                }
                String id = lineItems[0];
                long time = parse(lineItems[1]);
                float value;
                try {
                    value = Float.parseFloat(lineItems[2]);
                } catch (NumberFormatException e) {
                    LOG.debug("Cannot parse float value from input: " + lineItems[2] +". Ignoring line: "+ Arrays.asList(lineItems));
                    // Only the value column is forgiving; a bad date still throws a
                    // KnmiEpvException through parse(String).
                    continue;
                }
                contentHandler.setTime(time);
                // Time is set first, then the column, so putValue lands in the right column at the
                // right time.
                final Integer idx = getColumnIndex(id);
                contentHandler.setColumn(idx);
                contentHandler.putValue(value);
            } catch (IOException e) {
                // Handler I/O failures are wrapped unchecked, so they pass the outer catch, which
                // only logs KnmiEpvException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Creates the column on first use: ids "A", "B", "A" get 0, 1, 0, and each new column gets a
     * header whose location and parameter are both the id.
     */
    private Integer getColumnIndex(final String id) {
        Integer idx = columnMap.get(id);
        if (idx == null) {
            final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setLocationId(id);
            header.setParameterId(id);
            idx = new Integer(columnMap.size());
            // The column is selected before setHeader so the header is attached to the new column.
            contentHandler.setColumn(idx);
            contentHandler.setHeader(header);
            columnMap.put(id, idx);
        }
        return idx;
    }

    class KnmiEpvException extends Exception {
        public KnmiEpvException(String message) {
            super(message);
        }

        public KnmiEpvException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
