/*
 * Reads a space-separated GHD text time series and feeds it to a content handler. parse wraps the
 * caller's Reader in a CsvReader, readHeader takes the location id from the fifth header line and
 * checks the sixth, and readData turns each later "date value" line into a time and a value.
 * Reader, file name, handler, location id and the shared SimpleDateFormat are all fields set by
 * parse, so parseFile and the readers depend on parse having run first, and one instance cannot
 * parse two files at once. Format problems are only logged, while IOExceptions from reading are
 * logged and rethrown.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
 * Parser for GHD time series files.
 * NOTE: this class is not thread-safe
 *
 */


public class GhdTimeSeriesParser implements TimeSeriesTextParser {
    private static final Logger log = Logger.getLogger(GhdTimeSeriesParser.class);
    public static final String readerType = "GHD";
    private String commentLinePrefix = " ";

    private char columnSeparatorChar = ' ';
    private char quoteChar = '"';
    /**
     * Any value text containing this character anywhere is read as missing, so both "*" and
     * "12.5*" become missingValue (NaN).
     */
    private char missingValueFile = '*';
    private float missingValue = Float.NaN;
    /**
     * Shared by all data lines and given the handler's default time zone on every parse call;
     * SimpleDateFormat keeps parse state between calls, which is one reason the class cannot be
     * used from several threads.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
    private CsvReader reader = null;
    private String filename = null;

    private TimeSeriesContentHandler contentHandler;
    private String locationId;

    public void parse(Reader reader, String fileName, TimeSeriesContentHandler contentHandler) throws IOException {
        // check parameter
        if (reader == null) {
            throw new IllegalArgumentException("reader == null");
        }
        if (fileName == null) {
            throw new IllegalArgumentException("fileName == null");
        }
        if (contentHandler == null) {
            throw new IllegalArgumentException("contentHandler == null");
        }

        // open timeseries file
        this.filename = fileName;
        this.reader = new CsvReader(reader);
        this.contentHandler = contentHandler;
        // Data line times are interpreted in the handler's default time zone, so the zone must be
        // set before parseFile runs.
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());

        // parse timeseries file
        try {
            parseFile();
        } finally {
            // The CsvReader is closed even when parsing throws, and close logs its own failure so
            // it cannot replace the original exception.
            close();
        }
    }

    /**
     * Works only after parse has set reader, filename and contentHandler.
     */
    public void parseFile() throws IOException  {
        boolean done = true;
        // header
        reader.setColumnSeparatorChar(columnSeparatorChar);
        reader.setCommentLinePrefix(commentLinePrefix);
        reader.setQuoteChar(quoteChar);
        // read file header
        try {
            // A bad header only logs and skips the data; the method still returns normally.
            if (!readHeader()) {
                done = false;
                log.error("Header of the file " + filename + " has unknown format.");
            }
        } catch (IOException ex) {
            done = false;
            log.error("Error while reading header of the file " + filename + " : " + ex.getMessage(), ex);
            throw ex;
        }

        // header read -> set header and read data
        if (done) {
            DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
            timeSeriesHeader.setLocationId(locationId);
            contentHandler.setHeader(timeSeriesHeader);

            // read the value time series
            if (contentHandler.isHeaderWanted()) {
                try {
                    if (!readData()) {
                        log.error("Timeseries lines of the file " + filename
                            + " has unknown format.");
                    }
                } catch (IOException ex) {
                    log.error(
                        "Error while reading timeseries data from the file " + filename
                            + " : " + ex.getMessage(), ex);
                    throw ex;
                }
            }
        }
    }

    private void close() {
        if (reader == null) return;
        try {
            reader.close();
        } catch (IOException e) {
            log.error("Cannot close file" + filename, e);
        }
    }

    private boolean readHeader() throws IOException {
        boolean done = false;
        String line;
        String[] parts;
        int lineCount = 0;
        while ((line = reader.readLine()) != null) {
            lineCount++;
            if (lineCount == 5) {
                parts = TextUtils.splitString(line, ':');
                if (parts.length > 0) {
                    locationId = parts [0].trim();
                    if (locationId.length() > 0) done = true;
                }
            } else if (lineCount == 6) {
                break;
            }
        } // while

        // lineCount can reach 6 only through the break, so line is never null in the else branch.
        if (lineCount !=6) {
            log.error("Header has not 6 obligatory lines ! Last line read: " + line);
            done = false;
        } else {
            if (!line.trim().startsWith("-")) {
                log.error("Header is wrong, the last header line (with ----) not found " +
                    " ! Last line read: " + line);
                done = false;
            }
        }
        return done;
    }

    /**
     * Stops at the first line that lacks two space-separated fields, has a bad date or has a
     * non-numeric value. Values before that line have already been delivered, the rest of the file
     * is dropped, and the method returns false. A data section with no lines also returns false.
     */
    private boolean readData() throws IOException {
        boolean done = true;
        String line;
        String[] parts;
        long time;
        float fValue;
        int lineCount = 0;
        boolean lineOK;
        while ((line = reader.readLine()) != null) {
            lineCount++;
            lineOK = false;
            parts = TextUtils.splitString(line, ' ');
            if (parts.length > 1) {
                time = parseDate(parts[0]);
                // parseDate returns Long.MIN_VALUE on failure.
                if (time != Long.MIN_VALUE) {
                    fValue = parseValue(parts[1]);
                    // NEGATIVE_INFINITY is the failure marker of parseValue; a missing value comes
                    // back as NaN and is still stored.
                    if (fValue != Float.NEGATIVE_INFINITY) {
                        contentHandler.setTime(time);
                        contentHandler.putValue(fValue);
                        lineOK = true;
                    }
                }
            }
            if (!lineOK) {
                done = false;
                break;
            }
        }

        if (lineCount < 1) done = false;
        return done;
    }

    private long parseDate(String text) {
        long date;

        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as hour 25
            // rolls over into the next day instead of failing.
            date = dateFormat.parse(text).getTime();
        } catch (ParseException ex) {
            date = Long.MIN_VALUE;
            log.error("The date format is not correct: " + text, ex);
        }
        return date;
    }

    /**
     * Returns NEGATIVE_INFINITY for null, empty or non-numeric text, missingValue when the text
     * contains '*', and the parsed float otherwise: "2.5" gives 2.5, "*" gives NaN, and "n/a"
     * gives NEGATIVE_INFINITY.
     */
    private float parseValue(String valueText) {
        float value = Float.NEGATIVE_INFINITY;

        if (valueText != null && valueText.length() > 0) {
            if (valueText.indexOf(missingValueFile) < 0) {
                try {
                    value = Float.parseFloat(valueText);
                } catch (NumberFormatException e) {
                    value = Float.NEGATIVE_INFINITY; // not a float
                }
            } else {
                value = missingValue;
            }
        }
        return value;
    }

}
