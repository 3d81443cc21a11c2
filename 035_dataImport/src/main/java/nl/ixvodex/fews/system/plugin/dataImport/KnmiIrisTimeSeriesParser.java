/*
 * Imports KNMI-IRIS comma-separated text, turning each six-column line into one value for a series
 * whose location and parameter are both the line's id. The public parse checks its arguments, sets
 * the date format to the handler's default time zone, wraps the reader in a CsvReader, and then
 * runs the line loop. A wrong column count or a bad date ends the import with KnmiIrisException; a
 * bad value only skips that line.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
 * A class for parsing KNMI-IRIS time series.
 * Each line holds six comma separated columns: the id in the first,
 * the date (yyyyMMdd) in the fifth and the value in the sixth.
 */
public class KnmiIrisTimeSeriesParser
        implements TimeSeriesTextParser {
    /**
     * Logger shared by all instances.
     */
    private static final Logger LOG = Logger.getLogger(KnmiIrisTimeSeriesParser.class);

    private TimeSeriesContentHandler contentHandler;
    private CsvReader csvReader;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private String fileName;

    /**
     * SimpleDateFormat is not thread-safe, so parsing through the shared instance is serialized
     * per parser.
     */
    private synchronized long parse(String dateString) throws KnmiIrisException {
        try {
            return dateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            throw new KnmiIrisException("Cannot parse date from input: " + dateString, e);
        }
    }

    public void parse(Reader reader, String fileName, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        if (reader == null) {
            throw new IllegalArgumentException("reader == null");
        }

        if (fileName == null) {
            throw new IllegalArgumentException("filename == null");
        }
        this.fileName = fileName;

        if (timeSeriesContentHandler == null) {
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        }

        this.contentHandler = timeSeriesContentHandler;
        // Set before any line is read, so every date is read in the handler's default zone.
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        this.csvReader = new CsvReader(reader);

        parse();
    }

    private void parse() throws KnmiIrisException, IOException {
        String[] lineItems;
        // Loops until the CsvReader returns null at end of input.
        while ((lineItems = this.csvReader.readCSVLineTrimElements()) != null) {
            try {
                // Any line whose column count is not exactly six aborts the whole import, not just
                // that line.
                if (lineItems.length != 6) {
                    throw new KnmiIrisException("read data does not contain expected number of columns");
                }
                String id = lineItems[0];
                // A date that does not parse throws KnmiIrisException, which the IOException catch
                // below does not handle, so the import stops.
                long time = parse(lineItems[4]);
                float value;
                try {
                    value = Float.parseFloat(lineItems[5]);
                } catch (NumberFormatException e) {
                    LOG.debug("Cannot parse float value from input: "
                            + lineItems[5] + ". Ignoring line: " + Arrays.asList(lineItems));
                    // Skips only this line; later lines are still read.
                    continue;
                }

                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setLocationId(id);
                // The same id serves as both location and parameter.
                header.setParameterId(id);

                contentHandler.setHeader(header);
                contentHandler.setTime(time);
                contentHandler.putValue(value);
            } catch (IOException e) {
                // IOException raised inside the loop body is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Inner class so the message can include the fileName of the parser, read when the exception
     * is created.
     */
    class KnmiIrisException extends Exception {
        private static final String PREFIX = "KnmiIris import exception occured in file: ";
        public KnmiIrisException(String message) {
            super(PREFIX + fileName + ". Message: "  + message);
        }

        public KnmiIrisException(String message, Throwable cause) {
            super(PREFIX + fileName + ". Message: " + message, cause);
        }
    }
}
