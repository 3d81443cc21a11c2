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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Reads blocks that each begin with a "%ASCI" line, name location and parameter in a "%HBCH" line,
 * give the unit in a later "%" line, and end with tab-separated "date time value" rows. read()
 * indexes the whole file, and each getTimeSeriesArray call builds the array for the location and
 * parameter currently set.
 */
public class SHDTimeSeriesReader implements TimeSeriesReader
{

	/**
	 * Logger for this class
	 */
	private static final Logger log = Logger.getLogger(SHDTimeSeriesReader.class);

	/**
	 * Identification string of this reader.
	 */
	public final static String readerType = "SHD";

	private boolean logSystemEvent = false;

	/**
	 * Unit used when the file specifies none.
	 */
	public final static String unknownUnit = "unknown";

	private final static int UNDEFINED = -1;

	private String commentLinePrefix = "#";

	private char columnSeparatorChar = ' ';

	private char quoteChar = '"';

	private float missingValue = Float.NaN;

	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	private boolean isValid = false;

	private CsvReader reader = null;

	private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();

	private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

	private String filename = null;

	private TimeSeriesArrays timeSeriesArrays = null;

	private UnitConversions unitConverters = null; // unit converters read form
													// configuration file

	private UnitConversion unitConverter = null; // unit converter to be used

	private String parameterId = null;

	private String locationId = null;

	private String unit = null;

	// Specifies what forecasts are desired. If first forecast is
	// defined as 1, second as 2, ...
	private int firstForecast = UNDEFINED;

	private int lastForecast = UNDEFINED;

	private int lastAccesedForecast = UNDEFINED;

	// unit the imported values are converted to
	private String fewsUnit = null;

	/**
	 * @param filename
	 */
	public SHDTimeSeriesReader(String filename)
	{
		super();
		if (filename == null)
		{
			throw new IllegalArgumentException(
					"Aegument 'filename' is null.");
		}
		this.filename = filename;

		timeSeriesArrays = new TimeSeriesArrays(
				TimeSeriesDescriptor.class, 10);
	}

	/**
	 * 
	 * @param filename
	 * @param unitConverters
	 */
	public SHDTimeSeriesReader(String filename,
			UnitConversions unitConverters)
	{
		this(filename);

		this.unitConverters = unitConverters;
	}

	/**
	 * @return name of the read file
	 */
	public String getFilename()
	{
		return filename;
	}

	/**
	 * Sets the timezone used to parse the dates in the file.
	 * 
	 * @param timeZone
	 */
	public void setTimeZone(TimeZone timeZone)
	{
		
		dateFormat.setTimeZone(timeZone);
	}

	/*
	 * Returns GMT since the timezone is not present in the timeSeries text. @return GMT
	 */
	public TimeZone getTimeZone() {
		return DateUtils.GMT;
	}

	/**
	 * Does nothing since the locationIds are present in the timeSeries text.
	 * @param ids
	 */
	public void setLocations(LinkedHashMap ids) {
	}

	/**
	 *Does nothing since the parameterIds are present in the timeSeries text.
	 *
	 * @param ids
	 */
	public void setParameters(LinkedHashMap ids) {
	}

	/**
	 * Does nothing, since not present.
	 * 
	 * @param gridStartPointDataItem
	 */
	public void setGridStartPoint(
			GridStartPointSimpleType gridStartPointDataItem)
	{
	}

	/**
	 * Dow nothing, since not present.
	 * 
	 * @param geometry
	 */
	public void setGeometry(Geometry geometry)
	{
	}

	/**
	 * Returns true if the current file is valid.
	 * 
	 * @return boolean true if valid
	 */
	public boolean getIsValid()
	{
		
		return isValid;
	}

	/**
	 * Closes teh file.
	 * 
	 * @throws TimeSeriesImportException
	 */
	public void close() throws TimeSeriesImportException 
	{
		try
		{
			if (reader != null)
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			throw new TimeSeriesImportException(
					"Cannot close file" + filename);
		}
	}

