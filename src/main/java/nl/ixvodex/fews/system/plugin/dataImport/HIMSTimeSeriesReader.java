/*
 * Reads a space-separated text file that holds one location/parameter series, and takes the
 * location and parameter ids from the file name. read() opens the file, parses every line into
 * time/value/flag records and stores them in a data block registered for that id pair. The caller
 * then selects a parameter and a location, each of which clears the unit and rewinds the read
 * cursor, and may set units afterwards. getTimeSeriesArray then returns at most one array per
 * selection, with optional unit and flag conversion applied. A single bad line marks the whole
 * file invalid, and nothing is served from it.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class HIMSTimeSeriesReader implements TimeSeriesReader {
	private static final Logger log = Logger.getLogger(HIMSTimeSeriesReader.class);

	public static final String readerType = "HIMS";
	private static final int DATE_COLUMN_INT = 0;
	private static final int TIME_COLUMN_INT = 2;
	private static final int VALUE_COLUMN_INT = 3;
	private static final int FLAG1_COLUMN_INT = 4;
	private static final int FLAG2_COLUMN_INT = 5;

	private static final String DUMMY_PARAMETER = "none";

	/**
	 * Used as the flag text, "100", when a record is created with a null flag.
	 */
	byte defaultFlag = 100;
	private boolean logSystemEvent = false;
	private static final String unknownUnit = "unknown";
	private static final int UNDEFINED = -1;

	// reader properties
	private char columnSeparatorChar = ' ';
	private String commentLinePrefix = "#";
	private char fileNameToken = '_';
	/**
	 * Empty or absent value text is stored as this value.
	 */
	private float missingValue = Float.NaN;

	/**
	 * The date in column 0 and the time in column 2 are joined by one space before parsing with
	 * this pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	private boolean isValid = false;

	private CsvReader reader = null;
	/**
	 * Maps each location/parameter pair to a 1-based sequence number; the matching block in
	 * tmsReaderData sits at sequence minus one.
	 */
	private TimeSeriesReaderMetadata tmsReaderMetadata = new TimeSeriesReaderMetadata();
	private TimeSeriesReaderData tmsReaderData = new TimeSeriesReaderData();

	private String filename = null;
	private UnitConversions unitConverters = null;
	private UnitConversion unitConverter = null;
	private FlagConversions flagConverters = null;
	private String parameterId = null;
	private String locationId = null;
	private String unit = null;
	private String externalParameterId = null;
	private String externalLocationId = null;

	/**
	 * These three fields form the read cursor. read() sets first and last to 0, so a rewind to -1
	 * allows exactly one array.
	 */
	private int firstForecast = UNDEFINED;
	private int lastForecast = UNDEFINED;
	private int lastAccesedForecast = UNDEFINED;
	private String fewsUnit = null;



	public HIMSTimeSeriesReader(String filename) {

		if (filename == null)
			throw new IllegalArgumentException("Argument 'filename' is null.");

		this.filename = filename;
	}

	public HIMSTimeSeriesReader(String filename, UnitConversions unitConverters, FlagConversions flagConverters) {
		this(filename);
		this.unitConverters = unitConverters;
		this.flagConverters = flagConverters;
	}

	public String getFilename() {
		return filename;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.dateFormat.setTimeZone(timeZone);
	}

	public TimeZone getTimeZone() {
		return this.dateFormat.getTimeZone();
	}

	public boolean getIsValid() {
		return isValid;
	}

	public void read() throws TimeSeriesImportException {

		boolean done = false;

		firstForecast = 0;
		lastForecast = 0;

		try {
			reader = new CsvReader(filename);
			done = true;
		} catch (FileNotFoundException e) {
			// log the error and continue
			log.error(filename + "  not found.");
		}

		// Parsing runs only if the file opened; done then records whether every line was read
		// cleanly.
		if (done) {
			reader.setColumnSeparatorChar(columnSeparatorChar);
			reader.setCommentLinePrefix(commentLinePrefix);
			parseParameterLocationId(reader.getFile());

			try {
				if (!readFile()) {
					done = false;
					log.error("The file " + filename + " has unknown format.");
				}

			} catch (IOException e) {
				done = false;
				log.error("Error while reading the file " + filename + " : " + e.getMessage());
			}
		}

		if (done)
			isValid = true;
	}

	/**
	 * Examples: "ABC_Q" gives location ABC and parameter Q. "H12345WL", which has no token and is
	 * longer than six characters, gives H12345 and WL. "AB" gives AB and "none". Parts after the
	 * second token are ignored.
	 */
	private void parseParameterLocationId(File file) {
		String fileName = FileUtils.getNameWithoutExt(file);
		String[] fileNameParts = TextUtils.splitString(fileName, fileNameToken);
		if (fileNameParts.length >= 2) {
			externalLocationId = fileNameParts[0];
			externalParameterId = fileNameParts[1];
		} else if (fileName.length() > 6) {
			externalLocationId = fileName.substring(0, 6);
			externalParameterId = fileName.substring(6);
		} else {
			externalLocationId = fileName;
			externalParameterId = DUMMY_PARAMETER;
		}
	}

	public void close() throws TimeSeriesImportException {

		// Calling close before read, or after the file failed to open, does nothing.
		if (reader == null) return;

		try {
			reader.close();
		} catch (IOException e) {
			throw new TimeSeriesImportException("Cannot close file" + filename);
		}
	}

	public void setLocations(LinkedHashMap ids) {
	}

	public void setParameters(LinkedHashMap ids) {
	}

	public void setParameter(String parameterId) {

		if (parameterId == null) {
			throw new IllegalArgumentException("Argument 'parameterId' is null.");
		}

		// Clearing the unit means setUnit must be called after setParameter and setLocation, or
		// the unit is lost.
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
		// isValid must be true, so no array is offered until read() has succeeded.
		return isValid && (parameterId != null) && (locationId != null) && (lastAccesedForecast < lastForecast);
	}

	public TimeSeriesArray getTimeSeriesArray() throws TimeSeriesImportException {

		TimeSeriesArray array = null;

		if (hasNextTimeSeriesArray()) {
			// The slot is used up before the pair lookup, so a pair missing from the file still
			// uses up its one call and yields null.
			lastAccesedForecast += 1;

			// Only the ids parsed from the file name are registered, so the selected ids must
			// equal them to get data.
			if (isParameterLocationInFile()) {

				array = getTimeSeriesArray(parameterId, locationId);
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

	public void setRecordTimeIgnore(boolean recordTimeIgnore)
	{
		// not used by this reader
	}

	public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
		// There are no grids in this file
	}

	public void setGeometry(Geometry geometry) {
		// There are no grids in this file
	}

	private TimeSeriesArray getTimeSeriesArray(String parameterId, String locationId) {

		TimeSeriesArray tmsArray = null;
		String fileUnit;
		if (unit != null)
			fileUnit = unit;
		else
			fileUnit = unknownUnit;

		// The converter is cleared and looked up again on each call, and only when both the
		// conversion set and a unit exist; the array unit then becomes the converter's output
		// unit.
		unitConverter = null;
		if ((unitConverters != null) && (unit != null)) {
			unitConverter = unitConverters.getUnitConverter(unit, fewsUnit);
			fileUnit = unitConverter.getOutputUnitType();
		}

		int dataSequence = tmsReaderMetadata.getLocationParameterDataSequence(locationId, parameterId); 
		ArrayList dataBlock = tmsReaderData.getDataBlock(dataSequence - 1);

		if (dataBlock != null) {
			// The block's record count plus one is passed as the array capacity.
			tmsArray = initiateTimeSeriesArray(parameterId, locationId, fileUnit, dataBlock.size());
			if (!fillTimeSeriesArray(dataBlock, tmsArray)) {
				tmsArray = null;
			}
		}

		return tmsArray;
	}

	private boolean readFile() throws IOException {

		boolean success = true;
		boolean parseException = false;
		HIMSTimeSeriesReader.TimeValue dataItem;
		float value;
		String inFlag;
		String strTime;
		String strDate;
		long time;
		int iLine = 0;
		String[] items;
		String strFileName = reader.getFile().getName();

		int sequence = tmsReaderMetadata.getLocationParameterDataSequence(externalLocationId, externalParameterId); 
		// Sequence 0 means the pair is new. It is registered, its 1-based number is the new pair
		// count, and an empty block is added so that block index and sequence minus one stay
		// aligned.
		if (sequence == 0 ) {
			tmsReaderMetadata.addLocationParameter(externalLocationId, externalParameterId);
			sequence = tmsReaderMetadata.getLocationParameterCount();
			tmsReaderData.addDataBlock(new ArrayList());
		}

		while ((items = reader.readCSVLineTrimElements()) != null) {
			iLine++;

			// Lines with fewer than three columns are skipped and make the file fail.
			if ((items.length - 1) < 2) {
				log.warn("Line <" + iLine + "> in file <" + strFileName + "> has less than <" + 2 +
						 "> Columns - Data in file not imported");
				success = false;
				continue;
			}

			try {
				strTime = items[TIME_COLUMN_INT];
				strDate = items[DATE_COLUMN_INT];
				time = dateFormat.parse(strDate + " " + strTime).getTime();
			} catch (ParseException e) {
				// Only the first bad date/time is logged, but every such line is skipped and
				// counted as a failure.
				if (!parseException) {
					log.warn("File <" + strFileName + "> contains invalid date/time on Line <" + iLine + "> : " +
							 e.getMessage(), e);
					parseException = true;
				}
				success = false;
				continue;
			}

		    // The value and flag need at least 5 columns. Lines with 3 or 4 columns pass the
		    // checks above but store nothing. Column FLAG2 is never read.
		    if ((items.length - 1) >= FLAG1_COLUMN_INT ) {
				value = parseValue(items[VALUE_COLUMN_INT]);
				inFlag = items[FLAG1_COLUMN_INT];
				dataItem = new HIMSTimeSeriesReader.TimeValue(time, value, inFlag);
				tmsReaderData.addItemToDataBlock(sequence - 1, dataItem);
			}
		}

		return success;
	}

	/**
	 * Null or empty text returns missingValue; text that does not parse, such as "abc", returns
	 * NaN.
	 */
	private float parseValue(String valueText) {

		float value = missingValue;
		if ((valueText != null) && (valueText.length() > 0)) {
			try {
				value = Float.parseFloat(valueText);
			} catch (NumberFormatException e) {
				value = Float.NaN;
			}
		}
		return value;
	}

	private TimeSeriesArray initiateTimeSeriesArray(String parameterId, String locationId, String unit, int capacity) {

		TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, parameterId, unit);
		return new TimeSeriesArray(descriptor, NoneEquidistantTimeStep.INSTANCE, capacity + 1);
	}

	/**
	 * Values are converted first. Without flag conversions every value is stored through
	 * putOriginal; with them, a converted flag that TimeSeriesArray rejects is collected for one
	 * error log and its value is still stored through putOriginal.
	 */
	private boolean fillTimeSeriesArray(ArrayList dataBlock, TimeSeriesArray tmsArray) {

		boolean done = true;
		HIMSTimeSeriesReader.TimeValue timeValue;
		HashMap notValidFlags = new HashMap();
		for (int count = 0; count < dataBlock.size(); count++) {
			timeValue = (HIMSTimeSeriesReader.TimeValue) dataBlock.get(count);
			long date = timeValue.getTime();
			float value = timeValue.getValue();
			String inFlag = timeValue.getFlag();
			if (unitConverter != null) {
				value = unitConverter.convert(value);
			}

			if (flagConverters != null) {
				int intFlag = flagConverters.convert(inFlag);
				// The int is narrowed to its low eight bits, so for example 300 becomes 44 before
				// the validity check.
				byte flag = (byte) intFlag;
				if (!TimeSeriesArray.isValidFlag(flag)) {
					// Using the flag as both key and value removes duplicates, so each bad flag is
					// logged once.
					notValidFlags.put(inFlag, inFlag);
					tmsArray.putOriginal(date, value);
				} else {
					tmsArray.putValue(date, value, flag);
				}
			} else {
				tmsArray.putOriginal(date, value);
			}
		}
		if (notValidFlags.size() > 0) {
			logInvalidFlags(notValidFlags);
		}

		return done;
	}

	private void logInvalidFlags(HashMap notValidFlags) {

		String flagsIds = "";

		Iterator iter = notValidFlags.values().iterator();

		while (iter.hasNext()) {
			// The list ends with a comma, for example "X,Y,".
			flagsIds += iter.next().toString() + ",";
		}

		log.error("The file " + filename + " contains not valid flags :" + flagsIds);
	}

	private void resetReadTrack() {
		// Setting the cursor one below firstForecast gives getTimeSeriesArray one more call before
		// hasNextTimeSeriesArray turns false.
		lastAccesedForecast = firstForecast - 1;
	}

	private void resetProperties() {
		unit = null;
	}

	private boolean isParameterLocationInFile() {
		return tmsReaderMetadata.locationParameterExists(locationId, parameterId);
	}

	public char getFileNameToken() {
		return fileNameToken;
	}

	public void setFileNameToken(char fileNameToken) {
		this.fileNameToken = fileNameToken;
	}

	public char getColumnSeparatorChar() {
		return columnSeparatorChar;
	}

	public void setColumnSeparatorChar(char columnSeparatorChar) {
		this.columnSeparatorChar = columnSeparatorChar;
	}

	/**
	 * An inner class, so its defaults come from the reader's missingValue and defaultFlag; a null
	 * flag keeps the default text.
	 */
	private class TimeValue {
		private long time = 0L;
		private float value = missingValue;
		private String flag = String.valueOf(defaultFlag);

		TimeValue(long time, float value, String flag) {
			this.time = time;
			this.value = value;
			if (flag != null)
				this.flag = flag;
		}

		public long getTime() {
			return time;
		}

		public float getValue() {
			return value;
		}

		public String getFlag() {
			return flag;
		}
	}
}
