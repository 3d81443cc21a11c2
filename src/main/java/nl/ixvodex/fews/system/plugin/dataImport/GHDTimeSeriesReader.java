/*
 * Reads one time series from a GHD text file and hands it out through the TimeSeriesReader
 * iteration methods. read opens the file by name. readHeader takes the location Id from the fifth
 * header line and registers it under parameter UNKNOWN. readData stores each following date/value
 * line as a TimeValue in data block 0. isValid turns true only if both steps succeed. Callers then
 * set parameter and location, which reset the read track. getTimeSeriesArray yields at most one
 * array per reset, because firstForecast and lastForecast are both 0. Values are unit-converted
 * when a UnitConversions was supplied and setUnit was called.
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

/**
 * Read a single time series from a GHD text file.
 * <p/>
 * The header takes six lines, the location Id is read from the fifth line.
 * Each following line holds a date and a value separated by a space.
 * <p/>
 */
public class GHDTimeSeriesReader implements TimeSeriesReader {

    private static final Logger log = Logger.getLogger(GHDTimeSeriesReader.class);

    public static final String readerType="GHD";

    private boolean logSystemEvent = true;

    /**
     * Marks the forecast indices as unset until read runs.
     */
    private static final int UNDEFINED = -1;

    /**
     * Serves as the parameter key under which the location is stored in the metadata, and as the
     * unit name when no unit was set.
     */
    private static final String UNKNOWN = "unknown";

    // Text File Format.
    private String commentLinePrefix = " ";
    private char columnSeparatorChar = ' ';
    private char quoteChar = '"';

    /**
     * Any value text containing this character counts as missing, whatever else it holds.
     */
    private char missingValueFile = '*';

    // Data Format.
    private float missingValue = Float.NaN;

    private boolean isValid = false;

    /**
     * Date and time form a single token joined by '-', so they survive the split of a data line on
     * spaces.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
    /**
     * Used only to print each stored pair in fillTimeSeriesArray.
     */
    private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private CsvReader reader = null;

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
     * firstForecast..lastForecast is the range of series indices. lastAccesedForecast is the last
     * index handed out, and resetReadTrack sets it to firstForecast - 1.
     */
    private int firstForecast = UNDEFINED;
    private int lastForecast = UNDEFINED;
    private int lastAccesedForecast = UNDEFINED;

    private String fewsUnit = null;

    /**
     * Constructor
     * @param filename name of the file to read
     */
    public GHDTimeSeriesReader(final String filename)
    {
        if (filename == null)
            throw new IllegalArgumentException("Argument 'filename' is null.");
        this.filename = filename;

        timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
    }

    /**
     * Constructor requiering unit converter as an argument
     * @param filename name of the file to read
     * @param unitConverters UnitConversions
     */
    public GHDTimeSeriesReader(final String filename, UnitConversions unitConverters)
    {
        // Without converters, getTimeSeriesArray uses the unit from setUnit unchanged.
        this(filename);
        this.unitConverters = unitConverters;
    }

    /**
     * Returns the target file name for this reader.
     *
     * @return the filename of the file which should be read
     */
    public String getFilename() {
        return filename;
    }

    public void setLocations(final LinkedHashMap locations) {

    }

    public void setParameters(final LinkedHashMap parameters) {

    }