	/**
	 * Reads the file.
	 * 
	 * @throws TimeSeriesImportException
	 */
	public void read() throws TimeSeriesImportException 
	{
		boolean done = false; 

		// There is exactly one series per selection. Both bounds are 0, so getNumberOfTimeSeries
		// returns 1 once the file is valid.
		firstForecast = 0;
		lastForecast = 0;

		try
		{
			
			// A missing file is only logged, and isValid stays false.
			reader = new CsvReader(filename);
			done = true;
		}
		catch (FileNotFoundException e)
		{
			log.error(filename + "  not found.");
		}

		if (done)
		{
			reader.setColumnSeparatorChar(columnSeparatorChar);
			reader.setCommentLinePrefix(commentLinePrefix);
			reader.setQuoteChar(quoteChar);

			try
			{
				if (!readFile())
				{
					done = false;
					log.error("The file " + filename + " has unknown format.");
				}
			}
			catch (IOException e)
			{
				done = false;
				log.error("Error while reading the file " + filename
						+ " : " + e.getMessage());
			}
		}

		if (done)
		{
			isValid = true;
		}
	}

	/**
	 * Reads the file.
	 * 
	 * @return true if any data block was found
	 * @throws IOException
	 */
	private boolean readFile() throws IOException 
	{
		boolean done = false; 
		boolean anyDataFound = false; 
		int lineCount;
		char headerChar = '%'; 
			
		String line; 

		lineCount = 0;
		String locationId = null;
		String parameterId = null;
		String unit = null;
		ArrayList dataBlock = new ArrayList();

		while ((line = reader.readLine()) != null)
		{
			lineCount++;
			String buffer = line.trim();

			// Only the first five characters are compared, case ignored, so "%ASCII" and "%ascii"
			// both match "%ASCI".
			String key = buffer.substring(0, Math.min(5, buffer.length())); 
			// check whether one of the keys is in the line.
			if (key.compareToIgnoreCase("%ASCI") == 0) // if line contains the block separator
			{
				// check if an earlier data block has been handled but not yet
				// added to index lists
				if (locationId != null && parameterId != null)
				{

					if (unit == null)
					{
						// A block without a unit line is still indexed, under "unknown".
						unit = unknownUnit;
					}
					tmsReaderMetadata.addLocationParameter(locationId, parameterId,
							unit);
					tmsReaderData.addDataBlock(dataBlock);
					anyDataFound = true;
				}

				// ready for next data block to be handled
				lineCount = 1;
				// The separator counts as line 1 of the new block, so the unit line checked below
				// is the block's third line. Data lines of a block whose "%HBCH" line was missing,
				// or had fewer than three '-' parts, are dropped here.
				locationId = null;
				parameterId = null;
				unit = null;
				dataBlock = new ArrayList();
			}
			else if (key.compareToIgnoreCase("%HBCH") == 0) // if line contains locationId
			{
				// For example, "%HBCH - L1 - Q" gives location "L1" and parameter "Q" after
				// trimming.
				String[] parts = TextUtils.splitString(line, '-'); 

				if (parts.length >= 3) 
				{
					locationId = parts[1].trim();
					parameterId = parts[2].trim();
				}
			}
			else if (lineCount == 3 && key.length() > 0 && (key.charAt(0) == headerChar)) // if line contains unit
			{
				// Only reached on the third line when it was not a separator or "%HBCH" line. For
				// example, "% x - y - m3/s" gives unit "m3/s".
				String[] parts = TextUtils.splitString(line, '-');

				if (parts.length >= 3)
				{
					unit = parts[2].trim();
				}
			}
			else if (key.compareToIgnoreCase("%") != 0) // is a true data line
			{
				dataBlock.add(buffer);
			}
		}

		// check if any leftover data needs to be stored
		if (locationId != null && parameterId != null)
		{
			// The last block has no separator after it, so it is stored here.
			if (unit == null)
			{
				unit = unknownUnit;
			}
			tmsReaderMetadata.addLocationParameter(locationId, parameterId, unit);
			tmsReaderData.addDataBlock(dataBlock);
			anyDataFound = true;
		}

		if (anyDataFound)
		{
			done = true;
		}

		return done;
	}

