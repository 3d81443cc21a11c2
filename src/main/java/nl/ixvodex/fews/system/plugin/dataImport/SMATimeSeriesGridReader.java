/*
 * Reads an SMA model output file, made of a header and a run of gridded data blocks, and serves
 * the grids as coverage time series. read() parses the header (forecast time, grid size and the
 * HSURF grid) and then every following block. Each block becomes a time-stamped grid, grouped per
 * parameter in tmsReaderMetadata and tmsReaderData under the one defaultLocation. Callers then set
 * a parameter, a location and optionally units, and pull one TimeSeriesArray per reset through
 * hasNextTimeSeriesArray and getTimeSeriesArray. PRECIPITATION and WIND_SPEED are combined from
 * stored component grids, and any other id is returned as stored, after an optional row flip and
 * unit conversion.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

 //====================================================================================================================
/** <p>Title: SMATimeSeriesGridReader.java</p>
 *  <p>Description:
 *   The class "SMATimeSeriesGridReader" reads grid output-data ( precipitation and wind) from 
 *   the SMA model. 
*  </p>
 */

public class SMATimeSeriesGridReader implements TimeSeriesReader
{
private static final Logger log = Logger.getLogger(SMATimeSeriesGridReader.class);
/**
 * Width in characters of one grid value when a block header's format token cannot be parsed.
 */
public  static final String readerType = "SMA";
private boolean  logSystemEvent = false ;
public  static final int    defaultDataColumnWidth = 8  ;
/**
 * Every parsed block is registered under this single location id, whatever location the caller
 * sets.
 */
private static final String  defaultLocation = "UNKNOWN" ;
private static final String  unknownUnit = "unknown";
private static final String  PRECIPITATION = "PRECIPITATION";
private static final String  WIND_SPEED    = "WIND_SPEED";
private byte  	defaultFlag = 100;   // byte as field type , not int
/**
 * NW keeps the file's row order; SW makes fill and compose mirror the rows with flipGrid.
 */
private GridStartPointSimpleType gridStartPoint = GridStartPointSimpleType.NW;
private String  filename = null;
private UnitConversions	unitConverters  = null ;
private UnitConversion unitConverter = null ;
private String	parameterId		=  null ;
private String  locationId      =  null ;
private String	unit  			=  unknownUnit ;
private HashMap parameterIds	= 	new HashMap();
private Geometry	 geometry 	=   null ;
/**
 * Parses the first four header tokens once they are joined with spaces; its time zone is set
 * through setTimeZone and applies to all block times.
 */
private DateFormat  dateFormat 	=   new  SimpleDateFormat("yyyy MM dd HH") ;  // 2005 01 01 00
private DateFormat  testDateTimeFormat =   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")  ;
/**
 * A value equal to this in the file is stored as missingValue (NaN) by parseFloatValue.
 */
private float 	externMissingValue =  -999.0f;
private float 	missingValue 	   =  Float.NaN;
private boolean  isValid = false;
private boolean	hasValidData	= true;
private long externalForecastTime = 0;   // external fc in millisecond
private int  gridCols = 0 ;
private int  gridRows = 0 ;
private TimeSeriesArrays	timeSeriesArrays = null;
private FixedWidthReader  reader = null;
/**
 * Holds the 1-based sequence of each parameter seen in the file; tmsReaderData keeps the matching
 * data block at index sequence-1, so both must always grow together.
 */
private TimeSeriesReaderMetadata tmsReaderMetadata =  new TimeSeriesReaderMetadata() ;
private TimeSeriesReaderData  tmsReaderData =   new  TimeSeriesReaderData () ;
/**
 * read() sets both bounds to 0, so each reset of the read position allows exactly one array to be
 * handed out.
 */
private int firstForecast  = -1  ;
private int lastForecast  =	-1 ;
/**
 * Starts below firstForecast after resetReadTrack; getTimeSeriesArray advances it by one per call.
 */
private int lastAccesedForecast  = -1  ;   // the read-position in the timeSeriesArrays
private String fewsUnit = null ;         // the FEWS unit defined in the timeseries import-view


/**
 * Only stores the name; the file is not opened until read().
 */
public SMATimeSeriesGridReader(String filename){
	if(filename == null)
		{
		throw new IllegalArgumentException("Argument 'filename' is null.");
		}
    this.filename =  filename ;
    timeSeriesArrays  = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, 10);
}


