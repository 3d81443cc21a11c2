package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Implementation of time series reader for PMD-telemetric time series files. Reads all files in the folder given by
 * the filename.
 */
public class PMDTelemetricTimeSeriesReader implements TimeSeriesReader {
    // Reader properties:
    private static final Logger log = Logger.getLogger(PMDTelemetricTimeSeriesReader.class);
    public static final String readerType = "PMDTelemetric";

    private boolean logSystemEvent = true;
    // Private static fields and variables

    private static final String unknownUnit = "unknown";

    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    private static final char headerChar = '*';
    private static final char districtChar = '-';
    private static final char missing_char = '*';
    private static final String missing_string = "TR";
    private static final float missingValue = Float.NaN;

    private String commentLinePrefix = " ";

    private char columnSeparatorChar = ';';

    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private DateFormat timeFormat = new SimpleDateFormat("HHmm");
    private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private boolean isValid = false;
    private CsvReader reader = null;
    private String firstDataLine = null;

    /**
     * These two grow together across all files and all calls to read(); nothing here ever clears
     * them.
     */
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

    private String filename = null;

    // Conversion fields and variables:
    private UnitConversions unitConverters = null;
    private UnitConversion unitConverter = null;

    private LinkedHashMap parameterIds = null; // LinkedHashMap<String> holds parameter id's
    private LinkedHashMap locationIds = null; // LinkedHashMap<Location> holds geographical locations

    private String parameterId = null;
    private String locationId = null;
    private String unit = null;

    // Reader state variables:
    private int firstForecast = -1;
    private int lastForecast = -1;
    private int lastAccesedForecast = -1;

    private TimeSeriesArrays timeSeriesArrays = null;

    private String fewsUnit = null;

