/*
 * Reads a whole SYNOP fixed-width file into memory, then serves it one time series at a time
 * through the TimeSeriesReader interface. read opens the file by name, and readFile turns each
 * line into time and value pairs. addValue groups these per location and parameter:
 * tmsReaderMetadata gives each pair a 1-based sequence number, and the tmsReaderData block at
 * index sequence minus one holds the pair's values. Callers select a pair with setLocation and
 * setParameter, may set units, and fetch one array per selection with getTimeSeriesArray, then
 * release the file with close.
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
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class SynopTimeSeriesReader
    implements TimeSeriesReader {

    private static final Logger log = Logger.getLogger(SynopTimeSeriesReader.class);
	
	//Some constants secifying parameter id
    public static final String readerType = "SYNOP";
    public static final String WINDDIR = "winddirection";
    public static final String WINDVEL = "windspeed";
    public static final String TEMP = "temperature";
    public static final String MELTTEMP = "meltingpoint";
    public static final String AIRPRESSURE = "pressure";
    public static final String RAINFALL_ = "rainfall_";
    public static final String RAINFALL_TIME = "rainfallduration";
    public static final String SUN_TIME = "sunduration";
    public static final String RAINFALL_24 = "rainfall_24";
    public static final String SNOWHEIGHT = "snowheight";
    public static final String NEWSNOWHEIGTH = "newsnowheight";

    //Column definition
	private int[] columnWidths = {11, 1, 5, 3, 2, 5, 5, 6, 5, 2, 4, 4, 4, 4};
    /** second column is not used, it is empty (as string of length one: ""). So dont use column. */
    private final int DATECOLUMN = 0;
    private final int LOCATIONCOLUMN = 2;
    private final int WINDDIRCOLUMN = 3;
    private final int WINDSPEEDCOLUMN = 4;
    private final int TEMPCOLUMN = 5;
    private final int MELTTEMPCOLUMN = 6;
    private final int PRESSURECOLUMN = 7;
    private final int RAINCOLUMN = 8;
    private final int RAINTIMECOLUMN = 9;
    private final int SUNTIMECOLUMN  = 10;
    private final int RAIN24COLUMN  = 11;
    private final int SNOWCOLUMN  = 12;
    private final int NEWSNOWCOLUMN   =13;
    private boolean logSystemEvent = false;
    /**
     * Unit given to a series when setUnit has not been called.
     */
    private static final String unknownUnit = "unknown";
    /**
     * Value of the forecast counters before read runs.
     */
    private static final int UNDEFINED = -1;

    private String commentLinePrefix = "?";
    private float missingValue = Float.NaN;

    //Date handling
    private DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");


    //Class attributes
    private boolean isValid = false;
    /**
     * Set once the unsupported-hour message has been logged, so mapTimeHorizon logs it only once
     * per instance.
     */
    private boolean timeHorizonMsg = false;
    private FixedWidthReader reader = null;
    /**
     * Location and parameter pairs found in the file, numbered from 1 in order of first
     * appearance.
     */
    private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
    /**
     * One list of TimeValue items per pair, stored at index sequence minus one.
     */
    private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();
    private String filename = null;
    private UnitConversions unitConverters = null;
    private UnitConversion unitConverter = null; //the converter being used for the current series.

    private String parameterId = null;
    private String locationId = null;
    private String unit = null;
    /**
     * read sets first and last to 0, so after resetReadTrack the counter is -1, and exactly one
     * getTimeSeriesArray call returns data per selection.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    private int lastAccesedForecast = UNDEFINED;
    private String fewsUnit = null;

	/**
	 * A null filename raises IllegalArgumentException; the file itself is not opened until read.
	 */
	public SynopTimeSeriesReader(String filename)
    {
        super();
        if (filename == null)
        {
            throw new IllegalArgumentException("Argument 'filename' is null.");
        }
        this.filename = filename;
    }

    /**
     * unitConverters may be null, in which case values are passed on unconverted.
     */
    public SynopTimeSeriesReader(String filename, UnitConversions unitConverters)
    {
        this(filename);
        this.unitConverters = unitConverters;
    }

	public String getFilename () {
        return this.filename;
    }

    /**
     * Is called to set the timeZone.
     * @param timeZone Timezone the file uses.
     */
    public void setTimeZone(TimeZone timeZone)
    {
        // Must be called before read, since readFile parses every date with this format; otherwise
        // SimpleDateFormat's default zone applies.
        dateFormat.setTimeZone(timeZone);
    }

    public TimeZone getTimeZone() {
        return dateFormat.getTimeZone();
    }

    /**
     * True only after read opened the file and every line had a valid date.
     */
    public boolean getIsValid() {
        return isValid;
    }

    /**
     * Returns the column widths
     * @return Columns widths
     */
    public int[] getColumnWidths() {
        // Returns the array itself, so a caller's changes affect later reads.
        return columnWidths;
    }

    /**
     * Sets the column widths.
     * @param columnWidths Column widths.
     */
    public void setColumnWidths(int[] columnWidths) {
        // readFile uses the array as given and indexes fields up to 13.
        this.columnWidths = columnWidths;
    }

    /**
     * Reads the file.
     * @throws TimeSeriesImportException
     */
    public void read()
        throws TimeSeriesImportException
    {
        //Try to read the file and populate the TimeSeriesReaderMetadata and
        //TimeSeriesReaderData classes.
        boolean done = false;
        // Setting both counters to 0 allows exactly one fetch per selection; see resetReadTrack.
        firstForecast = 0;
        lastForecast = 0;

        //Create the reader
        try
        {
            reader = new FixedWidthReader(filename);
            done = true;
        }
        catch (FileNotFoundException e)
        {
            // A missing file is only logged; isValid stays false, so hasNextTimeSeriesArray
            // returns false.
            log.error(filename + "  not found.");
        }

        //Read the file
        if(done)
        {
            reader.setCommentLinePrefix(commentLinePrefix);
            try
            {
                // readFile returns false when at least one date could not be parsed; values from
                // the other lines are kept, but the reader is not marked valid.
                if(!readFile())
                {
                    done = false;
                    log.error("The file " + filename + " has unknown format.");
                }
            }
            catch (IOException e)
            {
                done = false;
                log.error("Error while reading the file " + filename + " : "  + e.getMessage());
            }
        }
        //Confirm results:
        if(done)
        {
            isValid = true;
        }
    }

    /**
     * Closes the reader
     * @throws TimeSeriesImportException
     */
    public void close()
        throws TimeSeriesImportException
    {
        // Does nothing when read never opened the file; an IOException while closing becomes a
        // TimeSeriesImportException.
        if (reader == null)
        {
            return;
        }
        else
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                throw new TimeSeriesImportException("Cannot close file" + filename);
            }
        }
    }

    /**
     * Ignored: readFile stores every non-empty location and every parameter in the file.
     */
    public void setLocations(LinkedHashMap ids) {
    }

    public void setParameters(LinkedHashMap ids) {
    }

    /**
     * Clears the unit and converter through resetProperties, so setUnit must follow setParameter
     * and setLocation. It also rewinds the fetch counter so the new pair can be fetched.
     */
    public void setParameter(String parameterId)
    {
        if (parameterId == null)
        {
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        }
        else
        {
            resetProperties();
            resetReadTrack();
            this.parameterId = parameterId;
        }
    }

    public void setLocation(String locationId)
    {
        if (locationId == null)
        {
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        }
        else
        {
            this.locationId = locationId;
            resetProperties();
            resetReadTrack();
        }
    }

    /**
     * After read, the counter starts at -1 and lastForecast is 0, so this is true once per
     * selection; before read, isValid is false.
     */
    public boolean hasNextTimeSeriesArray() {
        return isValid && parameterId != null
            && locationId != null
            && lastAccesedForecast < lastForecast;
    }

    /**
     * The counter advances even when the pair is absent from the file; null is then returned and
     * the selection counts as used.
     */
    public TimeSeriesArray getTimeSeriesArray()
        throws TimeSeriesImportException
    {
        TimeSeriesArray array = null;
        if (hasNextTimeSeriesArray())
        {
            lastAccesedForecast++;
            if (isParameterLocationInFile())
            {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }

    /**
     * Rewinds the fetch counter; setParameter and setLocation clear the unit again.
     */
    public void setUnit(String unit) {

        if (unit == null)
        {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        else
        {
            this.unit = unit;
            resetReadTrack();
        }
    }

    /**
     * Target unit of the conversion; unlike unit, resetProperties does not clear it.
     */
    public void setFewsUnit(String unit)
    {
        if (unit == null)
        {
            throw new IllegalArgumentException("Argument 'unit' is null.");
        }
        else
        {
            this.fewsUnit = unit;
            resetReadTrack();
        }
    }

    public void setRecordTimeIgnore(boolean recordTimeIgnore) {
        // as not supported we don't do anything for this one
    }

    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
        // not supported
    }

    public void setGeometry(Geometry geometry) {
        // not supported
    }

    /**
     * The series unit is the set file unit, or "unknown" when none was set. When converters were
     * given and unit is set, it is instead the output unit of the converter from unit to fewsUnit,
     * and fillTimeSeriesArray converts each value with that converter. The only caller first
     * checks isParameterLocationInFile.
     */
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) {
        TimeSeriesArray tmsArray = null;
        int dataSequence;
        ArrayList dataBlock;

        //if unit == null, it hasn't been set externally, so an unknown
        //unit, indicated by unknownUnit (see declaration), will
        //be used for the time series.
        String fileUnit;
        if (unit != null)
        {
            fileUnit = unit;
        }
        else
        {
            fileUnit = unknownUnit;
        }

        //if unitconverter exists, set unitConverter and set fileUnit to
        //the outputUnitType converted from unit type (read from file).
        if (unitConverters != null && unit != null)
        {
            // The converter stays in the field for later fetches until resetProperties clears it.
            unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }


        dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
        dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);
        if (dataBlock != null)
        {
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
            if (!fillTimeSeriesArray(dataBlock, tmsArray))
            {
                tmsArray = null;
            }
        }
        return tmsArray;
    }

    /**
     * Unlike the content-handler parser, this keeps every non-empty location and stores values in
     * memory through addValue. Unparsable dates make the result false, and only the first is
     * logged as a warning.
     */
    private boolean readFile() throws IOException {
        boolean success = true;
        String[] items;
        boolean parseException = false;
        while ((items=reader.readLineTrimeElements(columnWidths))!=null) {
            //final check on date and time (should be valid)
            long time;
            try {
                time = dateFormat.parse(items[DATECOLUMN]).getTime();
            } catch (ParseException e) {
            	if (!parseException) {
	                log.warn("File contains invalid dates: " + e.getMessage());
	                parseException = true;
            	}
                success = false;
                continue;
            }

            String locationId = items[LOCATIONCOLUMN];
            // parseValue gives negative infinity for unparsable text, so most fields below are
            // checked with isInfinite as well as isNaN.
            float windDirValue = parseValue(items[WINDDIRCOLUMN]);
            float windVelValue = parseValue(items[WINDSPEEDCOLUMN]);
            float tempValue = parseValue(items[TEMPCOLUMN]);
            float melttempValue = parseValue(items[MELTTEMPCOLUMN]);
            float pressureValue = parseValue(items[PRESSURECOLUMN]);
            float rainValue = parseValue(items[RAINCOLUMN]);
            // Negative or unparsable rain counts as 0; only an empty field leaves NaN.
            if (rainValue<0) {
                rainValue = 0;
            }

            float rainTimeValue = parseValue(items[RAINTIMECOLUMN]);
            float sunTimeValue = parseValue(items[SUNTIMECOLUMN]);
            float rain24Value = parseValue(items[RAIN24COLUMN]);
            if (rain24Value<0) {
                rain24Value =Float.NaN;
            }
            float snowValue = parseValue(items[SNOWCOLUMN]);
            if (snowValue<0) {
                snowValue =Float.NaN;
            }
            float newsnowValue = parseValue(items[NEWSNOWCOLUMN]);
            if (newsnowValue<0) {
                newsnowValue =Float.NaN;
            }


            if (locationId.length() > 0) {
                if (!Float.isNaN(windDirValue) && !Float.isInfinite(windDirValue)) {
                    addValue(locationId,WINDDIR,time,windDirValue);
                }
                if (!Float.isNaN(windVelValue) && !Float.isInfinite(windVelValue)) {
                    addValue(locationId,WINDVEL,time,windVelValue);
                }
                if (!Float.isNaN(tempValue) && !Float.isInfinite(tempValue)) {
                    addValue(locationId,TEMP,time,tempValue);
                }
                if (!Float.isNaN(melttempValue) && !Float.isInfinite(melttempValue)) {
                    addValue(locationId,MELTTEMP,time,melttempValue);
                }
                if (!Float.isNaN(pressureValue) && !Float.isInfinite(pressureValue)) {
                    addValue(locationId,AIRPRESSURE,time,pressureValue);
                }
                if (!Float.isNaN(rainValue)) {
                    // An empty or unparsable period field falls back on mapTimeHorizon; for
                    // example, rain at 12:00 UTC gets period 6 and is stored as rainfall_6.
                    if (Float.isNaN(rainTimeValue) || Float.isInfinite(rainTimeValue)) {
                        rainTimeValue = mapTimeHorizon(time);
                    }
                    // Without a time horizon only the rain value of this line is not stored.
                    if (rainTimeValue>=0) {
                        addRainValue(locationId,time,rainTimeValue,rainValue);
                    }
                }
                if (!Float.isNaN(sunTimeValue) && !Float.isInfinite(sunTimeValue)) {
                    addValue(locationId,SUN_TIME,time,sunTimeValue);
                }
                if (!Float.isNaN(rain24Value)) {
                    addValue(locationId,RAINFALL_24,time,rain24Value);
                }
                if (!Float.isNaN(snowValue)) {
                    addValue(locationId,SNOWHEIGHT,time,snowValue);
                }
                if (!Float.isNaN(newsnowValue)) {
                    addValue(locationId,NEWSNOWHEIGTH,time,newsnowValue);
                }
            }
        }
        return success;
    }

    /**
     * The time of day is the epoch milliseconds modulo one day. 00 and 12 UTC give 6, and 06 and
     * 18 UTC give 12; any other time gives -1 and a single debug message per instance.
     */
    private int mapTimeHorizon(long time) {

        long daytime = (time % (24*60*60*1000));

        if (daytime==0) {
            return  6;
        } else if (daytime==(6*60*60*1000)) {
            return 12;
        } else if (daytime==(12*60*60*1000)) {
            return 6;
        } else if (daytime==(18*60*60*1000)) {
            return 12;
        }else {
            if (!timeHorizonMsg) {
                TimeZone fileTimeZone = dateFormat.getTimeZone();
                DateFormat fmt = new SimpleDateFormat("HH:mm");
                String daytimeGMT= fmt.format(new Date(daytime));
                
                log.debug("Cannot determine time horizon for (HH:mm) :  " + daytimeGMT +
                                     " GMT (file time is " + dateFormat.format(new Date(time)) + " " +
                                     fileTimeZone.getID() + ").  Only 00, 06, 12 and 18 GMT supported.");
                timeHorizonMsg =true;
            }
            return -1;
        }
    }

    /**
     * Truncates the period to an integer. A period of 24 gives rainfall_24, the same parameter id
     * as the 24 hour rain field, so both go into one series.
     */
    private void addRainValue(String locationId, long timeValue, float rainTimeValue, float rainValue) {
        int intRainTime = (int) rainTimeValue;
        String rainparamter = RAINFALL_.concat(Integer.toString(intRainTime));
        addValue(locationId,rainparamter,timeValue,rainValue);
    }

    /**
     * A sequence of 0 marks a new pair. Registering the metadata and adding an empty block
     * together keeps each block at index sequence minus one; for example, the third new pair gets
     * sequence 3 and block 2.
     */
    private void addValue(String locationId, String parameterId, long time, float value) {

        int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
        if(sequence == 0)
        {
            tmsReaderMetadata.addLocationParameter(locationId, parameterId);
            sequence = tmsReaderMetadata.getLocationParameterCount();
            tmsReaderData.addDataBlock(new ArrayList());
        }
        TimeSeriesReader.TimeValue dataItem = new TimeValue(time, value);
        tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
    }

    /**
     * Returns NaN for null or empty text, negative infinity for text that Float.parseFloat
     * rejects, and the parsed number otherwise.
     */
    private float parseValue(String valueText) {
        float value = missingValue;
        if (valueText!=null && valueText.length()>0) {
            try {

                value = Float.parseFloat(valueText);
            } catch (NumberFormatException e) {
                value = Float.NEGATIVE_INFINITY;
            }
        }
        return value;
    }

    /**
     * Capacity is one more than the number of values, and the non-equidistant time step lets each
     * value keep the time read from the file.
     */
    private TimeSeriesArray initiateTimeSeriesArray(String parameterId,
        String locationId, String unit,   int capacity) {

        TimeSeriesDescriptor descriptor;
        TimeSeriesArray empty = null;
        descriptor = new TimeSeriesDescriptor(locationId, parameterId, unit);
        empty = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE,
            capacity + 1);
        return empty;
    }

    /**
     * Copies each time and value into the array in block order, converting with unitConverter when
     * one is set; always returns true.
     */
    private boolean fillTimeSeriesArray(ArrayList dataBlock,
                                        TimeSeriesArray tmsArray)
    {
        boolean done = true;
        float value;
        long date;
        TimeValue timeValue;
        int count;

        for (count = 0; count < dataBlock.size(); count++)
        {
            timeValue = (TimeValue )dataBlock.get(count);
            date = timeValue.getTime();
            value = timeValue.getValue();

            if (unitConverter != null)
            {
                value = unitConverter.convert(value);
            }

            tmsArray.putOriginal(date, value);
        }

        return done;
    }

	/**
	 * Resets the values for keeping track of what has previuosly been acceses
	 */
	private void resetReadTrack() {
        // One below firstForecast, so the next getTimeSeriesArray call raises it to firstForecast.
        lastAccesedForecast = this.firstForecast -1;
    }

    /**
     * A new selection starts without a file unit or conversion until setUnit is called.
     */
    private void resetProperties() {
        unit = null;
        unitConverter = null;
    }

    /**
     * Checks the current selection against the pairs readFile registered.
     */
    private boolean isParameterLocationInFile() {
        return tmsReaderMetadata.locationParameterExists(locationId, parameterId);
    }

}