public SMATimeSeriesGridReader(String filename, UnitConversions unitConverters)  {
    this(filename);
    this.unitConverters  = unitConverters ;  // set the unit converters
   }

public String  getFilename()  {
	return  filename  ;
	}

/**
 * Must be called before read() for block times to be parsed in that zone.
 */
public void setTimeZone(TimeZone timeZone)  {
	dateFormat.setTimeZone(timeZone);
	}

public TimeZone getTimeZone()  {
	return dateFormat.getTimeZone();
	}

public boolean getIsValid()  {
    return  isValid ;
	}


// open and read the file for later (asked) use of 
// the data blocks with it time and grid-values
public void  read() throws  TimeSeriesImportException { 
    // With both bounds at 0, resetReadTrack sets the read position to -1, so
    // hasNextTimeSeriesArray is true for one call of getTimeSeriesArray.
    firstForecast   = 0 ;
	lastForecast    = 0 ;
    
    // the grid geometry definition is required for this importConfig
	if (geometry == null)
	{
		log.error("SMA time series grid reader misses grid geometry !");
		return ;
	}
    // Failures are logged and not thrown; callers learn the outcome only through getIsValid. The
    // reader stays open, so close() must still be called.
    try{
		File file = new File(filename);
    	reader = new FixedWidthReader(file)  ;
		// parseFile continues from where readFileHeader stopped, so the header must be consumed
		// first.
		if(readFileHeader())
		{
	      try 
 	    	{
			if (parseFile())
			{
			    isValid = true;
			}
		    else { log.error("The file " + filename + " has unknown format.");
			     }	
    	    }
		  catch (IOException e)
		    { log.error("Error while reading the file " + filename + " : " + e.getMessage());
		    }							
		}	
    }
	catch (IOException e)
    {  log.error(filename + "  not found.");
	}
}


// read the file-header (reader needs opening already !)
private  boolean  readFileHeader() throws IOException {
 // read forecast time and grid size, up to and including the HSURF grid
	boolean  done = true;
	boolean  isGridDef = false;
	int lineNr = 0;
	
	String  line;
	while ( (line = reader.readLine()) != null) 
	{
		lineNr++;
		String[] str;
		switch (lineNr) 
		{
			case 2:
				str =  TextUtils.splitString(line.trim(), ' ');
				// Rebuilds the date from the first four tokens, e.g. "2005","01","01","00" give "
				// 2005 01 01 00".
				String strTime = mergeStrings( 4, str);     // "2005 01 01 00"
				externalForecastTime = parseDate(strTime);
				// A bad date only marks the data as invalid and does not end header parsing.
				if (externalForecastTime == 0)
				{
					hasValidData = false;
					log.error("Date and/or time format in the following line is invalid:" + line);
				}
				break ;
			case 3:
				str =  TextUtils.splitString(line, ' ');
                gridCols =  parseIntValue(str[0]);
                if (gridCols ==  Integer.MIN_VALUE)
                {
                	done = false;
                    log.error("Cannot get number of grid-columns from the following line:" + line);
                    }
                break ;
			case 4:
				str = TextUtils.splitString(line, ' ');
				gridRows = parseIntValue(str[0]);
                if (gridRows ==  Integer.MIN_VALUE)
                {
                	done = false;
                    log.error("Cannot get number of grid-lines from the following line:" + line);
                    }
                break ;
			 default:
		        if (line.indexOf("HSURF") > 0)
		        { isGridDef = true ;
		        }
				break ;
		 }  //  end switch"	    
		
	// Stops at the HSURF line so its grid can be read below, or at the first size error.
	if (isGridDef || !done)
		break;	
	}   
   if (isGridDef && done)
   {	
   	// Consumes the HSURF grid so that the reader sits at the first data block; the values
   	// themselves are not kept.
   	float[] gridData = readGridData(0, gridCols * gridRows); // column width 0: values separated by spaces
   	if (gridData == null)
   	{
   		done = false;
   	}
   	else
   	{
   		// the number of cols and rows must be the same with the 
   		// the defined gridDefinition
   		if (gridCols != geometry.getCols() || gridRows != geometry.getRows() )
   		{
	   		done = false;
	   		log.error("Number of cols/rows (" + gridCols + "," + gridRows + 
	   			") read from the file is not the same as in the gridDefinition" +
	   		    "(" + geometry.getCols() + "," + geometry.getRows() + ") !");
	   			
   		}
   	}
   }
   // True only if both sizes parsed and, when HSURF was found, its grid read fully and matched the
   // geometry.
   return  done;     
}


