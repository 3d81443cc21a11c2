package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ColumnDefinition;
import nl.ixvodex.fews.castor.WapdaTimeSeriesReaderComplexType;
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
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class WAPDATelemetricTimeSeriesReader implements TimeSeriesReader {

	private static final Logger log = Logger.getLogger(WAPDATelemetricTimeSeriesReader.class);

	/** The name of this reader, used to define the plugin in the general adapter configuration file. */
	public static final String readerType = "WAPDATelemetric";

	private boolean logSystemEvent = true;
	
	/** Units text when no units are defined. */
	private static final String unknownUnit = "unknown";

	/** Generic default or NA value. */
	private static final int UNDEFINED = -1;

	/** Start/end time when not defined. */
	private static final long TIME_UNDEFINED = Long.MIN_VALUE;

	/** Char that indicates missing data */
	private static final char MISSING_CHAR = '/';

	/** Column separator char */
	private char columnSeparatorChar = ',';

	/** Missing value */
	private float missingValue = Float.NaN;

	/** Dateformat for import */
	private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

	private DateFormat testDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Is the file valid */
	private boolean isValid = false;

	/** When too much issues */
	private boolean hasValidData = true;

	/** Reader for the data file */
	private CsvReader reader = null;

	/** Metadata object to store metadata of the content list */
	private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();

	/** Data object to store the data blocks read from the file */
	private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

	/** Name of file to read from */
	private String filename = null;

	/** File with configuration info for this reader */
	private File configurationFile = null;

	/** Unit converters class to get unit converters */
	private UnitConversions unitConverters = null;

	/** Current unit converter */
	private UnitConversion unitConverter = null;

	/** parameters in the view file */
	@SuppressWarnings("unchecked")
	private ArrayList fileParameters = new ArrayList();

    /** The data set containing all observation types to distinguish between
     * instant and accumulative observations. */
    private final HashMap precipObservationTypes = new HashMap();

	/** IDs to filter parameters for the PI data set */
	private LinkedHashMap parameterIds = null;

	/** IDs to filter locations */
	private LinkedHashMap locationIds = null;

	/** Current parameter ID */
	private String parameterId = null;

	/** Current location ID */
	private String locationId = null;

	/** Current unit */
	private String unit = null;

	/** First forecast to read */
	private int firstForecast = UNDEFINED;

	/** Last forecast to read */
	private int lastForecast = UNDEFINED;

	/** Last forecast accessed */
	private int lastAccesedForecast = UNDEFINED;

	/** The array of time series arrays to be written */
	private TimeSeriesArrays timeSeriesArrays = null; 

	/** Configuration definitions of columns */
	private Map columnDefinitionMap;
	
    /** Target unit */
    private String fewsUnit = null;


	/**
	 * Initializes a new instance of WAPDATelemetricTimeSeriesReader.
	 *
	 * @param filename the name of the file to read.
	 * @param configurationFile Configuration file for this reader
	 * @throws IllegalArgumentException if filename is null.
	 */
	public WAPDATelemetricTimeSeriesReader(String filename, File configurationFile) {
		if (filename == null) {
			throw new IllegalArgumentException("Argument 'filename' is null.");
		}
		
		this.filename = filename;
		this.configurationFile = configurationFile;
		// The configuration is parsed once, here, before any data file is opened; read() relies on
		// columnDefinitionMap being filled.
		if (!initializeConfiguration(this.configurationFile)) {
			//without a valid configuration nothing will be read
			this.configurationFile = null;
		}

		timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 10);

	}

	/**
	 * Initializes a new instance of WAPDATelemetricTimeSeriesReader.
	 *
	 * @param filename the name of the file to read.
	 * @param configurationFile Configuration file for this reader
	 * @param unitConverters   UnitConverter class
	 * @throws IllegalArgumentException if filename is null.
	 */
	public WAPDATelemetricTimeSeriesReader(String filename, File configurationFile, UnitConversions unitConverters) {
		this(filename, configurationFile);
		this.unitConverters = unitConverters;
	}


	/**
	 * @return the absolute file name. The file name may not exist in the file system.
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Sets the application timezone.
	 */
	public void setTimeZone(TimeZone timeZone) {
		// Parsing happens in read(), so the zone must be set before read() to affect the stored
		// times.
		dateFormat.setTimeZone(timeZone);
	}

	/**
	 * Returns the application timezone.
	 */
	public TimeZone getTimeZone() {
		return dateFormat.getTimeZone();
	}

	/**
	 * Sets a list of locations to import. Ignored.
	 */
	public void setLocations(LinkedHashMap ids) {
		this.locationIds = ids;
	}

	/**
	 * Sets a list of parameters to import.
	 */
	public void setParameters(LinkedHashMap ids) {
		this.parameterIds = ids;
	}

	/**
	 * Sets a grid start point. Ignored.
	 */
	public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {

	}

	/**
	 * Sets a grid geometry. Ignored.
	 */
	public void setGeometry(Geometry geometry) {

	}

	/**
	 * @return whether the file was read successfully.
	 */
	public boolean getIsValid() {
		return isValid;
	}

	/**
	 * Closes the file. No file access is allowed after this.
	 * @throws TimeSeriesImportException if an error occurs.
	 */
	public void close() throws TimeSeriesImportException {

		// reader stays null when read() returned early or could not open the file, so close is
		// then a no-op.
		if (reader == null) {
			return;
		}

		try {
			reader.close();
		} catch (IOException e) {
			throw new TimeSeriesImportException("Cannot close file" + filename);
		}

	}

	/**
	 * Reads and parses the file.
	 *
	 * @throws TimeSeriesImportException if an error occurs.
	 */
	public void read() throws TimeSeriesImportException {

		boolean done = true;
		// Both bounds are 0, so once resetReadTrack runs after read, lastAccesedForecast is -1 and
		// exactly one array is served per location/parameter/unit selection.
		firstForecast = 0;
		lastForecast = 0;

		// The constructor cleared configurationFile when the configuration was unusable. Returning
		// here leaves isValid false, so hasNextTimeSeriesArray stays false.
		if (configurationFile == null) {
			return;
		}

		try {
			reader = new CsvReader(filename);
		} catch (FileNotFoundException e) {
			done = false;
			log.error(filename + "  not found.");
		}

		if (done) {
			reader.setColumnSeparatorChar(columnSeparatorChar);
			try {
				if (!parseFile(filename)) {	
					done = false;
					log.error("The file " + filename + " has unknown format.");
				}
			} catch (IOException e) {
				done = false;
				log.error("Error while reading the file " + filename + " : " + e.getMessage());
			}
		}


		if (done) {
			isValid = true;
		}

	}

	/**
	 * Parses temporary data from file
	 */
	private boolean parseFile(String filename) throws IOException
	{
		boolean done = true;
		TimeValue dataItem = null;
		String locId;
		String parId;
		String line;
		long time;
		String[] substr;
		int i;
		Integer column;
        Map columnParam;  //Map with columnNr as key and parId as value
        float value;
        int lineCount = 0;
        int columnNr = 0;
        
		while ((line = reader.readLine()) != null) {
			lineCount++;

			// Fields: 0 date, 1 time, 2 location id, 3 a code that is never read; values start at
			// index 4.
			substr = TextUtils.splitString(line, ',');
			// At least one value field is needed. A line with exactly 4 fields is skipped without
			// a log entry; fewer than 4 is logged below.
			if (substr.length > 4 ) {
				
				locId = substr[2];
				//proceed only if current locationId is defined in the reader configFile
				if (columnDefinitionMap.get(locId) != null) {				
					//parse time
					time = parseDate(substr[0],substr[1]);
					// Long.MIN_VALUE marks an unparsable date or time. parseDate has already
					// logged it, so the line is dropped here without a further message.
					if (time != Long.MIN_VALUE) {
						columnParam = (Map) columnDefinitionMap.get(locId);
						//put data from lineString to data structures
						columnNr = 0;
						// Configured column numbers are 1-based from the first value field. For
						// "01/15/09,08:00:00,L1,X,12.5,3.0", column 1 is 12.5 and column 2 is 3.0.
						for (i=4; i<substr.length; i++) {
							columnNr++;						
							column = new Integer(columnNr);
							if (columnParam.get(column) != null) {
								parId = (String)columnParam.get(column);
								//process only if column is used for a particular parameterId
								value = parseValue(substr[i]);
								// NEGATIVE_INFINITY means the text was not a number. An empty
								// field arrives as missingValue (NaN) and is stored like any other
								// value.
								if (value != Float.NEGATIVE_INFINITY) {
									//take value										
									dataItem = new TimeValue(time, value);
									storeValue(locId, parId, dataItem);
								}
								else {
									//error - could not parse value from given string
									log.error("Cannot parse value for parameter " + parId + 
											" and location " + locId + " from the line (invalid format ?): " + line);
								}								
							}
							
						}
						// columnNr is the number of value fields on the line, not the number
						// matched. With 3 columns configured and 2 value fields present, this
						// warns.
						if (columnNr < columnParam.size()) {
							//warning - there are not all parameters values present in the line from file, but configured in cofig file.
							log.warn(String.valueOf(columnParam.size()) + " parameters configured in reader config-file for location " +
									locId + ", but only "+ String.valueOf(columnNr)
									+ " values present in the line nr."+ String.valueOf(lineCount) + ": " + line); 
						}
											
					}					
				}	
			}
			else {
				if (substr.length < 4) {
					log.error("Line nr." + String.valueOf(lineCount) + 
							" - invalid format."+
							"It should contain at least 4 columns (date,time,locID,code): "+ line);
				}				
			}				
		}

		return done;

	}

	private void storeValue(String locId, String parId, TimeValue dataItem) {

		// Sequences are 1-based and a value below 1 is treated as "pair not yet registered". The
		// new pair's sequence is the pair count after adding it.
		int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locId, parId);
		if (sequence < 1) {
			tmsReaderMetadata.addLocationParameter(locId, parId);
			sequence = tmsReaderMetadata.getLocationParameterCount();
			// The data block is appended together with the metadata entry, so block index sequence
			// - 1 always lines up with the pair's sequence. Keep these two steps together.
			tmsReaderData.addDataBlock(new ArrayList());			
		}
		tmsReaderData.addItemToDataBlock(sequence -1, dataItem);
	}

	/**
	 * Set the current plugin to operate at this locationId. The first calls are to determine
	 * properties for this locationId, the next call will start writing the data set.
	 * @param locationId the new location id.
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
	 * Set the current plugin to operate at this parameterId. The first calls are to determine
	 * properties for this parameterId, the next call will start writing the data set.
	 * @param parameterId the new parameter id.
	 */
	public void setParameter(String parameterId) {

		if (parameterId == null) {
			throw new IllegalArgumentException("Argument 'parameterId' is null.");
		}

		// resetProperties clears the unit, so setUnit must be called after
		// setLocation/setParameter for the unit to take effect.
		resetProperties();
		resetReadTrack();
		this.parameterId = parameterId;
	}

	/**
	 * Set the current plugin to operate at this unit. The first calls are to determine
	 * properties for this unit, the next call will start writing the data set.
	 *
	 * It is the caller's responsibility to set a conversion unit if the dataset has
	 * multiple units and a conversion is needed.
	 * @param unit the new unit id.
	 */
	public void setUnit(String unit) {

		if (unit == null) {
			throw new IllegalArgumentException("Argument 'unit' is null.");
		}

		this.unit = unit;
		resetReadTrack();
	}

	/**
	 * Sets unit of target timeseries
	 */
	public void setFewsUnit(String unit) {
		if (unit == null) {
			throw new IllegalArgumentException("Argument 'unit' is null.");
		}
		this.fewsUnit = unit;
		resetReadTrack();
	}

	/**
	 * Set the behaviour of this reader class to ignore time specification of dates. Ignored.
	 */
	public void setRecordTimeIgnore(boolean recordTimeIgnore) {
	}

	/**
	 * Test if there is a next time series array.
	 */
	public boolean hasNextTimeSeriesArray() {
		// isValid is only true after a complete successful parse, so nothing is served from a
		// partially read file.
		if (isValid && parameterId != null && locationId != null && lastAccesedForecast < lastForecast) {
			return true;
		}
		else return false;
	}

	/**
	 * Get the next time series array
	 */
	public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {

		TimeSeriesArray array = null;

		if (hasNextTimeSeriesArray()) {
			
			// The counter advances even when the pair is absent from the file, so a missing pair
			// yields null once and then hasNextTimeSeriesArray turns false.
			lastAccesedForecast ++;
			
			if (isParameterLocationInFile()) {

				array = getTimeSeriesArray(parameterId, locationId);

			}
		}

		return array;
	}

	/**
	 * Tests if the current parameter and locationId are defined in the current file.
	 */
	private boolean isParameterLocationInFile() {

		boolean isInFile = true;

		if (!tmsReaderMetadata.locationParameterExists(locationId, parameterId)) {
			isInFile = false;
		}

		return isInFile;
	}

	/**
	 * Resets the chain of time series to get.
	 */
	private void resetReadTrack() {
		lastAccesedForecast = firstForecast - 1;
	}

	/**
	 * Resets file properties just after a new location and parameter id are assigned.
	 */
	private void resetProperties() {
		this.unit = null;
	}

	/**
	 * Creates an ITimeSeriesArray object with the given id.
	 *
	 * @param parameterId the parameterId as defined in the view file.
	 * @param locationId the location id of the table.
	 * @return dataSet the ITimeSeriesArray with the given name or null if not found.
	 * @throws TimeSeriesImportException if the data cannot be parsed.
	 */
	@SuppressWarnings("unchecked")
	private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) throws TimeSeriesImportException {

		TimeSeriesArray tmsArray = null;
		int dataSequence;

		String fileUnit;
		if (unit != null) {
			fileUnit = unit;
		}
		else {
			fileUnit = unknownUnit;
		}

		unitConverter = null;
		// A converter is looked up only when both converters and a unit are present; the
		// descriptor then carries the converter's output unit instead of the file unit.
		if (unitConverters != null && unit != null) {
			unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
			fileUnit = unitConverter.getOutputUnitType();
		}

		dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);

		// Sequence is 1-based and block indices are 0-based, matching storeValue.
		ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence -1); 
		if (dataBlock != null) {

			tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());

			if (!fillTimeSeriesArray(dataBlock, tmsArray)) {
				tmsArray = null;
			}

		}

		return tmsArray;
	}

	/**
	 * Creates an ITimeSeriesArray for use by other methods.
	 */
	private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity) {

		TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);

		// One slot more than the number of stored values.
		TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity+1);
		return tmsArray;
	}

	/**
	 * Fill the created TimeSeriesArray with dataBlock elements
	 * @param dataBlock the array with data to fill in the TimeSeriesArray
	 * @param tmsArray the TimeSeries array to fill up
	 * @return True if no exceptions within the method scope detected
	 */
	private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {

		boolean done = true;
		long date = 0;
		float value = 0;

		System.out.print("\n zone date:"+getTimeZoneName(dateFormat.getTimeZone()));

		for (int count = 0; count < dataBlock.size(); count++) {

			TimeValue timeValue = (TimeValue) dataBlock.get(count);
			date = timeValue.getTime();
			value = timeValue.getValue();
			if (unitConverter != null) {
				value = unitConverter.convert(value);
			}
			//Test only
			System.out.println("\nwapdat:"+testDateTimeFormat.format(new Date(date)) + " " + value);

			tmsArray.putOriginal(date, value);

		}

		return done;

	}

	/**
	 * Transforms string representation of the date and time to milliseconds,
	 * or Long.MIN_VALUE when they cannot be parsed.
	 * @param strDateIn String representing date
	 * @param strTimeIn String representing time
	 */
	private long parseDate(String strDateIn, String strTimeIn) {

		long date = Long.MIN_VALUE;

		if (strDateIn != null && strTimeIn != null) {


			String strDate = strDateIn.trim();
			String strTime = strTimeIn.trim();

			// Both trimmed parts need at least 5 characters, e.g. "01/15/09" and "08:00:00";
			// shorter text is reported as a bad format.
			if (strDate.length() > 4 && strTime.length() > 4 ) {

				String strDateTime = strDate + " " + strTime;
				try {
					// The format is lenient by default, so out-of-range fields such as month 13
					// roll over instead of failing.
					date = dateFormat.parse(strDateTime).getTime();
				}
				catch (ParseException ex) {					
					date = Long.MIN_VALUE;
				}
			}
		}
		if (date == Long.MIN_VALUE) {
			log.error("The date and/or time format is not correct: " + strDateIn + "," + strTimeIn);
		}
		return date;
	}

	/**
	 * Transforms string representation of the value to the float.
	 * Returns the missing value when the text is empty and
	 * Float.NEGATIVE_INFINITY when it cannot be parsed.
	 */
	private float parseValue(String buffer) {

		float value = Float.NEGATIVE_INFINITY;
		String valueText;

		if (buffer != null) {

			valueText = buffer.trim();

			if (valueText.length() > 0) {
				try {
					value = Float.parseFloat(valueText);
				}
				catch (NumberFormatException e) {
					value = Float.NEGATIVE_INFINITY;
				}
			}
			else {
				value = missingValue;
			}
		}


		return value;

	}

	/**
	 * Checks the configuration file and initializes set up of the file columns
	 * @param configFile File object with path to the configuration file
	 * @return boolean - was initilalisation completed successfully at the end
	 */
	private boolean initializeConfiguration(File configFile) {

		boolean done = false;

		if ( configFile != null) {
			if (!configFile.exists()) {
				log.error("This reader configuration file does not exist: "+ configFile.getAbsolutePath());
			}
			else {
				columnDefinitionMap = unmarshalConfiguration(configFile);
				if (columnDefinitionMap != null) {
					if (columnDefinitionMap.size() > 0) {
						done = true;
					}
					else log.error("The reader config-file does not contain any data !");
				}
			}
		}
		else {
			log.error("No reader configuration file specified !");
		}
		return done;
	}

	/**
	 * Gets complex types filled in with the data from the configuration file
	 * @return Map of column definitions per location, or null if the configuration is invalid
	 */
	private Map unmarshalConfiguration(File configurationFile) {


		Map columnDefinitionMap = null;

		try (Reader reader = new BufferedReader(new FileReader(configurationFile))) {

			Unmarshaller unmarshaller = new Unmarshaller(WapdaTimeSeriesReaderComplexType.class);
			InputSource source = new InputSource(reader);
			// The system id gives the parser the file path as base for relative references and for
			// error locations.
			source.setSystemId(configurationFile.toString());
			WapdaTimeSeriesReaderComplexType wapdaTimeSeriesReaderComplexType = (WapdaTimeSeriesReaderComplexType)unmarshaller.unmarshal(source);

			columnDefinitionMap = createColumnDefinitionMap(wapdaTimeSeriesReaderComplexType.getColumnDefinition());
		}
		catch (Exception e) {
			columnDefinitionMap = null;
			log.error("The reader configuration is invalid:\n" + e.getMessage());
		}

		return columnDefinitionMap;

	}

	/**
	 * Creates Map locationParameterColumMap for searching columns by location and parameter
	 * Each element is a Map, which connects column number with parameterId
	 * Element key is locationId 
	 * @param columnDefinition the column definitions from the configuration file
	 * @return Map with element keys = locationId, and their Map values each
	 */
	private Map createColumnDefinitionMap(ColumnDefinition[] columnDefinition) {
		
		String locId;
		String parId;
		int col; //column number
		
        Map locationMap = new HashMap();  //Map without any elements yet
        Map columnParam;  //Map with columnNr as key and parId as value
	
		//Check if there are any columns defined
		if (columnDefinition == null) {
			//return empty map
			return locationMap;
		}

		int n = columnDefinition.length;
		for (int i=0; i<n; i++) {
			locId = columnDefinition[i].getLocationId().trim();
			parId = columnDefinition[i].getParameterId().trim();
			col = columnDefinition[i].getColumn();
			
			//check validity
			if (locId.length()<1 || parId.length()<1 || col<1) {
				// A single invalid entry discards every entry read so far. The null result makes
				// initializeConfiguration return false, so the reader reads nothing.
				locationMap = null;
				log.error("Invalid data in reader-config file. LocId, parId, column: "+	locId + "," + parId + "," + String.valueOf(col));
				break;
			}
			
			Integer column = new Integer(col);
			
			if (locationMap.get(locId) != null ) {
				columnParam = (Map)locationMap.get(locId);
				//Element for such locid alerady exists
				if (columnParam.get(column) == null) {
					//the column is not already defined (in the reader-config file)
					columnParam.put(column, parId);
				}
				else {
					//the column is already defined- problem!!!
					log.error("Column defined more than once in reader config-file. Loc,par, column:" + locId + "," + parId + "," + column.toString());
				}
			}
			else {
				//add new element for locId with first pair column,parId inside
				columnParam = new HashMap();
				columnParam.put(column, parId);
				locationMap.put(locId, columnParam);
			}
			
		}
		
		return locationMap;
		
	}

	//Inner classes
	/**
	 * Class for object - couple of value and its timestamp
	 */	
	private class TimeValue {

		private long time = 0;
		/**
		 * This default is always overwritten by the constructor.
		 */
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
	
	  /**
	   * Usefull when daylight savings time is possible.
	   * @param zone the time zone
	   * @return String Returns StandardName if daylight savings can not occur,
	   *         Otherwise either the daylight or standard name is returned based
	   *         on the current date
	   */
	  private String getTimeZoneName(TimeZone zone)
	  {
	    boolean isSummerTime = false;

	    // Only zones that use daylight time can report the summer name, and the choice is based on
	    // the current date, not on the data's dates.
	    if (zone.useDaylightTime())
	      isSummerTime = zone.inDaylightTime(new Date());
	    
	    return zone.getDisplayName(isSummerTime, TimeZone.SHORT);
	  }

	
}