	/**
	 * @return number of time series in the file.
	 */
	public int getNumberOfTimeSeries()
	{
		if (isValid)
		{
			// return number of desired forecasts;
			return lastForecast - firstForecast + 1;
		}
		else
		{
			return 0;
		}

	}

	/**
	 * Sets the parameter id of the time series to read.
	 * 
	 * @param parameterId
	 */
	public void setParameter(String parameterId)
	{
		if (parameterId == null)
		{
			throw new IllegalArgumentException(
					"Argument 'parameterId' is null.");
		}

		resetProperties();
		resetReadTrack(); // reset location-parameter combinations read
							// already (created in current dataBlock)
		this.parameterId = parameterId;
	}

	/**
	 * @param locationId
	 */
	public void setLocation(String locationId)
	{
		if (locationId == null)
		{
			throw new IllegalArgumentException(
					"Argument 'locationId' is null.");
		}

		this.locationId = locationId;
		resetProperties();
		resetReadTrack(); // reset location-parameter combinations read
							// already
	}

	/**
	 * @param unit
	 */
	public void setUnit(String unit)
	{
		if (unit == null)
		{
			throw new IllegalArgumentException(
					"Argument 'unit' is null.");
		}
		this.unit = unit;
		resetReadTrack();

	}

	/**
	 * @param unit
	 */
	public void setFewsUnit(String unit)
	{
		if (unit == null)
		{
			throw new IllegalArgumentException(
					"Argument 'unit' is null.");
		}
		this.fewsUnit = unit;
		resetReadTrack();
	}

	/**
	 * @param recordTimeIgnore
	 */
	public void setRecordTimeIgnore(boolean recordTimeIgnore)
	{
	}

	/**
	 * Necessary to repeat reading the same TimeSerie, for another locId,
	 * valueOfTimeSeries or unit.
	 */
	private void resetReadTrack()
	{
		// Moves the cursor before the first forecast, so hasNextTimeSeriesArray is true again
		// after a new location, parameter or unit is set.
		lastAccesedForecast = firstForecast - 1;
	}

	/**
	 * Clears the unit set for the current time series.
	 */
	private void resetProperties()
	{
		unit = null;
	}