/**
 * Reads block after block until end of file. Each block is a header line followed by
 * gridCols*gridRows values, and the first malformed block ends parsing with false.
 */
private  boolean  parseFile() throws IOException	{
	boolean  done = true;
	boolean finished = false;

	while (!finished)
	{
		String line = reader.readLine();
		if (line == null) {
			finished = true;
			continue;
		}
		// Blank lines between blocks are skipped.
		if (line.trim().length() == 0) continue;
		String [] str = TextUtils.splitString(line.trim(), ' ');
		// Tokens 0 to 3 hold the time, token 5 the parameter id and token 14 the format
		// descriptor, so fewer than 15 tokens cannot be a block header.
		if (str.length < 15) {
			done = false;
			break;
		}
		String strTime = mergeStrings( 4, str);     //  "2005 01 01 00"
		long time = parseDate(strTime);     // in millisecond
		if (time == 0)
		{
			hasValidData = false;
			log.error("Date and/or time format in the following line is invalid:" + line);
		}
		// the parameter ID of this grid block
		String parameterId = str[5];	
		int  dataColumnWidth = getDataColumnWidth(str[14]);   
		float[] gridData = readGridData(dataColumnWidth, gridCols * gridRows);
		if (gridData == null) {
			done = false;
			break;
		}	
		SMATimeSeriesGridReader.TimeValue dataItem  =  new SMATimeSeriesGridReader.TimeValue(time, gridData);
		int sequence = tmsReaderMetadata.getLocationParameterDataSequence(defaultLocation,  parameterId);
		// A sequence below 1 means the parameter is new; it is registered, and a data block is
		// appended at the same index.
		if (sequence < 1)
		{   tmsReaderMetadata.addLocationParameter(defaultLocation, parameterId);
			sequence = tmsReaderMetadata.getLocationParameterCount();	
			tmsReaderData.addDataBlock( new ArrayList() ) ;
		}
		// Blocks of one parameter are appended in file order, which is the time order fill and
		// compose use.
		tmsReaderData.addItemToDataBlock( (sequence-1), dataItem);
	}
	return done;
}

// read the precision from the line looks like 
// Z_NWZC_070001_20021111000000_00000/0000_GSP_0000_0000_SUN_106_490_FW000.71_EB800
private  int  getDataColumnWidth(String buffer) {
	boolean done = false;
	int columnWidth = defaultDataColumnWidth;
	int pos1 = buffer.indexOf('F');
	if (pos1 > 0)
	{
		int pos2 = buffer.indexOf('.');
		if (pos2 > pos1)
		{	columnWidth = parseIntValue(buffer.substring(pos1+1, pos2));
			if (columnWidth != Integer.MIN_VALUE)
			{
				done = true;
			}
		}
	}
	if (!done)
	{   columnWidth = defaultDataColumnWidth;   
		log.error("Grid header line contains invalid data format:" + buffer + 
			".  The default column width (" + defaultDataColumnWidth + ") wil be used.");
	}
	return columnWidth;
	}
	
	
public void close() throws TimeSeriesImportException {
		// Nothing to close when read() never opened the file.
		if (reader == null) return;
		try  {
			reader.close();
		} catch (IOException e) {
			throw new TimeSeriesImportException(e.getMessage(), e);
		}
	}
	
	
/**
 * Merges into the existing map, so ids from earlier calls stay.
 */
public void  setParameters(LinkedHashMap ids) {
	if (ids != null)
		parameterIds.putAll(ids);
}	

// not used : there is only one location
public void setLocations(LinkedHashMap ids) {	
	}	
	

/**
 * Changing the parameter clears the unit and rewinds the read position, so setUnit has to be
 * called again afterwards.
 */
public void  setParameter(String parameterId) {
		if (parameterId == null)   { throw new NullPointerException("Argument parameterId is null");	
		} 
		this.parameterId = parameterId;	
		resetProperties();
		resetReadTrack();	
	}	


