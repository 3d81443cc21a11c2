/*
 * Imports one fixed-width text file holding a sequence of grids, each made of a four-line header
 * and then cols times rows cell values, and hands them out as coverage time series. read() opens
 * the file and skips the two file-header lines. parseFile() then repeatedly calls readGridHeader()
 * and readGridData(), storing each grid as a TimeValue in tmsReaderData under the parameter id
 * taken from its header. The caller must set the geometry before read(), then set parameter,
 * location and unit before fetching arrays with hasNextTimeSeriesArray() and getTimeSeriesArray().
 * The parameter WIND_SPEED is built per cell from the stored grids of parameters "165" and "166".
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Holds per-file state, including an open reader, a calendar shared by every date conversion and a
 * read cursor, so one instance serves one file at a time.
 */
public class SMAecmwfTimeSeriesGridReader implements TimeSeriesReader {
    private static final Logger log =
            Logger.getLogger(SMAecmwfTimeSeriesGridReader.class);

    // the name of the supported format
    public static final String readerType = "SMAecmwf";
    private boolean logSystemEvent = false;
    /**
     * Every grid is stored under this single location, whatever locationId is set; locationId only
     * ends up in the descriptor of the returned array.
     */
    private static final String defaultLocation = "UNKNOWN";

    // the unit used if no unit defined
    private static final String unknownUnit = "unknown";

    // wind speed consists of 2 parameters
    private static final String WIND_SPEED = "WIND_SPEED";

    // the flag attached to all read values
    private byte defaultFlag = 100;

    // the start-point of the read grid
    private GridStartPointSimpleType gridStartPoint = GridStartPointSimpleType.NW;

    // the name of the read file
    private String filename = null;

    // the fix converters used to convert units
    private UnitConversions unitConverters = null;
    /**
     * Chosen anew in each private getTimeSeriesArray call; while it is null, values pass through
     * without conversion.
     */
    private UnitConversion unitConverter = null;

    // parameter and location as defined in Topology
    private String parameterId = null;
    private String locationId = null;

    // the unit for parameter as defined in the FEWS
    private String unit = unknownUnit;

    //the available parameters
    private HashMap parameterIds = new HashMap();

    // the grid-geometry definition as read from the config-file
    private Geometry geometry = null;

    // the helper variables for time conversion
    private GregorianCalendar calendar = new GregorianCalendar();
    /**
     * Shares its time zone with calendar through setTimeZone, so the printed times match the times
     * stored in the arrays.
     */
    private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Sentinel for a header whose date fields could not all be parsed; parseFile still stores such
     * a grid under this time if the header is otherwise valid.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    /**
     * parseIntValue returns this same value for empty or non-numeric text, so parseTimeFromLine
     * can test each field against it.
     */
    private static final int INTEGER_UNDEFINED = Integer.MIN_VALUE;

    // The no-data-value in the source file
    private float externMissingValue = (float) -999.0;

    // the no-data-value to replace externMissingValue
    private float missingValue = Float.NaN;

    // validity flag
    private boolean isValid = false;

    // read cell-values validity
    private boolean hasValidData = true;

    // the collection of all readed TimeSeriesArrays
    private TimeSeriesArrays timeSeriesArrays = null;

    // the reader
    private FixedWidthReader reader = null;

    // the metadata collection container
    private TimeSeriesReaderMetadata tmsReaderMetadata =
            new TimeSeriesReaderMetadata();

    // the data collection container (Location/Parameter -> list of values)
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

    // properties to control the data-read
    private int firstForecast = -1;
    private int lastForecast = -1;
    /**
     * Read cursor: hasNextTimeSeriesArray reports more data while this is below lastForecast, and
     * resetReadTrack rewinds it to firstForecast - 1.
     */
    private int lastAccesedForecast = -1;
    /**
     * Target unit passed with the file unit to the unit converter lookup.
     */
    private String fewsUnit = null;

    // //////////////////////////////////////////////////////////////////////////////
    // constructors
    // //////////////////////////////////////////////////////////////////////////////
    public SMAecmwfTimeSeriesGridReader(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException(
                    "Argument 'filename' is null.");
        }

        // A null name is rejected here so that read() can build a File from it without a further
        // check.
        this.filename = filename;

