/*
 * Reads one time series from an MSW text file and hands it out as a single TimeSeriesArray. read()
 * must come first: it opens the file, takes the location and parameter from the six header lines,
 * and buffers every later line unparsed. The caller then selects a parameter and location, and
 * optionally a unit and FEWS unit. hasNextTimeSeriesArray and getTimeSeriesArray then give at most
 * one array, built only when the selection matches the header. Each buffered line is parsed into a
 * time and value, with optional unit conversion, and close() releases the file.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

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
 * Reads a single time series from an MSW file: a 6 line header holding the location
 * and parameter, followed by data lines with date, time and value.
 */
public class MSWTimeSeriesReader
    implements TimeSeriesReader
{
    private static final Logger log = Logger.getLogger(MSWTimeSeriesReader.class);
    private static final int UNDEFINED = -1;
    private static final long TIME_UNDEFINED = Long.MIN_VALUE;


    // configurable parameters
    private boolean logSystemEvent = false;
    private String  commentLinePrefix = "#";  // each comment line starts with a specific string
    private char    columnSeparatorChar = ';'; // seperator of the columns in a line (default is ';')

    private char    quoteChar = '"';          // enquoted strings contain itself the seperator-char, so this will not be interpreted

    /**
     * Compared exactly against the sixth column, untrimmed; only a cell equal to this text becomes
     * NaN.
     */
    private String  missingValueText = "-999"; 
    // used to parse the date and time columns of the data lines
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    // purely internal parameters
    private boolean isValid = false;       // true if header and data could be read
    private CsvReader reader = null;       // Csv reader for the MSW file
    private String filename = null;        // the filename of the file to read,
    private TimeSeriesArrays timeSeriesArrays = null;
    private UnitConversions unitConverters = null;   // available unit conversions, may be null
    /**
     * Chosen again on each array build from unitConverters; stays null when no conversions were
     * supplied, and then values pass through unchanged.
     */
    private UnitConversion unitConverter = null;     // the converter
    
    private String fileParameterId = null;       // parameter given in the file header
    private String fileLocationId = null;       // location given in the file header
    private String parameterId = null;       // read or current selected parameter
    private String locationId = null;        // read or current selected location
    private String unit = null;              // read or current selected unit
    /**
     * read() sets both bounds to 0, so the file yields exactly one forecast, index 0.
     */
    private int firstForecast = UNDEFINED;   // the first forecast to process
    private int lastForecast  = UNDEFINED;   // the last forecast to process
    private int lastAccesedForecast = UNDEFINED; // the last read forecast
    /**
     * Raw lines after the header, kept as strings and split only when an array is built.
     */
    private ArrayList timeseriesDataLines = new ArrayList();  // the buffered data lines
    private String fewsUnit = null;          // read or current selected FEWS unit


    /**
     * Only stores the name; the file is not opened until read().
     */
    public MSWTimeSeriesReader(String filename)
    {
        if (filename == null)
            throw new IllegalArgumentException("Argument 'filename' is null.");
        this.filename = filename;
        timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);
    }

    /**
     * unitConverters may be null, which turns off unit conversion in getTimeSeriesArray.
     */
    public MSWTimeSeriesReader(String filename, UnitConversions unitConverters){
    	this(filename);
    	this.unitConverters = unitConverters;
    }
    
    public String getFilename()
    {
        return filename;
    }

    // ------------------------------------------------------------------------
    // Interface methods to be used by all timeseries readers
    // ------------------------------------------------------------------------
    public void setTimeZone(java.util.TimeZone timeZone) {
        // Dates are parsed with this zone when the array is built, so set it before
        // getTimeSeriesArray; until then SimpleDateFormat uses the JVM default zone.
        this.dateFormat.setTimeZone(timeZone);
    }
    public TimeZone getTimeZone() {
        return this.dateFormat.getTimeZone();
    }
    /**
     * These setters have no effect; the series is chosen through setParameter and setLocation and
     * matched against the header.
     */
    public void setLocations(LinkedHashMap ids) {  }
    public void setParameters(LinkedHashMap ids) {  }
    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {}
    public void setGeometry(Geometry geometry) {}

    // return true if header and data were read
	public boolean getIsValid()
	{
		return isValid;
	}
	/**
	 * closes the file opened by read()
	 */
	public void close()
		throws TimeSeriesImportException
	{
        // reader stays null when read() was never called or the file was not found, so there is
        // nothing to close.
        if (reader == null)
            return;
        try {
            reader.close();
        } catch (IOException e) {
            throw new TimeSeriesImportException("Cannot close file" + filename);
        }
    }

	/**
	 * initialise the reader. call this before any other method
	 */
    public void read() 
        throws TimeSeriesImportException
    {
        boolean done = false;
        // Both bounds are set to 0 even if opening or parsing fails; isValid still guards every
        // use of them.
        firstForecast = 0;
        lastForecast  = 0;
        try {
            reader = new CsvReader(filename);
            done = true;
        } catch (FileNotFoundException e) {
            // A missing file only logs a warning; isValid stays false and no exception reaches the
            // caller.
            log.warn("Import.Error: " + filename + "  not found."); 
        }
        if(done) {
            // The separator, comment prefix and quote settings must be applied before readHeader
            // reads the first line.
            reader.setColumnSeparatorChar(this.columnSeparatorChar);
            reader.setCommentLinePrefix(this.commentLinePrefix);
            reader.setQuoteChar(this.quoteChar);
            try {
                if(readHeader() == false) {
                    done = false;
                    log.warn("Import.Error: Header of the file " + filename + " has unknown format.");
                }
            } catch (IOException e) {
                done = false;
                log.warn(" Import.Error: Error while reading header of the file " + filename + " : " + e.getMessage());
            }
        }
        try {
            if(done && (readData() == true)) {   
                this.isValid = true;
            }
        } catch (IOException e) {
            log.warn("Import.Error: Error while reading timeseries data from the file " + filename + " : " + e.getMessage());
        }
	}

    private boolean readHeader() 
    	throws IOException
    {
        boolean done = false;
        String rowItems[] = null;
        int lineCount = 0;
        // the header has 6 lines: line 2 holds the location, line 3 the parameter
        while (((rowItems=reader.readCSVLineTrimElements())) != null) {
            lineCount++;
            int numItem = rowItems.length;
            if(numItem > 0) {
                switch(lineCount) {
                case 2:
                    // For a first element such as "Location=ABC" this yields "ABC"; a line without
                    // '=' or with an empty right side leaves the id null and fails the header.
                    fileLocationId = getColumnValue(1, '=', rowItems[0]);
                    break;
                case 3:
                    fileParameterId = getColumnValue(1, '=', rowItems[0]);
                    break;
                default:
                    break;
                }
            }
            if(lineCount == 6)
                break;
        }
        // A file with fewer than six header lines, or with a missing location or parameter, is
        // rejected.
        if(lineCount ==6 && fileLocationId != null && fileParameterId != null)
            done = true;
        return done;
    }

    private boolean readData() 
    	throws IOException
    {
        boolean done = false;
        String buffer = null;
        int lineCount = 0;
        // Uses readLine rather than the CSV split, so lines keep their separators and quotes for
        // later splitting; a file with no data lines counts as invalid.
        while (((buffer=reader.readLine())) != null) {
            lineCount++;
            timeseriesDataLines.add(buffer);
        }
        if(lineCount > 0)
            done = true;
        return done;
    }

    private String getColumnValue(int col, char separ, String buffer) {
        String column = null;
        // Returns the untrimmed piece at index col, or null if there are too few pieces or that
        // piece is blank. For "a;b;c;kg" with col 3 it returns "kg".
        String[] subItem = TextUtils.splitString(buffer, separ);
        if(subItem.length > col && subItem.length > 1 && subItem[col].trim().length() > 0)      
            column = subItem[col];
        return column;
    }
    
    public int getNumberOfTimeSeries() {
        if(this.isValid) {
            // With both bounds at 0 this is always 1 for a valid file.
            return lastForecast-firstForecast+1;
        }
        return 0;
    }


    public void setParameter(String parameterId) {
        if (parameterId == null)
            throw new IllegalArgumentException("Argument 'parameterId' is null.");
        // resetProperties clears the unit, so setUnit must be called after setParameter and
        // setLocation or its value is lost.
        resetProperties();
        resetReadTrack();
        this.parameterId = parameterId;
    }
    // ----------------------------------------------------------------------------
    public void setLocation(String locationId) {
        if (locationId == null)
            throw new IllegalArgumentException("Argument 'locationId' is null.");
        this.locationId = locationId;
        resetProperties();
        resetReadTrack();
    }
    // ----------------------------------------------------------------------------
    public void setUnit(String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.unit = unit;
        // The unit and FEWS unit take effect on the next array build; resetting the read track
        // lets the same forecast be fetched again.
        resetReadTrack();
    }
    // ----------------------------------------------------------------------------
    public void setFewsUnit(String unit) {
        if (unit == null)
            throw new IllegalArgumentException("Argument 'unit' is null.");
        this.fewsUnit = unit;
        resetReadTrack();
    }
    
    public void setRecordTimeIgnore(boolean recordTimeIgnore) { }

    public boolean hasNextTimeSeriesArray() {
        // Both a parameter and a location must be selected; after resetReadTrack
        // lastAccesedForecast is -1, so one call is available.
        if (this.isValid == true && 
            this.parameterId != null &&
            this.locationId != null &&
            lastAccesedForecast < lastForecast ){
            return true;
        }
        return false;
    }

    public TimeSeriesArray getTimeSeriesArray() 
    	throws TimeSeriesImportException
    {
    	TimeSeriesArray array = null;
    	if (hasNextTimeSeriesArray()) {
            // The counter moves on even when the selection does not match the header, so a
            // mismatch uses up the only forecast and returns null.
            lastAccesedForecast++;
            // only when the selected parameter/location is the one in the file
            if (isParameterLocationInFile()) {
            	array = getTimeSeriesArray( this.parameterId, this.locationId );
            } 
    	}
    	return array;
    }
    
    private boolean isParameterLocationInFile(){
        return ((parameterId.equals(this.fileParameterId) &&
                 locationId.equals(this.fileLocationId))? true: false);
    }

    private void resetReadTrack() {
        // With firstForecast 0 this gives -1, one below the first forecast index.
        lastAccesedForecast = firstForecast - 1;
    }

    private void resetProperties()
    {
        unit = null;
    }
    
    private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId)
    	throws TimeSeriesImportException
    {
        TimeSeriesArray tmsArray = null;
        // The file unit is the fourth ';' piece of the first data line, split with a fixed ';'
        // whatever the column separator is set to.
        String fileUnit = getColumnValue(3, ';', (String)timeseriesDataLines.get(0)); 
        if(fileUnit == null) {
            log.warn("Import.Error: MSW file ' " + filename + "' contains no unit specification ! The format is probably wrong.");
            return null;
        }
        if(unitConverters != null) {
        	// convert from the selected unit, or else the file unit, to the FEWS unit
        	if(unit != null) {
            	// A unit set by the caller overrides the unit in the file as the conversion
            	// source; the array is labelled with the converter's output unit.
            	unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
            } else {
            	unitConverter = unitConverters.getUnitConverter(fileUnit, fewsUnit); 
        	}
        	fileUnit = unitConverter.getOutputUnitType();
        }
        // Capacity is the number of buffered lines plus one.
        tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, timeseriesDataLines.size());
        // a malformed record discards the whole array
        if(fillTimeSeriesArray(tmsArray) == false) {
        	tmsArray = null;
        }
        return tmsArray;
    }

    private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity)
    {
    	TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
        // Times come from the records themselves, so the array uses a non-equidistant time step.
        TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity + 1);
        return tmsArray;
    }

    private boolean fillTimeSeriesArray(TimeSeriesArray tmsArray) {
        String columns[] = null;
        String line = null;
        boolean done = true;
        float value = 0.0f;

        for( int count = 0 ; count < timeseriesDataLines.size() ; count++ ) {
            line = (String)timeseriesDataLines.get(count);
            columns = TextUtils.splitString(line, columnSeparatorChar);
            // Each record must split into exactly six columns: date, time, three unused columns
            // and the value, for example "2001/01/01;12:00;x;kg;y;1.5". The first bad record stops
            // the loop.
            if(columns.length != 6) {
                done = false;
                break;
            }
            long time = parseDate( columns[0], columns[1] ); 
            if( time == Long.MIN_VALUE ) {
                done = false;
                break;
            }
            // A value that is neither the missing-value text nor a number makes Float.parseFloat
            // throw NumberFormatException, which is not caught here and leaves getTimeSeriesArray.
            value = parseValue(columns[5]);
            if (unitConverter != null)
                value = unitConverter.convert(value);
			// Conversion is applied before storing, so the stored values are in the converter's
			// output unit that the descriptor carries.
			tmsArray.putOriginal( time, value );
        }
        if(!done)
            log.warn("Import.Error: MSW file ' " + filename + "' : the format of te timeserie record is probably wrong !");
        return done;
    }
    
    private float parseValue(String valueText) {
        if (valueText.equals(missingValueText))
        	return Float.NaN;
        
        float value = Float.parseFloat(valueText);   
        return value;
    }

    
    private long parseDate(String strDateIn, String strTimeIn) {
        long date = Long.MIN_VALUE;
        String strDate, strTime;
        String strDateTime;
        if(strDateIn != null && strTimeIn != null) {
        	strDate = strDateIn.trim();
        	strTime = strTimeIn.trim();
       		// Both parts need more than four characters, so "12:00" is accepted but "1:00" is
       		// rejected without being parsed.
       		if(strDate.length() > 4 && strTime.length() > 4)  {
				// Joined with one space to fit the "yyyy/MM/dd HH:mm" pattern, for example
				// "2001/01/01 12:00".
				strDateTime = strDate+" "+strTime;
            	try {
              		date = dateFormat.parse(strDateTime).getTime();
            	}catch(ParseException ex){
              		date = Long.MIN_VALUE;
			  	}
		   }
		}
    	// Long.MIN_VALUE marks failure for fillTimeSeriesArray, which then drops the whole array.
    	if(date == Long.MIN_VALUE)
      		log.warn("Import.Error: The date and/or time format is not correct: " + strDateIn + "," + strTimeIn);
    	return date;
 	}
}
