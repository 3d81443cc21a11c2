/*
 * Parses semicolon-separated text files where each line carries a location, a date/time, an unused
 * field and a value, and sends each value to a content handler under parameter "Level". parse
 * opens the file by name through readFile and then reads it line by line in parseFile. Each line
 * goes to parseDataRecord, which uses parseDate and parseValue and pushes the time and value only
 * when the handler wants that location's header. Read problems are logged rather than thrown. The
 * anyLocParFound flag, shared across all lines, decides at the end whether the file counts as
 * valid.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
 * This class is used to parse text files with one location, date/time and value per line.
 * */
public class NRWWiskiParser implements TimeSeriesTextParser {
    /**
     * Open, read and close failures are reported here instead of being passed to the content
     * handler.
     */
    private static final Logger log = Logger.getLogger(NRWWiskiParser.class);

    public static final String readerType = "NRWWiski";
    private boolean logSystemEvent = false;


    /**
     * parseDate returns this sentinel for unparseable date text, and parseDataRecord skips any
     * line that carries it.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    private String commentLinePrefix = "?";
    private char columnSeparatorChar = ';';
    private char quoteChar = '\"';
    /**
     * The missing value text in the file.
     */
    private String externMissingValue = "";
    private float missingValue = Float.NaN;
    /**
     * parse sets the time zone from the handler on every call, so the same text such as
     * "2010-01-01 00:00" maps to the handler's default zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private ArrayList fileParameters;

    private File folder;

    private TimeSeriesContentHandler contentHandler;
    private boolean isValid = false;
    /**
     * This is set by the first record the handler accepts. If it is still false after reading,
     * parse marks the file invalid even when reading succeeded.
     */
    private boolean anyLocParFound = false;

    // text parsing
    private CsvReader reader = null;

    /*
     * This method parses a text file and uses the TimeSeriesContentHandler
     * callback interface to notify the caller of the content.
     *
     * @param reader   the reader
     * @param fileName the file name
     * @param timeSeriesContentHandler   the time series content handler
     *
     * @throws IOException
     */

    public void parse(Reader reader, String fileName, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {

        if (fileName == null)
            throw new IllegalArgumentException("fileName == null");
        if (timeSeriesContentHandler == null)
            throw new IllegalArgumentException("timeSeriesContentHandler == null");

        this.contentHandler = timeSeriesContentHandler;

        // The zone must be set before readFile runs, because every line is parsed with this
        // format.
        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        boolean done = readFile(fileName);
        if (done){
            isValid = true;
        }
        // This check comes after the done check, so it overrides a successful read. For example, a
        // file whose locations the handler all rejects ends up invalid.
        if (!anyLocParFound){
            isValid =false;
            log.error("None of the required locations-parameter combinations " +
                    "is available in the " + (folder == null ? fileName : folder.getAbsolutePath()));
        }
    }

    /**
     * A failed close is only logged, so it cannot replace the result of parsing.
     */
    private void closeReader(CsvReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            log.error("Cannot close file " + reader.getFile().getAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    /**
     * parseFile always returns true, so a false result here comes only from a missing file or an
     * IOException while reading.
     */
    private boolean readFile(String filename) {
        boolean done = false;
        try {
            reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException e) {
            log.error(filename + "  not found.");
        }
        if (done) {
            reader.setColumnSeparatorChar(columnSeparatorChar);
            reader.setCommentLinePrefix(commentLinePrefix);
            reader.setQuoteChar(quoteChar);

            try {
                if (!parseFile()) {
                    done = false;
                    log.error("The file " + filename + " has unknown format.");
                }
            } catch (IOException e) {
                done = false;
                log.error("Error while reading the file " + filename + " : "
                        + e.getMessage(), e);
            }
            // The reader is closed on both the success path and the IOException path.
            closeReader(reader);
        }
        return done;
    }

    private boolean parseFile() throws IOException {
        boolean done = true;
        String line;
        // each date-value pair on one line.

        while ((line = reader.readLine()) != null) {
            // Lines are handled independently: a bad line is logged and skipped, and reading
            // continues with the next one.
            parseDataRecord(line);
        }
        return done;
    }

    private void parseDataRecord(String buffer) throws IOException {
        // parts of one line: Location;InputDateTime;;Value
        // 0124;2010-01-01 00:00;;911
        String[] columns = TextUtils.splitString(buffer, columnSeparatorChar);
        // Only lines with exactly four fields are used. The location is taken from the first field
        // and the value from the fourth, and the third field is never read.
        if (columns.length == 4) {
            String locId = columns[0];
            String parId = "Level";

            long time = parseDate(columns[1]);
            if (time != TIME_UNDEFINED) {
                // A missing value arrives as NaN and unparseable text as NEGATIVE_INFINITY. Both
                // are passed on to the handler unchanged.
                float fValue = parseValue(columns[3], externMissingValue);

                DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                timeSeriesHeader.setLocationId(locId);
                timeSeriesHeader.setParameterId(parId);
                contentHandler.setColumn(timeSeriesHeader);
                // A fresh header is set for every line, and the time and value are sent only if
                // the handler asks for this location and parameter.
                if (contentHandler.isHeaderWanted()) {
                    contentHandler.setTime(time);
                    contentHandler.putValue(fValue);
                    anyLocParFound = true;
                }
            } else {
                log.warn("Invalid date/time format, line data skipped: " + buffer);
            }
        } else {
            log.warn("Invalid line, data skipped: " + buffer);
        }

    }

    private long parseDate(String dateText) {
        long date;
        try {
            // DateFormat.parse(String) parses from the start of the text, so any characters after
            // the minutes are not checked.
            date = dateFormat.parse(dateText).getTime();
        } catch (ParseException ex) {
            date = TIME_UNDEFINED;
        }
        return date;
    }

    /**
     * Text equal to missingValue (ignoring case) gives NaN, so with the default empty missingValue
     * an empty value column gives NaN. Unparseable text gives NEGATIVE_INFINITY, and "911" gives
     * 911.0.
     */
    private float parseValue(String valueText, String missingValue) {
        // This default also covers null text, which therefore yields NEGATIVE_INFINITY rather than
        // NaN.
        float value = Float.NEGATIVE_INFINITY;
        if (valueText != null) {
            if (!valueText.equalsIgnoreCase(missingValue)) {
                try {
                    value = Float.parseFloat(valueText);
                } catch (NumberFormatException e) {
                    value = Float.NEGATIVE_INFINITY;
                }
            } else {
                // The parameter shadows the field. The parameter is the text to match, while
                // this.missingValue is the NaN written out.
                value = this.missingValue;
            }
        }
        return value;
    }
}
