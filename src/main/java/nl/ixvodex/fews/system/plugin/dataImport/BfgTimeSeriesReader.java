/*
 * Imports time series from a BFG text file whose first line may name a parameter, whose second
 * line holds a forecast time followed by location columns, and whose remaining lines each hold a
 * time and one value per column. read opens the file, and parseFile, parseParameterFromHeader,
 * parseInfoFromHeader and parseData copy every parsed value of a configured location into one
 * block per location-parameter pair. A caller then selects a location and parameter, optionally
 * sets units, and calls getTimeSeriesArray, which builds one array from the matching block and
 * converts units when a converter is configured. setParameters and setLocations must be called
 * before read, and setTimeZone too when times should not use the default zone.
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

import org.apache.log4j.Logger;

/**
 * Reads the timeseries data using the BFG format.
 *
 */
public class BfgTimeSeriesReader implements TimeSeriesReader {

	// global log
	private final static Logger log = Logger.getLogger(BfgTimeSeriesReader.class);

	public final static String readerType = "BFG";

	private final static String DUMMY_PARAMETER = "DYMMY";

	/**
	 * Width of a time stamp in the pattern below: a four-digit year plus four two-digit fields,
	 * each preceded by one space, gives 4 + 4 * 3 = 16 characters.
	 */
	private final static int TIME_COLUMN_WIDTH = 16;
	/**
	 * Width used to split the location names of the second header line and the values of each data
	 * row into columns.
	 */
	private final static int DATA_COLUMN_WIDTH = 9;

	private boolean logSystemEvent = true;

	private final static String unknownUnit = "unknown";

	private final static int UNDEFINED = -1;
	/**
	 * parseDate returns this sentinel for an unparseable time, and callers compare against it to
	 * skip that header or row.
	 */
	private final static long TIME_UNDEFINED = Long.MIN_VALUE;
	private final static float VALUE_UNDEFINED = Float.NEGATIVE_INFINITY;

	private float missingValue = Float.NaN;
	/**
	 * Header and data times are parsed during read, so a time zone passed to setTimeZone after
	 * read has no effect on data already stored.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH mm");

	/**
	 * Becomes true only when read opened the file and parseFile accepted its headers; every other
	 * outcome leaves it false without throwing.
	 */
	private boolean isValid = false;
	private CsvReader reader = null;

	/**
	 * The two grow in step: the n-th location-parameter pair registered in the metadata owns data
	 * block n - 1, as storeValue keeps them aligned.
	 */
	private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
	private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

	private String filename = null;

	private UnitConversions unitConverters = null;
	private UnitConversion unitConverter = null;

	/**
	 * Only the keys matter: parseFile and parseInfoFromHeader test whether a lookup returns
	 * non-null.
	 */
	private LinkedHashMap parameterIds = null;
	private LinkedHashMap locationIds = null;

	private String parameterId = null;
	private String locationId = null;
	private String unit = null;

	/**
	 * read sets both to 0, so each selection of location and parameter yields at most one array;
	 * lastAccesedForecast counts arrays handed out since the last reset.
	 */
	private int firstForecast = UNDEFINED;
	private int lastForecast = UNDEFINED;
	private int lastAccesedForecast = UNDEFINED;

	/**
	 * Taken from the second header line and applied to every array returned.
	 */
	private long externalForecastTime = TIME_UNDEFINED;

	private String fewsUnit = null;

	//******************************** C O N S T R U C T O R *************************************

	public BfgTimeSeriesReader(String filename) {
		this(filename, null);
	}
	public BfgTimeSeriesReader(String filename, UnitConversions unitConverters) {
		if (filename == null)
			throw new IllegalArgumentException("Argument 'filename' is null.");
		this.filename = filename;
		this.unitConverters = unitConverters;
	}

	//******************************** P U B L I C *************************************

	public String getFilename() {
		return filename;
	}

	@Override
	public void setTimeZone(TimeZone timeZone) {
		dateFormat.setTimeZone(timeZone);
	}

	public TimeZone getTimeZone() {
		return dateFormat.getTimeZone();
	}

	@Override
	public void setLocations(LinkedHashMap ids) {
		locationIds = ids;
	}