/**
 * Same reset as setParameter: the unit is cleared and one more array can be read.
 */
public void  setLocation(String locationId)  {	
	if (locationId == null) {
		throw new IllegalArgumentException("Argument 'locationId' is null."); }
	    this.locationId = locationId ;	
	    resetProperties();
		resetReadTrack(); 
	}	

	
public boolean hasNextTimeSeriesArray()  {
	// Needs a successful read() and both ids set; the position check allows one array per reset.
	if (isValid && parameterId !=  null && locationId != null && lastAccesedForecast < lastForecast )
		return true;
	else
		return false;
}


public void setUnit(String unit) {
	this.unit = unit;	
}

public void setFewsUnit(String unit) {
	if (unit == null)
	{
		throw new IllegalArgumentException("Argument 'unit' is null.");
		}
    fewsUnit = unit ;	
	// Rewinds the read position, so the next getTimeSeriesArray can be served with the new target
	// unit.
	resetReadTrack();
}
	

// not used
public void setRecordTimeIgnore(boolean recordTimeIgnore) {
	
}	

	
public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
	if(gridStartPoint == null)
		{
		throw new IllegalArgumentException("Argument 'gridStartPoint' is null.");
		}
	this.gridStartPoint = gridStartPoint;
	}
	
public void setGeometry(Geometry geometry){  
	if (geometry == null)
	{
		throw new NullPointerException("Argument gridDefinition missing");
		}
    this.geometry = geometry ;
 }
 
 
private  boolean isValidParameter(String parameterId)   {
	return  (parameterIds.get( parameterId)  != null );
 } 
 
 
/**
 * Collects exactly gridSize values across as many lines as needed: fixed-width chunks when
 * dataColumnWidth > 0, else space-separated tokens. For example, gridSize 6 with 4 values per line
 * takes 4 values from the first line and 2 from the second, and any further tokens on that line
 * are dropped.
 */
private  float[]  readGridData(int dataColumnWidth, int gridSize)
     throws IOException
{
	boolean stop = false;
	int cellCount = 0;
	float[] data = new float[gridSize];
	String line;
    while ((line = reader.readLine()) != null)
	{
		String[] str;
		if (dataColumnWidth > 0)	
		{ str = TextUtils.splitString(line, dataColumnWidth);   
		}
		else
		{ str = TextUtils.splitString(line, ' ');
		}
		for(int i=0; i<str.length; i++)
		{
			float value = parseFloatValue(str[i]);
			// NEGATIVE_INFINITY is parseFloatValue's marker for text that is not a number; reading
			// stops there.
			if (value == Float.NEGATIVE_INFINITY)
			{
				log.error("Invalid value-format in the line: " +  line + 
				   "  . Is the data format valid ?" );
				stop = true;
				break;
			}
			data[cellCount] = value; 
			cellCount++;
			if (cellCount >= gridSize)
			{
				stop = true;
				break;
			}
		}
		if (stop) break;		
	}
	// A short grid, whether from a bad value or end of file, returns null and makes the caller
	// stop parsing.
	if (cellCount != gridSize)
	{
		data = null;
		log.error("The number of read cell-values (" + cellCount + 
			   ") does not correspondent with the grid-size (" + gridSize +
			   ")"  +   ". Stop reading the file !");
	}
	return data;
 }
 
 
 //   gives for the  selected parameter a timeserie array back
public TimeSeriesArray  getTimeSeriesArray() 
      throws TimeSeriesImportException {
   TimeSeriesArray array = null;
    
   if (hasNextTimeSeriesArray())  {
	  // The position advances even when the parameter is not in the file, in which case null is
	  // returned and hasNextTimeSeriesArray turns false.
	  lastAccesedForecast++;
	  if (isParameterLocationInFile() ) { 
	  	array = getTimeSeriesArray(parameterId, locationId);
	  }	   
  }
  return  array;
}