    /**
     * Only the parsing format takes this zone; testDateTimeFormat keeps its default.
     */
    public void setTimeZone(final TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Returns GMT whatever zone was passed to setTimeZone.
     */
    public TimeZone getTimeZone() {
        return DateUtils.GMT;
    }

    public void setRecordTimeIgnore(final boolean recordTimeIgnore) {

    }

    public void setGridStartPoint(final GridStartPointSimpleType gridStartPointSimpleType) {
        // Ignore.
    }

    public void setGeometry(final Geometry geometry) {
        // Ignore.
    }

    public boolean getIsValid() {
        return isValid;
    }

    /**
     * Closes the reader (allows releasing of file locks).
     */
    public void close() throws TimeSeriesImportException
    {
        // the file was never opened
        if (reader == null)
            return;
        try {
            reader.close();
        } catch (IOException e) {
            throw new TimeSeriesImportException(
                "Cannot close file" + filename);
        }
    }

    /**
     * The range is fixed to 0..0 first, so a valid file reports exactly one series. A missing file
     * or a bad header is only logged and leaves isValid false; no exception is thrown. The reader
     * stays open until close is called.
     */
    public void read() throws TimeSeriesImportException
    {
        boolean done = false;


        // The file holds a single time series.
        firstForecast = 0;
        lastForecast = 0;


        //Open the file for reading
        try
        {
            reader = new CsvReader(filename);
            done = true;
        }
        catch ( FileNotFoundException e )
        {
            log.error(filename + "  not found.");
        }

        //Set column seperator char and comment line prefix
        if (done)
        {
            reader.setColumnSeparatorChar(columnSeparatorChar);
            reader.setCommentLinePrefix(commentLinePrefix);
            reader.setQuoteChar(quoteChar);

            // Read the header
            try
            {
                // The header must be read first, because readHeader leaves the reader positioned
                // at the first data line.
                if ( !readHeader() )
                {
                    done = false;
                    log.error( "Header of the file " + filename + " has unknown format." );
                }
            }
            catch ( IOException e )
            {
                done = false;
                log.error( "Error while reading header of the file " + filename + " : " + e.getMessage() );
            }
        }

        // Read the data.
        if ( done )
        {
            try {
                if ( readData() )
                    isValid = true;
                else
                    log.error( "Timeseries lines of the file "+filename+" has unknown format." );
            } catch( IOException e ) {
                log.error("Error while reading timeseries data from the file "+filename+" : "+e.getMessage() );
            }
        }
    }
    /**
     * Read relevant header information. Fill TimeSeriesMetadata with data.
     *
     * @throws IOException
     */
    private boolean readHeader() throws IOException
    {
        boolean done = false;
        String line;

        // The header has six lines, only the fifth one holds metadata.
        int lineCount = 0;
        String locationId = null;

        // Read lines in the header info.
        while (( line = reader.readLine()) != null)
        {
            lineCount++;
            if( lineCount == 5 )
            {
                //Try to extract location Id from the 5th line
                String[] parts = TextUtils.splitString(line,':');
                if ( parts.length > 0 )
                {
                    locationId = parts[0].trim();
                    if ( locationId.length() > 0 )
                    {
                        tmsReaderMetadata.addLocationParameter( locationId, UNKNOWN);
                        done = true;
                    }
                }
            }
            else if( lineCount == 6 )
                break;
        }

        if ( lineCount < 6 )
            done = false;

        return done;
    }

    //Read data
    private boolean readData() throws IOException {
        // Assume there is data only for first forecast
        boolean done = true;
        String line;
        int lineCount = 0;
        tmsReaderData.addDataBlock( new ArrayList() );
        while (( line = reader.readLine()) != null )
        {
            lineCount++;
            boolean lineOK = false;
            String[] parts = TextUtils.splitString(line,' ');
            if ( parts.length > 1 )
            {
                long time = parseDate( parts[0] );
                // parseDate returns Long.MIN_VALUE on failure.
                if ( time != Long.MIN_VALUE )
                {
                    float fValue = parseValue( parts[1] );
                    // NEGATIVE_INFINITY is the error sentinel, so a missing-value marker (stored
                    // as NaN) still passes and is kept.
                    if ( fValue != Float.NEGATIVE_INFINITY )
                    {
                        GHDTimeSeriesReader.TimeValue dataItem = new GHDTimeSeriesReader.TimeValue( time, fValue );
                        tmsReaderData.addItemToDataBlock(0, dataItem);
                        lineOK = true;
                    }
                }
            }
            if ( !lineOK )
            {
                done = false;
                break;
            }
        }
        if ( lineCount < 1 )
            done = false;

        return done;
    }


    /**
     * With the fixed range 0..0 this gives 1 for a valid file.
     */
    public int getNumberOfTimeSeries() {
        if (isValid == true)
            return lastForecast-firstForecast+1;
        else
            return 0;
    }

    /**
     * resetProperties clears the unit, so setUnit must be called after setParameter and
     * setLocation, or the unit is lost.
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

    public void setUnit(final String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");

        this.unit = unit;
        resetReadTrack();
    }

    public void setFewsUnit(final String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");

        this.fewsUnit = unit;
        resetReadTrack();
    }

    /**
     * Requires both Ids. With range 0..0, it is true once after each reset.
     */
    public boolean hasNextTimeSeriesArray() {
        if (isValid &&  parameterId != null && locationId != null && lastAccesedForecast < lastForecast)
            return true;
        else
            return false;
    }

    /**
     * The counter advances even when the location is not in the file, so such a call returns null
     * and the next hasNextTimeSeriesArray is false.
     */
    public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException
    {
        TimeSeriesArray array = null;
        if (hasNextTimeSeriesArray())
        {
            lastAccesedForecast++;
            if (isParameterLocationInFile()) {
                array = getTimeSeriesArray(parameterId, locationId);
            }
        }
        return array;
    }

    /**
     * Only the location is checked, because readHeader stored it with parameter UNKNOWN and the
     * requested parameter Id plays no part.
     */
    private boolean isParameterLocationInFile()
    {
        boolean isInFile = true;

        if ( !tmsReaderMetadata.locationParameterExists( locationId, UNKNOWN) )
            isInFile = false;
        return isInFile;
    }

    private void resetReadTrack() {
        lastAccesedForecast = firstForecast -1;
    }

    private void resetProperties() {
        unit = null;
    }



    /**
     * The descriptor unit is the set unit, or UNKNOWN. It is replaced by the converter's output
     * unit when converters exist and a unit was set. The metadata sequence is reduced by one to
     * index the data blocks, whose only entry is block 0 from readData.
     */
    private TimeSeriesArray getTimeSeriesArray(final String parameterId, final String locationId) throws TimeSeriesImportException
    {
        TimeSeriesArray tmsArray = null;

        String fileUnit;
        if ( unit != null )
            fileUnit = unit;
        else
            fileUnit = UNKNOWN;

        // convert the unit when necessary
        unitConverter = null;
        if (unitConverters != null && unit != null)  {
            unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            fileUnit = unitConverter.getOutputUnitType();
        }

        int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence( locationId, UNKNOWN)  ;
        ArrayList dataBlock = tmsReaderData.getDataBlock( dataSequence-1 );

        if ( dataBlock != null )
        {
            // Initialise.
            tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size() );
            // Fill timeseriesarray with data.
            if ( !fillTimeSeriesArray(dataBlock, tmsArray) )
                tmsArray = null;
        }
        return tmsArray;
    }

