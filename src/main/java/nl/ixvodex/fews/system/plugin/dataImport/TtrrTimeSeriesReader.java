/*
 * Reads a fixed-width text file of hourly records and groups the values into one series per
 * location and parameter, then hands these out one at a time. read() opens the file and skips
 * lines that start with the comment prefix. readFile() turns each remaining line into a date, a
 * location and either a rain or a temperature value, and stores the values in data blocks indexed
 * by the 1-based sequence that the metadata gives each location-parameter pair. A caller selects a
 * pair with setParameter and setLocation, may then call setUnit and setFewsUnit, and calls
 * getTimeSeriesArray. That call builds a non-equidistant array from the matching block and
 * converts units when a converter applies.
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

public class TtrrTimeSeriesReader implements TimeSeriesReader {
	private static final Logger log = Logger.getLogger(TtrrTimeSeriesReader.class);
	
	
	// constant fields
	public static final String readerType = "TTRR";
	public static final String RAINID = "rainfall";
	public static final String TEMPID = "temperature";
	
	
	// columns occur in following order
	private int[] columnWidths = {10, 6, 10, 10};
	private final int DATECOLUMN = 0;
	private final int LOCATIONCOLUMN = 1;
	private final int RAINCOLUMN = 2;
	private final int TEMPCOLUMN = 3;
	
	private boolean logSystemEvent = false;
	
	/** default unit */
	private static final String unknownUnit = "unknown";
	/** value to denote undefined */
	private static final int UNDEFINED = -1;

			
	private String commentLinePrefix = "?";
	/**
	 * Values at or below -999 count as missing in either column; rain of exactly -1 becomes 0, and
	 * any other rain value above -999 and below -1 drops the line.
	 */
	private float externMissingValue = (float)-999;  
	private float externMissingRainValue = (float)-1;
	/**
	 * parseValue returns NaN for an empty field, and every comparison with NaN is false, so an
	 * empty column is treated as missing.
	 */
	private float missingValue = Float.NaN; 

	
	/**
	 * The pattern yyyyMMddHH means the date column holds year, month, day and hour; the zone comes
	 * from setTimeZone, otherwise the JVM default.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");

	private boolean isValid=false;
	
	private FixedWidthReader reader = null;

	private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata(); 
	private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

	private String filename = null;
	private UnitConversions unitConverters = null; // converter
	private UnitConversion unitConverter = null; // current converter
	private String parameterId = null;
	private String locationId = null;
	private String unit = null;
	/**
	 * read() sets firstForecast and lastForecast to 0; a reset puts lastAccesedForecast one below
	 * firstForecast, so each selection allows exactly one array.
	 */
	private int firstForecast = UNDEFINED;
	private int lastForecast = UNDEFINED;
	private int lastAccesedForecast = UNDEFINED;

	private String fewsUnit;
	
	public TtrrTimeSeriesReader(String filename) {
		if (filename == null) 
			throw new IllegalArgumentException("Argument 'filename' is null.");
		this.filename = filename;
	}
	
	public TtrrTimeSeriesReader(String filename, UnitConversions unitConverters) {
		this(filename);
		this.unitConverters = unitConverters;
	}

	public String getFilename() {
		return filename;
	}

	public void setTimeZone(TimeZone timeZone) {
		dateFormat.setTimeZone(timeZone);
	}

	public TimeZone getTimeZone() {
		return dateFormat.getTimeZone();
	}
	
	public boolean getIsValid(){
		return isValid;
	}


  	public int[] getColumnWidths() {
		return columnWidths;
	}
  	
	public void setColumnWidths(int[] columnWidths) {
		this.columnWidths = columnWidths;
	}

	// Implementation of TimeSeriesReader
	public void read() throws TimeSeriesImportException {
	    // initiate firstForecast and lastForecast (can browse only thru forecast 0)
		firstForecast=0;
		lastForecast=0;

		try {	
			// A missing file is logged and leaves isValid false instead of throwing, so
			// hasNextTimeSeriesArray then returns false for every selection.
			reader = new FixedWidthReader(filename);
		} catch (FileNotFoundException e) {
			log.error(filename + "  not found.");
			isValid=false;
			return;
		}
		// The prefix is set before readFile runs, so lines starting with "?" are skipped from the
		// first line on.
		reader.setCommentLinePrefix(commentLinePrefix);
	
		try {
			readFile();
		}
		catch (IOException e) {
			log.error("Error while reading the file "+filename+" : "+e.getMessage());
			isValid=false;
			return;
		}
		isValid=true;
	}

	public void close() throws TimeSeriesImportException {
		if (reader == null) return;
		try {
			reader.close();
		} catch (IOException e) {
			throw new TimeSeriesImportException("Cannot close file" + filename);
		}
	}
	
	// Not used here
	public void setLocations(LinkedHashMap ids) {}

	// Not used here
	public void setParameters(LinkedHashMap ids) {}


	public void setParameter(String parameterId) {
		if (parameterId == null) 
			throw new IllegalArgumentException("Argument 'parameterId' is null.");
		// Clearing the unit here means setUnit must be called after setParameter and setLocation,
		// not before, or its value is lost.
		resetProperties();
		resetReadTrack();
		this.parameterId = parameterId;
	}
	
	public void setLocation(String locationId) {
		if (locationId == null) 
			throw new IllegalArgumentException("Argument 'locationId' is null.");
		this.locationId = locationId;
		resetProperties();
		resetReadTrack();
	}

	public boolean hasNextTimeSeriesArray() {
		// Example: after a reset lastAccesedForecast is -1 and lastForecast is 0, so this holds
		// once; the next getTimeSeriesArray raises the counter to 0, and it stays false until
		// another setter resets it.
		if (isValid && parameterId!=null  && locationId!=null && lastAccesedForecast<lastForecast ) {
			return true;
		}
		return false;
	}  

	public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
		TimeSeriesArray array = null;
		if (hasNextTimeSeriesArray()) {
			// The counter advances even when the pair is not in the file, so an absent pair uses
			// up the selection and the call returns null.
			lastAccesedForecast++;
			if (isParameterLocationInFile()) {
				array = getTimeSeriesArray(parameterId,locationId);
			}
		}	    
		return array;
	}
			
	public void setUnit(String unit) {
		if (unit == null) 
			throw new IllegalArgumentException("Argument 'unit' is null.");
		this.unit = unit;
		resetReadTrack();
	}

	public void setFewsUnit(String unit) {
		if (unit == null) 
			throw new IllegalArgumentException("Argument 'unit' is null.");
		this.fewsUnit = unit;
		resetReadTrack();
	}

	// not used
	public void setRecordTimeIgnore(boolean recordTimeIgnore) {}

	// not used
	public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {}

	// not used
	public void setGeometry(Geometry geometry) {}


	// construct an array of columnstring returned from method readLineTrimeElements
	private void readFile() throws IOException {
		String[] items;
		TimeValue dataItem;
		String parameterId;
		String locationId;
		float rainValue;
		float tempValue;
		float value;
		int sequence;

		// Each line is split by columnWidths into trimmed fields; null marks the end of the file.
		while ((items=reader.readLineTrimeElements(columnWidths)) != null) {

		// Check date item			
		// Lines with an invalid date are skipped with a warning
			long time;
			try {
				time = dateFormat.parse(items[DATECOLUMN]).getTime();				
			} catch (ParseException e) {
				log.warn("File contains invalid date at line: " + reader.getLineNumber());
				continue;
			}
		// Copy id location item
			locationId = items[LOCATIONCOLUMN];
		// Parse rainfall and temperature
		// rainfall or temperature found. value is copied to value
			rainValue = parseValue(items[RAINCOLUMN]);
			tempValue = parseValue(items[TEMPCOLUMN]);
			//REVIEW handle case both rain and temperature are valid

			if (rainValue>externMissingValue) {
				parameterId = RAINID;
				if (rainValue>externMissingRainValue) {
					value = rainValue;
				} else if (rainValue==-1){
					value=0;
				} else {
					continue;
				}
			} else if (tempValue>externMissingValue) {
				parameterId = TEMPID;
				value = tempValue;
			} else {
				continue;
			}

		// Add location and parameter to the reader lists and create a new data block
			if (locationId.length()>0 && parameterId.length()>0) {
				sequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId,parameterId);
				// A sequence of 0 means the pair is new; it is registered and an empty block is
				// appended, so block index sequence-1 matches the metadata order as long as both
				// grow together.
				if (sequence==0) {
					tmsReaderMetadata.addLocationParameter(locationId,parameterId);
                //set sequence to the latest addition
					sequence = tmsReaderMetadata.getLocationParameterCount();
                //add new datablock. sequence works as datablock index
					
					tmsReaderData.addDataBlock(new ArrayList<TimeValue>());
				}
			} else {
				log.warn("File contains invalid record at line: " + reader.getLineNumber());
				continue;
			}
		// add item to the data block
			dataItem = new TimeValue(time,value);
			tmsReaderData.addItemToDataBlock(sequence-1, dataItem);
		}
		return;     
	}

	private float parseValue(String valueText) {
		float value = missingValue;
		if (valueText != null && valueText.length() > 0) {
			try {
				value = Float.parseFloat(valueText);
			} catch (NumberFormatException e) {
				// Negative infinity is below -999, so an unparsable field counts as missing, just
				// like an empty one.
				value = Float.NEGATIVE_INFINITY;
			}
		}
		return value;
	}

	// default constructing of a time series 
	// (non-equidistant time step. No meta data)
	private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId,String unit,int capacity) {
		TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, parameterId,unit);
	// capacity is one more than the number of data items
		TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor,NoneEquidistantTimeStep.INSTANCE,capacity+1);
		return tmsArray;
	}
	// extract time series
	private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray){
		long date;
		float value;
		boolean done=true;
		TimeValue timeValue;
		
		for (int count=0;   count<dataBlock.size();   count++) {
			timeValue = (TimeValue)dataBlock.get(count);
			date = timeValue.getTime();
			value = timeValue.getValue();
			// converter may not be instantiated (no in/out conversion)
			if (unitConverter != null) value = unitConverter.convert(value);
			System.out.print("\n"+new Date(date)+", "+value);
			tmsArray.putOriginal(date, value);
		}
		return done;
	}

	private TimeSeriesArray getTimeSeriesArray(String parameterId,String locationId){
		TimeSeriesArray tmsArray = null;
		ArrayList dataBlock;
		String fileUnit;
	
		// Without a unit from setUnit, the series is labelled "unknown".
		if (unit!=null) {
			fileUnit = unit;
		} else {
			fileUnit = unknownUnit;
		}

		// converter from the file unit to the FEWS unit
		if (unitConverters!=null && unit!=null) {
				// When a converter applies, the series is labelled with the converter's output
				// unit rather than the file unit.
				unitConverter=unitConverters.getUnitConverter(unit,fewsUnit);
				fileUnit = unitConverter.getOutputUnitType();
		}

		// get datablock connected with this locationParameter
		int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId,parameterId);
		// The metadata sequence is 1-based and the block list is 0-based, hence the minus one.
		dataBlock = tmsReaderData.getDataBlock(dataSequence-1);
		if (dataBlock != null) {
			tmsArray = initiateTimeSeriesArray(parameterId, locationId,fileUnit, dataBlock.size());
			if (!fillTimeSeriesArray(dataBlock, tmsArray))  tmsArray = null;
		}
		return tmsArray;
	}

	private void resetReadTrack() {
		// This uses firstForecast as read() set it; before read() it is -1, so a setter called
		// earlier starts the track at -2.
		lastAccesedForecast = firstForecast-1;
	}

	private void resetProperties() {
		unit=null;
		unitConverter=null;
	}

	private boolean isParameterLocationInFile(){
		return tmsReaderMetadata.locationParameterExists(locationId,parameterId);
	}
}