// builds the array for a single or a composed (PRECIPITATION, WIND_SPEED) parameter
private TimeSeriesArray  getTimeSeriesArray(String parameterId, String locationId)
         throws TimeSeriesImportException {
   TimeSeriesArray tmsArray = null;
   String fileUnit = null;
   
   // The unit is null after setParameter or setLocation unless setUnit was called since.
   if (unit !=  null )  fileUnit  = unit;
   else fileUnit  = unknownUnit ;
   unitConverter = null;
   // With converters and a unit set, the header unit becomes the converter's output unit, and fill
   // and compose convert every value.
   if (unitConverters != null && unit != null) {
		unitConverter =   unitConverters.getUnitConverter(unit, fewsUnit);
		fileUnit =  unitConverter.getOutputUnitType();
	}
   
   if (parameterId.compareToIgnoreCase(PRECIPITATION) == 0)
   {
   	   String[] parameters = new String[] {"RAIN_GSP", "RAIN_CON", "SNOW_GSP", "SNOW_CON"};
   	   tmsArray = createTimeSeriesArray(PRECIPITATION, locationId, fileUnit, parameters);   	   
	}
   else if (parameterId.compareToIgnoreCase(WIND_SPEED) == 0) 
   {
   	   String[] parameters = new String[] {"U_10M", "V_10M"};
   	   tmsArray = createTimeSeriesArray(WIND_SPEED, locationId, fileUnit, parameters);   	   
	}
   else {
	    // The parameter's presence was checked by isParameterLocationInFile, so its sequence is at
	    // least 1 here.
	    int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(defaultLocation,  parameterId);
		ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence-1);
	    if (dataBlock != null)
	    {
		    tmsArray = initiateTimeSeriesArray( parameterId, locationId, fileUnit, dataBlock.size());		  
		    if (!fillTimeSeriesArray (dataBlock, tmsArray))
		    {
		    	tmsArray = null;
		    }
		 }
     }
   return tmsArray;
}


// builds a time series composed of several part parameters
private  TimeSeriesArray
        createTimeSeriesArray(String parameterId, String locationId, String fileUnit, 
        String[] partParameters) 
{
	TimeSeriesArray tmsArray = null;
	
	// Null when any component is missing or the components differ in length; then no array is
	// built.
	ArrayList[] dataBlocks  = getDataBlocks(partParameters);
	if (dataBlocks !=  null) {
	   // All blocks have the same length, so the first one sizes the array.
	   tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlocks[0].size() );
	   if (!composeTimeSeriesArray(parameterId, dataBlocks, tmsArray))
	   {
	   	tmsArray = null;
	   }
	}
  return tmsArray;
}


// compose the array data-blocks for composed timeseries
// all items (TimeSeriesArray) must have the same timesteps to obtain the composed value
private ArrayList[]  getDataBlocks(String[] parameters){
	boolean done = true;
	int dataLength = 0;
	int dataLengthPrev = 0;
	ArrayList[] dataBlocks = new ArrayList[parameters.length];
	for (int i=0; i < parameters.length; i++) {
		int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(defaultLocation,  parameters[i]);
		ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence-1);
	    if (dataBlock == null) {
	    	done = false;
	    	break;
	    }
	    dataLength = dataBlock.size();
		if (i > 0 &&  dataLengthPrev != dataLength) {
			log.error("There is different number of timesteps in the timeserie array for parameters " + 
				parameters[i-1] + "(" + dataLengthPrev + ") and " + parameters[i] + "("
				 + dataLength + ")" + ". This timeserie wil not be read");
			done = false;
			break;
		}
	    dataBlocks[i] =  dataBlock;
	    dataLengthPrev = dataLength; 
	}
	if (!done) 	 dataBlocks = null;
	return dataBlocks;
}
	
   
private TimeSeriesArray  initiateTimeSeriesArray(String parameterId, String locationId, 
        String unit,  int capacity) 
{
	DefaultTimeSeriesHeader descriptor = new DefaultTimeSeriesHeader();
	descriptor.setLocationId(locationId);
	descriptor.setParameterId(String.valueOf(parameterId));
	descriptor.setUnit(unit);
	// Capacity is the number of time steps plus one; steps are stored as non-equidistant, keyed by
	// each block's own time.
	TimeSeriesArray tmsArray  =new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, descriptor,
	     NoneEquidistantTimeStep.INSTANCE, capacity+1);
	return  tmsArray;
}


