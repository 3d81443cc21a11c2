/*
 * Reads a text grid file in SMA format and passes each grid to a TimeSeriesContentHandler as one
 * coverage per parameter and time. A call to parse stores the handler, sets the date format's time
 * zone from the handler and then runs read. read checks the headers passed earlier to
 * setTimeSeriesHeaders for the composed parameters PRECIPITATION and WIND_SPEED. It then reads the
 * file header for the forecast time and the grid size, and skips the HSURF grid-definition block.
 * After that, parseFile turns each block into a header, a geometry and values, and applies them.
 * All reading goes through the shared FixedWidthReader field, so the methods must consume lines
 * strictly in file order, and one instance should parse only one file at a time.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

/**
 * This class is able to parse a grid in SMA-format
 */
public class SmaTimeSeriesParser implements TextParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
	/**
	 * Used for format warnings and errors. Most bad-input cases are logged, and the method either
	 * stops reading or falls back to a default.
	 */
	private static final Logger log = Logger.getLogger(SmaTimeSeriesParser.class);
	private static final long TIME_UNDEFINED = Long.MIN_VALUE;

	/**
	 * Identifier for this reader type, exposed for callers. Nothing in this class reads it.
	 */
	public static final String readerType = "SMA";
	/**
	 * Width used when a block header's format token cannot be parsed.
	 */
	public static final int defaultDataColumnWidth = 8;


	private static final String PRECIPITATION = "PRECIPITATION";
	/**
	 * The first entry starts a composed PRECIPITATION sum. The other three must follow it as the
	 * very next blocks, in exactly this order.
	 */
	private static String[] precipitationParameters = { "RAIN_GSP", "RAIN_CON", "SNOW_GSP", "SNOW_CON" };

	private static final String WIND_SPEED = "WIND_SPEED";
	/**
	 * U_10M starts a composed WIND_SPEED block and must be followed directly by V_10M.
	 */
	private static String[] windSpeedParameters = { "U_10M", "V_10M" };

	/**
	 * Only NW or SW is accepted. With SW, the row order of every grid is reversed before it is
	 * handed on.
	 */
	private String gridStartPoint = "NW";
	private String virtualFileName = null;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH");
	/**
	 * Any cell whose parsed value equals this marker is stored as missingValue (NaN) instead.
	 */
	private float externMissingValue = -999f;
	private float missingValue = Float.NaN;
	private long forecastTime = 0L;
	private int gridCols = 0;
	private int gridRows = 0;

	private FixedWidthReader reader = null;
	private TimeSeriesContentHandler contentHandler;
	private TimeSeriesHeader[] wantedHeaders = null;

	/**
	 * Rejects null and any value other than NW or SW, ignoring case, so later code only has to
	 * test for SW.
	 */
	public SmaTimeSeriesParser(final String gridStartPoint) {
		if (gridStartPoint == null) throw new IllegalArgumentException("gridStartPoint == null");
		if (!gridStartPoint.equalsIgnoreCase("NW") &&
			!gridStartPoint.equalsIgnoreCase("SW")) {
			throw new IllegalArgumentException(
				"gridStartPoint must be NW or SW. Only flipping from SW supported !");
		}
		this.gridStartPoint = gridStartPoint;
	}

	/**
	 * Sets the wanted headers; used to decide whether composed parameters are computed.
	 *
	 * @param timeSeriesHeaders headers
	 */
	@Override
	public void setTimeSeriesHeaders(final TimeSeriesHeader[] timeSeriesHeaders) {
		// Must be called before parse, because read loops over this array.
		this.wantedHeaders = timeSeriesHeaders;
	}

	@Override
	public void parse(LineReader reader, final String virtualFileName,
					  final TimeSeriesContentHandler contentHandler) throws IOException {
		// Handler and file name are kept in fields so the private reading methods can reach them
		// without parameters.
		this.contentHandler = contentHandler;
		this.virtualFileName = virtualFileName;
		// Get time zone, construct correct format
		dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		this.reader = new FixedWidthReader(reader);

		read();
	}

	public void read() throws IOException {
		// Matching on parameter ids ignores case. Any number of matching headers sets each flag at
		// most once.
		boolean windSpeedComputedWanted = false;
		boolean precipitationComputedWanted = false;

		for(int i = 0; i < wantedHeaders.length; i++) {
			String par = wantedHeaders[i].getParameterId();
			if (par.equalsIgnoreCase(WIND_SPEED)) windSpeedComputedWanted = true;
			if (par.equalsIgnoreCase(PRECIPITATION)) precipitationComputedWanted = true;
		}

		// A failed header skips the body entirely. IOExceptions from the body are logged as
		// warnings rather than thrown, but an invalid forecast time thrown by readFileHeader still
		// leaves this method.
		if (readFileHeader()) {
			try {
				if (!parseFile(precipitationComputedWanted, windSpeedComputedWanted)) {
					log.warn("TimeSeriesImport.Warn: File " + virtualFileName + " has unknown format.");
				}
			} catch (IOException e) {
				log.warn("TimeSeriesImport.Warn: " + ExceptionUtils.getMessage(e), e);
			}
		}
	}

	/**
	 * Scans the file header to get the
	 * grid-size and forecast-time.
	 */
	private boolean readFileHeader() throws IOException {
		boolean done = true;
		String line;
		boolean isGridDef = false;
		int lineNr = 0;

		while ((line = reader.readLine()) != null) {
			lineNr++;
			String[] str;
			switch (lineNr) {
				case 2:
					str = TextUtils.split(line.trim(), ' ');
					String strTime = mergeStrings(4, str);
					forecastTime = parseDate(strTime);
					if (forecastTime == Long.MIN_VALUE) {
						throw new IOException("Reading forecast time: date/time format in the following line is invalid:" + line);
					}
					break;
				case 3:
					str = TextUtils.split(line, ' ');
					gridCols = parseIntValue(str[0]);
					if (gridCols == Integer.MIN_VALUE) {
						done = false;
						log.error("Cannot get number of grid-columns from the following line:" + line);
					}
					break;
				case 4:
					str = TextUtils.split(line, ' ');
					gridRows = parseIntValue(str[0]);
					if (gridRows == Integer.MIN_VALUE) {
						done = false;
						log.error("Cannot get number of grid-lines from the following line:" + line);
					}
					break;
				default:
					// The HSURF marker must appear after the start of a line; a match at position
					// 0 is ignored. Reaching it ends the header scan.
					if (line.indexOf("HSURF") > 0) isGridDef = true;
					break;
			}
			if (isGridDef) break;
			if (!done) break;
		}

		// Skip the grid definitions:
		if (isGridDef && done) {
			// Read the grid-values:
			float[] gridData = readGridData(0, gridCols * gridRows);
			if (gridData == null) done = false;
		}

		return done;
	} // end of readFileHeader()

	/**
	 * Parse the body of the file. Read the result-grids and store
	 * them for every type of parameters (if the parameter is wanted).
	 */
	private boolean parseFile(final boolean precipitationComputedWanted, final boolean windSpeedComputedWanted) throws IOException {
		boolean done = true;
		String line;
		boolean finished = false;

		// Read until the end of the file:
		while (!finished) {
			line = reader.readLine();
			if (line != null) {
				// Each block header needs at least 15 tokens. Tokens 0 to 3 give the time, token 5
				// the parameter id and token 14 the value format.
				String[] str = TextUtils.split(line.trim(), ' ');
				if (str.length < 15) {
					throw new IOException("Header line must contain at least 15 values, however found " + str.length);
				}

				String strTime = mergeStrings(4, str);
				long time = parseDate(strTime);
				if (time == Long.MIN_VALUE) {
					throw new IOException("Date and/or time format in the following line is invalid:" + line);
				}

				String parameterId = str[5];
				int dataColumnWidth = getDataColumnWidth(str[14]);
				// Read the grid-values:
				float[] gridData = readGridData(dataColumnWidth, gridCols * gridRows);
				if (gridData == null) throw new IOException("Error while reading grid values for parameter,time:" + parameterId + ", " + strTime);

				// When the sum is wanted, the three following component grids are consumed and
				// added in place. They are therefore never emitted on their own, and one
				// PRECIPITATION coverage replaces all four.
				if (parameterId.equalsIgnoreCase(precipitationParameters[0]) && precipitationComputedWanted) {
					// Add precipitation parameters:
					parameterId = PRECIPITATION;
					for (int i = 1; i < precipitationParameters.length; i++) {
						float[] gridDataToAdd = readGridForComposedParameter(time, gridData.length, precipitationParameters[i], PRECIPITATION);
						addValues(gridData, gridDataToAdd);
					}
				}

				// As with precipitation, the V_10M block is consumed. Only the combined WIND_SPEED
				// grid is emitted for that time.
				if (parameterId.equalsIgnoreCase(windSpeedParameters[0]) && windSpeedComputedWanted) {
					// Compute wind-speed parameter:
					parameterId = WIND_SPEED;
					float[] gridDataToAdd = readGridForComposedParameter(time, gridData.length, windSpeedParameters[1], WIND_SPEED);
					computeWindSpeed(gridData, gridDataToAdd);
				}

				DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
				timeSeriesHeader.setParameterId(parameterId);
				timeSeriesHeader.setForecastTime(forecastTime);
				contentHandler.setTimeSeriesHeader(timeSeriesHeader);

				// Geometry is built as rows first, then columns, and the row flip for SW is
				// applied to gridData before the values are handed to the handler.
				NonGeoReferencedGridGeometry geometry = NonGeoReferencedGridGeometry.create(gridRows, gridCols);
				if (gridStartPoint.equalsIgnoreCase("SW")) GridUtils.reverseOrderRows(gridData, geometry);

				contentHandler.setTime(time);
				contentHandler.setGeometry(geometry);
				contentHandler.setCoverageValues(gridData);
				// Sets the header, time, geometry and values first, then applies them, so the
				// handler receives one complete coverage per block.
				contentHandler.applyCurrentFields();
			} else {
				finished = true;
			}
		}

		return done;
	}

	/**
	 * Read a composed parameter grid, terminate reading in case
	 * of data-inconsistency (parameter, time) occurred.
	 *
	 * @param expectedTime target time
	 * @param expectedLength number of cells in the grid
	 * @param expectedParameterId expected parameter id
	 * @param type target wanted data type
	 */
	float[] readGridForComposedParameter(final long expectedTime, final int expectedLength,
										 final String expectedParameterId, final String type) throws IOException {
		// Reads the block that directly follows the current one. A missing header, an unexpected
		// parameter id or a different time raises an IOException and ends the import.
		String line = reader.readLine();
		if (line == null) {
			throw new IOException("Header for parameter " + expectedParameterId + " missing !");
		}

		String[] str = TextUtils.split(line.trim(), ' ');
		if (str.length < 15) {
			throw new IOException("Header line must contain at least 15 values, however found " + str.length);
		}

		String strTime = mergeStrings(4, str);
		long time = parseDate(strTime);
		if (time == Long.MIN_VALUE) {
			throw new IOException("Date and/or time format in the following line is invalid:" + line);
		}

		String parId = str[5];
		int dataColumnWidth = getDataColumnWidth(str[14]);
		// Read the grid-values:
		float[] gridData = readGridData(dataColumnWidth, gridCols * gridRows);
		if (gridData == null) throw new IOException("Error while reading grid values for parameter,time:" + parId + ", " + strTime);

		// Check parameter and time:
		if (!expectedParameterId.equalsIgnoreCase(parId)) {
			throw new IOException("Reading grids for " + type + ": expected parameter "
								  + expectedParameterId + ", found " + parId + ". Line: " + line);
		}
		if (expectedTime != time) {
			throw new IOException("Reading grids for " + type + ", parameter " + parId + ": expected time "
								  + dateFormat.format(new Date(expectedTime))
								  + ", found " + dateFormat.format(new Date(time)));
		}
		if (expectedLength != gridData.length) {
			throw new IOException("Reading grids for " + type + ": expected grid length "
								  + expectedLength + ", found " + gridData.length + ". Line: " + line);
		}

		return gridData;
	} // end of readGridForComposedParameter()

	/**
	 * Get the column width for the data-block.
	 * Used format in the buffer: "F8.1"
	 */
	private int getDataColumnWidth(final String buffer) {
		boolean done = false;
		int columnWidth = defaultDataColumnWidth;
		int pos1;
		int pos2;

		// Takes the digits between 'F' and the first '.' as the width. For "(F10.3)", pos1 is 1
		// and pos2 is 4, giving "10" and a width of 10. An 'F' at position 0, a missing '.' or
		// non-numeric digits all fall back to the default and log an error.
		pos1 = buffer.indexOf('F');
		if (pos1 > 0) {
			pos2 = buffer.indexOf('.');
			if (pos2 > pos1) {
				// Get the string between 'F' and '.':
				columnWidth = parseIntValue(buffer.substring(pos1 + 1, pos2));
				if (columnWidth != Integer.MIN_VALUE) done = true;
			}
		}
		if (!done) {
			columnWidth = defaultDataColumnWidth;
			log.error("Grid header line contains invalid data format:" + buffer
					  + ".  The default column width (" + defaultDataColumnWidth + ") wil be used.");
		}

		return columnWidth;
	}

	/**
	 * Read the values of a grid and put them in a float-array
	 */
	private float[] readGridData(final int dataColumnWidth, final int gridSize) throws IOException {
		String line;
		String[] str;
		float value;
		boolean stop = false;
		int cellCount = 0;
		// Values may span any number of lines. Reading stops as soon as gridSize cells are filled,
		// and the rest of that line is ignored.
		float[] data = new float[gridSize];


		while ((line = reader.readLine()) != null) {
			// A positive width splits each line by that column width. A width of 0 splits on
			// spaces, as used for the HSURF block.
			if (dataColumnWidth > 0) str = TextUtils.split(line, dataColumnWidth);
			else str = TextUtils.split(line, ' ');
			for (int i = 0; i < str.length; i++) {
				value = parseFloatValue(str[i]);
				// An empty or unparseable field stops reading at once. The array is then too short
				// and is returned as null.
				if (value == Float.NEGATIVE_INFINITY) {
					log.warn("TimeSeriesImport.Warn: Invalid value-format in the line: " + line
							 + "  . Is the data format valid ?");
					stop = true;
					break;
				} else {
					data[cellCount] = value;
					cellCount++;
					if (cellCount >= gridSize) {
						stop = true;
						break;
					}
				}
			} // loop over values in a line

			if (stop) break;
		} // end of reading all lines

		// Returning null signals a short or invalid grid. Callers in the body turn this into an
		// IOException, while readFileHeader treats it as a header failure.
		if (cellCount != gridSize) {
			data = null;
			log.warn("TimeSeriesImport.Warn: The number of read cell-values (" + cellCount
					 + ") does not correspondent with the grid-size (" + gridSize + ')'
					 + ". Stop reading the file !");
		}

		return data;
	} // end of readGridData()

	/**
	 * Add one float-array to another
	 */
	private void addValues(final float[] array, final float[] arrayToAdd) {
		// Adds in place into the first array. A NaN cell in either grid makes the sum NaN.
		for (int i = 0; i < array.length; i++) array[i] += arrayToAdd[i];
	} // end of addValues()

	/**
	 * Compute the wind-speed with the formula:
	 * WIND_SPEED = Sqrt(Sqr(U) + Sqr(V))
	 */
	private void computeWindSpeed(final float[] array1, final float[] array2) {
		float result;
		for (int i = 0; i < array1.length; i++) {
			// The result overwrites U in place. For example, U = 3 and V = 4 give sqrt(9 + 16) =
			// 5.
			result = (float) Math.sqrt(array1[i] * array1[i] + array2[i] * array2[i]);
			array1[i] = result;
		}
	}

	/**
	 * Joins the first num tokens, each preceded by a space, so the result starts with a space.
	 * Fewer tokens than num just joins what is there.
	 */
	private String mergeStrings(int num, final String[] str) {
		String result = "";
		num = Math.min(num, str.length);

		for (int i = 0; i < num; i++) result += ' ' + str[i];
		return result;
	}

	/**
	 * Long.MIN_VALUE is the failure value that callers test for, after the error has been logged.
	 */
	private long parseDate(final String str) {
		long date;
		try {
			date = dateFormat.parse(str).getTime();
		} catch (ParseException ex) {
			date = Long.MIN_VALUE;
			log.error("The date format is not correct: " + str, ex);
		}

		return date;
	}

	private float parseFloatValue(final String valueText) {
		// NEGATIVE_INFINITY marks null, empty or unparseable text. Text that parses to negative
		// infinity is therefore also treated as invalid.
		float value = Float.NEGATIVE_INFINITY;

		if (valueText != null && valueText.length() > 0)
			try {
				value = TextUtils.parseFloat(valueText);
				if (value == externMissingValue) value = missingValue;
			} catch (NumberFormatException e) {
				value = Float.NEGATIVE_INFINITY;
			}
		return value;
	}

	/**
	 * Integer.MIN_VALUE marks null, empty or non-integer text. Surrounding spaces are not trimmed
	 * here, so padded text fails to parse.
	 */
	private int parseIntValue(final String valueText) {
		int value = Integer.MIN_VALUE;

		if (valueText != null && valueText.length() > 0)
			try {
				value = Integer.parseInt(valueText);
			}
			catch (NumberFormatException e) {
				value = Integer.MIN_VALUE;
			}
		return value;
	}
}