        // create an empty TimeSeriesArrays
        this.timeSeriesArrays = new TimeSeriesArrays(
                TimeSeriesDescriptor.class, 10);
    }

    public SMAecmwfTimeSeriesGridReader(String filename, UnitConversions unitConverters) {
        this(filename);
        this.unitConverters = unitConverters;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // custom properties
    // //////////////////////////////////////////////////////////////////////////////
    public String getFilename() {
        return filename;
    }

    /**
     * Both the date parsing in parseDate and the printed test output follow the zone set here;
     * without a call, the calendar uses the JVM default zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.calendar.setTimeZone(timeZone);
        this.testDateTimeFormat.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone() {
        return calendar.getTimeZone();
    }

    public boolean getIsValid() {
        return isValid;
    }
	
    // //////////////////////////////////////////////////////////////////////////////
    // Interface: reader
    // //////////////////////////////////////////////////////////////////////////////
    public void read() throws TimeSeriesImportException {
        // Both bounds become 0, so after a rewind exactly one array can be fetched per
        // parameter/location selection.
        firstForecast = 0;
        lastForecast = firstForecast; //only one forecast was read from a file

        // cannot import until the grid geometry is defined
        if (geometry == null) {
            // Returning here leaves isValid false, so hasNextTimeSeriesArray reports nothing for
            // this file.
            log.error("SMAecmwf time series grid reader misses grid geometry !");
            return;
        }

        // The outer catch covers opening the file and reading its header; the reader is left open
        // on every path until close() is called.
        try {
            File file = new File(filename);
            this.reader = new FixedWidthReader(file);

            // A file with fewer than two lines stops here without a log message, and isValid stays
            // false.
            if (readFileHeader()) {
                try {
                    // does the file have known format?
                    if (parseFile()) {
                        // success
                        isValid = true;
                    } else {
                        log.error("The file " + filename + " has unknown format.");
                    }
                } catch (IOException e) {
                    log.error("Error while reading the file " + filename + " : "
                            + e.getMessage());
                }
            }
        } catch (IOException e) {
            log.error(filename + "  not found.");
        }
    }

    /**
     * Consumes the two file-header lines without inspecting them; it returns true only if both
     * lines exist.
     */
    private boolean readFileHeader() throws IOException {
        boolean done = false;
        String line = null;

        // read 1st line
        if ((line = reader.readLine()) != null) {
            // read 2nd line
            if ((line = reader.readLine()) != null) {
                done = true;
            }
        }
        return done;
    }

    /**
     * Reads up to four lines and returns null only when end of file is reached before the first
     * line. The first line is skipped, the second supplies parameter id and time, and the third
     * must give the geometry's cols and rows. The fourth is read and discarded by the break.
     */
    private GridHeader readGridHeader() throws IOException {
        int lineNr = 0;
        boolean headerValid = true;
        long time = TIME_UNDEFINED;
        String line = null;
        String parId = null;
        GridHeader gridHeader = null;
        int i;
        String[] fields = null;
        boolean done = false;

        // read the 4 header lines of the grid
        while ((line = reader.readLine()) != null) {
            lineNr++;

            if (lineNr == 1) {
            } else if (lineNr == 2) {
                // Only the text after the last ':' is split, and the colon must be neither the
                // first nor the last character.
                i = line.lastIndexOf(':');
                if ((i > 0) && ((i + 1) < line.length())) {
                    fields =
                            nl.ixvodex.util.TextUtils.splitString(line.substring(i + 1).trim(), ' ');
                    // More than 19 fields are needed because parseTimeFromLine reads index 19; the
                    // parameter id is field 6.
                    if ((fields != null) && (fields.length > 19)) {
                        parId = fields[6];
                        time = parseTimeFromLine(fields);
                        if (time != TIME_UNDEFINED)
                            done = true;
                    }
                }

                // The header object is created even when parsing failed, so parseFile sees an
                // invalid header and stops instead of treating the grid as end of file.
                gridHeader = new GridHeader(time, parId);

                if (!done) {
                    headerValid = false;
                    log.error("Invalid grid header line :" + line);
                }
            } else if (lineNr == 3) {
                done = false;

                i = line.lastIndexOf(':');
                if ((i > 0) && ((i + 1) < line.length())) {
                    fields =
                            nl.ixvodex.util.TextUtils.splitString(line.substring(i + 1).trim(), ' ');
                    if ((fields != null) && (fields.length > 5)) {
                        int cols = parseIntValue(fields[4]);
                        int rows = parseIntValue(fields[5]);
                        // A grid whose cols/rows differ from the configured geometry would
                        // misplace cells in the coverage, so it invalidates the header.
                        if ((cols == geometry.getCols()) && (rows == geometry.getRows()))
                            done = true;
                        if (!done) {
                            headerValid = false;
                            log.error("Number of cols/rows (" + cols + "," + rows + ") read from the file is not the same as in the gridDefinition" + "(" + geometry.getCols() + "," + geometry.getRows() + ") !");
                        }
                    }
                }
            } else
                break;
        }

        // set validity of the grid
        if (gridHeader != null) {
            // Fewer than four lines means the file ended inside a header; headerValid then keeps
            // its default false, and parseFile returns false.
            if (lineNr == 4)
                gridHeader.setIsValid(headerValid);
            else
                log.error("The grid header does not contain obligatory 4 lines! Number of header lines read =" + lineNr);
        }
        return gridHeader;
    }

    /**
     * Same split as inline in readGridHeader: the fields after the last ':' split on spaces, or
     * null when no usable colon exists.
     */
    private String[] splitHeaderLine(String line) {
        String[] fields = null;

        int i = line.lastIndexOf(':');
        if ((i > 0) && ((i + 1) < line.length())) {
            fields =
                    nl.ixvodex.util.TextUtils.splitString(line.substring(i + 1).trim(), ' ');
        }
        return fields;
    }

    /**
     * Builds a time from fields 19, 8, 9, 10, 11, 12 and 14. For example cent 21 and year 5 give
     * (21 - 1) * 100 + 5 = 2005, and tstep is added to the hour. Hour 18 with tstep 12 gives hour
     * 30, which the lenient GregorianCalendar rolls over to 06:00 the next day.
     */
    private long parseTimeFromLine(String[] fields) {
        long time = TIME_UNDEFINED;

        int cent = parseIntValue(fields[19]);
        int year = parseIntValue(fields[8]);
        int month = parseIntValue(fields[9]);
        int day = parseIntValue(fields[10]);
        int hour = parseIntValue(fields[11]);
        int min = parseIntValue(fields[12]);
        int tstep = parseIntValue(fields[14]);
        if ((cent != INTEGER_UNDEFINED && year != INTEGER_UNDEFINED &&
                month != INTEGER_UNDEFINED && day != INTEGER_UNDEFINED &&
                hour != INTEGER_UNDEFINED && min != INTEGER_UNDEFINED &&
                tstep != INTEGER_UNDEFINED)) {
            time = parseDate((cent - 1) * 100 + year, month, day,
                    hour + tstep, min);
        }

        return time;
    }

    /**
     * Returns true only when the grids end cleanly at end of file, so a file with no grids after
     * the two header lines still counts as valid. An invalid header or a short grid stops the loop
     * and returns false, and grids stored before that stay in tmsReaderData.
     */
    private boolean parseFile() throws IOException {
        boolean done = true;
        boolean finished = false;
        float[] gridData = null;

        while (!finished) {
            // read the grid header info
            GridHeader gridHeader = readGridHeader();

            if (gridHeader == null) {
                finished = true;
                continue;
            }

            // is the grid header valid ? If not, stop reading
            if (!gridHeader.headerValid) {
                done = false;
                break;
            }
            // read the grid data
            gridData = readGridData(geometry.getCols() * geometry.getRows());
            // A null result means fewer cells than cols * rows before end of file; readGridData
            // has already logged the counts.
            if (gridData == null) {
                // stop the grid-file reading due to a read data error
                done = false;
                break;
            }

            // fill the obtained value into TimeValue container
            TimeValue dataItem = new TimeValue(gridHeader.headerTime, gridData);

            // find if the location/parameter is already in metadata
            int sequence = tmsReaderMetadata.getLocationParameterDataSequence(
                    defaultLocation, gridHeader.headerPar);

            // A sequence below 1 is treated as absent. The new entry's sequence is then the new
            // metadata count, and sequence - 1 indexes the data block added next, so metadata
            // entries and data blocks must stay in the same order.
            if (sequence < 1) {
                // the location/parameter is not present in the metadata
                tmsReaderMetadata.addLocationParameter(defaultLocation,
                        gridHeader.headerPar);
                sequence = tmsReaderMetadata.getLocationParameterCount();
                // init a new data block
                tmsReaderData.addDataBlock(new ArrayList());
            }

            // add this data to the TmsReaderData container
            tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
        }

        return done;
    }

    /**
     * Wraps the reader's IOException in the importer's exception type, and does nothing if read()
     * never opened a reader.
     */
    public void close() throws TimeSeriesImportException {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                throw new TimeSeriesImportException(e.getMessage(), e);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Interface: reader
    // //////////////////////////////////////////////////////////////////////////////
    public void setParameters(LinkedHashMap ids) {
        // Entries are added to the existing map, so repeated calls accumulate ids and keys already
        // present get the new value.
        if (ids != null) {
            parameterIds.putAll(ids);
        }
    }

    public void setLocations(LinkedHashMap ids) {
    }

    /**
     * Clears unit and rewinds the cursor, so setUnit must be called after this, and the same
     * parameter can be fetched again.
     */
    public void setParameter(String parameterId) {
        if (parameterId == null) {
            throw new NullPointerException("Argument parameterId is null");
        }
        this.parameterId = parameterId;
        resetProperties();
        resetReadTrack();
    }

    public void setLocation(String locationId) {
        if (locationId == null) {
            throw new IllegalArgumentException(
                    "Argument 'locationId' is null.");
        }
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }

    /**
     * All three conditions are needed: a successfully parsed file, a selected parameter and a
     * selected location.
     */
    public boolean hasNextTimeSeriesArray() {
        if (isValid && (parameterId != null) && (locationId != null)) {
            if (lastAccesedForecast < lastForecast)
                return true;
        }

        return false;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Also rewinds the cursor, so the same series can be fetched again converted to the new target
     * unit.
     */
    public void setFewsUnit(String unit) {
        if (unit == null) {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        this.fewsUnit = unit;
        resetReadTrack();
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
    }

    /**
     * Only SW changes the output: fillTimeSeriesArray and composeTimeSeriesArray flip rows for it,
     * and every other start point keeps the file order.
     */
    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
        if (gridStartPoint == null) {
            throw new IllegalArgumentException(
                    "Argument 'gridStartPoint' is null.");
        }
        this.gridStartPoint = gridStartPoint;
    }


    /**
     * Must be called before read(), because read() returns early without it and header checks
     * compare against its cols and rows.
     */
    public void setGeometry(Geometry geometry) {
        if (geometry == null) {
            throw new NullPointerException("Argument gridDefinition missing");
        } else {
            this.geometry = geometry;
        }
    }

    /**
     * True only if the id is a key put into parameterIds by setParameters.
     */
    private boolean isValidParameter(String parameterId) {
        Object obj = parameterIds.get(parameterId);

        return (obj != null);
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // Internal helper methods: grid-reader
    // //////////////////////////////////////////////////////////////////////////////////
    private float[] readGridData(int gridSize) throws IOException {
        // Collects exactly gridSize values from as many space-separated lines as needed. Reading
        // stops in the middle of a line once the grid is full, so any further values on that line
        // are dropped, and the next header starts at the following line.
        String line, fields[];
        float[] data = new float[gridSize];
        boolean stop = false;
        float value;
        int cellCount = 0;

        while ((line = reader.readLine()) != null) {
            fields = nl.ixvodex.util.TextUtils.splitString(line, ' ');
            for (int i = 0; i < fields.length; i++) {
                // parseFloatValue signals bad text with NEGATIVE_INFINITY and maps the file's
                // -999.0 to missingValue, so only unparseable text takes the else branch.
                value = parseFloatValue(fields[i]);
                if (value != Float.NEGATIVE_INFINITY) {
                    data[cellCount] = value;
                } else {
                    hasValidData = false;
                    data[cellCount] = missingValue;
                    log.error("Invalid value-format in the line: " + line);
                }

                cellCount++;
                if (cellCount >= gridSize) {
                    stop = true;
                    break;
                }
            }
            if (stop)
                break;
        }

        // For example a 10 x 20 grid needs 200 values; if the file ends after 150, null is
        // returned and parseFile stops.
        if (cellCount != gridSize) {
            data = null;
            log.error("The number of read cell-values (" + cellCount + ") does not correspondent with the grid-size (" + gridSize + ")" + ". This grid wil be skipped !");
        }

        return data;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // Internal helper methods: time series array
    // //////////////////////////////////////////////////////////////////////////////////

    // return the TimeSeries as composed for the parameter/location given
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;

        if (hasNextTimeSeriesArray()) {
            // The cursor advances before the file check, so a parameter absent from the file uses
            // up the single slot and yields null.
            lastAccesedForecast++;
            if (isParameterLocationInFile()) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }

        return array;
    }

    /**
     * Picks the output unit and converter, then builds the array either from the two stored
     * components or from the stored grids of the requested parameter. It returns null when the
     * needed data blocks are missing.
     */
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId)
            throws TimeSeriesImportException {
        TimeSeriesArray tmsArray = null;
        String fileUnit;

        if (unit != null) {
            fileUnit = unit;
        } else {
            fileUnit = unknownUnit;
        }

        // Reset on every call so that a converter from a previous unit selection cannot leak into
        // this array.
        unitConverter = null;
        // Conversion happens only when both a converter collection and a file unit exist. The
        // descriptor then carries the converter's output unit instead of the file unit.
        if (unitConverters != null && unit != null) {
            unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }

        // The comparison ignores case, so "wind_speed" also takes the two-component path.
        if (parameterId.compareToIgnoreCase(WIND_SPEED) == 0) {
            String[] parameters = {"165", "166"};

            tmsArray = createTimeSeriesArray(WIND_SPEED, locationId, fileUnit, parameters);
        } else {
            // get the dataBlocks for this parameter
            int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(
                    defaultLocation, parameterId);
            // getLocationParameterDataSequence uses the same 1-based sequence as parseFile, so
            // sequence - 1 is the block index.
            ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);
            if (dataBlock != null) {
                tmsArray = initiateTimeSeriesArray(parameterId, locationId,
                        fileUnit, dataBlock.size());

                if (!fillTimeSeriesArray(dataBlock, tmsArray)) {
                    tmsArray = null;
                }
            }
        }
        return tmsArray;
    }


    /**
     * Builds an array from several stored parameters at the same time steps; its size follows the
     * first component's block, which getDataBlocks has already matched to the others.
     */
    private TimeSeriesArray createTimeSeriesArray(String parameterId, String locationId,
                                                  String fileUnit, String[] partParameters) {
        TimeSeriesArray tmsArray = null;

        // get the needed groups of time/grids
        ArrayList[] dataBlocks = getDataBlocks(partParameters);
        if (dataBlocks != null) {
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlocks[0].size());
            if (!composeTimeSeriesArray(parameterId,
                    dataBlocks,
                    tmsArray)) {
                tmsArray = null;
            }
        }
        return tmsArray;
    }

    /**
     * Returns the stored blocks in the order of the given ids, or null if any id has no block or
     * the blocks differ in length. For example 4 grids for "165" and 5 for "166" are logged and
     * give null.
     */
    private ArrayList[] getDataBlocks(String[] parameters) {
        boolean done = true;
        int dataSequence;
        ArrayList dataBlock;
        int dataLength = 0;
        int dataLengthPrev = 0;

        ArrayList[] dataBlocks = new ArrayList[parameters.length];

        for (int i = 0; i < parameters.length; i++) {
            dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(defaultLocation, parameters[i]);
            dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);
            if (dataBlock != null) {
                dataLength = dataBlock.size();
                if (i > 0) {
                    if (dataLengthPrev != dataLength) {
                        log.error("There is different number of timesteps in the timeserie array for parameters " + parameters[i - 1] + "(" + dataLengthPrev +
                                ") and " + parameters[i] + "(" + dataLength + ")" + ". This timeserie wil not be read");
                        done = false;
                        break;
                    }
                }
                dataBlocks[i] = dataBlock;
            } else {
                done = false;
                break;
            }
            dataLengthPrev = dataLength;
        }
        if (!done)
            dataBlocks = null;

        return dataBlocks;
    }

    /**
     * The array has the COVERAGE type with non-equidistant steps, so each grid is stored at its
     * own header time; it is created with capacity + 1.
     */
    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId,
                                                    String unit, int capacity) {
        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
        TimeSeriesArray tmsArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, descriptor, NoneEquidistantTimeStep.INSTANCE, capacity + 1);

        return tmsArray;
    }

    /**
     * Stores each stored grid under its header time. flipGrid and ConvertValues both return new
     * arrays, so the grids in tmsReaderData stay raw and a later fetch starts from the same
     * values.
     */
    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {
        TimeValue timeValue;
        Coverage gridCoverage;
        float[] values;
        long date;
        boolean done = true;

        for (int count = 0; count < dataBlock.size(); count++) {
            timeValue = (TimeValue) dataBlock.get(count);
            date = timeValue.getTime();
            values = timeValue.getValue();

            // depending on grid start, flip the grid
            if (gridStartPoint == GridStartPointSimpleType.SW) {
                values = flipGrid(geometry, values);
            }
            // convert units
            if (unitConverter != null) {
                values = ConvertValues(values);
            }

            // Each coverage is built with the configured geometry; readGridHeader has already
            // checked that cols and rows match it.
            gridCoverage = tmsArray.createValue(values, geometry);
            tmsArray.putOriginal(date, gridCoverage);

            System.out.print("\n" + testDateTimeFormat.format(new Date(date)) + "," + gridCoverage.getGeometry().toString() + "\n");
        }

        return done;
    }


    /**
     * Combines the two component blocks element by element for each time step. Both blocks must
     * have the same length, which getDataBlocks ensures, and the time comes from the first
     * component.
     */
    private boolean composeTimeSeriesArray(String requiredParameter, ArrayList[] dataBlocks, TimeSeriesArray tmsArray) {
        Coverage gridCoverage;
        float[] values;
        float[] valNew;
        long date;
        boolean done = true;
        TimeValue timeValue;

        for (int count = 0; count < dataBlocks[0].size(); count++) {
            // get the new values
            timeValue = (TimeValue) dataBlocks[0].get(count);
            date = timeValue.getTime();
            values = timeValue.getValue();
            // compute the wind speed from both components
            timeValue = (TimeValue) dataBlocks[1].get(count);
            // Grids at the same index in both blocks are combined, so they are assumed to belong
            // to the same time step; the second block's time is not checked.
            valNew = timeValue.getValue();
            // The first component's grid is copied before the computation, so the grid stored for
            // "165" in tmsReaderData keeps the raw component.
            values = values.clone();
            computeWindSpeed(values, valNew);

            // depending on grid start, flip the grid
            if (gridStartPoint == GridStartPointSimpleType.SW) {
                // The flip and the conversion run after the combination, so each of them is
                // applied once, to the combined grid.
                values = flipGrid(geometry, values);
            }
            // convert units
            if (unitConverter != null) {
                values = ConvertValues(values);
            }

            gridCoverage = tmsArray.createValue(values, geometry);
            tmsArray.putOriginal(date, gridCoverage);

            System.out.print("\n" + testDateTimeFormat.format(new Date(date)) + "," + gridCoverage.getGeometry().toString() + "\n");
        }

        return done;
    }

    /**
     * Adds the second array into the first in place, cell by cell; the second array must be at
     * least as long.
     */
    private void addValues(float[] array, float[] arrayToAdd) {
        for (int i = 0; i < array.length; i++)
            array[i] += arrayToAdd[i];
    }


    /*
     compute wind speed = sqrt(u10 * u10 + v10 * v10)
     */
    private void computeWindSpeed(float[] array1, float[] array2) {
        // Overwrites array1 with the magnitude of the two components, for example 3 and 4 giving
        // 5. The squares are computed in float before widening to double, and NaN in either array
        // gives NaN.
        float result;

        for (int i = 0; i < array1.length; i++) {
            result = (float) Math.sqrt((double) (array1[i] * array1[i] + array2[i] * array2[i]));
            array1[i] = result;
        }
    }

    /**
     * Returns a new array of converted values and leaves the input unchanged; a NaN missing value
     * is passed to the converter like any other value.
     */
    private float[] ConvertValues(float[] values) {
        float[] convertedValues = new float[values.length];
        for (int i = 0; i < values.length; i++)
            convertedValues[i] = unitConverter.convert(values[i]);

        return convertedValues;
    }

    /**
     * Moves row irow to row nrow - irow - 1 with columns unchanged; values must hold at least rows
     * * cols cells.
     */
    private float[] flipGrid(Geometry geometry, float[] values) {
        /*
        flips values upside-down
        */
        float[] convertedValues = values.clone();
        int nrow = geometry.getRows();
        int ncol = geometry.getCols();

        for (int irow = 0; irow < nrow; irow++) {
            for (int icol = 0; icol < ncol; icol++) {
                int indxOld = irow * ncol + icol;
                // For 3 rows and 2 columns, index 0 (row 0, column 0) moves to (3 - 0 - 1) * 2 + 0
                // = 4, the first cell of the last row.
                int indxNew = (nrow - irow - 1) * ncol + icol;
                convertedValues[indxNew] = values[indxOld];
            }
        }

        return convertedValues;
    }

    // helper methods

    private boolean isParameterLocationInFile() {
        // For WIND_SPEED both component ids must have been stored; otherwise the requested id
        // itself must be present in the metadata.
        boolean isInFile = true;

        if (parameterId.compareToIgnoreCase(WIND_SPEED) == 0) {
            if ((!tmsReaderMetadata.locationParameterExists(defaultLocation, "165")) ||
                    (!tmsReaderMetadata.locationParameterExists(defaultLocation, "166"))) {
                isInFile = false;
            }
        } else {
            if (!tmsReaderMetadata.locationParameterExists(defaultLocation,
                    parameterId)) {
                isInFile = false;
            }

        }

        return isInFile;
    }

    /**
     * Sets the cursor just before the first forecast, so the next hasNextTimeSeriesArray call sees
     * data again.
     */
    private void resetReadTrack() {
        lastAccesedForecast = this.firstForecast - 1;
    }

    /**
     * Clears the file unit, so with no later setUnit call the array is labelled "unknown" and no
     * conversion is done.
     */
    private void resetProperties() {
        unit = null;
    }

    /**
     * Joins at most num strings, each preceded by a space; for example num 5 with three strings
     * "a", "b", "c" gives " a b c".
     */
    private String mergeStrings(int num, String[] strings) {
        String result = "";
        num = Math.min(num, strings.length);
        for (int i = 0; i < num; i++) {
            result += " " + strings[i];
        }
        return result;
    }

    /**
     * clear() zeroes seconds and milliseconds so that only the given fields count, and month is
     * lowered by one because Calendar months start at 0. The lock keeps the clear-set-read
     * sequence on the shared calendar together.
     */
    private long parseDate(int year, int month, int day, int hrs, int min) {
        synchronized (calendar) {
            calendar.clear();
            calendar.set(year, month - 1, day, hrs, min);
            return calendar.getTimeInMillis();
        }
    }

    /**
     * Returns NEGATIVE_INFINITY for null, empty or unparseable text. A file value that parses to
     * exactly the missing value -999.0 becomes missingValue instead.
     */
    private float parseFloatValue(String valueText) {
        float value = Float.NEGATIVE_INFINITY;

        if (valueText != null && valueText.length() > 0) {
            try {
                value = Float.parseFloat(valueText);
                if (value == externMissingValue)
                    value = missingValue;
            } catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }

        return value;
    }

    /**
     * Returns Integer.MIN_VALUE, the same value as INTEGER_UNDEFINED, for null, empty or
     * non-numeric text, so callers can test for it.
     */
    private int parseIntValue(String valueText) {
        int value = Integer.MIN_VALUE;

        if (valueText != null && valueText.length() > 0) {
            try {
                value = Integer.parseInt(valueText);
            } catch (NumberFormatException e) {
                value = Integer.MIN_VALUE;
            }
        }

        return value;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // inner classes
    // //////////////////////////////////////////////////////////////////////////////
    private class GridHeader {
        /**
         * Stays false unless readGridHeader read all four lines and every check passed.
         */
        private boolean headerValid = false;
        private String headerPar = null;
        private long headerTime = TIME_UNDEFINED;

        GridHeader(long headerTime, String headerPar) {
            this.headerTime = headerTime;
            this.headerPar = headerPar;
        }

        private void setIsValid(boolean headerValid) {
            this.headerValid = headerValid;
        }
    }

    /**
     * One grid in file order together with its header time; the value array is kept as given, not
     * copied.
     */
    private class TimeValue {
        private long time = 0;
        private float[] value = null;
        private byte flag = defaultFlag;

        TimeValue(long time, float[] value, byte flag) {
            this.time = time;
            this.value = value;
            this.flag = flag;
        }

        /**
         * Leaves flag at defaultFlag, as set by the field initializer.
         */
        TimeValue(long time, float[] value) {
            this.time = time;
            this.value = value;
        }

        public long getTime() {
            return time;
        }

        public float[] getValue() {
            return value;
        }

        public byte getFlag() {
            return flag;
        }
    }
}