    public PMDTelemetricTimeSeriesReader(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Aegument 'filename' is null.");
        }
        this.filename = filename;
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
    }

    /**
     * Constructor for this reader.
     *
     * @param filename
     * @param unitConverters
     */
    public PMDTelemetricTimeSeriesReader(String filename, UnitConversions unitConverters) {
        this(filename);
        this.unitConverters = unitConverters;
    }

    /**
     * Returns filename of the time series file.
     *
     * @return filename of the time series file.
     */
    public String getFilename() {
        return this.filename;
    }

    /*
     * (non-Javadoc)
     *
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setTimeZone(java.util.TimeZone)
     */
    public void setTimeZone(TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Returns time zone used for creating a time series array.
     *
     * @return time zone.
     */
    public TimeZone getTimeZone() {
        return dateFormat.getTimeZone();
    }

    /**
     * Sets location id's to be considered for reading time series.
     *
     * @param ids location id's to set.
     */
    public void setLocations(LinkedHashMap ids) {
        this.locationIds = ids;
    }

    /**
     * Sets parameter id's to be considered for reading time series.
     *
     * @param ids parameter id's to set.
     */
    public void setParameters(LinkedHashMap ids) {
        this.parameterIds = ids;
    }

    /*
     * (non-Javadoc)
     *
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setGridStartPoint(nl.ixvodex.fews.castor.types.GridStartPointSimpleType )
     */
    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
    }

    /*
     * (non-Javadoc)
     *
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setGeometry(nl.ixvodex.util.coverage.Geometry)
     */
    public void setGeometry(Geometry geometry) {
    }

    /**
     * Returns true if at least one file has been read successfully. Returns false otherwise.
     *
     * @return true/false.
     */
    public boolean getIsValid() {
        return this.isValid;
    }

    /**
     * Does nothing; each file is closed after it has been read.
     *
     * @throws TimeSeriesImportException close exception.
     */
    public void close() throws TimeSeriesImportException {

    }

    /**
     * Closes CSV reader.
     *
     * @param reader CSV reader to be closed.
     * @throws TimeSeriesImportException when file cannot be closed.
     */
    private void closeReader(CsvReader reader) throws TimeSeriesImportException {
        try {
            reader.close();
        } catch (IOException e) {
            throw new TimeSeriesImportException("Cannot close file" + reader.getFile().getAbsolutePath());
        }
    }

    /**
     * Reads all PMD-telemetric files in the folder given by the filename. Each location_parameter_value set is stored
     * in the collection tmsReaderData. Creates a translation list of all found location_parameter pairs.
     *
     * @throws TimeSeriesImportException No permission to read file or parsing the file failed.
     */
    public void read() throws TimeSeriesImportException {
        // Both bounds are 0, so after a successful read exactly one array can be taken per
        // location/parameter selection, and getNumberOfTimeSeries returns 1.
        firstForecast = 0;
        lastForecast = 0;

        File folder = new File(filename);
        // listFiles returns null when the path is not a readable directory, which leaves isValid
        // false. It guarantees no order, so values enter each data block in whatever order the
        // files come.
        File[] files = folder.listFiles();

        if (files != null && files.length > 0) {
            int m = files.length;

            for (int j = 0; j < m; j++) {
                boolean done = readFile(files[j].getAbsolutePath());
                if (done) {
                    // One file that yields a value is enough to make the whole reader valid; files
                    // that fail are only logged.
                    isValid = true;
                }
            }
        }
    }

    /**
     * Reads one PmdTelemetricFile.
     *
     * @param filename
     * @return true if at least one value was read from the file.
     */
    private boolean readFile(String filename) {
        boolean done = false;
        // Create CSV reader:
        try {
            // Kept in a field because readHeaderLines and parseFile read from it; each file
            // replaces it.
            this.reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException e) {
            log.error(filename + "  cannot be opened.");
        }

        if (done) {
            reader.setColumnSeparatorChar(columnSeparatorChar);
            reader.setCommentLinePrefix(commentLinePrefix);

            done = false;
            // first read the header lines and check if the file contains the right data
            String[] headerLines = readHeaderLines();
            if (headerLines != null) {
                long time = parseTimeFromHeaderLine(headerLines[2]);
                // Compared with Long.MIN_VALUE directly, so TIME_UNDEFINED must keep that value.
                // Header line 3 holds the validity time and line 4 the parameter ids;
                // readHeaderLines returns null unless at least four header lines were read.
                if (time != Long.MIN_VALUE) {
                    String[] fileParameters = parseParametersFromHeaderLine(headerLines[3]);
                    if (fileParameters != null) {
                        try {
                            done = parseFile(time, fileParameters);
                            if (!done) {
                                log.error(filename + ": the file format is wrong");
                            }
                        } catch (IOException e) {
                            log.error("Error while reading the file " + filename + " : " + e.getMessage());
                        }
                    }
                }
            }

            // The reader is closed whatever the parse outcome. A close failure is only logged and
            // does not change the result.
            try {
                closeReader(reader);
            } catch (TimeSeriesImportException e) {
                log.error("The file " + filename + " cannot be closed : " + e.getMessage());
            }

        }

        return done;
    }

    /**
     * Reads the header lines (containing '*') of a PMD file; at least four are required.
     *
     * @return the header lines as a String[]
     */
    private String[] readHeaderLines() {
        String[] headerLines = null;
        ArrayList lineList = new ArrayList();
        // read the header lines
        try {
            String line;
            firstDataLine = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Any line containing '*' anywhere counts as a header line. The first line without
                // one ends the header and is kept for parseFile to read first. Because missing
                // values are also marked with '*', a data row holding '*' directly after the
                // header is taken as a header line too.
                if (line.indexOf(headerChar) >= 0) {
                    lineList.add(line);
                } else {
                    firstDataLine = line;
                    break;
                }
            }
            if (lineList.size() > 3) {
                headerLines = (String[]) lineList.toArray(new String[lineList.size()]);
            } else {
                log.error(reader.getFile().getAbsolutePath() + ": there must be at least 4 header lines, but only "
                        + lineList.size() + " lines read.");
            }
        } catch (IOException e) {
            log.error("Error while reading the header lines from the file " + reader.getFile().getAbsolutePath()
                    + " : " + e.getMessage());
        }

        return headerLines;
    }

    /**
     * Finds start of the period for which the PMD forecasts are valid
     *
     * @param line
     *            The header line : containing the time
     * @return The time valid for the forecasts
     */
    private long parseTimeFromHeaderLine(String line) {
        long time = Long.MIN_VALUE;
        // The date and time are the first two tokens after the first " to ". '(' is blanked first
        // so that it does not stick to a token.
        String[] buffer = line.split(" to ");
        if (buffer.length > 1) {
            String[] substr = TextUtils.splitString(buffer[1].replace('(', ' '));
            if (substr.length > 1) {
                time = parseDate(substr[0], substr[1]);
            }
        }
        if (time == Long.MIN_VALUE) {
            log.error("Cannot get date and/or time from this line: " + line);
        }
        return time;
    }

    /**
     * Finds parameter id's in the header line
     *
     * @param line
     *            The header line : containing the parameter Id's
     * @return The parameter id's, or null if none are found
     */
    private String[] parseParametersFromHeaderLine(String line) {
        ArrayList list = new ArrayList();
        String[] params = null;
        String[] buffer = TextUtils.splitString(line, ';');
        // At least two fields are required: the location column plus the parameter fields.
        if (buffer.length > 1) {
            // buffer[0] is the location column
            for (int i = 1; i < buffer.length; i++) {
                // Blank ids are dropped, so the i-th id is paired with data column i+1 only while
                // no blank field precedes it in the header.
                String id = buffer[i].trim();
                if (id.length() > 0) {
                    list.add(id);
                }
            }
            if (list.size() > 0) {
                params = (String[]) list.toArray(new String[list.size()]);
            }
        }
        if (params == null) {
            log.error("Cannot get parameter id's from this line: " + line);
        }
        return params;
    }

    /**
     * Read PMD file and extract and store time series
     *
     * @param time
     *            The start time of the validity of the forecasts
     * @param fileParameters
     *            The parameters that are found in the PMD forecast file
     * @throws IOException
     */
    private boolean parseFile(long time, String[] fileParameters) throws IOException {
        boolean done = false;
        String readLine;
        while ((readLine = (firstDataLine != null ? firstDataLine : reader.readLine())) != null) {
            firstDataLine = null;
            readLine = readLine.trim();
            if ((readLine.length() < 1) || (readLine.indexOf(columnSeparatorChar) == 0)) { // skip empty lines or
                // lines starting with
                // columnSeparatorChar
                continue;
            }
            String buffer;
            if (readLine.charAt(readLine.length() - 1) == ';') {
                buffer = readLine.substring(0, readLine.length() - 1);
            } else {
                buffer = readLine;
            }
            String[] substr = TextUtils.splitString(buffer, ';');

            // A row needs the location plus one field per parameter. A single trailing ';' is
            // stripped first, and fields beyond the parameter count are ignored.
            if (substr.length - 1 < fileParameters.length) {
                log.error(reader.getFile().getAbsolutePath() + ",line " + reader.getLineNumber()
                        + ": the line must contain " + fileParameters.length + " values ! This line wil be skipped.");
                continue;
            }

            // A row whose first value field contains '-' is treated as a district row and skipped
            // whole; this also drops a row whose first value is negative.
            if (substr[1].indexOf(districtChar) > -1) {
                continue;
            }

            String locId = substr[0];

            for (int i = 0; i < fileParameters.length; i++) { // Loop from [1]...[last]
                String paramId = fileParameters[i];
                float value = parseValue(substr[i + 1]);
                // NEGATIVE_INFINITY is the parse-failure sentinel from parseValue and only that
                // value is skipped. NaN, the missing marker, is stored and still makes the file
                // count as read.
                if (value == Float.NEGATIVE_INFINITY) {
                    log.error(reader.getFile().getAbsolutePath() + ",line " + reader.getLineNumber()
                            + ": cannot parse value from this line !");
                } else {
                    done = true;
                    // Every value in a file gets the single time from its header, so each file
                    // adds at most one point per location/parameter pair; a series is built up
                    // from the several files in the folder.
                    TimeValue dataItem = new TimeValue(time, value);
                    int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locId, paramId);
                    // Sequences are 1-based and data blocks are appended in the same order as the
                    // pairs, so the pair with sequence n owns block n-1. Adding a pair without its
                    // block, or a block without its pair, misaligns every later series.
                    if (sequence < 1) { // Location_Parameter pair not yet in tmsReaderData
                        tmsReaderMetadata.addLocationParameter(locId, paramId);
                        sequence = tmsReaderMetadata.getLocationParameterCount();
                        tmsReaderData.addDataBlock(new ArrayList()); // Add vector for first time to tmsReaderData
                    }
                    // add time value pair to tmsReaderData
                    tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
                }
            }// end for loop
        }// end while reader.readLine
        return done;
    }

    /**
     * Number of available time series.
     *
     * @return number of available time series. If reader is not valid, 0 is returned.
     */
    public int getNumberOfTimeSeries() {
        return isValid ? lastForecast - firstForecast + 1 : 0;
    }

    /**
     * Sets parameterId property. Resets all properties and read track.
     *
     * @param parameterId parameterId to set.
     */
    public void setParameter(String parameterId) {
        if (parameterId == null) {
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        }
        // setParameter and setLocation both clear unit, so setUnit must be called after them or
        // the unit is lost.
        resetProperties();
        resetReadTrack();
        this.parameterId = parameterId;
    }

    /**
     * Sets locationId property. Resets all properties and read track.
     *
     * @param locationId locationId to set.
     */
    public void setLocation(String locationId) {
        if (locationId == null) {
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        }
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }

    /**
     * Sets unit property to be used by UnitConverter during read time series array. Resets read track.
     *
     * @param unit unit to set.
     */
    public void setUnit(String unit) {
        if (unit == null) {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        this.unit = unit;

        resetReadTrack();
    }

    /**
     * Sets the FEWS unit to be used by UnitConverter during read time series array. Resets read track.
     *
     * @param unit unit to set.
     */
    public void setFewsUnit(String unit) {
        if (unit == null) {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        this.fewsUnit = unit;

        resetReadTrack();
    }

    /*
     * (non-Javadoc)
     *
     * @see nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesReader #setRecordTimeIgnore(boolean)
     */
    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
    }

    /**
     * Returns true if a next time series array is available, false otherwise. Tests whether reader has a valid state,
     * {@link #locationId}, {@link #parameterId}, and tracks whether last available time series is already read.
     *
     * @return true if next time series array is available.
     */
    public boolean hasNextTimeSeriesArray() {
        if (isValid && parameterId != null && locationId != null && lastAccesedForecast < lastForecast) {
            return true;
        }
        return false;
    }

    /**
     * Returns a time series array from the read data. Method {@link #hasNextTimeSeriesArray} is first used to
     * determine if a next time series is available.
     *
     * @return time series array when successful. Null otherwise. Implies that a next array is requested when
     *         hasNextTimeSeriesArray returned false or {@link #isValid} is false.
     * @throws TimeSeriesImportException reading failed.
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;
        if (hasNextTimeSeriesArray()) {
            // The single slot is used even when the pair is absent from the data. In that case
            // null is returned, and hasNextTimeSeriesArray stays false until the read track is
            // reset.
            lastAccesedForecast++;
            if (isParameterLocationInFile()) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }

    /**
     * Checks if the combination of parameter & location exists in file.
     *
     * @return true if parameter & location exists in file.
     */
    private boolean isParameterLocationInFile() {

        boolean isInFile = true;
        if (!tmsReaderMetadata.locationParameterExists(locationId, parameterId)) {
            isInFile = false;
        }
        return isInFile;
    }

    /**
     * Resets the read track so that the next time series array can be requested again.
     */
    private void resetReadTrack() {
        // After read() this is -1, so hasNextTimeSeriesArray allows one request (-1 < 0).
        this.lastAccesedForecast = this.firstForecast - 1;
    }

    /** Resets all properties of the reader. */
    private void resetProperties() {
        unit = null;
    }

    /**
     * Extracts time series array for specific parameter and location.
     *
     * @param parameterId id of the parameter to be extracted.
     * @param locationId  id of the location to be extracted.
     * @return time series array. Can be null if extraction failed.
     * @throws TimeSeriesImportException parsing failed.
     */
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) throws TimeSeriesImportException {

        TimeSeriesArray tmsArray = null;
        String fileUnit;
        if (unit != null) {
            fileUnit = unit;
        } else {
            fileUnit = unknownUnit;
        }

        // Conversion applies only when both the converters and a file unit are set. The array is
        // then labelled with the converter's output unit instead of the file unit. Without a unit
        // the label is "unknown".
        unitConverter = null;
        if (unitConverters != null && unit != null) {
            // fewsUnit is taken from module specification:
            unitConverter = unitConverters.getUnitConverter(this.unit, this.fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }
        // Get position of block in tmsReaderData:
        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
        // Callers must first make sure the pair exists. An absent pair gives a sequence below 1
        // and so a negative block index.
        ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);
        if (dataBlock != null) {
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
            if (!fillTimeSeriesArray(dataBlock, tmsArray)) {
                tmsArray = null;
            }
        }
        return tmsArray;
    }

    /**
     * Creates time series array based on parameter and location.
     *
     * @param parameterId    id of the parameter to be extracted.
     * @param locationId     id of the location to be extracted.
     * @param unit           units of the time series values.
     * @param expectedValues expected capacity of the time series array.
     * @return time series array.
     */
    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit,
                                                    int expectedValues) {
        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);

        // Capacity is one above the number of stored values.
        TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, expectedValues + 1);

        return tmsArray;
    }

    /**
     * Fills time series array with records from dataBlock.
     *
     * @param dataBlock vector with time series values.
     * @param tmsArray  time series array to be filled.
     * @return true when successful, false otherwise.
     */
    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {
        boolean done = true;

        // run all LPV-sets found for location and parameter from file
        long date = 0;
        float value = 0;
        for (int count = 0; count < dataBlock.size(); count++) {
            TimeValue timeValue = (TimeValue) dataBlock.get(count);
            date = timeValue.getTime();
            value = timeValue.getValue();
            if (unitConverter != null) {
                value = unitConverter.convert(value);
            }
            tmsArray.putOriginal(date, value);
        }

        return done;
    }

    /**
     * Parses a date and a time with the reader's formats and returns the result in milliseconds.
     *
     * @param strDateIn  date string in format dd-MM-yyyy to be parsed
     * @param strTimeIn  time string in format HHmm to be parsed
     * @return date, or Long.MIN_VALUE if parsing failed
     */
    private long parseDate(String strDateIn, String strTimeIn) {
        long date = TIME_UNDEFINED;

        if (strDateIn != null && strTimeIn != null) {
            String strDate = strDateIn.trim();
            String strTime = strTimeIn.trim();
            try {
                date = dateFormat.parse(strDate).getTime();
                long time = timeFormat.parse(strTime).getTime();
                // The "HHmm" parse yields milliseconds from 1970-01-01 00:00 GMT, e.g. "0600"
                // gives 21,600,000, which is added to the date's midnight. The date format uses
                // the zone given to setTimeZone, or the JVM default until it is called.
                date += time;

            } catch (ParseException ex) {
                date = TIME_UNDEFINED;
            }
        }
        return date;
    }

    /**
     * Parses string and returns float value.
     *
     * @param valueTextIn value text to be parsed
     * @return parse result. NaN means missing value (TR or empty), negative infinity means the value cannot be parsed.
     */
    private float parseValue(String valueTextIn) {
        float value = Float.NEGATIVE_INFINITY;

        if (valueTextIn == null) {
            return value;
        }
        String buffer = valueTextIn.trim();

        if (buffer.compareToIgnoreCase(missing_string) == 0) {
            value = Float.NaN;
        } else {
            // Every '*' is stripped before parsing, so "12.5*" reads as 12.5, and "***" or an
            // empty field reads as missing (NaN). "TR" in any letter case is also missing. Text
            // that Float.parseFloat rejects yields NEGATIVE_INFINITY, as does a literal
            // "-Infinity".
            String strValue = buffer.replace(missing_char, ' ').trim();
            if (strValue.length() < 1) {
                value = Float.NaN;
            } else {
                try {
                    value = Float.parseFloat(strValue);
                } catch (NumberFormatException e) {
                    value = Float.NEGATIVE_INFINITY;
                }
            }
        }
        return value;
    }

    /**
     * Utility class to define data structure for an entry of time series file.
     */
    private class TimeValue {
        private long time = 0;
        private float value = Float.NaN;

        /**
         * Constructor.
         *
         * @param time  time
         * @param value value
         */
        TimeValue(long time, float value) {
            this.time = time;
            this.value = value;
        }

        /** @return time at entry */
        public long getTime() {
            return time;
        }

        /** @return value at entry */
        public float getValue() {
            return value;
        }
    }
}