    private TimeSeriesArray initiateTimeSeriesArray(final String parameterId, final String locationId, final String unit, final int capacity)
    {
        // Create a new TmsArray.
        TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor( locationId, String.valueOf( parameterId ), unit );
        // One slot more than the number of stored items.
        TimeSeriesArray tmsArray = new TimeSeriesArray( descriptor, NoneEquidistantTimeStep.INSTANCE, capacity+1 );

        return tmsArray;
    }

    /**
     * Converts each value when a converter is set, prints the pair to standard output, and stores
     * it with putOriginal. done is never changed, so the result is always true.
     */
    private boolean fillTimeSeriesArray( final ArrayList dataBlock, final TimeSeriesArray tmsArray )
    {
        boolean done = true;
        for ( int count=0; count< dataBlock.size(); count++  )
        {
            GHDTimeSeriesReader.TimeValue timeValue = (GHDTimeSeriesReader.TimeValue)dataBlock.get( count );
            long date = timeValue.getTime();
            float value = timeValue.getValue();
            if ( unitConverter != null )
                value = unitConverter.convert( value );
            System.out.print( "\n"+ testDateTimeFormat.format(new Date(date))+","+value );
            tmsArray.putOriginal(date,value);
        }
        return done;
    }


    //Parse the date from the text. Return Long.MIN_VALUE if invalid
    private long parseDate( String dateText )
    {
        long date;
        try
        {
            date = dateFormat.parse( dateText ).getTime();
        }
        catch ( ParseException ex )
        {
            date = Long.MIN_VALUE;
            log.error( "The date format is not correct: " + dateText );
        }
        return date;
    }

    //Returns NEGATIVE_INFINITY if error, missingValue if the missing value marker is found
    private float parseValue( String valueText )
    {
        float value = Float.NEGATIVE_INFINITY;
        if ( valueText != null && valueText.length() > 0 )
        {
            if ( valueText.indexOf( missingValueFile ) < 0)   // no missing value marker in the text.
            {
                try { value = Float.parseFloat( valueText ); }
                catch ( NumberFormatException e ) { value = Float.NEGATIVE_INFINITY; }
            }
            else
                value = missingValue;
        }
        return value;
    }

    //Class to hold one item of time series
    private class TimeValue
    {
        private long time = 0;
        private float value = missingValue;

        TimeValue( long time, float value )
        {
            this.time = time;
            this.value = value;
        }

        public long getTime()
        {
            return time;
        }

        public float getValue()
        {
            return value;
        }
    }
}// class
