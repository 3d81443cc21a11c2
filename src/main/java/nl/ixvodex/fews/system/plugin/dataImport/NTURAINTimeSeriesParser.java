package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
 * Reads NTURAIN rain files.
 *
 * Template for the FileNames is:
 * {ExternalLocationId}_{ExternalParameter}.txt
 *
 * Sample Data Part:
 *
 * # Optional commentlines start with the # character
 * # datetime is the first column, rainfall the third
 * 2011-12-19 00:00:00,0.0,0.0,0.0
 * 2011-12-19 00:05:00,0.0,0.0,0.1
 * 2011-12-19 00:10:00,0.0,0.0,0.1
 * 2011-12-19 00:15:00,0.0,0.0,0.2
 *
 * Time:
 * Date Time must be in the column with index DATETIME_COLUMN_INT (0).
 * It is parsed with the format yyyy-MM-dd HH:mm:ss in the TimeZone specified in the ContentHandler: contentHandler.getDefaultTimeZone()
 *
 */
public class NTURAINTimeSeriesParser implements TimeSeriesTextParser {

    private static final Logger log = Logger.getLogger(NTURAINTimeSeriesParser.class);

    /** Reader name */
    public static final String readerType = "NTURAIN";

    /** Column containing datetime(yyyy-MM-dd HH:mm:ss). */
    private static final int DATETIME_COLUMN_INT = 0;

    /** Column containing value */
    private static final int VALUE_COLUMN_INT = 2;

    /**
     * Set once at least one value has been passed to the handler, or when the handler does not
     * want the header. parseFile throws if it is still false after reading.
     */
    private boolean fileValid = false;

    private char columnSeparatorChar = ',';

    private String commentLinePrefix = "#";

    private char fileNameToken = '_';

    private float missingValue = Float.NaN;

    /**
     * The pattern has no zone field, so the same text gives a different instant depending on the
     * zone set in parse.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DateFormat extDateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    private CsvReader reader = null;

    private String filename = null;

    private String externalParameterId = null;

    private String externalLocationId = null;

    /**
     * Per-file state is kept in fields, so one instance parses one file at a time.
     */
    private TimeSeriesContentHandler contentHandler;

    /**
     * Parses the file read by the given reader
     *
     * @param reader
     *            the reader to read characters from
     * @param fileName
     *            the name of the file being read
     * @param contentHandler
     *            content handler to be notified
     */
    public void parse(final Reader reader, String fileName, final TimeSeriesContentHandler contentHandler) throws IOException {
        if (reader == null)
            throw new IllegalArgumentException("reader == null");
        if (fileName == null)
            throw new IllegalArgumentException("fileName == null");
        if (contentHandler == null)
            throw new IllegalArgumentException("contentHandler == null");

        this.filename = fileName;

        this.reader = new CsvReader(reader);

        this.contentHandler = contentHandler;

        this.fileValid = false;

        // Both formats must get the handler's zone before any line is read, and they get it again
        // on every call.
        this.dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
        this.extDateFormat.setTimeZone(contentHandler.getDefaultTimeZone());

        try {
            // Parse File
            this.parseFile();
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            // The CSV reader is closed whether parsing succeeded or failed.
            this.close();
        }
    }

    /**
     * Parses the File in two steps: first location and parameter from the file name, then the data
     *
     * @throws IOException
     */
    private void parseFile() throws IOException {

        // read settings for the reader
        this.reader.setColumnSeparatorChar(columnSeparatorChar);
        this.reader.setCommentLinePrefix(commentLinePrefix);
        // Runs before any data is read, so a name without an underscore fails the whole file
        // before anything reaches the handler.
        this.parseParameterLocationId(filename);

        try {
            // Read errors are only logged here. Failure is decided by fileValid below, so a file
            // that put some values before an error still counts as imported.
            if (!this.readFile())
                log.error("The file " + filename + " has an unknown format.");
        } catch (IOException e) {
            log.error("Error while reading the file " + filename + " : " + e.getMessage(), e);
        }

        if (!fileValid)
            throw new IOException("The file " + filename + " is not valid.");
    }

