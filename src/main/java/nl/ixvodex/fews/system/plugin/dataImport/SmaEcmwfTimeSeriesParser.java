package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
 * Reads a text based grid format with ECMWF grids.
 */
public class SmaEcmwfTimeSeriesParser implements TimeSeriesTextParser, TimeSeriesHeadersConsumer {

    private static final Logger log = Logger.getLogger(SmaEcmwfTimeSeriesParser.class);
    public static final String readerType = "SMAecmwf";
    private static final String WIND_SPEED = "WIND_SPEED";
    /**
     * Return codes of checkWindSpeedFileConsistency, naming which component the current grid is.
     */
    private static final int PAR165 = 1;
    private static final int PAR166 = 2;

//  grid header fields
    private static final int NCOLS = 4;
    private static final int NROWS = 5;
    private static final int PAR_ID= 6;
    private static final  int DATE_YEAR = 8;
    private static final  int DATE_MONTH = 9;
    private static final  int DATE_DAY = 10;
    private static final  int DATE_HOUR = 11;
    private static final  int DATE_MIN = 12;
    private static final  int FORECAST_TIME = 14;

//  default formatter for the time in the filename
    private final DateFormat forecastTimeDateFormat = new SimpleDateFormat("yyyyMMddHH");


    private String gridStartPoint = "NW";

    private byte defaultFlag = 100;
    private GregorianCalendar calendar = new GregorianCalendar();
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    private static final int INTEGER_UNDEFINED = Integer.MIN_VALUE;

    private float externMissingValue = -999f;
    private float missingValue = Float.NaN;

    private FixedWidthReader reader = null;
    private TimeSeriesContentHandler contentHandler;

    /**
     * The series the import asks for; only their parameters are read.
     */
    private TimeSeriesHeader[] wantedHeaders = new TimeSeriesHeader[0];

    //wanted parameters
    private HashMap wantedParametersMap = new HashMap();
    //if the WIND_SPEED is wanted we have to read both parameters !
    private boolean  windSpeedWanted = false;

    private long externalForecastTime = Long.MIN_VALUE;

    /**
     * Constructor for GRID parser
     * @param gridStartPoint - original position in the grid at TopNorth or BottomSouth position
     */
    public SmaEcmwfTimeSeriesParser(String gridStartPoint) {

        if(gridStartPoint == null) throw new IllegalArgumentException("gridStartPoint == null");
        if ( (!gridStartPoint.equalsIgnoreCase("NW")) &&
                (!gridStartPoint.equalsIgnoreCase("SW")) ) {
            throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
        }
        this.gridStartPoint = gridStartPoint;
    }

    public void parse(Reader reader, final String fileName, final TimeSeriesContentHandler contentHandler) throws IOException {
        if(reader == null) throw new IllegalArgumentException("reader == null");
        if(fileName == null) throw new IllegalArgumentException("fileName == null");
        if(contentHandler == null) throw new IllegalArgumentException("contentHandler == null");

        this.contentHandler = contentHandler;
        // Both header times and the file name time are interpreted in the handler's default time
        // zone. This must be set before any parsing.
        calendar.setTimeZone(this.contentHandler.getDefaultTimeZone());
        forecastTimeDateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());

        determineWantedParameters(wantedHeaders);

        this.reader = new FixedWidthReader(reader);