// single parameter
private boolean fillTimeSeriesArray(ArrayList  dataBlock, TimeSeriesArray tmsArray) {
	boolean done  = true;
	for (int count=0; count < dataBlock.size(); count++) {
		TimeValue timeValue = (TimeValue) dataBlock.get(count); 
		long date = timeValue.getTime();
		float[] values = timeValue.getValue();
		// flipGrid and ConvertValues both return new arrays, so these steps leave the stored grid
		// unchanged.
		if (gridStartPoint == GridStartPointSimpleType.SW) 
		{
		  values  = flipGrid(geometry, values);	
		}
 		if (unitConverter  != null)
 		{
 			values  = ConvertValues(values);
 			}
 		Coverage  gridCoverage =  tmsArray.createValue(values, geometry);
 	    tmsArray.putOriginal(date, gridCoverage); // already with converted value
 	    System.out.print("\n" + testDateTimeFormat.format(new Date(date)) +
         "," + gridCoverage.getGeometry().toString()  + "\n");
 	 }
	return  done;
}


// composed parameter
private  boolean
        composeTimeSeriesArray(String  requiredParameter, ArrayList[] dataBlocks, 
              TimeSeriesArray tmsArray) 
{
	boolean done  = true;
	// dataBlocks[0].size() == dataBlocks[1].size().
	for (int count=0; count < dataBlocks[0].size(); count++) {
		// Time steps are taken from the first component; the others are matched by position, not
		// by time.
		TimeValue timeValue = (TimeValue) dataBlocks[0].get(count); 
		long date = timeValue.getTime();
		// Cloning keeps the stored first-component grid intact for later calls.
		float[] values = timeValue.getValue().clone();
		if (requiredParameter.compareToIgnoreCase(PRECIPITATION) == 0)
		{
			for (int i=1; i < dataBlocks.length; i++)
			{
			  timeValue = (TimeValue) dataBlocks[i].get(count);
			  float[] valNew = timeValue.getValue();	
              // The sum is written into a copy of the first component's array. The stored RAIN_GSP
              // grid is not changed.
              addValues(values, valNew);
			}
		}
		else {  // WIND_SPEED
			// Index 0 is U_10M. For example, u = 3 and v = 4 give a speed of 5, written into a
			// copy of the U_10M grid.
			timeValue = (TimeValue) dataBlocks[1].get(count); // V_10M
			float[] valNew = timeValue.getValue();
			computeWindSpeed(values, valNew);
		}
		// The flip and the unit conversion are applied after combining, so they act on the summed
		// or speed values.
		if (gridStartPoint == GridStartPointSimpleType.SW) 
		{
		  values  = flipGrid(geometry, values);	
		}
		
 		if (unitConverter  != null)
 		{
 			values  = ConvertValues(values);
 			}
 		Coverage  gridCoverage =  new Coverage(geometry, values);
 	    tmsArray.putOriginal(date, gridCoverage); // already with converted value
 	    System.out.print("\n" + testDateTimeFormat.format(new Date(date)) +
         "," + gridCoverage.getGeometry().toString() + "\n");
 	 }
	return  done;
}

/**
 * Adds element by element into the first array; both must be the same length, as every grid is
 * gridCols*gridRows.
 */
private void addValues(float[] array, float[] arrayToAdd) {
	for (int i=0; i < array.length; i++) {
		array[i] += arrayToAdd[i];
	}
}

/**
 * Overwrites array1 in place, e.g. 3 and 4 give 5.
 */
private  void  computeWindSpeed(float[] array1, float[] array2) {
	//   sqrt(array1^2 + array2^2) stored in array1
   for (int i=0; i < array1.length; i++) {
		float result = (float)Math.sqrt(array1[i] * array1[i] + array2[i] * array2[i]);
		array1[i] = result;
	}
}

 
/**
 * Returns a new array, leaving the input untouched.
 */
private float[]  ConvertValues(float[]  values) {
	float[] convertedValues = new float[values.length];
	for (int i=0; i < values.length; i++) {
		convertedValues[i] = unitConverter.convert(values[i]);
	 }
	return  convertedValues;   
	}
 
// mirrors the grid rows (first row becomes last row)
private  float[]  flipGrid(Geometry  geometry, float[] values) {
	float[] convertedValues  =  values.clone(); 
	int nrow = geometry.getRows();
	int ncol = geometry.getCols();
	for (int irow = 0; irow < nrow; irow++) {
	  for (int icol = 0; icol < ncol; icol++) {
            int indxOld = irow*ncol + icol;
            int indxNew = (nrow - irow - 1)*ncol + icol;
			convertedValues[indxNew] = values[indxOld];
		}
	}
	return  convertedValues;
}