    /**
     * Parses Parameter and Location Id from Filename
     * Template for the FileName is: {ExternalLocationId}_{ExternalParameter}.txt
     *
     * @param fullName
     * @throws IOException
     */
    private void parseParameterLocationId(String fullName) throws IOException {
        // Example: "ABC_Rain.txt" gives location "ABC". "ABC_Flow_x.txt" also gives "ABC", logs a
        // warning and is still imported as Rain. Parts after the second are ignored.
        String fileName = FileUtils.getNameWithoutExt(fullName);
        String[] fileNameParts = TextUtils.splitString(fileName, fileNameToken);
        if (fileNameParts.length >= 2) {
            //first element should be the locationID
            externalLocationId = fileNameParts[0];
            if (!fileNameParts[1].equals("Rain")) {
                log.warn("File <" + fileName + "> contains data for external parameter <" + fileNameParts[1] + "> Forcing to Rain");
            }
            //force rain as parameter
            externalParameterId = "Rain";
            log.debug("File <" + fileName + "> contains data for external locationdId <" + externalLocationId + "> and parameter <" + externalParameterId + ">");
        } else {
            // throw IOException
            throw new IOException("File with name <" + filename + "> cannot be parsed to find location Id");
        }
    }

    private void close() {
        if (reader == null)
            return;
        try {
            this.reader.close();
        } catch (IOException e) {
            log.error("Cannot close file" + filename, e);
        }
    }

    /**
     * Reads Date/Time and Value from data part
     *
     * @return true if everything could be read successfully
     * @throws IOException
     */
    private boolean readFile() throws IOException {
        boolean success = true;
        boolean parseException = false;

        //Define Header
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setLocationId(externalLocationId);
        timeSeriesHeader.setParameterId(externalParameterId);
        // The header is set before isHeaderWanted is asked, because the handler decides from this
        // header.
        contentHandler.setTimeSeriesHeader(timeSeriesHeader);

        // If the header is not wanted, no line is read and the file still counts as valid.
        if (!contentHandler.isHeaderWanted()) {
            // Nothing to read when the header is not wanted
            fileValid = true;
            return success;
        }

        //Now start parsing data
        String[] items;
        int iLine = 0;

        while ((items = this.reader.readCSVLineTrimElements()) != null) {
            // Counts the lines returned by the reader.
            iLine++;
            long time;

            //check if columns needed exists
            if ((items.length - 1) < VALUE_COLUMN_INT) {
                log.warn("Line <" + iLine + "> in file <" + filename + "> has less than <" + VALUE_COLUMN_INT
                        + "> Columns - Data in file not imported");
                success = false;
                continue;
            }

            //// Parse Date
            try {
                String strDateTime = items[DATETIME_COLUMN_INT];
                time = dateFormat.parse(strDateTime).getTime();
            } catch (ParseException e) {
                // Only the first bad date in a file is logged. Every bad date still skips its line
                // and makes the result false.
                if (!parseException) {
                    log.warn("File <" + filename + "> contains invalid date/time on Line <" + iLine + "> : " + e.getMessage());
                    parseException = true;
                }
                success = false;
                continue;
            }
            float value = Float.NaN;
            if ((items.length - 1) >= VALUE_COLUMN_INT) {
                // For the sample line "2011-12-19 00:05:00,0.0,0.0,0.1" this reads "0.0". The
                // element at index 3 is ignored.
                value = parseValue(items[VALUE_COLUMN_INT]);
            }

            // Empty or non-numeric values come back as NaN and are dropped without changing the
            // result. Only numbers reach the handler.
            if (!Float.isNaN(value)) {
                contentHandler.setTime(time);
                contentHandler.putValue(value);

                fileValid = true;
            }
        }

        return success;
    }

    /**
     * Parses the value text and returns the float value.
     *
     * @param valueText
     *            to parse.
     * @return float value
     */
    private float parseValue(final String valueText) {
        // Null or empty text gives missingValue, which is also NaN.
        float value = missingValue;
        if (valueText != null && valueText.length() > 0)
            try {
                value = Float.parseFloat(valueText);
            } catch (NumberFormatException e) {
                value = Float.NaN;
            }
        return value;
    }
}