        try {
            // Without a parsable extension this stays Long.MIN_VALUE, and grids are then stored
            // with that forecast time.
            externalForecastTime = getForecastTimeFromFileName(fileName);
            //read the file header and parse only if the correct type of the data-file
            if(readFileHeader())
                parseFile();
        } finally {
            // The FixedWidthReader wraps the caller's reader, so closing it here closes the
            // caller's reader as well.
            if(this.reader != null) this.reader.close();
        }
    }

    /**
     * Expects the extension in yyyyMMddHH form, e.g. name.2005031212. A parse failure is only
     * logged and gives Long.MIN_VALUE.
     */
    private long  getForecastTimeFromFileName(String filename) {
        long time = Long.MIN_VALUE;
        // get the extension of the file name
        String fileExt = FileUtils.getFileExt(new File(filename));
        if (fileExt != null) {
            try {
                time = forecastTimeDateFormat.parse(fileExt.trim()).getTime();

            } catch (ParseException ex) { }
        }
        if (time == Long.MIN_VALUE) {
            log.error("Cannot parse forecast time from the filename " + filename +
            ", the filename must have the following format: <name>.yyyyMMddHH," +
            " data wil be imported without using of forecast time");
        }
        return time;
    }


    /**
     * Null parameter ids are skipped. WIND_SPEED is matched ignoring case, while the map keys stay
     * exact.
     */
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        if (headers == null) throw new IllegalArgumentException("headers == null");
        wantedHeaders = headers;
    }

    private void determineWantedParameters(TimeSeriesHeader [] headers ) {
        for (int i=0; i<headers.length; i++) {
            String par = headers[i].getParameterId();
            if (par != null) {
                if ( (wantedParametersMap.get(par) == null) ) {
                    wantedParametersMap.put(par,par);
                    if (par.equalsIgnoreCase(WIND_SPEED)) {
                        windSpeedWanted = true;
                    }
                }
            }
        }
    }


   
    /**
     * Reads the header of the grid file and returns true if this is correct grid-format.
     * Returning the result of verifying is used to verify the file type and
     * stop parsing if it is different.
     * @return true if the file type is correct
     * @throws IOException
     */
    private boolean readFileHeader() throws IOException {
        // Only checks that two file header lines exist and skips them. Their content is not
        // inspected.
        boolean done = false;
        //read the first two lines from the file !
        if ( (reader.readLine() != null) &&
                (reader.readLine() != null) ) {
        done = true;
        } 
        return done;
    }


    /**
     * Reads the grid header from the file
     * @return the grid header or null if the end of the file is reached
     * @throws IOException
     */
    private GridHeader readGridHeader() throws IOException {

        int lineNr = 0;
        int cols = 0;
        int rows = 0;
        long time = Long.MIN_VALUE;
        String line;
        String[] str;
        String parId = null;
        // A grid header is four lines. Line 1 is ignored, line 2 holds parameter and time, and
        // line 3 holds the sizes. Reading line 4 triggers the break, so it is consumed and
        // discarded before the data starts.
        while ((line = reader.readLine()) != null) {
            lineNr++;
            if (lineNr == 1) continue;
            if (lineNr == 2) {
                // parse time and param number : 2 line in the header
                str = splitHeaderLine(line);
                boolean done = false;
                // Index DATE_YEAR + 11 (19) holds the century, so at least 20 fields are required.
                if ((str != null) && (str.length > PAR_ID + 13)) {
                    parId = str[PAR_ID];
                    time = parseTimeFromLine(str);
                    if (time != Long.MIN_VALUE) done = true;
                }
                if (!done) {
                    throw new IOException("Cannot parse time and/or parId from the header line: " + line);
                }
            } else if (lineNr == 3) {
                // number of cols and rows : 3 line in the header
                str = splitHeaderLine(line);
                if ((str == null) || (str.length <= NROWS)) {
                    throw new IOException("Cannot parse time number of cols and/or rows from the header line: " + line);
                }
                cols = parseIntValue(str[NCOLS]);
                rows = parseIntValue(str[NROWS]);
                // The product is computed in long so that a wrapped int cannot pass. The cell
                // count must fit an int array size.
                if ((cols <= 0) || (rows <= 0) || ((long) cols * rows > Integer.MAX_VALUE)) {
                    throw new IOException("Invalid number of cols and/or rows in the header line: " + line);
                }
            } else {
                break;
            }

        }
        // Zero lines means the file ended cleanly between grids. Any other count short of four is
        // a truncated header.
        if (lineNr == 0) return null;
        if (lineNr != 4)
            throw new IOException("The grid header does not contain obligatory 4 lines! Number of header lines read =" + lineNr);
            return new GridHeader(time, parId, cols, rows);
    }

    /**
     * Splits the line given a cut at ":" and returns the rest of the line
     * @param line
     * @return the fields after the last ":" or null if there are none
     */
    private String[] splitHeaderLine (String line){
        String[] str = null;
        // Fields are taken after the last ':' only. A colon at position 0 or at the end of the
        // line yields null.
        int i = line.lastIndexOf(':');
        if ((i > 0) && (i+1 < line.length())) {
            str = TextUtils.splitString(line.substring(i + 1).trim(), ' ');
        }
        return str;
    }

    /**
     * Parses the time from the given line.
     * @param str
     * @return the parsed time or Long.MIN_VALUE if it cannot be parsed
     */
    private long parseTimeFromLine (String[] str){
        long time = Long.MIN_VALUE;

        int century = parseIntValue(str[DATE_YEAR + 11]);
        int year = parseIntValue(str[DATE_YEAR]);
        int month = parseIntValue(str[DATE_MONTH]);
        int day = parseIntValue(str[DATE_DAY]);
        int hour = parseIntValue(str[DATE_HOUR]);
        int min = parseIntValue(str[DATE_MIN]);

        int numHours = parseIntValue(str[FORECAST_TIME]);
        if ( (century == INTEGER_UNDEFINED) || (year == INTEGER_UNDEFINED) ||
                (month == INTEGER_UNDEFINED) || (day == INTEGER_UNDEFINED) ||
                (hour == INTEGER_UNDEFINED) || (min == INTEGER_UNDEFINED) ||
                (numHours == INTEGER_UNDEFINED) ) {
                    return time;
        }
        // Century field is one-based, so century 21 and year 5 give (21 - 1) * 100 + 5 = 2005. The
        // forecast hours are added to the hour field and the default lenient calendar rolls them
        // over, e.g. hour 12 plus 36 becomes 00:00 two days later.
        time = parseDate((century - 1) * 100 + year, month, day, hour + numHours, min);
        return time;
    }


    /**
     * Parses file
     * @throws IOException
     */
    private void parseFile() throws IOException {
        boolean finished = false;
        int headerNumber = 0;
        long readTimeWS = Long.MIN_VALUE;
        float[] gridDataWS = null;
        String parameterWS = null;
        GridHeader gridHeader;
        String readParId;
        float [] gridData;
        while (!finished) {
            headerNumber++;
            gridHeader = readGridHeader();
            if (gridHeader != null) {
                readParId = gridHeader.headerPar;
                gridData = readGridData(gridHeader.ncol * gridHeader.nrow);
                if (gridData == null) {
                    throw new IOException("Error while reading grid ! " + getHeaderNumber(headerNumber));
                }

                // When WIND_SPEED is wanted, 165 and 166 grids are only used as wind components
                // and are never put under their own parameter id. A component still pending at end
                // of file is not emitted.
                if (( readParId.equals("165") || readParId.equals("166") ) && windSpeedWanted ) {
                    // Pending time and data are always set and cleared together, so either both
                    // mark "no pending component" or neither does.
                    if ((gridDataWS == null) && (readTimeWS == Long.MIN_VALUE)) {
                        readTimeWS = gridHeader.headerTime;
                        parameterWS = readParId;
                        gridDataWS = gridData;
                    } else {
                        // A pair is completed only by a grid with the same time as the pending
                        // one. A duplicate parameter makes the consistency check return -1, and
                        // then both grids are dropped because the pending state is reset below.
                        if (gridHeader.headerTime == readTimeWS) {
                            int seq165 = checkWindSpeedFileConsistency(gridHeader , gridData, parameterWS, readTimeWS, gridDataWS, headerNumber);
                            if (seq165 == PAR165) {
                                // The current grid is 165, so the pending 166 array receives the
                                // result and is overwritten.
                                gridData = computeWindSpeed(gridData, gridDataWS);
                                putGridInContentHandler(WIND_SPEED , gridHeader, gridData);

                            } else if (seq165 == PAR166) {
                                gridData = computeWindSpeed(gridDataWS, gridData);
                                putGridInContentHandler(WIND_SPEED , gridHeader, gridData);
                            }
                            readTimeWS = Long.MIN_VALUE;
                            gridDataWS = null;
                            parameterWS = null;
                        } else {
                            logMessage("Parameter " + readParId + " is not available for the time " + new Date(readTimeWS));
                            readTimeWS = gridHeader.headerTime;
                            parameterWS = readParId;
                            gridDataWS = gridData;
                        }
                    }
                } else if (wantedParametersMap.get(readParId) != null)
                    putGridInContentHandler(readParId ,gridHeader, gridData);
            } else
                finished = true;
        }
    }


    /**
     * Checks the consistency of the pair (par165, par166) before computing the total wind speed
     * @return n=-1, if the pair has an inconsistency,
     * PAR165 = 1, if the current grid header and data are corresponding to the 165 parameter
     * PAR166 = 2, if the current grid header and data are corresponding to the 166 parameter
     */
    private int checkWindSpeedFileConsistency(GridHeader gridHeader , float [] gridData, String previousPar, long previousTime, float [] previousData, int headerNumber) {

        // The same parameter at the same time means there is no valid 165/166 pair.
        if ((gridHeader.headerPar.equals(previousPar)) && (gridHeader.headerTime == previousTime)){
            logMessage("Parameter " + previousPar + " is specified twice for the same timestep !\n"
                        + getHeaderInfo(headerNumber, gridHeader) );
            return -1;
        }
        if (gridData.length != previousData.length) {
            logMessage("Size of the grids for parameter 165 and 166 are different ! " + getHeaderInfo(headerNumber, gridHeader));
            return -1;
        }
        if (gridHeader.headerPar.equals("165")) return 1;
        return 2;
    }


    private String getHeaderInfo(int headerNumber, GridHeader gridHeader) {
        StringBuffer buffer = new StringBuffer("Last read header (par, time) : ");
        buffer.append(gridHeader.headerPar);
        buffer.append(",");
        buffer.append(new Date(gridHeader.headerTime));
        buffer.append(".  ");
        buffer.append(getHeaderNumber(headerNumber));
        return buffer.toString();
    }

    private String getHeaderNumber(int headerNr) {
        StringBuffer buffer = new StringBuffer("( header nr.");
        buffer.append(headerNr);
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Puts current data grid in the contentHandler given the parameter
     * and time in the header information
     * @param parameter - parameter id of the grid
     * @param gridHeader - grid header information
     * @param gridData - grid data
     */
    private void putGridInContentHandler(String parameter, GridHeader gridHeader, float [] gridData) throws IOException {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setParameterId(parameter);
        timeSeriesHeader.setForecastTime(this.externalForecastTime);

        // The header must be handed to the handler before isHeaderWanted, which answers for this
        // header.
        contentHandler.setTimeSeriesHeader(timeSeriesHeader);

        //only extract data that is wanted
        if (!contentHandler.isHeaderWanted()) return;


        Geometry geometry = contentHandler.getOverrulingGeometry();
        if (geometry == null) throw new IOException("No grid geometry specified for parameter " + parameter);

        // File dimensions must match the required geometry exactly, otherwise the coverage would
        // be misaligned.
        if ( (gridHeader.ncol != geometry.getCols()) || (gridHeader.nrow != geometry.getRows()) )
            throw new IOException("Number of cols/rows (" + gridHeader.ncol + "," + gridHeader.nrow +
                    ") read from the file is not the same as in the gridDefinition" +
                    "(" + geometry.getCols() + "," + geometry.getRows() + ") !");

        // flip the rows in place if the grid starts in the south west
        if ( gridStartPoint.equalsIgnoreCase("SW") ) {
            // Flips gridData in place, so the caller's array is changed.
            GridUtils.flipRows(gridData, geometry.getCols(), geometry.getRows());
        }


        contentHandler.setTime(gridHeader.headerTime);
        contentHandler.setGeometry(geometry);
        contentHandler.setCoverageValues(gridData);
        contentHandler.applyCurrentFields();
    }

    private class GridHeader {
        private long headerTime;
        private int ncol;
        private int nrow;
        private String headerPar;

        GridHeader(long headerTime, String headerPar, int ncol, int nrow) {
            this.headerTime = headerTime;
            this.headerPar = headerPar;
            this.ncol = ncol;
            this.nrow = nrow;
        }
    }


    /**
     * Reads data from the file given that the next line read from the file is the first line in the
     * grid data part
     * @param gridSize
     * @return the grid data or null if the number of read values differs from the grid size
     * @throws IOException
     */
    private float[] readGridData(int gridSize) throws IOException {
        String line;
        String[] str;
        boolean stop = false;
        int cellCount = 0;
        float value;
        // Starts with at most 1024 cells and doubles, capped at gridSize, so a wrong header size
        // does not allocate everything up front. For 3000 cells the sizes are 1024, 2048, 3000.
        float [] data = new float[Math.min(gridSize, 1024)];
        while( (line = reader.readLine()) != null) {
            str = TextUtils.splitString(line, ' ');
            for (int i=0; i < str.length; i++) {
                value = parseFloatValue(str[i]);
                if (cellCount == data.length) {
                    data = growGridData(data, gridSize);
                }
                if (value != Float.NEGATIVE_INFINITY) {
                    data[cellCount] = value;
                } else {
                    data[cellCount] = missingValue;
                    contentHandler.error("Invalid value-format in the line: " + line);
                }
                cellCount++;
                // Values beyond gridSize on the same line are dropped. The next grid header is
                // expected on the following line.
                if (cellCount >= gridSize) {
                    stop = true;
                    break;
                }
            }
            if (stop) break;
        }
        if (cellCount != gridSize) {
            data = null;
            contentHandler.error("The number of read cell-values (" + cellCount + ") does not correspondent " +
                    "with the grid-size (" + gridSize + ")" +
                ". This grid wil be skipped !");
        }
        return data;
    }

    private float[] growGridData(float[] data, int gridSize) {
        int newLength = (int) Math.min((long) gridSize, (long) data.length * 2);
        float[] grown = new float[newLength];
        System.arraycopy(data, 0, grown, 0, data.length);
        return grown;
    }

    /**
     * Computes wind speed given the two wind components, the result is stored in par166
     */
    private float [] computeWindSpeed(float[] par165, float [] par166) {
        float result;
        for (int i = 0; i< par165.length; i++) {
            result = (float) Math.sqrt(par165[i] * par165[i] + par166[i] * par166[i]);
            par166[i] = result;
        }
        return par166;
    }

    private long parseDate(int year, int month, int day, int hrs, int min) {
        // Due to probability of multiple threads parsing data, we need to serialize this call
        synchronized (calendar) {
            // Clearing drops leftover seconds, milliseconds and other fields from the previous
            // call. Calendar months are zero-based, hence month - 1.
            calendar.clear();
            calendar.set(year, month - 1, day, hrs, min);
            return calendar.getTimeInMillis();
        }
    }


    /**
     * Parses the specified float value
     * @param valueText - string in which value has to be specified
     * @return the parsed float value or Float.NEGATIVE_INFINITY in case
     * of unparseable value
     */
    private float parseFloatValue(String valueText) {
        float value = Float.NEGATIVE_INFINITY;
        if ( (valueText != null) && (valueText.length() > 0) ) {
            try {
                value =    Float.parseFloat(valueText);
                // The file's -999 marker becomes NaN. NEGATIVE_INFINITY is reserved to signal a
                // parse failure to the caller.
                if (value == externMissingValue)
                    value = missingValue;
            }catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }

    /**
     * Integer.MIN_VALUE marks an empty or unparseable field, and callers compare against
     * INTEGER_UNDEFINED.
     */
    private int parseIntValue(String valueText) {
        int value = Integer.MIN_VALUE;
        if ( (valueText != null) && (valueText.length() > 0) ) {
            try {
                value =    Integer.parseInt(valueText);
            }catch (NumberFormatException e) {
                value = Integer.MIN_VALUE;
            }
        }
        return value;
    }


    private void logMessage (String message) {
        log.error(message);
    }


}
