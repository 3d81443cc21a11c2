/*
 * Reads a DWD grid text file into coverage time series, one series per accepted parameter. read
 * walks the file block by block: readHeader parses the block's time, parameter id, hour offset and
 * optional pair count, then readData decodes either run-length pairs or fixed-width values into a
 * grid sized by the geometry. Blocks whose parameter is in the setParameters map are stored under
 * location "unknown". setGeometry must be called before read, and setUnit after setParameter and
 * setLocation, because both reset the unit. getTimeSeriesArray then returns the stored series
 * under the caller's descriptor, with rows optionally flipped and units converted.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Reads DWD grid files, with compressed or uncompressed grid data, into
 * coverage time series arrays.
 */
public class DWDTimeSeriesGridReader implements TimeSeriesReader {
	public static final int LM_TYPE = 0;
	public static final int LM_TYPE2 = 2;
	public static final int GME_TYPE = 1;

	/**
	 * Width of one compressed count/value field: 8 for GME_TYPE, 9 for LM_TYPE, 10 for LM_TYPE2;
	 * readCompressedData splits it with integer division, so 9 gives a 4-character count and a
	 * 5-character value.
	 */
	private final int COMP_WIDTH;
	private final int UNCOMP_WIDTH = 5;

	/**
	 * Fields of the block header read most recently; readHeader resets them to -1 or null first,
	 * and headerNumberPairs of -1 marks an uncompressed block.
	 */
	private long headerTime;
	private String headerId;
	private int headerHoursSinceStart, headerNumberPairs;
	private String parameterId = null;
	private String locationId = null;
	private String unit = "unknown";
	/**
	 * Only keys mapped to a non-null value count as accepted parameters.
	 */
	private HashMap parameterIds = new HashMap();