// all the single- and component-parameters are embraced for checking
private  boolean  isParameterLocationInFile() {
	boolean isInFile = true;
	// Composite names are matched without regard to case, as in getTimeSeriesArray.
	if (parameterId.compareToIgnoreCase(PRECIPITATION) == 0)
	{
      if (!tmsReaderMetadata.locationParameterExists(defaultLocation, "RAIN_GSP") ||
          !tmsReaderMetadata.locationParameterExists(defaultLocation, "RAIN_CON") ||
          !tmsReaderMetadata.locationParameterExists(defaultLocation, "SNOW_GSP") ||
          !tmsReaderMetadata.locationParameterExists(defaultLocation, "SNOW_CON") )
		{
			isInFile = false;
		}
	}
	// for windspeed    U_10M and V_10M must be exist in the file	
	else if (parameterId.compareToIgnoreCase(WIND_SPEED) == 0)
	{  
		if (!tmsReaderMetadata.locationParameterExists(defaultLocation, "U_10M")
			|| !tmsReaderMetadata.locationParameterExists(defaultLocation, "V_10M") )
		{
			isInFile = false;
		}
	}
	else  if (! tmsReaderMetadata.locationParameterExists(defaultLocation,  parameterId))
	{
	   isInFile = false;
	}
	return isInFile;	
 } 


private void resetReadTrack()   {
	// After read() this gives -1, one below lastForecast, so exactly one array can be fetched.
	lastAccesedForecast = firstForecast - 1 ;
  }


// the unit is cleared again
private void resetProperties()  {
    unit = null ;
 }
 
 	
/**
 * Joins up to num tokens, each preceded by a space, so the result starts with a space.
 */
private String mergeStrings(int num, String[] str) {
 	String result = "";
 	num =  Math.min(num, str.length);
 	for (int i=0; i<num; i++)
  	{  
	 	result += " " + str[i];
  	}
   	return result;
}


// the date-time string format must be "yyyy MM dd HH"   2005 01 01 00 
private  long  parseDate(String str) {
	long date ;  // the date is in millisecond
	try {
	   date = dateFormat.parse(str).getTime();    // the result of "dateFormat.parse(str)" is a date with (date, time)
   	}
   	catch (ParseException ex) {
	 date = 0;
	 log.error("The date format is not correct: " + str);
	}
	return date;		
}

     
/**
 * Empty or null text also yields NEGATIVE_INFINITY, the failure marker readGridData stops on.
 */
private float  parseFloatValue(String valueText) {
 	float value = Float.NEGATIVE_INFINITY;
 	if (valueText != null  && valueText.length() >0)	
 	{ 
  	 try {
			value = Float.parseFloat(valueText);
   			if (value == externMissingValue)   // -999 
				value = missingValue;          // float.NaN
    	} catch (NumberFormatException e)
		{
    	 	value = Float.NEGATIVE_INFINITY;
    	}
   	}
	return value;
}


/**
 * Integer.MIN_VALUE is the failure marker the header and width parsers test for.
 */
private int  parseIntValue(String valueText) {
 	int value = Integer.MIN_VALUE;  
 	if (valueText != null  && valueText.length() >0)	
 	{
   		try {
       			  value = Integer.parseInt(valueText);
    	} catch (NumberFormatException e) {
            	value = Integer.MIN_VALUE;
    	}
 	   }
	return value;
}
 


  //##############################################################################
  //  The inner class  "SMATimeSeriesGridReader.TimeValue"
  //##############################################################################
 private class TimeValue {
  private long  time  	= 0 ;
  private float[] value	= null ;
  private byte flag		= defaultFlag;
   
   TimeValue(long time, float[] value, byte flag) {
  	 this.time   = time ;
  	 this.value  = value ;
  	 this.flag   = flag ;
   }
   
  TimeValue(long  time, float[] value) {
  	 this.time      = time;
  	 this.value     = value;
  	 this.flag      = flag ;
  }
 
  public long getTime() {
  	 return time ;
  }
  public  float[]  getValue(){
  	 return value ;
  	}
  
  public byte getFlag(){
  	 return flag ;
  }
 }    // End of inner class TimeValue;
}
