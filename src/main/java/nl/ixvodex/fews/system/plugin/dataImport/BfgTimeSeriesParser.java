/*
 * Parses a fixed-layout text file that holds one parameter for several locations into a content
 * handler. The first header line gives the parameter id, and the second gives a forecast time and
 * the location columns. parse registers one header alias per column index. Then, for each data
 * row, it selects each alias in turn and pushes that column's value. The reader, handler, file
 * name, isValid and forecast time are fields set afresh by each parse call.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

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

public class BfgTimeSeriesParser implements TimeSeriesTextParser {

    private static final Logger log = Logger.getLogger(BfgTimeSeriesParser.class);

    public final static String readerType = "BFG";

    private final static int TIME_COLUMN_WIDTH = 16;
    private final static int DATA_COLUMN_WIDTH = 9;

    private boolean logSystemEvent = true;

    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    private static final float VALUE_UNDEFINED = Float.NEGATIVE_INFINITY;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH mm");

    /**
     * Set from the second header line and copied into every header; TIME_UNDEFINED marks a failed
     * parse.
     */
    private long externalForecastTime = TIME_UNDEFINED;

    private boolean isValid = false;

    private CsvReader reader = null;

    private String filename = null;

    private TimeSeriesContentHandler contentHandler;

    public void parse(Reader reader, String fileName, TimeSeriesContentHandler contentHandler) throws IOException {
        if (reader == null)
            throw new IllegalArgumentException("reader == null");
        if (fileName == null)
            throw new IllegalArgumentException("fileName == null");
        if (contentHandler == null)
            throw new IllegalArgumentException("contentHandler == null");

        this.filename = fileName;
        this.reader = new CsvReader(reader);
        this.contentHandler = contentHandler;
        this.dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        // Cleared on each call so that an earlier success cannot hide a failure. The reader is
        // closed before the IOException is thrown.
        this.isValid = false;
        read();
        close();
        if (!isValid)
            throw new IOException("Error parsing: " + fileName);
    }

    private void close() {
        if (reader == null) return;

        try {
            reader.close();
        } catch (IOException ioex) {
            log.error("Cannot close file" + filename, ioex);
        }
    }

    private void read() {
        boolean done = true;
        try {
            // Failures are only logged here; parse turns the resulting invalid state into an
            // IOException.
            if (!parseFile())
            {
                done = false;
                log.error("The file " + filename + " has unknown format.");
            }
        } catch (IOException ioex) {
            done = false;
            log.error("Error while reading the file " + filename + " : " + ioex.getMessage(), ioex);
        }
        if (done) {
            isValid = true;
        }
    }

    private boolean parseFile() throws IOException {
        boolean done = false;
        String fileParId = parseParameterFromHeader();
        ArrayList locationIds = parseInfoFromHeader();
        // A file is accepted only if the forecast time parsed and at least one location column
        // exists. Bad data rows later do not make it invalid.
        if (locationIds != null && locationIds.size() > 0) {
            for (int i = 0; i < locationIds.size(); i++) {
                String locId = (String)locationIds.get(i);
                DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                timeSeriesHeader.setLocationId(locId);
                timeSeriesHeader.setParameterId(fileParId);
                timeSeriesHeader.setForecastTime(externalForecastTime);

                // Alias i stands for column i of each data row, which parseData relies on when it
                // calls setTimeSeriesHeader(i).
                contentHandler.createTimeSeriesHeaderAlias(i, timeSeriesHeader);
            }

            parseData(locationIds.size());
            done = true;
        }
        return done;
    }


    private String parseParameterFromHeader() throws IOException {
        String parId = null;
        String line = reader.readLine();
        if (line != null) {
            String[] substr = TextUtils.splitString(line);
            if (substr.length > 2) {
                // The parameter id is the third element of the first line, so "X Y PAR" gives
                // "PAR". With fewer elements it stays null.
                parId = substr[2];
            }
        }
        return parId;
    }


    private ArrayList parseInfoFromHeader() throws IOException {
        ArrayList locationIds = null;

        String line;
        String buffer = reader.readLine();
        // The trimmed line must be longer than TIME_COLUMN_WIDTH (16), which is exactly the length
        // of a time such as "2004 01 05 13 00" in the "yyyy MM dd HH mm" format.
        if (buffer != null && buffer.trim().length() > TIME_COLUMN_WIDTH) {
            line = buffer.trim();
            String strTime = line.substring(0, TIME_COLUMN_WIDTH);
            externalForecastTime = parseDate(strTime);
            if (externalForecastTime != TIME_UNDEFINED) {
                // Skips the one character after the time that separates it from the location
                // columns.
                String strLocations = line.substring(TIME_COLUMN_WIDTH + 1);
                String[] substr = TextUtils.splitString(strLocations, DATA_COLUMN_WIDTH);
                locationIds = new ArrayList();
                for (int i = 0; i < substr.length; i++) {
                    String locId = substr[i].trim();
                    locationIds.add(locId);
                }
            }
        } else {
            log.error("The second header line is invalid. Filename:" + filename);
        }
        return locationIds;
    }


    private void parseData(int numLocations) throws IOException {
        long time;
        String line;

        String buffer;
        while ((buffer = reader.readLine()) != null) {
            line = buffer.trim();

            // Lines shorter than 16 characters cannot hold a time and are logged. Lines of 16 or
            // 17 characters hold a time but no value text, and are skipped without a message.
            if (line.length() < TIME_COLUMN_WIDTH) {
                log.error("Invalid line detected in the file " + filename + ":\n" + line);
                continue;
            } else if (line.length() < TIME_COLUMN_WIDTH + 2) {
                continue;
            }

            // grab date column
            String strTime = line.substring(0, TIME_COLUMN_WIDTH);
            // parse date
            time = parseDate(strTime);
            // parseDate has already logged the bad date.
            if (time == TIME_UNDEFINED) {
                continue;
            }


            // parse the values
            String strValues = line.substring(TIME_COLUMN_WIDTH + 1);
            String[] columnValues = TextUtils.splitString(strValues, DATA_COLUMN_WIDTH);
            // Rows whose column count differs from the number of locations are logged and dropped
            // whole, which keeps values aligned with their aliases.
            if (numLocations != (columnValues.length)) {
                log.error("Line must have " + numLocations + " columns. Line:" + line);
                continue;
            }

            float value;
            for (int i = 0; i < columnValues.length; i++) {
                contentHandler.setTimeSeriesHeader(i);
                // The handler may decline a location, and that column is then not parsed at all.
                if (contentHandler.isHeaderWanted()) {
                    value = parseValue(columnValues[i]);
                    // Negative infinity is parseValue's marker for unparsable text. NaN means the
                    // column was blank, and it is skipped quietly.
                    if (Float.isInfinite(value)) {
                        log.error("Cannot parse value '" + columnValues[i] + "' from the line " + line);
                    }
                    else if (!Float.isNaN(value)) {
                        // The time is set for each column after its alias is selected and before
                        // its value is put.
                        contentHandler.setTime(time);
                        contentHandler.putValue(value);
                    }
                }
            }

        }
    }


    /**
     * Null or blank text gives NaN, and unparsable text gives negative infinity. For example, "
     * 1.25 " gives 1.25 and "abc" gives negative infinity.
     */
    private float parseValue(String buffer) {
        float value = Float.NaN;
        if (buffer != null) {
            String valueText = buffer.trim();
            if (valueText.length() > 0) {
                try {
                    value = Float.parseFloat(valueText);
                }
                catch (NumberFormatException e) {
                    value = Float.NEGATIVE_INFINITY;
                }
            }
        }
        return value;
    }

    /**
     * When the text does not match the format, this logs the error and returns TIME_UNDEFINED,
     * which callers compare against.
     */
    private long parseDate(String str) {
        long date;
        try {
            date = dateFormat.parse(str).getTime();
        }
        catch (ParseException ex) {
            date = TIME_UNDEFINED;
            log.error("The date format is not correct: " + str, ex);
        }
        return date;
    }
}