	private final File file;
	private Geometry geometry;
	private DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
	private TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 3);

	// fixedwidth reader is used for reading the file in
	private FixedWidthReader reader;
	private boolean isValid = false;
	/**
	 * read sets both firstForecast and lastForecast to 0, and hasNextTimeSeriesArray compares
	 * lastAccesedForecast against lastForecast.
	 */
	private int firstForecast = -1;
	private int lastForecast = -1;
	private int lastAccesedForecast = -1;
	private GridStartPointSimpleType gridStartPoint;
	private UnitConversions unitConversions = null;
	private UnitConversion unitConverter = null;
	private String fewsUnit = null;

	public DWDTimeSeriesGridReader(String filePath,
			UnitConversions unitConversions, int modelType) {
		this(new File(filePath), unitConversions, modelType);
	}

	public DWDTimeSeriesGridReader(File file,
			UnitConversions unitConversions, int modelType) {
		if (file == null)
			throw new NullPointerException("Argument file missing");
		if (modelType != GME_TYPE && modelType != LM_TYPE && modelType != LM_TYPE2)
			throw new IllegalArgumentException("Unsupported model type: "
					+ modelType);
		if (modelType == GME_TYPE)
			COMP_WIDTH = 8; // width compressed data
		else if (modelType == LM_TYPE)
			COMP_WIDTH = 9; // width compressed data
		else
			COMP_WIDTH = 10;
		this.file = file;
		this.unitConversions = unitConversions;
		// Non-lenient parsing makes an out-of-range field, such as month 13, fail instead of
		// rolling over.
		dateFormat.setLenient(false);
		setTimeZone(DateUtils.GMT);
	}

	public String getFilename() {
		return file.getName();
	}

	public void setTimeZone(TimeZone timeZone) {
		dateFormat.setTimeZone(timeZone);
	}

	public TimeZone getTimeZone() {
		return dateFormat.getTimeZone();
	}

	public boolean getIsValid() {
		return isValid;
	}

	/**
	 * In read the whole grid data is read and put in the TimeSeriesArray
	 */
	public void read() throws TimeSeriesImportException {
		try {
			firstForecast = 0;
			lastForecast = 0;
			if (geometry == null)
				throw new TimeSeriesImportException(
						"Error: DWD time series grid reader requires a grid geometry.");
			reader = new FixedWidthReader(file);
			// Each pass reads one header and then its data block; the data is read even for
			// unaccepted parameters so the reader moves past the block.
			while (!readHeader()) {
				try {//only store available parameters
					final float[] data = readData();
					if (isValidParameter(headerId)) {
						TimeSeriesArray timeSeriesArray = getTimeSeriesArray("unknown", headerId);
						timeSeriesArray.putOriginal(getCurrentTime(), data, geometry);
					}
				} catch (IOException e) {
					throw new TimeSeriesImportException(
							"Error while reading data of the file "
									+ reader.getFile().getName()
									+ " : line number = "
									+ reader.getLineNumber());
				}
			}
			// Only reached when the whole file was read without an exception, and
			// hasNextTimeSeriesArray requires it.
			isValid = true;
		} catch (FileNotFoundException e) {
			throw new TimeSeriesImportException(e.getMessage(), e);
		} finally {
			// The reader is closed whether reading succeeds or fails.
			close();
		}
	}

	public void close() throws TimeSeriesImportException {
		if (reader == null)
			return;
		try {reader.close();}
		catch (IOException e) {
			throw new TimeSeriesImportException(e.getMessage(), e);
		}
	}

	public void setLocations(LinkedHashMap ids) {
		// not used
	}

	// setParameters adds all parameterIds to a list
	public void setParameters(LinkedHashMap ids) {
		if (ids == null)
			return;
		// Repeated calls accumulate ids; a null map is ignored.
		parameterIds.putAll(ids);
	}

	public void setParameter(String parameterId) {
		if (parameterId == null)
			throw new NullPointerException("Argument parameterId is null");
		this.parameterId = parameterId;
		// Clearing the unit here means a unit set earlier is lost; getTimeSeriesArray falls back
		// to "unknown".
		resetProperties();
		resetReadTrack();
	}

	public void setLocation(String locationId) {
		if (locationId == null)
			throw new IllegalArgumentException(
					"Argument 'locationId' is null.");
		this.locationId = locationId;
		resetProperties();
		resetReadTrack();
	}

	// Location and Parameter have to be set
	public boolean hasNextTimeSeriesArray() {
		if (isValid && parameterId != null && locationId != null
				&& lastAccesedForecast < lastForecast)
			return true;
		return false;
	}

	/**
	 * Returns the time series array for the current parameter and location,
	 * with the grid values converted when a unit conversion applies.
	 */
	public TimeSeriesArray getTimeSeriesArray()
			throws TimeSeriesImportException 
	{
		// The access counter advances only while another array is available, but an array is built
		// and returned either way.
		if (hasNextTimeSeriesArray())
			lastAccesedForecast++;
		if (unit == null)
			unit = "unknown";
		final TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId, parameterId, unit);
		TimeSeriesArray timeSeriesArray;
		if (isValidParameter(parameterId)) 
		{
			timeSeriesArray = new TimeSeriesArray(descriptor, getTimeSeriesArray("unknown", parameterId));
			convertDataValues(timeSeriesArray);
		} 
		else 
		{
			// A parameter that was not accepted yields an empty coverage series.
			timeSeriesArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE,descriptor, NoneEquidistantTimeStep.INSTANCE, 0);
		}
		return new TimeSeriesArray( descriptor, timeSeriesArray);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setFewsUnit(String unit) {
		if (unit == null)
			throw new IllegalArgumentException(
					"Argument 'unit' is null.");
		fewsUnit = unit;
		resetReadTrack();
	}

	public void setRecordTimeIgnore(boolean recordTimeIgnore) {
		// not used
	}

	public void setGridStartPoint(GridStartPointSimpleType gridStartPoint) {
		if (gridStartPoint == null)
			throw new IllegalArgumentException(
					"Argument 'gridStartPoint' is null.");
		this.gridStartPoint = gridStartPoint;
	}

	public void setGeometry(Geometry geometry) {
		if (geometry == null)
			throw new NullPointerException("Argument gridDefinition missing");
		this.geometry = geometry;
	}

	private boolean isValidParameter(String parameterId) {
		return parameterIds.get(parameterId) != null;
	}

	private long getCurrentTime() {
		// A blank hours field leaves -1, giving one hour before the header time; 6 gives header
		// time plus six hours.
		return headerTime + headerHoursSinceStart * TimeUnit.HOUR.getMillis(); // only supports hourly data
	}

	private float[] readData() throws IOException,
			TimeSeriesImportException {
		final int gridSize = geometry.getCellCount();
		final float[] gridData = new float[gridSize];
		// A pair count of 0 still takes the compressed path, which reads no pairs and leaves every
		// cell 0.
		if (headerNumberPairs > -1) 
			readCompressedData(gridData);
		else
			readUnCompressedData(gridData);
		return gridData;
	}

	/**
	 * For each stored coverage, the grid is read into a fresh buffer, flipped when the start point
	 * is SW, converted from unit to fewsUnit when a converter exists, and written back with the
	 * coverage's own geometry. The converter is looked up again for each time step.
	 */
	private void convertDataValues(TimeSeriesArray gridArray)
			throws TimeSeriesImportException {
		for (int i = 0; i < gridArray.size(); i++) {
			final Coverage gridCoverage = gridArray.getCoverage(i);
			if (gridCoverage != null) {
				final float[] gridData = new float[geometry.getCellCount()];
				try {
					gridCoverage.read(gridData);
				} catch (IOException e) {
					throw new TimeSeriesImportException(e.getMessage(), e);
				}
				// first check if the data needs a
				// switch of NW->ZW oriented
				if (gridStartPoint == GridStartPointSimpleType.SW) {
					switchNWtoZW(gridData);
				}
				if (unit != null && !unit.equals("unknown")
						&& unitConversions != null)
					unitConverter = unitConversions.getUnitConverter(unit,
							fewsUnit);
				else
					unitConverter = null;

				// check if the data need units conversion
				if (unitConverter != null)
					convertValues(gridData);
				gridArray.setValue(i, gridData, gridCoverage.getGeometry());
			}
		}
	}

	private void convertValues(float[] values) {
		for (int i = 0; i < values.length; i++)
			values[i] = unitConverter.convert(values[i]);

	}

	/**
	 * Swaps row i with the row the same distance from the bottom and stops at the middle; with 3
	 * rows of 2 columns, i=0 swaps offsets 0 and 4, then i=1 gives itop == ibottom == 2 and the
	 * middle row stays. The bottom offset uses gridData.length, so the array length must equal
	 * rows times cols.
	 */
	private void switchNWtoZW(float[] gridData) {
		int cols = geometry.getCols();
		int rows = geometry.getRows();

		float[] aTempRow = new float[cols];
		for (int i = 0; i < rows; i++) {
			int itop = i * cols;
			int ibottom = gridData.length - (i * cols + cols);
			if (itop >= ibottom)
				break;
			System.arraycopy(gridData, ibottom, aTempRow, 0, cols);
			System.arraycopy(gridData, itop, gridData, ibottom, cols);
			System.arraycopy(aTempRow, 0, gridData, itop, cols);
		}
	}

	/**
	 * Values are 5-character fields, trimmed, and a blank field counts as 0. Reading stops once
	 * every cell is filled. End of file before that, or a line with more fields than cells remain,
	 * is an error.
	 */
	private void readUnCompressedData(final float[] data)
			throws IOException, TimeSeriesImportException {
		int cellCount = 0;
		while (cellCount < data.length) {
			String[] valueStrings = reader.readLineTrimElements(UNCOMP_WIDTH);
			if (valueStrings == null)
				throw new TimeSeriesImportException(
						"Incorrect number of data values found expected "
								+ data.length + " but found " + cellCount
								+ ". Line number: " + reader.getLineNumber());
			for (int i = 0; i < valueStrings.length; i++) {
				if (cellCount >= data.length)
					throw new TimeSeriesImportException(
							"Incorrect number of data values found expected "
									+ data.length
									+ " but found more. Line number: "
									+ reader.getLineNumber());
				if (valueStrings[i].length() == 0)
					data[cellCount++] = 0;
				else {
					try {
						data[cellCount++] = Integer.parseInt(valueStrings[i]);
					} catch (NumberFormatException e) {
						throw new TimeSeriesImportException(
								"Error occured during parsing at line: "
										+ reader.getLineNumber());
					}
				}
			}
		}
	}

	/**
	 * Each field holds a repeat count in its first half and a value in its second half, and a
	 * blank half counts as 0; with width 8, "  12  -5" fills 12 cells with -5. Cells after the
	 * last run keep the 0 of the freshly allocated array. The total must be exactly
	 * headerNumberPairs pairs.
	 */
	private void readCompressedData(final float[] data)
			throws IOException, TimeSeriesImportException {
		int cellCount = 0;
		int value = 0;
		String text = null;
		int nrCells = 0;
		int halfCompWidth = COMP_WIDTH / 2;

		int tuppleCount = 0;
		while (tuppleCount < headerNumberPairs) {
			final String[] tuppleStrings = reader.readLine(COMP_WIDTH);
			if (tuppleStrings == null)
				throw new TimeSeriesImportException(
						"Incorrect number of data pairs found expected "
								+ headerNumberPairs + " but found "
								+ tuppleCount + ". Line number: "
								+ reader.getLineNumber());

			for (int i = 0; i < tuppleStrings.length; i++) {
				if (tuppleCount >= headerNumberPairs)
					throw new TimeSeriesImportException(
							"Incorrect number of data pairs found expected "
									+ headerNumberPairs
									+ " but found more. Line number: "
									+ reader.getLineNumber());
				try {
					nrCells = 0;
					value = 0;
					text = tuppleStrings[i].substring(0, halfCompWidth).trim();
					if (text.length() > 0)
						nrCells = Integer.parseInt(text);
					text = tuppleStrings[i].substring(halfCompWidth).trim();
					if (text.length() > 0)
						value = Integer.parseInt(text);

				} catch (NumberFormatException e) {
					throw new TimeSeriesImportException(
							"Error occured during parsing at line: "
									+ reader.getLineNumber() + ", tupple count "
									+ i);
				}
				final int endIndex = cellCount + nrCells;
				// A run that would pass the end of the grid is rejected before any of it is
				// written.
				if (endIndex > data.length) {
					throw new TimeSeriesImportException(
							"Incorrect number of data cells found, expected "
									+ data.length
									+ " but found more. Line number: "
									+ reader.getLineNumber());
				}
				Arrays.fill(data, cellCount, endIndex, value);
				cellCount = endIndex;
				tuppleCount++;
			}
		}
	}

	// This method sets the following variables: headerId,
	// headerTime, headerNumberPairs, headerHoursSinceStart
	// returns true if there is no further header
	private boolean readHeader() throws TimeSeriesImportException {
		headerHoursSinceStart = -1;
		headerId = null;
		headerNumberPairs = -1;
		headerTime = -1;
		String header;

		try {
			header = reader.readLine();
		} catch (IOException e) {
			throw new TimeSeriesImportException(e.getMessage(), e);
		}
		// End of file or a blank line ends the read loop, so a blank line in the middle of the
		// file stops reading there.
		if (header == null || header.trim().length() == 0) {
			return true; // final header already read
		}
		header = header.trim(); //Trim the header		
		// string should be format like:
		// yymmddhhmm 	//date&time
		// xxxx 		//parameterId
		// hhhh 		//hours since start
		// rest 		//number of data pairs (optional)

		if (header.length() < 18) {
			throw new TimeSeriesImportException("Format of "
					+ " header incorrect. Line number: " + reader.getLineNumber());
		}
		String text = header.substring(0, 10).trim();

		Date date;

		try {
			date = dateFormat.parse(text);
			headerTime = date.getTime();

		} catch (ParseException e) {
			throw new TimeSeriesImportException("Incorrect date in header"
					+ ". Line number: " + reader.getLineNumber());
		}

		headerId = header.substring(10, 14).trim();
		
		try {		
			text = header.substring(14, 18).trim();
			if (text.length() > 0)
				headerHoursSinceStart = Integer.parseInt(text);
			
			text = header.substring(18).trim();
			if (text.length() > 0)
				headerNumberPairs = Integer.parseInt(text);
			
		} catch (NumberFormatException e) {
			throw new TimeSeriesImportException(
					"Error occured during parsing of header at line: "
							+ reader.getLineNumber() + ": " + e.getMessage());
		}

		return false;
	}

	/**
	 * Finds the timeSeriesArray for the given location and parameter, with
	 * "unknown" for unit, and creates it when it does not exist yet.
	 * 
	 * @param locationId
	 * @param parameterId
	 * @return
	 */
	private TimeSeriesArray getTimeSeriesArray(String locationId,
			String parameterId) {
		// create descriptor
		final TimeSeriesDescriptor descriptor = new TimeSeriesDescriptor(locationId,
				parameterId, "unknown");
		// get the timeSeriesArray for the descriptor
		TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(descriptor);
		// if it doesnot exist make one
		if (timeSeriesArray == null) 
		{
			// A new series takes the current header time as its forecast time; if its first block
			// has a positive hour offset, a missing value is stored at the forecast time first.
			timeSeriesArray = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE,descriptor,NoneEquidistantTimeStep.INSTANCE, 0);
			timeSeriesArray.setForecastTime(headerTime);
			if (headerHoursSinceStart > 0)// timeSeriesArray starts with missing value
				timeSeriesArray.putOriginalMissingValue(headerTime);
			timeSeriesArrays.add(timeSeriesArray);
		}
		return timeSeriesArray;
	}

	private void resetReadTrack() {
		// Puts the counter one before the first forecast, so the next hasNextTimeSeriesArray check
		// can succeed again.
		lastAccesedForecast = firstForecast - 1;
	}

	private void resetProperties() {
		unit = null;
	}
}
