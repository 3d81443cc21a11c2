/*
 * Reads every file in the folder named by filename as a space-separated table whose fifth line
 * lists "stn time" and then parameter ids, followed by one record per line of station id, a
 * yyyyMMddHH time and one value per parameter. Values are grouped per location and parameter into
 * data blocks, with tmsReaderMetadata handing out sequence numbers from 1 and tmsReaderData
 * keeping the blocks from index 0. Callers run setLocations and read, then choose a pair with
 * setLocation and setParameter (and setUnit/setFewsUnit after those), and pull one array with
 * hasNextTimeSeriesArray and getTimeSeriesArray.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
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

/**
 * This plugin reads EKSW2005 files with (observed) time series data.
 */

public class EKSW2005TimeSeriesReader implements TimeSeriesReader {
    private static final Logger log = Logger.getLogger(EKSW2005TimeSeriesReader.class);
    public final static String readerType = "EKSW2005";

    private boolean logSystemEvent = false;
    /**
     * Returned by parseDate when a time cannot be parsed; parseDataRecord tests for the same
     * Long.MIN_VALUE directly.
     */
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;
    private static final String unknownUnit = "unknown";

    private static final int UNDEFINED = -1;
    private String commentLinePrefix = " ";
    private char columnSeparatorChar = ' ';
    private char quoteChar = '\"';
    private String externMissingValue = "NA";// must be different from ""
    private float missingValue = Float.NaN;


    // date time format used in the reader
    private int dateFormatLength = 10;
    /**
     * Only the first dateFormatLength (10) characters of a record's time field are parsed with
     * this pattern, so a 12-character field loses its last two characters.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
    /**
     * Used only to print each time in fillTimeSeriesArray; setTimeZone does not change its zone.
     */
    private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private boolean isValid = false;
    private CsvReader reader = null;
    private TimeSeriesArrays timeSeriesArrays = null;

    /**
     * Keeps each location/parameter pair with a 1-based sequence number; the pair's values sit in
     * tmsReaderData at index sequence - 1.
     */
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

    //  import file properties
    private String filename = null;
    private UnitConversions unitConverters = null;
    private UnitConversion unitConverter = null;

    private ArrayList fileParameters; // list of parameters mentioned in the file
    private LinkedHashMap locationIds = null;
    private String parameterId = null;
    private String locationId = null;
    private String unit = null;
    /**
     * read sets firstForecast and lastForecast to 0, so each selected pair yields at most one
     * array; lastAccesedForecast tracks how far the caller has read.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    private int lastAccesedForecast = UNDEFINED;
    private String fewsUnit = null;


    /**
     * filename is a folder path: read lists its entries and parses each as a separate file.
     */
    public EKSW2005TimeSeriesReader(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Aegument 'filename' is null.");
        }
        this.filename = filename;

        timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
    }


    public EKSW2005TimeSeriesReader(String filename, UnitConversions unitConverters) {
        this(filename);
        this.unitConverters = unitConverters;
    }


    public String getFilename() {
        return filename;
    }


