package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * A class for parsing KNMI text time series files.
 * This reader reads an entire directory and expects files in a specific format:<br>
 * the first line holds the time (yyyyMMddHH), each following line a location id (columns 0-5),
 * a parameter id (columns 5-11) and a value (from column 11).
 */
public class KnmiTimeSeriesParser
        implements DeprecatedTimeSeriesDirParser {

    public final static String readerType = "KNMI";
    /**
     * Returned by parseDate when the first line is not a yyyyMMddHH time.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;

    private String commentLinePrefix = " ";
    private char columnSeparatorChar = ' ';
    private char quoteChar = '"';
    private float missingValue = Float.NaN;
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");

    private boolean isValid = false;
    private CsvReader reader = null;
    private File folder = null;
    private File lastParsedFile = null;
    private TimeSeriesContentHandler contentHandler;

    public void parse(File dir, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        if (dir == null) {
            throw new IllegalArgumentException("file == null");
        }
        if (timeSeriesContentHandler == null) {
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        }

        this.folder = dir;
        this.contentHandler = timeSeriesContentHandler;
        this.dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());

        read();

        // Fails only when no file in the directory was read successfully. Failures of single files
        // are reported to the handler instead.
        if (!this.isValid) {
            throw new IOException("Error importing: " + dir.getName());
        }
    }


    public File getLastParsedFile() {
        return lastParsedFile;
    }

    /**
     * Reads all KNMI input files from the selected working folder into FEWS.
     */
    public void read() {
        File[] files = this.folder.listFiles();
        // listFiles gives null when the path is not a readable directory, which leaves isValid
        // false.
        if (files != null && files.length > 0) {
            int m = files.length;
            for (int j = 0; j < m; j++) {
                // Remembered before any of its values are passed on, so getLastParsedFile names the
                // file that was being read when the import fails.
                lastParsedFile = files[j];
                // One good file is enough to make the whole import valid.
                boolean done = readFile(files[j].getAbsolutePath());
                if (done) {
                    this.isValid = true;
                }
            }
        }
    }

    /**
     * Reads the KNMI input file into FEWS.
     *
     * @param filename path of the file to read
     */
    private boolean readFile(String filename) {
        boolean done = false;
        try {
            this.reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException e) {
            contentHandler.error(filename + "  not found.", e);
        }

        // A file that cannot be opened is reported and counted as failed without throwing.
        if (done) {
            this.reader.setColumnSeparatorChar(columnSeparatorChar);
            this.reader.setCommentLinePrefix(commentLinePrefix);
            this.reader.setQuoteChar(quoteChar);

            try {
                if (!parseFile()) {
                    done = false;
                    this.contentHandler.error("The file " + filename + " has unknown format.");
                }
            } catch (IOException e) {
                done = false;
                this.contentHandler.error("Error while reading the file " + filename + " : " + e.getMessage(), e);
            } finally {
                closeReader(this.reader);
            }
        }
        return done;
    }

    /**
     * Closes the reader.
     */
    private void closeReader(CsvReader reader) {
        try {
            reader.close();
        } catch (IOException e) {
            contentHandler.error("Cannot close file " + reader.getFile().getAbsolutePath() + " : " + e.getMessage(), e);
        }
    }

    /**
     * Parse KNMI file.
     */
    private boolean parseFile() throws IOException {
        boolean done = true;
        int lineCount = 0;
        long time = 0;
        String tmsString = "";
        String locationId = "";
        String parameterId = "";
        String value = "";

        String line;
        while ((line = reader.readLine()) != null) {

            // The first line holds the single time used for every value in the file. An unparsable
            // time rejects the file.
            if (++lineCount == 1) {
                tmsString = line.trim();
                time = parseDate(tmsString);
                if (time == TIME_UNDEFINED) {
                    done = false;
                    break;
                }
            } else {
                if (line.length() > 5) {
                    // Fixed columns: location id in characters 0-4, parameter id in 5-10, value
                    // from 11 on.
                    locationId = line.substring(0, 5).trim();
                    parameterId = line.substring(5, Math.min(11, line.length())).trim();
                } else {
                    locationId = "";
                    parameterId = "";
                }
                if (line.length() > 11) {
                    value = line.substring(11).trim();
                } else {
                    value = "";
                }

                // A line without a location or parameter stops the file and marks it failed.
                // Values passed on before it remain with the handler.
                if (locationId.length() > 0 && parameterId.length() > 0) {
                    DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                    timeSeriesHeader.setLocationId(locationId);
                    timeSeriesHeader.setParameterId(parameterId);
                    contentHandler.setTimeSeriesHeader(timeSeriesHeader);
                    // Unwanted series are skipped before their value is parsed, so a bad value on
                    // such a line goes unnoticed.
                    if (!contentHandler.isHeaderWanted()) continue;

                    float fValue = parseValue(value);
                    // NEGATIVE_INFINITY marks text that is not a number, and a literal "-Infinity"
                    // counts too; either rejects the file. An empty value becomes the missing
                    // value NaN.
                    if (fValue != Float.NEGATIVE_INFINITY) {
                        contentHandler.setTime(time);
                        contentHandler.putValue(fValue);
                    } else {
                        done = false;
                        break;
                    }
                } else {
                    done = false;
                    break;
                }
            }
        }
        // A file holding only its time line counts as failed.
        if (lineCount < 2) done = false;
        return done;
    }

    /**
     * Parses the date/time input.
     *
     * @param str Value of the time column.
     * @return Date/time in milliseconds.
     */
    private long parseDate(String str) {
        long date;
        try {
            date = dateFormat.parse(str).getTime();
        } catch (ParseException ex) {
            date = TIME_UNDEFINED;
            contentHandler.error("The date format is not correct: " + str, ex);
        }
        return date;
    }

    /**
     * Parses the value input.
     *
     * @param valueText Value of the parameter column.
     * @return Value as floating point number.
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
