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

/**
 * This class is responsible for parsing MSW csv text files
 * (each with a single time series).
 */

public class MswTimeSeriesParser implements TimeSeriesTextParser {
    /**
     * The source format id.
     */
    public static final String readerType = "MSW";
    /**
     * The invalid float value.
     */
    private static final float VALUE_UNDEFINED = Float.NEGATIVE_INFINITY;
    /**
     * The invalid time value.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    /**
     * Comment line prefix string.
     */
    private String commentLinePrefix = "#";
    /**
     * Column separator char.
     */
    private char columnSeparatorChar = ';';
    /**
     * Quote char.
     */
    private char quoteChar = '\"';
    /**
     * Missing value text.
     */
    private String missingValueText = "-999";
    /**
     * The date format.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * The content handler.
     */
    private TimeSeriesContentHandler contentHandler;
    /**
     * The file validity flag.
     */
    private boolean isValid = false;
    /**
     * The data reader.
     */
    private CsvReader reader = null;
    /**
     * The file name.
     */
    private String filename = null;
    /** The unit found in the data columns of the file. */
    private String fileUnit = null;

    /**
     * N_LOCATION1, N_PARID and N_REC_IDENT are 1-based header line numbers, and the header ends at
     * line N_REC_IDENT. The others are column indices into data lines.
     */
    private static final int N_LOCATION1 = 2;
    private static final int N_PARID = 3;
    private static final int N_DATE_UNIT = 3;
    private static final int N_REC_IDENT = 6;
    private static final int N_DATE = 0;
    private static final int N_TIME = 1;
    private static final int N_VFLAG = 4;
    private static final int N_VALUE= 5;

    /**
     * This method parses a text file and uses the TimeSeriesContentHandler
     * callback interface to notify the caller of the content.
     *
     * @param reader             the reader
     * @param filename           the filename
     * @param contentHandler     the content handler
     *
     * @throws IOException
     */

    public void parse(Reader reader, String filename,
                      TimeSeriesContentHandler contentHandler) throws IOException {

        if (reader == null)
            throw new IllegalArgumentException("reader == null");
        if (filename == null)
            throw new IllegalArgumentException("fileName == null");
        if (contentHandler == null)
            throw new IllegalArgumentException("contentHandler == null");
        this.contentHandler = contentHandler;

        // The date text carries no zone, so it is read in the handler's default time zone.
        // SimpleDateFormat is not thread-safe, so one parser must not handle two files at once.
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());

        this.filename = filename;
        this.reader = new CsvReader(reader);