	/**
	 * Indicates whether or not there is a next time series array to be read.
	 * 
	 * @return true if there are more time series to be read, otherwise false.
	 */
	public boolean hasNextTimeSeriesArray()
	{

		// Needs a successful read() and both a location and a parameter set.
		if (isValid && parameterId != null && locationId != null)
		{
			if (lastAccesedForecast < lastForecast)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Gets the next array
	 * 
	 * @return the next array
	 * @throws TimeSeriesImportException
	 */
	public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException 
	{
		
		TimeSeriesArray array = null;

		if (hasNextTimeSeriesArray())
		{
			lastAccesedForecast ++;

			// The forecast slot is used up even when the combination is absent, so the caller gets
			// null once and hasNextTimeSeriesArray then returns false.
			if (isParameterLocationInFile())
			{
				array = getTimeSeriesArray(parameterId, locationId); // add Data to the
														// corresponding array
														// of a certain
														// valueOfTimeSeries
			}
			else
			{
				array = null;
			}
		}
		return array;
	}

	/**
	 * @return true if Parameter/location is included in the input-file
	 */
	private boolean isParameterLocationInFile()
	{
		boolean isInFile = true;

		if (!tmsReaderMetadata.locationParameterExists(locationId, parameterId))
		{
			isInFile = false;
		}
		return isInFile;
	}

	/**
	 * Gets array for given locationUnit and parameterId.
	 * 
	 * @param parameterId
	 * @param locationId
	 * @return time series for given locationId and parameterId
	 * @throws TimeSeriesImportException
	 */
	private TimeSeriesArray getTimeSeriesArray(String parameterId,
			String locationId) throws TimeSeriesImportException
	{
		TimeSeriesArray tmsArray = null;

		String fileUnit = tmsReaderMetadata.getParameterUnit (locationId,
				parameterId);

		if (fileUnit == null)
		{
			log.warn("File '" + filename + "' contains no unit specification ! The format is probably wrong.");
			return null;
		}

		// If the unit is defined in Configuration XML file then make conversion
		if (unitConverters != null) // not null in case of configuration xml file is accessible
		{
			if (unit != null) // unit comes from configuration xml
			{
				// A unit set through setUnit overrides the file's unit. Either one is converted to
				// fewsUnit.
				unitConverter = unitConverters.getUnitConverter (unit, fewsUnit);
			} else
			// unit defined in the file
			{
				unitConverter = unitConverters.getUnitConverter (fileUnit, fewsUnit);
			}

			// The descriptor gets the converted unit. fillTimeSeriesArray reads the unitConverter
			// field, so the converter must be chosen here before filling.
			fileUnit = unitConverter.getOutputUnitType(); // fileUnit converted by unitConverter
		}

		int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence (locationId,
				parameterId);

		// The data sequence is treated as 1-based here.
		ArrayList dataBlock = tmsReaderData.getDataBlock (dataSequence - 1);

		if (dataBlock != null)
		{
			tmsArray = initiateTimeSeriesArray (parameterId, locationId, fileUnit,
					dataBlock.size());

			if (!fillTimeSeriesArray (dataSequence, dataBlock, tmsArray))
			{
				tmsArray = null;
			}
		}

		return tmsArray;
	}

	/**
	 * Initiates time series array
	 * 
	 * @param parameterId
	 * @param locationId
	 * @param unit
	 * @param capacity
	 * @return TimeSeriesArray
	 */

	private TimeSeriesArray initiateTimeSeriesArray(String parameterId,
			String locationId, String unit, int capacity)
	{
		TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor (
				locationId, String.valueOf(parameterId), unit);

		TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor,
				NoneEquidistantTimeStep.INSTANCE, // timeseries can have multiple valuesOfTimeSeries;
													// so fill array with
													// propert timedata
				capacity + 1);

		return tmsArray;
	}

	/**
	 * Reads from the input file and adds the data to the time series array.
	 * 
	 * @param valueColumnIndex
	 * @param dataBlock
	 * @param tmsArray
	 * @return true if succesful
	 */
	private boolean fillTimeSeriesArray(int valueColumnIndex, ArrayList dataBlock,
			TimeSeriesArray tmsArray)
	{
		boolean done = true; 
		String line; 

		long date = 0;
		long time = 0;
		float value = 0;

		for (int count = 0; count < dataBlock.size(); ++count)
		{
			line = (String) dataBlock.get (count);
			String[] parts;

			// Rows are split on tabs here, not on the reader's space separator.
			parts = TextUtils.splitString (line, '\t'); // since here separator is tab

			if (parts.length < 2)
			{
				done = false;
				log.error(filename + " (loc-par: " + locationId + "-"
						+ parameterId + ") : "
						+ "error in the format of timestep-records, "
						+ "or invalid column separator.");
				break;
			}
			try
			{
				// Date and time sit in separate columns and are rejoined to match "dd.MM.yyyy
				// HH:mm". For example, "31.12.2000" and "23:50" become "31.12.2000 23:50".
				String buffer = parts[0] + " " + parts[1];
				date = dateFormat.parse(buffer).getTime();
			}
			catch (ParseException ex)
			{
				done = false;
				// A bad date stops the block, and the caller then returns null even though earlier
				// rows were already put.
				break;
			}

			if (parts.length > 2) 
			{
				value = parseValue (parts[2]); 
			}
			else
			{
				// A row without a value column gives NaN.
				value = missingValue; 
			}

			if (unitConverter != null)
				value = unitConverter.convert (value);

			tmsArray.putOriginal (date, value);
		}

		if (!done)
		{
			log.warn("SHD file ' " + filename
					+ "' : the format of te timeserie record is probably wrong !");
		}

		return done;
	}

	/**
	 * Converts a parameter (string) to a float value
	 * 
	 * @param valueText
	 * @return value
	 */
	private float parseValue(String valueText)
	{
		float value; 

		// Text that is not a number gives the missing value.
		try
		{
			value = Float.parseFloat(valueText) ;
		}
		catch (NumberFormatException e)
		{
			value = missingValue;
		}

		return value;
	}

}
