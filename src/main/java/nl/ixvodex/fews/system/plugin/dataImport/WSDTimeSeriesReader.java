package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

/**
 * Reads a space-separated file. Lines starting with '!' are comments. The first other line lists
 * location ids after its first 18 characters. Each data line holds year, month, day, hour and
 * minute, followed by one value per listed location.
 */
public class WSDTimeSeriesReader implements TimeSeriesReader
{
    private static final Logger log = Logger.getLogger(WSDTimeSeriesReader.class);
    public static final String readerType = "WSD";

    private boolean logSystemEvent = true;
    /**
     * If the unit specified in the time series header is unknown.
     */
    private static final String unknownUnit = "unknown";
    private static final int UNDEFINED = -1;
    /**
     * Column separator character.
     */
    private char columnSeparatorChar = ',';
    
    // reader accepts multiple missing values
    private float[] fltReaderMissingValue = {Float.NaN};
    /**
     * Misssing value.
     */
    private float missingValue = Float.NaN;
    /**
     * holds the time zone used to interpret the dates in the file
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

    /**
     * Indication that this reader is valid for use.
     */
    private boolean             isValid;
    /**
     * Reader over the input file.
     */
    private CsvReader           reader;
    /**
     * Container object holding the total metadata read
     */
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    /**
     * Container object holding the total data read
     */
    private TimeSeriesReaderData
                     tmsReaderData = new TimeSeriesReaderData();
    /**
     * The filename of the current file being parsed by this reader.
     */
    private String filename;
    /**
     * The collection of the unit conversion
     */
    private UnitConversions     unitConverters;
    private UnitConversion      unitConverter;

    private LinkedHashMap parameterIds;
    private LinkedHashMap locationIds;
    /**
     * The current parameterId.
     */
    private String parameterId;
    /**
     * The current locationId.
     */
    private String locationId;
    /**
     * The current value of unit.
     */
    private String unit;
    private int firstForecast = -1;
    private int lastForecast = -1;
    private int lastAccesedForecast = -1;
    private String fewsUnit;
    public WSDTimeSeriesReader(String filename, File configurationFile)
    {
        // call super wide initialization
        super();
        {   // parameter control section
            // cannot continue without a filename
            if (filename == null)
                throw new IllegalArgumentException("Argument 'filename' is null.");
        }
        // keep information
        this.filename = filename;
        reader = null;
        isValid = false;
    }

    public WSDTimeSeriesReader(String filename, File configurationFile, UnitConversions unitConverters)
    {
        this(filename, configurationFile);
        this.unitConverters = unitConverters;
    }

    public WSDTimeSeriesReader(String filename, UnitConversions unitConverters, float[] missingValues)
    {
        this(filename, unitConverters);

        // Replaces the default list. Any parsed value equal to an entry becomes NaN.
        this.fltReaderMissingValue = missingValues;
    }
    
