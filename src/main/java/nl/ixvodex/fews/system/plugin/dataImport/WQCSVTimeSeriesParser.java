/*
 * Parses a semicolon-separated water-quality export line by line and streams each accepted record
 * into a TimeSeriesContentHandler. parse() copies the handler's default time zone into dateFormat,
 * and readFile opens the file by name. parseFile then hands every line to parseDataRecord, which
 * sends a header and, for records the handler wants, the time, detection-range flag and value. A
 * file that cannot be opened or read raises an IOException. A file whose records are all unwanted
 * only logs an error and leaves isValid false.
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
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

public class WQCSVTimeSeriesParser implements TimeSeriesTextParser {
    private static final Logger log = Logger.getLogger(WQCSVTimeSeriesParser.class);
    public static final String readerType = "WQCSV";
    private boolean logSystemEvent = false;

    // Undefined values
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    private String commentLinePrefix = "?";
    private char columnSeparatorChar = ';';
    private char quoteChar = '"';
    private String externMissingValue = "";
    private float missingValue = Float.NaN;
    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    private ArrayList fileParameters;
    private File folder;
    private TimeSeriesContentHandler contentHandler;

    // reader
    private boolean isValid = false;
    private boolean anyLocParFound = false;
    private CsvReader reader = null;


    public void parse(Reader reader, String fileName, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        if (fileName == null) {
            throw new IllegalArgumentException("fileName == null");
        }

        if (timeSeriesContentHandler == null) {
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        }

        this.contentHandler = timeSeriesContentHandler;
        // Set on every call, so each parse uses the current handler's zone.
        dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        boolean done = readFile(fileName);
        if (done)
            isValid = true;
        else
            throw new IOException("Cannot import " + fileName);
        // Checked only after a successful read. Rejected lines never fail the parse, so a file
        // with every line rejected ends up here instead of throwing.
        if (!anyLocParFound) {
            isValid = false;
            log.error("None of the required location-parameter combinations is available in the "
                    + (folder != null ? folder.getAbsolutePath() : fileName));
        }
    }


    /**
     * Close errors are logged, not thrown, so a read that succeeded still counts as done.
     */
    private void closeReader(CsvReader reader) {
        if (reader == null)
            return;
        try {
            reader.close();
        } catch (IOException e) {
            log.error("Cannot close file " + reader.getFile().getAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    private boolean readFile(String filename) {
        boolean done = false;
        try {
            reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException e) {
            log.error(filename + "  not found.");
        }
        if (done) {
            // Separator, comment prefix and quote character are applied before the first readLine.
            reader.setColumnSeparatorChar(this.columnSeparatorChar);
            reader.setCommentLinePrefix(this.commentLinePrefix);
            reader.setQuoteChar(this.quoteChar);
            try {
                if (!parseFile()) {
                    done = false;
                    log.error("The file " + filename + " has unknown format.");
                }
            } catch (IOException e) {
                done = false;
                log.error("Error while reading the file " + filename + " : " + e.getMessage(), e);
            }
            closeReader(reader);
        }
        return done;
    }

    /**
     * Always returns true; bad lines are logged in parseDataRecord and skipped.
     */
    private boolean parseFile() throws IOException {
        boolean done = true;
        String line;
        while ((line = reader.readLine()) != null) {
            parseDataRecord(line);
        }
        return done;
    }

    private void parseDataRecord(String buffer) throws IOException {
        String locationId = null;
        String parameterId = null;
        String qualityflag = null;
        String unit = null;

        // Exactly 15 fields are required: 0 sample id, 1 location, 5 date, 6 time, 9 quality flag,
        // 10 value, 12 unit and 14 parameter. The other columns are ignored.
        String[] fields = TextUtils.splitString(buffer, this.columnSeparatorChar);
        if (fields.length == 15) {
            // The sample id is passed before the date check, so it is set even for a line later
            // skipped for its date.
            contentHandler.setSampleId(fields[0]);
            locationId = fields[1];
            parameterId = fields[14];
            unit = fields[12];
            qualityflag = fields[9];

            // Date and time columns are joined with a space to match the dd-MM-yyyy HH:mm:ss
            // pattern.
            String strTime = (fields[5] + " " + fields[6]);
            long time = parseDate(strTime);
            if (time != Long.MIN_VALUE) {
                float fValue = parseValue(fields[10], this.externMissingValue);
                // A fresh header per line lets every line name its own location, parameter and
                // unit.
                DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                timeSeriesHeader.setLocationId(locationId);
                timeSeriesHeader.setParameterId(parameterId);
                timeSeriesHeader.setUnit(unit);

                contentHandler.setTimeSeriesHeader(timeSeriesHeader);
                // The handler decides per header. Time, flag and value are sent only for wanted
                // pairs, and any accepted value sets anyLocParFound.
                if (contentHandler.isHeaderWanted()) {
                    contentHandler.setTime(time);
                    contentHandler.setOutOfDetectionRangeFlag(getOutOfDetectionRangeFlag(qualityflag));
                    contentHandler.putValue(fValue);
                    anyLocParFound = true;
                } else {
                    log.warn("Location: " + locationId + "; and Parameter: " + parameterId + "; combination not imported");
                }
            } else
                log.warn("Invalid date/time format, line data skipped: " + buffer);
        } else
            log.warn("Invalid line, data skipped: " + buffer);
    }


    /**
     * Matches exactly: '<' gives below range and '>' above range. Anything else, including '<=' or
     * an empty flag, counts as inside range.
     */
    private static OutOfDetectionRangeFlag getOutOfDetectionRangeFlag(final String qualityflag) {

        if (qualityflag.equals("<")) {
            return OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
        } else if (qualityflag.equals(">")) {
            return OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE;
        } else {
            return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        }
    }

    /**
     * Returns Long.MIN_VALUE on a pattern mismatch, which parseDataRecord treats as a line to
     * skip.
     */
    private long parseDate(final String text) {
        long date;
        try {
            date = dateFormat.parse(text).getTime();
        } catch (ParseException ex) {
            date = Long.MIN_VALUE;
        }
        return date;
    }

    private float parseValue(final String valueText, final String missingValue) {
        float value = Float.NEGATIVE_INFINITY;
        // Decimal commas become points, so '12,5' parses as 12.5. Text with both separators, such
        // as '1.234,5', becomes '1.234.5' and fails to parse.
        String newvalueText = valueText.replace(",", ".");

        // Text equal to the marker, including empty text when the marker is empty, gives the missing
        // value; other empty text stays negative infinity. Unparseable text also gives negative
        // infinity, which is passed on as a value.
        if (newvalueText != null && newvalueText.equalsIgnoreCase(missingValue)) {
            value = this.missingValue;
        } else if (newvalueText != null && newvalueText.length() > 0) {
            try {
                value = Float.parseFloat(newvalueText);
            } catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }

        return value;
    }

}
