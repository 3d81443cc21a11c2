/*
 * Imports one space-separated text file of station readings into time series for a single
 * parameter and location at a time. read() must be called first; it parses the file block by
 * block, storing each location-parameter pair in tmsReaderMetadata and its time-value records in a
 * matching list in tmsReaderData. The pair's 1-based sequence number minus one is the index of its
 * list. After a successful read, the caller picks a parameter and location (then unit settings)
 * and pulls one array per selection through getTimeSeriesArray().
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class RijnlandRTDTimeSeriesReader implements TimeSeriesReader {
    private static final Logger log = Logger.getLogger(RijnlandRTDTimeSeriesReader.class);

    private boolean logSystemEvent = false;

    public final static String readerType = "RijnlandRTD";
    /**
     * Pair keys: parNo1 holds the block 2 columns, parNo2 the block 3 records, and parNo3 to
     * parNo6 the trailing block.
     */
    public final static String parameterNo1 = "parNo1";
    public final static String parameterNo2 = "parNo2";
    public final static String parameterNo3 = "parNo3";
    public final static String parameterNo4 = "parNo4";
    public final static String parameterNo5 = "parNo5";
    public final static String parameterNo6 = "parNo6";

    /**
     * Fixed internal location ids for the trailing block's parameters; getInternLocation maps
     * parNo3 to parNo6 onto these, whatever location the caller selected.
     */
    private final static String locationNo3 = "locationNo3";
    private final static String locationNo4 = "locationNo4";
    private final static String locationNo5 = "locationNo5";
    private final static String locationNo6 = "locationNo6";

    private final static String unknownUnit = "unknown";
    private final static int UNDEFINED = -1;

    private char columnSeparatorChar = ' ';
    /**
     * A value equal to this in the file is stored as missingValue (NaN) by parseValue.
     */
    private float externMissingValue = -999.0F;
    private float missingValue = Float.NaN;
    /**
     * dateFormat1 parses block 2 timestamps (14 digits); dateFormat2 parses block 3 timestamps (12
     * digits).
     */
    private DateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss");
    private DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");
    /**
     * Used only to format the times that fillTimeSeriesArray prints.
     */
    private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set to true only when read() opened and fully parsed the file; gates getNumberOfTimeSeries
     * and hasNextTimeSeriesArray.
     */
    private boolean isValid = false;
    private boolean hasValidData = true;
    private CsvReader reader = null;
    /**
     * Length of a yyyyMMddHHmmss stamp; a first field at least this long is treated as a timestamp
     * rather than a location id.
     */
    private int timeStringLength = 14;
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();
    private String filename = null;
    private TimeSeriesArrays timeSeriesArrays = null;
    private UnitConversions unitConverters = null;
    private UnitConversion unitConverter = null;
    private String parameterId = null;
    private String locationId = null;
    private String unit = null;
    /**
     * read() sets both to 0, so a valid file exposes exactly one series per parameter/location
     * selection.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    private int lastAccesedForecast = UNDEFINED;
    /**
     * 10 minutes in milliseconds (1000 * 60 * 10 = 600000), the spacing of the trailing block's
     * values.
     */
    private long timestepLength = 1000L * 60L * 10L;
    /**
     * Time of the last parsed block 2 line; the trailing block's values are timed from it.
     */
    private long timeZero = 0L;
    private String fewsUnit = null;

    /**
     * Fails fast on a null filename; nothing is opened until read().
     */
    public RijnlandRTDTimeSeriesReader(final String filename) {
        if (filename == null)
            throw new IllegalArgumentException("Aegument 'filename' is null.");

        this.filename = filename;
        timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
    }

    public RijnlandRTDTimeSeriesReader(final String filename, final UnitConversions unitConverters) {
        this(filename);
        this.unitConverters = unitConverters;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Affects only the parsing of the two file timestamp formats; getTimeZone still reports GMT.
     */
    public void setTimeZone(final TimeZone timeZone) {
        dateFormat1.setTimeZone(timeZone);
        dateFormat2.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone() {
        return DateUtils.GMT;
    }

    public void setLocations(LinkedHashMap ids) {
    }

    public void setParameters(LinkedHashMap ids) {
    }

    public void setGridStartPoint(final GridStartPointSimpleType gridStartPoint) {
    }

    public void setGeometry(Geometry geometry) {

    }

    public boolean getIsValid() {
        return isValid;
    }

    /**
     * Can be called repeatedly: the reader is nulled after the first call, and close failures are
     * logged rather than thrown.
     */
    public void close() throws TimeSeriesImportException {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                log.error("Error while closing the file " + filename + " : " + e.getMessage());
            }
            reader = null;
        }
    }

    /**
     * A missing file, an unknown layout or an I/O error each leave isValid false and are only
     * logged. The file is closed in every case before isValid is set.
     */
    public void read() throws TimeSeriesImportException {
        boolean done = false;
        firstForecast = 0;
        lastForecast = 0;
        try {
            reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException fnfe) {
            log.error(filename + "  not found.");
        }
        if (done) {
            reader.setColumnSeparatorChar(columnSeparatorChar);
            try {
                if (!readFile()) {
                    done = false;
                    log.error("The file " + filename + " has unknown format.");
                }
            } catch (IOException ioe) {
                done = false;
                log.error("Error while reading the file " + filename + " : " + ioe.getMessage());
            }
        }
        close();
        // Record-level problems that only clear hasValidData do not stop isValid from becoming
        // true.
        if (done) isValid = true;
    }

    /**
     * Runs the four blocks in order; each reader returns the line that ended its block, which
     * starts the next one. A null return, meaning end of file or an error, stops the chain with
     * false.
     */
    private boolean readFile() throws IOException {
        boolean done = false;
        String firstBlockLine = null;
        String currentParID = null;

        // Read the first block
        firstBlockLine = readLocationAndFlagIds();
        if (firstBlockLine != null) {
            // Get necessary info - initiate
            int numLocs = tmsReaderMetadata.getLocationParameterCount();
            if (numLocs > 0) {
                // Parse the first line of second block to get the first record
                parseDataRecordBlock2(numLocs, firstBlockLine);
                // Read second data block
                firstBlockLine = readDataRecordsBlock2(numLocs);
                if (firstBlockLine != null) {
                    // Parse the first line of third block to get the first record
                    parseDataRecordBlock3(firstBlockLine);
                    // Read third data block
                    firstBlockLine = readDataRecordsBlock3();
                    if (firstBlockLine != null) {
                        // Read remaining blocks, if there is no problem up to this part
                        done = readDataRecordsRemaining(firstBlockLine);
                    }
                }
            }
        }
        return done;
    }

    /**
     * Each block 1 line is a location id plus at least one more field. A shorter line aborts with
     * null. Repeated ids are registered once, so block 1 order fixes the data block index of each
     * location column in block 2.
     */
    private String readLocationAndFlagIds() throws IOException {
        boolean done = true;
        int numLocs = 0;
        String line;
        String[] fields;
        String locationId = "";
        String parameterId = parameterNo1;

        // Read the first block
        while ((line = reader.readLine()) != null) {
            fields = TextUtils.splitString(line, ' ');
            if (fields.length < 2) {
                log.error("Format of the line is not valid. Line:" + line);
                done = false;
                break;
            }
            // The first line starting with a timestamp ends block 1 and is returned for parsing as
            // block 2 data.
            if (fields[0].length() >= timeStringLength) break;
            locationId = fields[0];
            int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
            if (sequence < 1) {
                numLocs++;
                tmsReaderMetadata.addLocationParameter(locationId, parameterId);
                tmsReaderData.addDataBlock(new ArrayList());
            }
        }
        // line is the first line of second data block
        // if line is null or not parsable, no data from the current file can be read and it returns null too
        if (!done) line = null;
        return line;
    }

    /**
     * Keeps parsing lines that start with a timestamp; the first line with a shorter leading field
     * ends block 2 and is returned.
     */
    private String readDataRecordsBlock2(final int numLocs) throws IOException {
        String line = null;
        String[] fields;
        // Context: now, first line of the second data block is just used to parse
        while ((line = reader.readLine()) != null) {
            fields = TextUtils.splitString(line, ' ');
            if (fields[0].length() < timeStringLength) break;
            parseDataRecordBlock2(numLocs, line);
        }
        // line is the first line of third data block
        return line;
    }

    /**
     * Block 3 lines have at most three fields (location, value, time); the first line with more
     * fields ends the block and is returned.
     */
    private String readDataRecordsBlock3() throws IOException {
        String line = null;
        String[] fields;
        // Context: now, first line of the third data block is just used to parse
        while ((line = reader.readLine()) != null) {
            fields = TextUtils.splitString(line, ' ');
            if (fields.length > 3) break;
            parseDataRecordBlock3(line);
        }
        // line is the first line of 4th block
        return line;
    }

    /**
     * Joins the line that ended block 3 with every remaining line into one space-separated buffer,
     * so line breaks inside the trailing block do not matter.
     */
    private boolean readDataRecordsRemaining(final String previouslyReadRecord) throws IOException {
        boolean done = true;
        String line;
        String[] fields;
        // Context: now, first line of the remaining data blocks is just read
        String buffer = previouslyReadRecord;
        while ((line = reader.readLine()) != null) {
            buffer = buffer + " " + line;
        }

        // Now buffer contains entire records of the remaining data blocks

        fields = TextUtils.splitString(buffer, ' ');
        int numberOfTimesteps = 144;
        // 2 * 144 + 3 = 291 fields. Indices 0 to 143 go to parNo3 and 144 to 287 to parNo4. Index
        // 288 goes to parNo5 and 289 to parNo6. Index 290 is counted but not stored. Any other
        // count rejects the whole file.
        int totNumberOfValues = 2*numberOfTimesteps + 3; // 3 = parNo5, parNo6 and one extra real number
        if (fields.length != totNumberOfValues) {
            done = false;
            log.error("Totally " + totNumberOfValues + " expected (for parameterNo3, parameterNo4, parameterNo5, parameterNo6 and 1 real-number), " +
                    " but only " + fields.length + " values found ! File is probably invalid.");
        }
        else {
            parseDataBlock4(locationNo3, parameterNo3, 0, numberOfTimesteps, fields);
            parseDataBlock4(locationNo4, parameterNo4, numberOfTimesteps, numberOfTimesteps*2, fields);
            int convertedVal = numberOfTimesteps*2;
            // parNo5 and parNo6 each get a single value, timed at timeZero.
            parseDataBlock4(locationNo5, parameterNo5, convertedVal, convertedVal + 1, fields);
            parseDataBlock4(locationNo6, parameterNo6, convertedVal + 1, convertedVal + 2, fields);
        }
        return done;
    }

    /**
     * Registers the pair and an empty list, then stores the fields from indexFrom up to but not
     * including indexTo. The first stored value is timed at timeZero and each later one 10 minutes
     * after the last. Timing restarts for every call, so parNo4's field 144 is also stamped
     * timeZero.
     */
    private void parseDataBlock4(final String locationId, final String parameterId, final int indexFrom, final int indexTo, final String[] fields) {
        tmsReaderMetadata.addLocationParameter(locationId, parameterId);
        tmsReaderData.addDataBlock(new ArrayList());
        // Assumes the pair just added is the newest one, so its list index is the count minus one.
        int sequence = tmsReaderMetadata.getLocationParameterCount();
        long time = timeZero;
        float fValue;
        TimeValue dataItem;
        for (int count = indexFrom; count < indexTo; count++) {
            fValue = parseValue(fields[count]);
            if (fValue != Float.NEGATIVE_INFINITY) {
                dataItem = new TimeValue(time, fValue);
                tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
            }
            else {
                hasValidData = false;
                log.error("Format of the " + parameterId + "-values is wrong. Value: " + fields[count]);
            }
            // Time advances even for an unparsable value, keeping later values on their 10-minute
            // slots; for example, field 6 of parNo3 is one hour after timeZero.
            time += timestepLength;
        }
    }

    /**
     * Field 0 is the location, field 1 the value and field 2 the time. An unseen location gets a
     * new parNo2 pair and list, appended after all existing ones. Bad records are logged and
     * skipped.
     */
    private void parseDataRecordBlock3(final String line) {
        long time;
        TimeValue dataItem = null;
        float fValue = 0;
        String parID = parameterNo2;
        String[] fields = TextUtils.splitString(line, ' ');
        if (fields.length < 3) {
            hasValidData = false;
            log.error("Format of the line is not valid. Line:" + line);
        }
        else {

            // parseDate returns 0 on failure, so the time > 0 test rejects both bad stamps and
            // times at or before the epoch.
            time = parseDate(dateFormat2, fields[2]);
            if (time > 0) {
                fValue = parseValue(fields[1]);
                if (fValue != Float.NEGATIVE_INFINITY) {
                    dataItem = new TimeValue(time, fValue);
                    int sequence = tmsReaderMetadata.getLocationParameterDataSequence(fields[0], parID);
                    if (sequence < 1) {
                        tmsReaderMetadata.addLocationParameter(fields[0], parID);
                        tmsReaderData.addDataBlock(new ArrayList());
                        sequence = tmsReaderMetadata.getLocationParameterCount();
                    }
                    tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
                }
                else {
                    hasValidData = false;
                    log.error("Invalid format in the line: " + line);
                }
            }
            else {
                hasValidData = false;
                log.error("Date-time format in the following line is invalid invalid: '" + line);
            }
        }
    }

    /**
     * Column i (from 1) is stored in data block i - 1, the i-th block 1 location. If the column
     * count differs from numLocs, only the first min(ncol, numLocs) columns are stored. For
     * example, with 3 locations and 4 value columns, the 4th is dropped.
     */
    private void parseDataRecordBlock2(final int numLocs, final String buffer) {
        long time;
        TimeValue dataItem = null;
        float fValue = 0;
        String[] fields = TextUtils.splitString(buffer, ' ');
        time = parseDate(dateFormat1, fields[0]);
        if (time > 0) {
            // Updated for every valid block 2 line, so the trailing block is timed from the last
            // one.
            timeZero = time;
            int ncol = fields.length - 1; // -1 is because of first column
            if (ncol != numLocs) {
                hasValidData = false;
                log.error("Number of columns (" + ncol + ") in the second data block does not match number of locations(" +
                        numLocs + ")  in the first data block. Line:" + buffer);
            }
            ncol = Math.min(ncol, numLocs);
            for (int i = 1; i <= ncol; i++) {
                fValue = parseValue(fields[i]);
                if (fValue != Float.NEGATIVE_INFINITY) {
                    dataItem = new TimeValue(time, fValue);
                    tmsReaderData.addItemToDataBlock(i - 1, dataItem);
                }
                else {
                    hasValidData = false;
                    log.error("Invalid format in the line: " + buffer);
                }
            }
        }
        else {
            hasValidData = false;
            log.error("Date-time format in the following line is invalid: '" + buffer);
        }
    }

    /**
     * With firstForecast = lastForecast = 0 after read(), this yields 1 for a valid file.
     */
    public int getNumberOfTimeSeries() {
        if (isValid) {
            return lastForecast - firstForecast + 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Clears the unit and rewinds the read track, so setUnit must be called after setParameter and
     * setLocation.
     */
    public void setParameter(final String parameterId) {
        if (parameterId == null)
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        resetProperties();
        resetReadTrack();
        this.parameterId = parameterId;
    }

    public void setLocation(final String locationId) {
        if (locationId == null)
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }

    /**
     * Only rewinds the read track; the unit is cleared again by a later setParameter or
     * setLocation.
     */
    public void setUnit(final String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.unit = unit;
        resetReadTrack();
    }

    /**
     * Target unit for conversion. Unlike unit, it is not cleared by setParameter or setLocation.
     */
    public void setFewsUnit(final String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.fewsUnit = unit;
        resetReadTrack();
    }

    public void setRecordTimeIgnore(final boolean recordTimeIgnore) {
    }

    /**
     * True at most once per selection: lastAccesedForecast starts at -1 after a rewind and reaches
     * lastForecast (0) after one fetch.
     */
    public boolean hasNextTimeSeriesArray() {
        if (isValid && parameterId != null && locationId != null && lastAccesedForecast < lastForecast) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Consumes the selection even when the pair is absent from the file, in which case null is
     * returned and a warning logged.
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;
        if (hasNextTimeSeriesArray()) {
            lastAccesedForecast++;
            if (isParameterLocationInFile())
                array = getTimeSeriesArray(parameterId, locationId);
        }
        return array;
    }

    private boolean isParameterLocationInFile() {
        boolean isInFile = true;
        String locID = getInternLocation(parameterId);
        if (!tmsReaderMetadata.locationParameterExists(locID, parameterId)) {
            log.warn(filename + ": the location-parameter combination " + locID + "-" + parameterId + " not found in this file.");
            isInFile = false;
        }
        return isInFile;
    }

    /**
     * Case-insensitive match; parameters other than parNo3 to parNo6 use the caller's selected
     * location.
     */
    private String getInternLocation(final String parId) {
        String locId = locationId;
        if (parId.compareToIgnoreCase(parameterNo3) == 0) {
            locId = locationNo3;
        }
        else if (parId.compareToIgnoreCase(parameterNo4) == 0) {
            locId = locationNo4;
        }
        else if (parId.compareToIgnoreCase(parameterNo5) == 0) {
            locId = locationNo5;
        }
        else if (parId.compareToIgnoreCase(parameterNo6) == 0) {
            locId = locationNo6;
        }
        return locId;
    }

    private void resetReadTrack() {
        lastAccesedForecast = firstForecast - 1;
    }

    private void resetProperties() {
        unit = null;
    }

    /**
     * Without a unit the descriptor gets "unknown". With converters and a unit, it uses the
     * converter's output unit, and fillTimeSeriesArray applies that converter. The internal
     * location is used only for lookup; the array is labelled with the caller's location.
     */
    private TimeSeriesArray getTimeSeriesArray(final String parameterId, final String locationId) throws TimeSeriesImportException {
        TimeSeriesArray tmsArray = null;
        String fileUnit;
        if (unit != null) fileUnit = unit;
        else fileUnit = unknownUnit;
        unitConverter = null;
        if (unitConverters != null && unit != null) {
            unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }
        String locID = getInternLocation(this.parameterId);
        // Sequence numbers are 1-based; isParameterLocationInFile has already confirmed the pair
        // exists.
        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locID, parameterId);
        ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence-1);
        if (dataBlock != null) {
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
            if (!fillTimeSeriesArray(dataBlock, tmsArray)) tmsArray = null;
        }
        return tmsArray;
    }

    private TimeSeriesArray initiateTimeSeriesArray(final String parameterId, final String locationId, final String unit, final int capacity) {
        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
        // Non-equidistant, since block 2 and block 3 times are stored as read rather than on a
        // fixed step.
        TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity + 1);
        return tmsArray;
    }

    /**
     * Copies each stored record in list order, converting its value if a converter was set. Each
     * pair is also printed to standard output. Always returns true.
     */
    private boolean fillTimeSeriesArray(final ArrayList dataBlock, final TimeSeriesArray tmsArray) {
        boolean done = true;
        long date = 0;
        float value = 0;
        TimeValue timeValue;
        for (int count = 0; count < dataBlock.size(); count++) {
            timeValue = (TimeValue)dataBlock.get(count);
            date = timeValue.getTime();
            value = timeValue.getValue();
            if (unitConverter != null) value = unitConverter.convert(value);
            System.out.print("\n" + testDateTimeFormat.format(new Date(date)) + "," + value);
            tmsArray.putOriginal(date, value);
        }
        System.out.print("\n");
        return done;
    }

    /**
     * Returns 0 as the failure marker, which callers test with time > 0.
     */
    private long parseDate(final DateFormat dateFormat, final String str) {
        long date;
        try {
            date = dateFormat.parse(str).getTime();
        }
        catch (ParseException ex) {
            date = 0L;
        }
        return date;
    }

    /**
     * Float.NEGATIVE_INFINITY marks null, empty or unparsable text. A literal "-Infinity" in the
     * file therefore also counts as invalid.
     */
    private float parseValue(String valueText) {
        float value = Float.NEGATIVE_INFINITY;
        if (valueText != null && valueText.length() > 0) {
            try {
                value = Float.parseFloat(valueText);
                // Exact comparison with -999.0; a file value of -999 becomes NaN.
                if (value == externMissingValue) value = missingValue;
            }
            catch (NumberFormatException ex) {
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }

    private class FileParameter {
        private boolean readMe = false;
        private String id = "";
        FileParameter(final String id) {
            this.id = id;
        }
    }

    /**
     * One stored reading: epoch milliseconds and its value, already mapped from -999 to NaN.
     */
    private class TimeValue {
        private long time = 0L;
        private float value = missingValue;
        TimeValue(final long time, final float value) {
            this.time = time;
            this.value = value;
        }
        public long getTime() { return time;}
        public float getValue() { return value;}
    }
}