    public WSDTimeSeriesReader(String filename, UnitConversions unitConverters)
    {
        // call super wide initialization
        super();
        {   // parameter control section
            // cannot continue without a filename
            if (filename == null)
                throw new IllegalArgumentException("Argument 'filename' is null.");
        }
        this.filename = filename;
        this.unitConverters = unitConverters;
        reader = null;
        isValid = false;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setTimeZone(TimeZone timeZone)
    {
        dateFormat.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone()
    {
        return dateFormat.getTimeZone();
    }

    public void setLocations(LinkedHashMap ids) {
        this.locationIds = ids;
    }
    public void setParameters(LinkedHashMap ids) {
        this.parameterIds = ids;
    }
    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
    }
    public void setGeometry(Geometry geometry) {
    }

    public boolean getIsValid()
    {
        return isValid;
    }

    public void close() throws TimeSeriesImportException
    {
        if (reader == null)
        {   // ok, it is already closed
            return;
        }
        // close the reader
        try
        {
            reader.close();
        }
        catch (IOException exception)
        {
            // The cause of the failure is not passed on, only the file name.
            throw new TimeSeriesImportException("Cannot close file" + filename);
        }
    }

    public void read() throws TimeSeriesImportException
    {
        boolean done = true;
        // Allows exactly one array per location/parameter/unit selection. lastAccesedForecast
        // starts at -1, so hasNextTimeSeriesArray is true until one get and then false until
        // reset.
        this.firstForecast = 0;
        this.lastForecast = 0;
        try {
            reader = new CsvReader(filename);
        }
        catch (FileNotFoundException exception)
        {   // report error
            // A missing file fails the read. Parse errors only log and leave the reader invalid.
            throw new TimeSeriesImportException(exception);
        }
        {   // parsing control section
            if (done)
            {   // set the column separator character
                reader.setColumnSeparatorChar(columnSeparatorChar);
                try
                {   // parse the file
                    if (!parseFile(filename))// the file has an unknown format
                    {
                        done = false;
                        log.error("The file " + filename +
                                  " has unknown format.");
                    }
                }
                    catch (IOException exception)
                    {   // writing the message to system log (log4j)
                        done = false;
                        log.error("Error while reading the file " + filename +
                                  " : " + exception.getMessage());
                    }
            }
        }
        {   // posprocessing control section
            {   // status control section
                if (done)
                {   // set valid state of this object
                    // Valid only when parsing finished without an IOException.
                    isValid = true;
                }
            }
        }
    }

    /**
     * Parse the input file.
     * @param filename  the name of the file to parse
     * @return boolean  true  = parsing was successful
     *                  false = parsing failed
     */
    private boolean parseFile(String filename) throws IOException
    {
        boolean done = true;
        int valueIndex = 5;
        String line;
        String wsdLocations[] = null;
        String parameterId = null;
        TimeValue dataItem = null;
        // Uses the zone from setTimeZone, so it must be set before read().
        Calendar dateRead    = Calendar.getInstance(getTimeZone());
        Collection collection = locationIds.values();
        // The location map values must all be Strings, or toArray throws ArrayStoreException.
        String[] locations = (String[]) collection.toArray(new String[collection.size()]);
        ArrayList matchingLocations = new ArrayList();
        boolean invalidRecordsFound = false;

        // there is a single parameter id.
        Iterator iter = parameterIds.values().iterator();
        while (iter.hasNext()) {
            parameterId = (String)iter.next();
        }
        while ((line = reader.readLine()) != null) {
            if (line.length() == 0 || line.charAt(0) == '!') {
                continue;
            }
            if (wsdLocations == null) {
                // parse the line to get wsd location id's
                String locationLine = line.substring(18);
                wsdLocations = TextUtils.splitString(locationLine, ' ');
                for (int i=0; i<locationIds.size(); i++) {
                    // Matching is case-insensitive. Configured locations absent from the file are
                    // dropped, with a debug message only.
                    if (isLocationInFile(wsdLocations, locations[i])) {
                        matchingLocations.add(locations[i]);
                    }
                }
                if (matchingLocations.size() < locations.length) {
                    System.out.println("Not all locations in configuration available in inputfile. Importing only matching locations.");
                    log.debug("Not all locations in configuration available in inputfile. Importing only matching locations.");
                }
            } else {
                // parse the data block
                String substr[] = TextUtils.splitString(line, ' ');
                if (substr.length < 5) {
                    invalidRecordsFound = true;
                    continue;
                }
                // Clearing first zeroes seconds and milliseconds, which set() below does not
                // touch.
                dateRead.clear();
                int year = parseIntValue(substr[0]);
                int month = parseIntValue(substr[1]);
                int day = parseIntValue(substr[2]);
                int hour = parseIntValue(substr[3]);
                int min = parseIntValue(substr[4]);
                if (year == Integer.MIN_VALUE || month == Integer.MIN_VALUE || day == Integer.MIN_VALUE
                        || hour == Integer.MIN_VALUE || min == Integer.MIN_VALUE) {
                    invalidRecordsFound = true;
                    continue;
                }
                // Calendar months are zero-based, so a file month of 3 becomes 2.
                dateRead.set(year, month-1, day, hour, min);
                long time = dateRead.getTimeInMillis();
                // A line needs a value for every location in the file, not only the matched ones.
                // With 3 file locations it needs at least 8 fields, otherwise the whole line is
                // skipped.
                if (substr.length < (valueIndex+wsdLocations.length)) {
                    invalidRecordsFound = true;
                    continue;
                }
                // set the data iterably
                for (int i=0; i<matchingLocations.size(); i++) {
                    for (int j=0; j<wsdLocations.length; j++) {
                        if (!matchingLocations.get(i).toString().equalsIgnoreCase(wsdLocations[j])) {
                            continue;
                        }
                        float value = parseValue(substr[valueIndex+j]);
                        // store the value
                        dataItem = new TimeValue(time, value);
                        // Stored under the file's spelling of the location id, not the configured
                        // one.
                        storeValue(wsdLocations[j], parameterId, dataItem);
                    }
                }
            }
        }
        if (invalidRecordsFound) {
            log.debug("Not all data read. File contains incomplete records: "+filename);
        }
        return done;
    }

    private boolean isLocationInFile(String[] wsdLocIds, String requestedLocation) {
        boolean isLocationInFile = false;
        for (int i=0; i<wsdLocIds.length; i++) {
            if (wsdLocIds[i].equalsIgnoreCase(requestedLocation)) {
                isLocationInFile = true;
                break;
            }
        }
        return isLocationInFile;
    }
    
    private void storeValue(String locId, String parId, TimeValue dataItem) {
        // A sequence below 1 is treated as an absent combination. Sequences are 1-based.
        int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locId ,parId);
        if (sequence < 1) {
            // locId - parId combination does not exist, add this to the metadata
            // and create an empty data block in the data object.
            tmsReaderMetadata.addLocationParameter(locId, parId);
            // The new combination is last, so its 1-based sequence equals the count. The data
            // block appended next must therefore stay at the same position.
            sequence = tmsReaderMetadata.getLocationParameterCount();
            tmsReaderData.addDataBlock(new ArrayList());
        }
        // store the data item in the data block
        tmsReaderData.addItemToDataBlock(sequence-1, dataItem);
    }
    