// reader setting methods

    public void setTimeZone(TimeZone timeZone) {
        // Sets only the zone used to parse record times; getTimeZone reports GMT whatever is set
        // here.
        dateFormat.setTimeZone(timeZone);
    }


    public TimeZone getTimeZone() {
        return DateUtils.GMT;
    }


    /**
     * Keys are the station ids to import; parseDataRecord drops records of other stations without
     * a log message, and it reads this map, so it must be set before read.
     */
    public void setLocations(LinkedHashMap ids) {
        locationIds = ids;
    }


    public void setParameters(LinkedHashMap ids) {
    }


    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
    }


    public void setGeometry(Geometry geometry) {
    }


    public int getNumberOfTimeSeries() {
        if (isValid) {
            // After a successful read both bounds are 0, giving 0 - 0 + 1 = 1.
            return lastForecast - firstForecast + 1;
        } else {
            return 0;
        }
    }


    /**
     * Clears unit and rewinds the read track, so setUnit has to be called after setParameter and
     * setLocation or its value is lost.
     */
    public void setParameter(String parameterId) {
        if (parameterId == null) {
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        }

        resetProperties();
        resetReadTrack();

        this.parameterId = parameterId;

    }


    public void setLocation(String locationId) {
        if (locationId == null) {
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        }
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }


    public void setUnit(String unit) {
        if (unit == null) {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        // Unlike setParameter and setLocation this keeps the selected pair and only rewinds, so
        // the same pair can be fetched again with another unit.
        this.unit = unit;
        resetReadTrack();
    }

    public void setFewsUnit(String unit) {
        if (unit == null) {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        this.fewsUnit = unit;
        resetReadTrack();
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
    }


    public boolean hasNextTimeSeriesArray() {
        // After a rewind lastAccesedForecast is -1 and lastForecast is 0, so this is true exactly
        // once per selection, until getTimeSeriesArray increments the counter to 0.
        if (isValid && parameterId != null && locationId != null
            && lastAccesedForecast < lastForecast)
            return true;
        else
            return false;
    }


    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array = null;
        if (hasNextTimeSeriesArray()) {
            // The slot is consumed even when the pair is not in the file, so such a call returns
            // null and hasNextTimeSeriesArray then returns false.
            lastAccesedForecast++;
            // check if we have data for this combination of location, parameter
            boolean locationParOk = isParameterLocationInFile();
            if (locationParOk) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }


    private boolean isParameterLocationInFile() {
        boolean isInFile = true;

        if (!tmsReaderMetadata.locationParameterExists(locationId, parameterId)) {
            isInFile = false;
        }
        return isInFile;
    }


    private void resetReadTrack() {
        // Sets the counter one below firstForecast, so the next fetch reads the first (and only)
        // forecast.
        lastAccesedForecast = firstForecast - 1;
    }


    private void resetProperties() {
        unit = null;
    }

    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) throws TimeSeriesImportException {
        TimeSeriesArray tmsArray = null;
        String fileUnit;

        // sets the unit descriptor for output write value
        if (unit != null)
            fileUnit = unit;
        else
            fileUnit = unknownUnit;

        // check if unit conversion is needed
        unitConverter = null;
        // With converters and a file unit, values are converted from unit to fewsUnit and the
        // array is labelled with the converter's output unit; without a unit the label is
        // "unknown" and values are left as read.
        if (unitConverters != null && unit != null) {
            unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }


        //add new TimeSeriesArray to the list
        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);

        // get corresponding datablock data
        ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);

        // The sequence numbers assigned in storeData count from 1, which is why the block is
        // looked up at dataSequence - 1.
        if (dataBlock != null) {
            //initiate new TimeSeries array
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
            // fill it with data
            if (!fillTimeSeriesArray(dataBlock, tmsArray)) {
                tmsArray = null;
            }
        }
        return tmsArray;
    }


    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity) {

        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);

        // Non-equidistant, since record times come straight from the file; capacity is one above
        // the block size.
        TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity + 1);
        return tmsArray;
    }


    /**
     * Copies each stored time and value into the array in the order the records were read,
     * converting the value first when a unit converter was chosen, and writes each pair to
     * standard output as it goes.
     */
    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {
        boolean done = true;
        long date = 0;
        float value = 0;

        for (int count = 0; count < dataBlock.size(); count++) {

            EKSW2005TimeSeriesReader.TimeValue timeValue = (EKSW2005TimeSeriesReader.TimeValue)dataBlock.get(count);
            date = timeValue.getTime();

            value = timeValue.getValue();
            if (unitConverter != null)
                value = unitConverter.convert(value);

            System.out.print("\n" + testDateTimeFormat.format(new Date(date)) + "," + value);

            tmsArray.putOriginal(date, value);
        }
        System.out.print("\n");
        return done;
    }


    public boolean getIsValid() {
        return isValid;
    }


    public void close() throws TimeSeriesImportException {
    }


    private void closeReader(CsvReader reader) throws TimeSeriesImportException {

        try {
            reader.close();
        } catch (IOException ex) {
            // Wraps the close failure so readFile can log it and go on with the next file.
            throw new TimeSeriesImportException("Cannot close file" + reader.getFile().getAbsolutePath());
        }
    }


    public void read() throws TimeSeriesImportException {

        // Both bounds are set before any file is read, so a reader with no valid file still
        // reports 0 series because isValid stays false.
        firstForecast = 0;
        lastForecast = 0;

        //apply file reader to each single file
        File folder = new File(filename);
        // listFiles returns null when filename is not a directory, in which case nothing is read.
        File[] files = folder.listFiles();

        if (files != null && files.length > 0) {

            int m = files.length;
            for (int j=0; j<m; j++) {

              // isValid becomes true once any one file parses; data from all files collects in the
              // same metadata and blocks, so a pair found in several files ends up in one block.
              boolean done = readFile(files[j].getAbsolutePath());
                 if (done == true)
                       isValid = true;
            }
        }

    }


    /**
     * Each failure (missing file, unknown layout, read error) is logged and turned into false
     * instead of thrown, so one bad file does not stop the loop in read.
     */
    private boolean readFile(String filename) {
        boolean done = false;

        //Prepare the file reader
        try {
            reader = new CsvReader(filename);
            done = true;
        }
        catch (FileNotFoundException ex) {
            log.error(filename + "  not found.");
        }

        if (done == true)
        {
            // set parameters
            reader.setColumnSeparatorChar(columnSeparatorChar);
            reader.setCommentLinePrefix(commentLinePrefix);
            reader.setQuoteChar(quoteChar);

            try {
                done = parseFile();
                if (done == false) {
                    log.error("The file " + filename + " has unknown format.");
                }
            }
            catch (IOException ex) {
                done = false;
                log.error("Error while reading the file " + filename + " : " + ex.getMessage());
            }
            finally {

            //close the file reader
            try {
                // Runs in finally so the reader is closed whether parsing succeeded, returned
                // false or threw.
                closeReader(reader);
            }
            catch (TimeSeriesImportException ex) {
                log.error("The file " + filename + " cannot be closed : " + ex.getMessage());
            }
            }
        }
        return done;
    }


    private boolean parseFile() throws IOException {
        boolean done = true;
        String line;

        // Consumes the first five lines; the loop below therefore sees only data records.
        done = parseFileParameters();
        if (done == false)
            return done;


        while ((line = reader.readLine()) != null) {
            //process current line (an array of tuples)
            parseDataRecord(line);
        }
        return done;
    }


    /**
     * A record needs exactly two more fields than there are parameters: with parameters P and T,
     * "S1 time 1.5 NA" splits into 4 fields, and 4 - 2 = 2 matches, storing 1.5 for P and NaN for
     * T.
     */
    private void parseDataRecord(String buffer) {


        String[] fields = TextUtils.splitString(buffer, ' ');
        if ((fields.length - 2) == fileParameters.size()) {
            String locId = fields[0];
            if (locationIds.get(locId) != null) {
                // get data, attach to the an appropriate data list
                if (fields[1].length() < dateFormatLength) {
                    log.error(filename + "-  invalid date/time format, line data skipped: " + buffer);
                    return;
                }
                String strTime = fields[1].substring(0, dateFormatLength);
                long time = parseDate(strTime);
                // Values are stored one parameter at a time, so when a later value is invalid the
                // earlier values from the same line are already kept before the return.
                if (time != Long.MIN_VALUE) {
                    for (int i=0; i< fileParameters.size(); i++) {
                        float fValue = parseValue(fields[i+2], externMissingValue);
                        if (fValue == Float.NEGATIVE_INFINITY)
                        {
                            log.error(filename + "-  invalid value format, line data skipped: " + buffer);
                            return;
                        }
                        else
                        {
                            TimeValue dataItem = new TimeValue(time, fValue);
                            String parId = (String)fileParameters.get(i);
                            storeData(locId, parId, dataItem);
                        }
                    }
                }
                else {
                    log.error(filename + "-  invalid date/time format, line data skipped: " + buffer);
                }
            }
        }
        else {
            log.error(filename + "-  " + fileParameters.size() + " par.values expected,line data skipped: "  + buffer);
        }
    }


    /**
     *
     * @param locId String
     * @param parId String
     * @param dataItem TimeValue
     */
    private void storeData(String locId, String parId, TimeValue dataItem) {
        // A sequence below 1 means the pair is new: it is registered and gets the new count as its
        // sequence, and an empty block is appended in the same step so block index and sequence -
        // 1 stay aligned.
        int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locId, parId);
        if (sequence < 1) {
            tmsReaderMetadata.addLocationParameter(locId, parId);
            sequence = tmsReaderMetadata.getLocationParameterCount();
            tmsReaderData.addDataBlock(new ArrayList());
        }
        tmsReaderData.addItemToDataBlock( (sequence - 1), dataItem);
    }


    /**
     * Reads the parameter ids from the fifth header line.
     *
     * @return boolean
     * @throws IOException
     */
    private boolean parseFileParameters() throws IOException {
        // Skips the first four lines and reads the fifth; fewer than five lines, fewer than three
        // fields on the fifth, or a repeated parameter id all return false, and readFile then
        // rejects the file.
        boolean done = false;
        int lineCount = 0;
        String line;

        while ((line = reader.readLine()) != null) {
            lineCount++;
            if (lineCount > 4) {
                // read parameters line
                String[] fields = TextUtils.splitString(line, ' ');
                if (fields.length > 2) {
                    // A different first two keywords only gives a warning; the fields from index 2
                    // are still taken as parameter ids.
                    if ((fields[0].compareToIgnoreCase("stn") != 0) || (fields[1].compareToIgnoreCase("time") != 0))
                        log.warn(filename + "- keywords 'stn' and 'time' missing on the fifth header line. Line format wrong ?: " + line);
                    done = true;

                    fileParameters = new ArrayList(fields.length);
                    for (int i=2; i< fields.length; i++) {

                        if (!fileParameters.contains(fields[i]))
                            fileParameters.add(fields[i]);
                        else  {
                           // The duplicate is not added and parsing continues, but done stays
                           // false, so the whole file is rejected.
                           done = false;
                           log.error(filename + "- parameter mentioned more than once in the line : " + line);
                        }
                    }
                }
                else {
                    log.error(filename + "- parameters Id's expected on this line : " + line);
                }
                // Only the fifth line is examined; the loop ends here whatever it held.
                break;
            }
        }
        return done;
    }


  /**
     * @param text String
     * @return long
     */
    private long parseDate(String text) {


        long date;
        try {
            date = dateFormat.parse(text).getTime();
        }
        catch (ParseException ex) {
            date = TIME_UNDEFINED;
        }
        return date;
    }


    /**
     * Negative infinity marks an unusable value (null, empty or not a number) for parseDataRecord;
     * a field that parses to negative infinity is therefore also treated as invalid.
     */
    private float parseValue(String valueText, String missingValue) {
        float value = Float.NEGATIVE_INFINITY;

        if ((valueText != null) && (valueText.length() > 0)) {
            if (!valueText.equalsIgnoreCase(missingValue)) {
                try {
                    value = Float.parseFloat(valueText);
                }
                catch (NumberFormatException ex) {
                  value = Float.NEGATIVE_INFINITY;
                }
            }
            else {
                // The parameter missingValue is the text marker and hides the field, so this.
                // selects the float (NaN) stored for missing values.
                value = this.missingValue;
            }
        }
        return value;
    }


    /**
     * Inner (non-static) class whose value defaults to the outer reader's missingValue; both
     * constructor arguments overwrite the defaults.
     */
    private class TimeValue {
        private long time = 0;
        private float value = missingValue;

        TimeValue(long time, float value) {
            this.time = time;
            this.value = value;
        }


        public long getTime() {
            return time;
        }


        public float getValue() {
            return value;
        }
    }


}