	/**
	 * The caller's map is modified in place, gaining the dummy key so that a file whose header
	 * names no parameter is still accepted.
	 */
	public void setParameters(LinkedHashMap ids) {

		parameterIds = ids;

		Object obj = parameterIds.get(DUMMY_PARAMETER);
		if (obj == null)
			parameterIds.put(DUMMY_PARAMETER, DUMMY_PARAMETER);
	} // end of setParameters

	/**
	 * Method defined by interface TimeSeriesReader
	 * NOP
	 *
	 * @param gridStartPoint not used by this reader.
	 */
	public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
		; // NOP
	}

	/**
	 * Method defined by interface TimeSeriesReader
	 * NOP
	 *
	 * @param geometry not used by this reader.
	 */
	public void setGeometry(Geometry geometry) {
		; // NOP
	}

	public boolean getIsValid() {
		return isValid;
	}

	public void close() throws TimeSeriesImportException {

		// reader stays null when the file could not be opened
		if (reader == null)
			return;

		// close reader
		try {
			reader.close();
		} catch (IOException ex) {
			throw new TimeSeriesImportException("Cannot close file" + filename);
		}
	}

	public void read() throws TimeSeriesImportException {

		boolean done = true;

		// Defines a range of one array; hasNextTimeSeriesArray compares the read counter against
		// lastForecast.
		firstForecast = 0;
		lastForecast = 0;

		// open reader
		try {
			// A missing file is only logged; parseFile is then skipped and isValid stays false.
			reader = new CsvReader(filename);
		} catch (FileNotFoundException ex) {
			done = false;
			log.error(filename + "  not found.");
		}

		// analyze the data
		try {
			if (done)
				if (!parseFile()) {
					done = false;
					log.error("The file " + filename + " has unknown format.");
				}
		} catch (IOException ex) {
			done = false;
			log.error("Error while reading the file " + filename + " : " + ex.getMessage());
		}

		if (done)
			isValid = true;

	} // end of read

	/**
	 * Returns false when the second header line is too short or its time cannot be parsed; a
	 * parameter that is not configured still counts as success.
	 */
	private boolean parseFile() throws IOException {
		boolean done = false;
		// The first header line is read first, so the rest of the file is skipped when the parameter defined
		// in the header is not one of the configured parameters.
		String fileParId = parseParameterFromHeader();

		// parseParameterFromHeader falls back to the dummy parameter, so this test never fails.
		if (fileParId != null) {
			// An unconfigured parameter skips the data rows, leaving no blocks, so
			// getTimeSeriesArray later returns null.
			if (parameterIds.get(fileParId) != null) {
				ArrayList columnsOfInterest = parseInfoFromHeader();
				if (columnsOfInterest != null) {
					// An empty list means a valid header with no configured location, so the data
					// rows are not read.
					if (columnsOfInterest.size() > 0)
						parseData(fileParId, columnsOfInterest);
					done = true;
				}
			} else
				done = true;
		}

		return done;

		}

	/**
	 * The parameter is the third field of the first line; with fewer fields, or an empty file, the
	 * dummy parameter is used.
	 */
	private String parseParameterFromHeader() throws IOException {

		String parId = null;
		String line = reader.readLine();
		if (line != null) {
			String[] substr = TextUtils.splitString(line);
			if (substr.length > 2)
				parId = substr[2];
			}

		if (parId == null)
			parId = DUMMY_PARAMETER; // this allows to get the data as parameter DUMMY

		return parId;
		} // end of parseParameterFromHeader

	private ArrayList parseInfoFromHeader() throws IOException {

		ArrayList columnsOfInterest = null;

		String buffer;
		String line, strTime, strLocations;
		buffer = reader.readLine();

		// The trimmed line must be longer than the time stamp so that location columns can follow
		// it.
		if (buffer != null && buffer.trim().length() > TIME_COLUMN_WIDTH) {
			line = buffer.trim();

			strTime = line.substring(0, TIME_COLUMN_WIDTH);

			externalForecastTime = parseDate(strTime);

			if (externalForecastTime != TIME_UNDEFINED) {
				// Characters 0 to 15 are the time and character 16 is the separator, so location
				// names start at 17.
				strLocations = line.substring(17);  // +1, the separator after the time column
				String[] substr = TextUtils.splitString(strLocations, DATA_COLUMN_WIDTH);

				columnsOfInterest = new ArrayList();
				// Index i is a column position; parseData uses it to pick the same column from
				// each data row.
				for (int i=0; i<substr.length; i++) {
					String locId = substr[i].trim();
					if (locationIds.get(locId) != null) {
						ColumnOfInterest colOfInterest = new ColumnOfInterest(i, locId);
						columnsOfInterest.add(colOfInterest);
					}
				}
			}
		}
		else
			log.error("The second header line is invalid. Filename:" + filename);

		return columnsOfInterest;
	} // end of parseInfoFromHeader

	/**
	 * Reads every remaining line; bad times, short rows and unparseable values skip only the
	 * affected row or cell.
	 */
	private void parseData(String paramId, ArrayList columnsOfInterest) throws IOException {

		String buffer;
		String line, strTime, strValues;

		long time;

		while ((buffer = reader.readLine()) != null) {
			line = buffer.trim();
			// A trimmed line shorter than a time stamp is logged and skipped.
			if (line.length() < TIME_COLUMN_WIDTH) {
				log.error("Invalid line detected in the file " + filename + ":\n" + line);
				continue;
			}

			// A line of 16 or 17 characters carries only a time, so it is skipped without a log
			// entry.
			if (line.length() < TIME_COLUMN_WIDTH + 2) // is this row empty (no decimal values following)
				continue;

			strTime = line.substring(0, TIME_COLUMN_WIDTH);
			time = parseDate(strTime);

			if (time == TIME_UNDEFINED)
				continue;

			strValues = line.substring(17);  // +1, the separator after the time column
			String[] columnValues = TextUtils.splitString(strValues, DATA_COLUMN_WIDTH);

			for (int i=0; i<columnsOfInterest.size(); i++) {
				ColumnOfInterest colOfInterest = (ColumnOfInterest) columnsOfInterest.get(i);
				// Rows that end before this column simply contribute no value for it.
				if (colOfInterest.number < columnValues.length) {

					float value = parseValue(columnValues[colOfInterest.number]);

					// Unparseable text comes back as negative infinity and is logged; text parsing
					// to positive infinity is logged too, since both are infinite.
					if (Float.isInfinite(value))
						log.error("Cannot parse value '" + columnValues[colOfInterest.number]
							  + "' from the line " + line);
					else if (!Float.isNaN(value)) {    				//a missing value is marked as NaN
						TimeValue timeValue = new TimeValue(time, value);
						storeValue(colOfInterest.locId, paramId, timeValue);
					}
				}
			}
		}
	}

	/**
	 * Sequences are 1-based and a value below 1 marks an unknown pair, which gets a new empty
	 * block at the end of the data.
	 */
	private void storeValue(String locId, String parId, TimeValue dataItem) {
		int sequence = tmsReaderMetadata.getLocationParameterDataSequence(locId, parId);
		if (sequence < 1) { // a new block is added
			tmsReaderMetadata.addLocationParameter(locId, parId);
			sequence = tmsReaderMetadata.getLocationParameterCount();
			tmsReaderData.addDataBlock(new ArrayList());
		}
		tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
	}

	public void setLocation(String locationId) {
		if (locationId == null)
			throw new IllegalArgumentException("Argument 'locationId' is null.");
		this.locationId = locationId;
		resetProperties();
		resetReadTrack();
	}

	/**
	 * The unit is cleared here and in setLocation, so setUnit must follow the location and
	 * parameter selection.
	 */
	public void setParameter(String parameterId) {
		if (parameterId == null)
			throw new IllegalArgumentException("Argument 'parameterId' is null.");
		resetProperties();
		resetReadTrack();
		this.parameterId = parameterId;
	}

	public void setUnit(String unit) {
		if (unit == null)
			throw new IllegalArgumentException("Argument 'unit' is null.");
		// Resetting the read track lets the same selection be read again with the new unit.
		this.unit = unit;
		resetReadTrack();
	}

	public void setFewsUnit(String unit) {
		if (unit == null)
			throw new IllegalArgumentException("Argument 'unit' is null.");
		fewsUnit = unit;
		resetReadTrack();
	}

	public boolean hasNextTimeSeriesArray() {
		// Before read, isValid is false and lastForecast is -1, so this is false.
		if (isValid && parameterId != null && locationId != null && lastAccesedForecast < lastForecast) {
			return true;
		} else
			return false;
	} // end of hasNextTimeSeriesArray

	public void setRecordTimeIgnore(boolean recordTimeIgnore) {
		; // NOP
	}

	public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {
		TimeSeriesArray array = null;

		if (hasNextTimeSeriesArray()) {
			// After one call the counter reaches lastForecast, so further calls return null until
			// a setter resets the track.
			lastAccesedForecast++;

			// check if block with given parameterId-locationId exists
			if (isParameterLocationInFile())
				array = getTimeSeriesArray(null, parameterId, locationId);
			else if (isDummyParameterLocationInFile())
				array = getTimeSeriesArray(parameterId, DUMMY_PARAMETER, locationId);
			}

		return array;
		}

	private boolean isParameterLocationInFile() {
		boolean isInFile = true;
		if (!tmsReaderMetadata.locationParameterExists(locationId, parameterId))
			isInFile = false;
		return isInFile;
	}

	private boolean isDummyParameterLocationInFile() {
		boolean isInFile = true;
		if (!tmsReaderMetadata.locationParameterExists(locationId, DUMMY_PARAMETER))
			isInFile = false;
		return isInFile;
	}

	private void resetReadTrack() {
		// With firstForecast 0 this sets the counter to -1, allowing exactly one array.
		lastAccesedForecast = firstForecast - 1;
	}

	private void resetProperties() {
		unit = null;
	}

	// leave overrulingParId == null if no override
	private TimeSeriesArray getTimeSeriesArray(String overrulingParId, String parameterId, String locationId) {
		TimeSeriesArray tmsArray = null;

		// set the units
		String fileUnit;
		// Without a unit, or without converters, the array is labelled with the fixed unknown
		// unit.
		if (unit != null)
			fileUnit = unit;
		else
			fileUnit = unknownUnit;

		unitConverter = null;
		// A converter is looked up only when both converters and a file unit are set; its output
		// unit then labels the array and fillTimeSeriesArray applies it to each value.
		if (unitConverters != null && unit != null) {
			unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
			fileUnit = unitConverter.getOutputUnitType();
		}

		// get the data
		int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId);
		// Callers reach this only after confirming the pair exists, so the 1-based sequence maps
		// to a stored block.
		ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);

		if (dataBlock != null) {
			if (overrulingParId == null)
				tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
			else
				tmsArray = initiateTimeSeriesArray(overrulingParId, locationId, fileUnit, dataBlock.size());
			fillTimeSeriesArray(dataBlock, tmsArray);
			tmsArray.setForecastTime(externalForecastTime);
		}

		return tmsArray;

	} // end of getTimeSeriesArray

	private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int arrayLength) {
		TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, String.valueOf(parameterId), unit);
		TimeSeriesArray tmsArray = new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, arrayLength + 1);
		return tmsArray;
	}

	private void fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {
		long date = 0;
		float value = 0;
		for (int count = 0; count < dataBlock.size(); count++) {
			TimeValue timeValue = (TimeValue) dataBlock.get(count);
			date = timeValue.getTime();
			value = timeValue.getValue();
			// Uses the converter chosen by the last getTimeSeriesArray call, or no conversion when
			// it is null.
			if (unitConverter != null)
				value = unitConverter.convert(value);
			tmsArray.putOriginal(date, value);
		}
	} // end of fill timeSeries

	/**
	 * Returns NaN for null or blank input, which parseData treats as missing, and negative
	 * infinity for text that is not a number.
	 */
	private float parseValue(String buffer) {
		float value = Float.NaN;
		if (buffer != null) {
			buffer = buffer.trim();
			if (buffer.length() > 0) {
				try {
					value = Float.parseFloat(buffer);
				} catch (NumberFormatException ex) {
					value = Float.NEGATIVE_INFINITY;
				}
			}
		}
		return value;
	}

	/**
	 * Parses with the shared date format, so the configured time zone applies; failures are logged
	 * and return TIME_UNDEFINED.
	 */
	private long parseDate(String str) {
		long date;
		try {
			date = dateFormat.parse(str).getTime();
		} catch (ParseException ex) {
			date = TIME_UNDEFINED;
			log.error("The date format is not correct: " + str);
		}
		return date;
	}

	////////////////////////////////////// Inner classes //////////////////////////////////////////////

	// data structures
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

	/**
	 * Links a column position in the header and data rows to the configured location found there.
	 */
	private class ColumnOfInterest {
		private int number;
		private String locId;

		ColumnOfInterest(int number, String locId) {
			this.number = number;
			this.locId = locId;
		}
	}
}