    public void setLocation(String locationId)
    {   // cannot continue without a location id
        if (locationId == null)
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        this.locationId = locationId;
        // Changing location also clears the unit, so setUnit must be called afterwards if a unit
        // is wanted.
        resetProperties();
        resetReadTrack();
    }

    public void setParameter(String parameterId)
    {   // cannot continue without a parameter id
        if (parameterId == null)
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        // Changing parameter also clears the unit.
        resetProperties();
        resetReadTrack();
        this.parameterId = parameterId;
    }

    public void setUnit(String unit)
    {   // cannot continue without a unit
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.unit = unit;
        // Only the read track is reset. The FEWS unit is kept.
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

    public boolean hasNextTimeSeriesArray()
    {
        // Requires a successful read and both ids set.
        return (isValid && parameterId != null && locationId != null && this.lastAccesedForecast < this.lastForecast);
    }

    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
        TimeSeriesArray array =null;
        if (this.hasNextTimeSeriesArray()) {
            // The counter advances even when the combination is absent. The caller then gets null,
            // and hasNextTimeSeriesArray turns false.
            this.lastAccesedForecast++;
            if (this.isParameterLocationInFile()) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }

    private boolean isParameterLocationInFile() {
        // control on parameter location combination which has been requested at the WSDReader.
        boolean isInFile = true;
        if (!tmsReaderMetadata.locationParameterExists(locationId, parameterId)) {
            isInFile = false;
        }
        return isInFile;
    }
    /**
     * After this, hasNextTimeSeriesArray allows one more array.
     */
    private void resetReadTrack() {
        //reset the reader. Needed when new parameters, locations or units have been specified.
        this.lastAccesedForecast = this.firstForecast-1;
    }
    private void resetProperties() {
        //reset set properties from FEWS
        this.unit=null;
        this.unitConverter=null;
    }
    
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) {
        TimeSeriesArray tmsArray = null;
        //create one new time series from a block of reader data (a total reader dataset is a long sequence of these stored blocks)
        String fileUnit;
        if (unit != null) {
            fileUnit = unit;
        } else {
            fileUnit = unknownUnit;
        }
        //if a unit is set, ask the conversion class for a converter from the file unit to the FEWS unit
        if (unitConverters != null && unit!= null) {
            this.unitConverter = unitConverters.getUnitConverter(unit,fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }
         // get the data block on the results
        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
        // Converts the 1-based sequence to the 0-based block index.
        ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence-1);
        if (dataBlock != null) {
            // create the tmsArray we should fill with data of the block
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
            // Fill the tmsArray with the data of the block
            if (!fillTimeSeriesArray(dataBlock, tmsArray)) {
                tmsArray = null;
            }
        }
        return tmsArray;
    }

    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity) {
        // Without a set unit, the descriptor gets "unknown".
        TimeSeriesDescriptor descriptor     = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
        // create a new time series array
        return new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity+1);
    }

    private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {
        boolean done = true;
        TimeValue timeValue;
        float value;
        long date=0;
        int count;
        value    = 0;
        for (count=0; count<dataBlock.size(); count++) {
            timeValue = (TimeValue)dataBlock.get(count);
            date = timeValue.getTime();
            value = timeValue.getValue();
            // Conversion is applied per value before storing.
            if (unitConverter != null) {
                value = unitConverter.convert(value);
            }
            // put it in the result time series
            tmsArray.putOriginal(date, value);
        }
        // Always true, so the null branch in the caller is never taken.
        return done;
    }


      /**
     * @param buffer  the String to parse
     * @return float
     */
    private float parseValue(String buffer)
    {
        // set value initial to undefined
        float  value      = Float.NaN;
        String valueText;

        if (buffer != null)
        {
            // convert string to float
            valueText =  buffer.trim();
            if (valueText.length() > 0) {
                try
                {
                    value = Float.parseFloat(valueText);
                }
                catch (NumberFormatException exception)
                {
                    value = Float.NaN;
                }
                // NaN is already missing, so the list check is skipped for it.
                if (!Float.isNaN(value) && FloatArrayUtils.contains(fltReaderMissingValue, value)) {
                    value = Float.NaN;
                }
            }
            else {
                // An empty or blank field yields missingValue, and a null field yields NaN.
                value = missingValue;
            }
        }
        return value;
    }

    /**
     * Data container TimeValue class
     */
    private class TimeValue
    {
        /**
         * date of forecast
         */
        private long time = 0;
        /**
         * value
         */
        private float value = missingValue;


        /**
         * TimeValue constructor.
         *
         * @param time  long
         * @param value float
         */
        TimeValue(long  time, float value)
        {
            // set initial state of this instance.
            this.time = time;
            // set value
            this.value = value;
        }

        /**
         * Get get time
         *
         * @return time
         */
        public long getTime()
        {   // get time
            return time;
        }

        /**
         * Get get value
         *
         * @return value
         */
        public float getValue()
        {   // get value
            return value;
        }
    }

    /**
     * @param valueText  the String to parse
     * @return int
     */
    private int parseIntValue(String valueText)
    {
        // set value initial to undefined
        int    value      = Integer.MIN_VALUE;
        if (valueText != null && valueText.length() > 0)
        {
            // convert the word group from string to int
            try
            {
                value = Integer.parseInt(valueText);
            }
            catch (NumberFormatException exception)
            {
                value = Integer.MIN_VALUE;
            }
        }
        return value;
    }

}