        try {
            read();
        }
        finally {
            if (this.reader != null)
                this.reader.close();
        }

    }

    /**
     * This method reads the file.
     *
     * @throws IOException
     */

    private void read() throws IOException {
        reader.setColumnSeparatorChar(columnSeparatorChar);
        reader.setCommentLinePrefix(commentLinePrefix);
        reader.setQuoteChar(quoteChar);

        // A null header means fewer than six header lines, or no location or parameter. The file
        // then stays invalid and no data is read.
        DefaultTimeSeriesHeader header = readHeader();
        if (header == null) {
            contentHandler.warn("Import.Error: Header of the file " + filename + " has unknown format.");
        }
        else {
            if (readData(header)) {
                isValid = true;
            }
        }
    }

    /**
     * This method reads the header.
     * Note: only one time series is read.
     *
     * @return the header
     *
     * @throws IOException
     */

    private DefaultTimeSeriesHeader readHeader() throws IOException {
        String rowItems[];
        String item;
        String locationId = null;
        String parameterId = null;
        DefaultTimeSeriesHeader header = null;
        // Update only location and parameter information
        int lineCount = 0;
        // lineCount counts lines returned by the CSV reader. Only rowItems[0] of lines 2 and 3 is
        // used, read as key=value with the value after '='.
        while ((rowItems = reader.readCSVLineTrimElements()) != null) {
            lineCount++;
            int numItem = rowItems.length;
            if (numItem > 0) {
                switch (lineCount) {
                    case N_LOCATION1:
                        // read locationId
                        item = getColumnValue(1, '=', rowItems[0]);
                        locationId = item;
                        break;
                    case N_PARID:
                        item = getColumnValue(1, '=', rowItems[0]);
                        parameterId = item;
                        break;
                    default:
                        break;
                }
            }
            // header ended ?
            if (lineCount == N_REC_IDENT) {
                break;
            }
        }
        // Lines after N_REC_IDENT are left in the reader for readData.
        if (lineCount == N_REC_IDENT && locationId != null && parameterId != null) {
            header = new DefaultTimeSeriesHeader();
            header.setLocationId(locationId);
            header.setParameterId(parameterId);
        }
        return header;
    }

    /**
     * This method reads the data.
     *
     * @return The valid state.
     *
     * @throws IOException
     */

    private boolean readData(DefaultTimeSeriesHeader header) throws IOException {
        // Get first line after header
        String line = reader.readLine();
        if (line == null) {
            contentHandler.warn("Import.Error: File contains no lines with data: " + filename);
            return false;
        }
        // Get unit found as fourth field in first record
        String unit = getColumnValue(N_DATE_UNIT, ';', line);
        if (unit == null) {
            contentHandler.warn("Import.Error: File contains no unit specification : " + filename);
            return false;
        }
        // The first data line is both the unit source and the first record, so it is parsed below
        // instead of skipped.
        fileUnit = unit;
        header.setUnit(fileUnit);
        contentHandler.setHeader(header);

        // An unwanted header stops reading and leaves the file marked invalid, without a warning.
        if (!contentHandler.isHeaderWanted())
            return false;

        parseDataLine(line);
        while ((line = reader.readLine()) != null) {
            parseDataLine(line);
        }
        return true;
    }

    private String getColumnValue(int col, char separ, String buffer) {
        // Returns the given column of the split line, or null when it is empty.
        // For a line like x = y, column 1 is y.
        String str = null;
        String items[] = TextUtils.splitString(buffer, separ);
        if (items.length > col) {
            // Only the emptiness test trims. The returned text is items[col] exactly as split.
            if (items[col].trim().length() > 0) {
                str = items[col];
            }
        }
        return str;
    }

    /**
     * This method parses one data line.
     *
     * @throws IOException
     */

    private void parseDataLine(String line) throws IOException {
        long time = TIME_UNDEFINED;
        float value = VALUE_UNDEFINED;
        String strDate;
        String strTime;
        String flag;
        String unit;
        // parse csv line in date, time, unit, flag and value
        String[] columns= TextUtils.splitString(line, columnSeparatorChar);
        // Exactly six columns are required; lines with more are rejected as well.
        if (columns.length != 6) {
            contentHandler.warn("Import.Error: Line contains less than 6 columns: " + line);
            return;
        }
        strDate = columns[N_DATE];
        strTime = columns[N_TIME];
        time = parseDate(strDate, strTime);
        if (time == TIME_UNDEFINED) {
            contentHandler.warn("Import.Error: Date and/or time format is not correct: " + line);
            return;
        }
        unit = columns[3];
        // Column 3 is compared untrimmed. A mismatch only warns, and the value is still stored
        // under the file unit.
        if (! (unit.equals(fileUnit)) ) {
            contentHandler.warn("Import.Error: Line contains an unexpected unit: " + line
                    + ",   " + fileUnit + " wil be used.");
        }
        flag = columns[N_VFLAG].trim();
        value = parseValue( columns[N_VALUE] );
        if (value == VALUE_UNDEFINED) {
            contentHandler.warn("Import.Error: Value format is invalid: " + line);
            return;
        }
        contentHandler.setTime(time);
        if (flag != null)
            contentHandler.setFlag(flag);
        contentHandler.putValue(value);
    }

    /**
     * This method parses the data value.
     *
     * @param buffer The unparsed data value.
     *
     * @return The parsed data value.
     */

    private float parseValue(String buffer) {
        // Only the exact text "-999" means missing and gives NaN; "-999.0" parses as a number.
        // Blank or unparseable text gives VALUE_UNDEFINED, and so does a literal "-Infinity",
        // because it equals the sentinel.
        float value = VALUE_UNDEFINED;
        String valueText;

        if (buffer != null) {
            valueText = buffer.trim();
            if (valueText.length() > 0) {
                if( valueText.equals( missingValueText)){
                    return Float.NaN;
                }
                try {
                    value = Float.parseFloat(valueText);
                }
                catch (NumberFormatException e) {
                    value = VALUE_UNDEFINED;
                }
            }
        }
        return value;
    }

  /**
   * This method parses the date and time fields.
   *
   * @param strDateIn The unparsed date field.
   * @param strTimeIn The unparsed time field.
   *
   * @return The parsed date/time value.
   */

    private long parseDate( String strDateIn, String strTimeIn){
        long date = TIME_UNDEFINED;
        String strDate;
        String strTime;
        String strDateTime;
        if (strDateIn != null && strTimeIn != null){
            strDate = strDateIn.trim();
            strTime = strTimeIn.trim();
            // Both fields need more than four characters: "06:00" (5) passes, while "6:00" (4) is
            // rejected before parsing.
            if (strDate.length() > 4 && strTime.length() > 4) {
                strDateTime = strDate+" "+strTime;
                try {
                    // DateFormat.parse(String) may stop before the end of the text.
                    // SimpleDateFormat is lenient by default, so out-of-range fields roll over
                    // instead of failing.
                    date = dateFormat.parse(strDateTime).getTime();
                } catch (ParseException ex) {
                    date = TIME_UNDEFINED;
                }
            }
        }
        return date;
    }

}
