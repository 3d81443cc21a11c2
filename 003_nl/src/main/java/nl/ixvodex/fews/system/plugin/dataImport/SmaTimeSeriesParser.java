/*
 * Reads SMA grid files into a TimeSeriesContentHandler. A file header gives the forecast time, the
 * grid size and an elevation grid that is skipped. Each record after it is a header line with
 * time, parameter and number format, followed by the cell values. The parse entry point stores the
 * handler and wraps the reader, and read decides from the wanted headers whether composite
 * parameters are needed. readFileHeader must run before parseFile because it fills the grid
 * dimensions and forecast time that every record uses; precipitation components are summed and
 * wind components combined into a speed before each grid is handed on.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.NonGeoReferencedGridGeometry;
import nl.ixvodex.util.io.FixedWidthReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmaTimeSeriesParser implements TextParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Sentinel returned by parseDate on failure; callers compare against it.
	 */
	private static final long TIME_UNDEFINED = Long.MIN_VALUE;

	public static final String readerType = "SMA";

	public static final int defaultDataColumnWidth = 8;

	private static final String PRECIPITATION = "PRECIPITATION";
	private static String[] precipitationParameters = new String[] { "RAIN_GSP", "RAIN_CON", "SNOW_GSP", "SNOW_CON" };
	private static final String WIND_SPEED = "WIND_SPEED";
	private static String[] windSpeedParameters = new String[] { "U_10M", "V_10M" };

	/**
	 * Compared case-insensitively in parseFile; only "SW" triggers row reversal, any other value
	 * leaves rows as read.
	 */
	private String gridStartPoint = "NW"; // flip grid-rows, if grid starts at the SW

	private String virtualFileName = null;

	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy MM dd HH", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * parseFloatValue maps a cell exactly equal to this to missingValue, so such cells become NaN
	 * and stay NaN through summing and the wind speed formula.
	 */
	private float externMissingValue = -999.f; // value in NON-FEWS-file
	private float missingValue = Float.NaN; // value in FEWS
	private long externalForecastTime = 0L;
	private int gridCols  = 0;
	private int gridRows  = 0;

	private FixedWidthReader reader = null;
	private TimeSeriesContentHandler contentHandler;
	/**
	 * Set by setTimeSeriesHeaders; it must be set before parse, since read iterates it without a
	 * null check.
	 */
	private TimeSeriesHeader[] wantedHeaders;

	//---------------------------------------
	// Construction
	//---------------------------------------
	public SmaTimeSeriesParser(String gridStartPoint)
	{
		super();
		wantedHeaders = null;

		if (gridStartPoint == null)
			throw new IllegalArgumentException("gridStartPoint == null");
		if (gridStartPoint.equalsIgnoreCase("NW") && gridStartPoint.equalsIgnoreCase("SW"))
			throw new IllegalArgumentException("gridStartPoint must be NW or SW. Only flipping from SW supported !");
		this.gridStartPoint = gridStartPoint;
	}

	//---------------------------------------
	// Parsing
	//---------------------------------------
	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] headers)
	{
		wantedHeaders = ObjectUtils.unsafe(headers);
	}

	@Override
	public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws IOException
	{
		this.contentHandler = contentHandler;
		this.virtualFileName = virtualFileName;
		// Record times and the forecast time are parsed in the handler's default time zone, so
		// this must come before any reading.
		dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());

		this.reader = new FixedWidthReader(reader);

		read();
	}

	public void read() throws IOException
	{
		boolean hasWindSpeed = false;
		boolean hasPrecipitation = false;
		String parameterId;

		// evaluate, if special operations are required
		for (int i = 0; i < wantedHeaders.length; i++)
		{
			parameterId = wantedHeaders[i].getParameterId();
			if (parameterId.equalsIgnoreCase(WIND_SPEED))
				hasWindSpeed = true;
			if (parameterId.equalsIgnoreCase(PRECIPITATION))
				hasPrecipitation = true;
		}

		// An IOException from the file header, such as a bad forecast time, is not caught here;
		// only failures while parsing records are logged and swallowed.
		if (readFileHeader())
		{
			try
			{
				if (!parseFile(hasPrecipitation, hasWindSpeed))
				{
					log.warn("TimeSeriesImport.Warn: File " + virtualFileName + " has unknown format.");
				}
			}
			catch (IOException e)
			{
				log.warn("TimeSeriesImport.Warn: %s", e);
			}
		}
	}

	private boolean readFileHeader() throws IOException
	{
		boolean valid         = true;
		boolean headerRead    = false;
		String  line          = null;
		int i                 = 0;

		while (((line = reader.readLine()) != null) && !headerRead)
		{
			switch (++i)
			{
				case 2:
					// The first four tokens are joined, e.g. tokens a b c d become " a b c d", and
					// parsed with the yyyy MM dd HH pattern.
					externalForecastTime = parseDate(mergeStrings(4, TextUtils.split(line.trim(), ' ')));
					if (externalForecastTime == TIME_UNDEFINED)
						throw new IOException("Reading forecast time: date/time format in the following line is invalid:" + line);
					break;

				case 3:
					gridCols = parseIntValue(TextUtils.split(line, ' ')[0]);
					if (gridCols == Integer.MIN_VALUE)
					{
						valid = false;
						log.error("Cannot get number of grid-columns from the following line:" + line);
					}
					break;

				case 4:
					gridRows = parseIntValue(TextUtils.split(line, ' ')[0]);
					if (gridRows == Integer.MIN_VALUE)
					{
						valid = false;
						log.error("Cannot get number of grid-lines from the following line:" + line);
					}
					break;

				 default:
					 if (line.indexOf("HSURF") > 0)
						 headerRead = true; // reading grid values starts
					break;
			}
			if (headerRead || !valid)
				break;
		}

		// If the file ends before an HSURF line, valid stays true and no elevation grid is read.
		if (headerRead && valid)
		{
			// Width 0 makes readGridData split the elevation values on spaces; the grid itself is
			// discarded and only a successful read matters.
			if (readGridData(0, gridCols * gridRows) == null) // just ignore elevations
				valid = false;
		}

		return valid;
	}

	private boolean parseFile(boolean hasPrecipitation, boolean hasWindSpeed) throws IOException
	{
		boolean valid = true;
		boolean fileEnd = false;

		String  line         = null;
		String  parameterId  = null;
		String  timeString   = null;
		long    time         = 0L;

		float[] gridData     = null;

		DefaultTimeSeriesHeader header;
		NonGeoReferencedGridGeometry gridGeometry;

		// Each pass handles one record: a header line of at least 15 space-separated tokens
		// (tokens 0 to 3 time, token 5 parameter, token 14 number format) followed by gridCols *
		// gridRows values. The loop ends only at end of input or by an exception.
		while (!fileEnd)
		{
			line = reader.readLine();
			if (line != null)
			{
				String[] strArr = TextUtils.split(line.trim(), ' ');
				if (strArr.length < 15)
					throw new IOException("Header line must contain at least 15 values, however found " + strArr.length);

				timeString = mergeStrings(4, strArr);
				time = parseDate(timeString);
				if (time == TIME_UNDEFINED)
					throw new IOException("Date and/or time format in the following line is invalid:" + line);
				
				parameterId = strArr[5];
				gridData = readGridData(getDataColumnWidth(strArr[14]), gridCols * gridRows);
				if (gridData != null)
				{
					// once receiving the 1st parameter of the group, read additional parameters and generate composed parameter
					if (parameterId.equalsIgnoreCase(precipitationParameters[0]) && hasPrecipitation)
					{
						parameterId = PRECIPITATION; // the first one will be used for adding values !
						for (int i = 1; i < precipitationParameters.length; i++)
						{
							addValues(gridData, readGridForComposedParameter(time, gridData.length, precipitationParameters[i], PRECIPITATION));
						}
					}

					// once receiving the 1st parameter of the group, read additional parameters and generate composed parameter
					if (parameterId.equalsIgnoreCase(windSpeedParameters[0]) && hasWindSpeed)
					{
						parameterId = WIND_SPEED; // the first one will be used for adding values !
						computeWindSpeed(gridData, readGridForComposedParameter(time, gridData.length, windSpeedParameters[1], WIND_SPEED));
					}

					header = new DefaultTimeSeriesHeader();
					header.setParameterId(parameterId);
					// Each record gets a fresh header carrying only parameter and forecast time;
					// the record's own time goes to setTime.
					header.setForecastTime(externalForecastTime); // from the file-header (forecast time)
					contentHandler.setTimeSeriesHeader(header);
					
					gridGeometry = NonGeoReferencedGridGeometry.create(gridRows, gridCols);
					// Rows are reversed in place in the array before it is handed over.
					if (gridStartPoint.equalsIgnoreCase("SW"))
						GridUtils.reverseOrderRows(gridData, gridGeometry);

					contentHandler.setTime(time);
					contentHandler.setGeometry(gridGeometry);
					contentHandler.setCoverageValues(gridData);
					contentHandler.applyCurrentFields();
				}
				else
					throw new IOException("Error while reading grid values for parameter,time:" + parameterId + ", " + timeString);
			}
			else
			{
				fileEnd = true;
			}
		}

		return valid;
	}

	/**
	 * Reads the next record and checks it against the composite being built; a parameter, time or
	 * length mismatch throws instead of skipping, so components must appear in exactly the order
	 * the caller requests them.
	 */
	float[] readGridForComposedParameter(long time, int dataLen, String parameterId, String compositeParameterId) throws IOException
	{
		String tmpString = null;
		String[] headerFields    = null;
		String   timeString      = null;
		String   foundParameterId = null;
		long     tmpTime         = 0L;
		float[] gridData         = null;

		tmpString = reader.readLine();
		if (tmpString == null)
			throw new IOException("Header for parameter " + parameterId + " missing !");
		
		headerFields = TextUtils.split(tmpString.trim(), ' ');
		if (headerFields.length < 15)
			throw new IOException("Header line must contain at least 15 values, however found " + headerFields.length);
		
		timeString = mergeStrings(4, headerFields);
		tmpTime = parseDate(timeString);
		if (tmpTime == TIME_UNDEFINED)
			throw new IOException("Date and/or time format in the following line is invalid:" + tmpString);
		
		foundParameterId = headerFields[5];
		gridData = readGridData(getDataColumnWidth(headerFields[14]), gridCols * gridRows);
		
		if (gridData != null)
		{
			if (!parameterId.equalsIgnoreCase(foundParameterId))
				throw new IOException("Reading grids for " + compositeParameterId + ": expected parameter " + parameterId
						+ ", found " + foundParameterId + ". Line: " + tmpString);
			
			if (time != tmpTime)
				throw new IOException("Reading grids for " + compositeParameterId + ", parameter " + foundParameterId + ": expected time "
						+ dateFormat.format(time) + ", found " + dateFormat.format(tmpTime));
			
			if (dataLen != gridData.length)
				throw new IOException("Reading grids for " + compositeParameterId + ": expected grid length " + dataLen
						+ ", found " + gridData.length + ". Line: " + tmpString);
		}
		else
			throw new IOException("Error while reading grid values for parameter,time:" + foundParameterId + ", " + timeString);

		return gridData;
	}

	private int getDataColumnWidth(String headerFormatLine)
	{
		/* Begin-index will be inclusive, end-index exclusive! */
		boolean found  = false;
		int width =  defaultDataColumnWidth; // just a default
		int subStart = 0;
		int subEnd   = 1;

		// The width is the digits between the first 'F' and the first '.', e.g. 10F8.2 gives F at
		// 2, '.' at 4 and width 8. An F at position 0, no '.' after it, or non-digits fall back to
		// the default with an error logged.
		subStart = headerFormatLine.indexOf('F');
		if (subStart > 0)
		{
			subEnd = headerFormatLine.indexOf('.');
			if (subEnd > subStart)
			{
				width = parseIntValue(headerFormatLine.substring(subStart + 1, subEnd));
				if (width != Integer.MIN_VALUE)
					found = true;
			}
		}

		if (!found)
		{
			width = defaultDataColumnWidth;
			log.error("Grid header line contains invalid data format:" + headerFormatLine
					+ ".  The default column width (" + defaultDataColumnWidth + ") will be used.");
		}

		return width;
	}

	/**
	 * Values may span several lines; reading stops once expectedCount values are stored, dropping
	 * the rest of that line, or at the first token that does not parse. Any count other than
	 * expectedCount returns null.
	 */
	private float[] readGridData(int dataLen, int expectedCount) throws IOException
	{
		boolean endReading = false;
		String  line       = null;
		int count = 0;
		float[] values = new float[expectedCount];

		while (!endReading && ((line = reader.readLine()) != null))
		{
			String[] vals;
			// A positive width cuts each line into fixed-width fields; zero splits on spaces.
			if (dataLen > 0)
				vals = TextUtils.split(line, dataLen);
			else
				vals = TextUtils.split(line, ' ');
			
			for (int i = 0; i < vals.length; i++)
			{
				float value = parseFloatValue(vals[i]);
				if (value == Float.NEGATIVE_INFINITY)
				{
					log.warn("TimeSeriesImport.Warn: Invalid value-format in the line: " + line + "  . Is the data format valid ?");
					endReading = true;
					break;
				}
				else
				{
					values[count] = value;
					count++;
					if (count >= expectedCount)
					{
						endReading = true;
						break;
					}
				}
			}
		}

		if (count != expectedCount)
		{
			values = null;
			log.warn("TimeSeriesImport.Warn: The number of read cell-values (" + count + ") does not correspond with the "
					+ "grid-size (" + expectedCount + "). Stop reading the file !");
		}

		return values;
	}

	/**
	 * Both arrays have the same length here, because readGridForComposedParameter checks this
	 * before returning.
	 */
	private void addValues(float[] destArray, float[] sourceArray)
	{
		for (int i =0; i < destArray.length; i++)
			destArray[i] += sourceArray[i];
	}

	private void computeWindSpeed(float[] uComponent, float[] vComponent)
	{
		// Overwrites the u grid in place with the magnitude sqrt(u*u + v*v).
		for (int i =0; i < uComponent.length; i++)
			uComponent[i] = (float) Math.sqrt(uComponent[i] * uComponent[i] + vComponent[i] * vComponent[i]);
	}

	/**
	 * Joins at most arrSize tokens, each preceded by a space, so the result starts with a space;
	 * fewer tokens give a shorter string.
	 */
	private String mergeStrings(int arrSize, String[] strArr)
	{
		String result = "";

		int size = Math.min(arrSize, strArr.length);

		for (int i = 0; i < size; i++)
		{
			result += " " + strArr[i];
		}
		return result;
	}

	//---------------------------------------------------
	// parsing of values
    //---------------------------------------------------
	private long parseDate(String date)
	{
		long fewsTime;

		try
        {
			fewsTime = dateFormat.parse(date).getTime();
        }
        catch (ParseException e)
        {
			fewsTime = TIME_UNDEFINED;
			log.error("The date format is not correct: %s %s", date, e );
        }

        return fewsTime;
	}

	private float parseFloatValue(String value)
	{
		// Negative infinity marks an empty or unparsable token for readGridData, which then stops
		// reading.
		float number = Float.NEGATIVE_INFINITY;

		if (value != null && value.length() > 0)
		{
			try
			{
				number = TextUtils.parseFloat(value);
				if (number == externMissingValue)
					number = missingValue;
			}
			catch (NumberFormatException e)
			{
				number = Float.NEGATIVE_INFINITY;
			}
		}

		return number;
	}

	private int parseIntValue(String value)
	{
		// Integer.MIN_VALUE marks an empty or non-numeric token; callers test for it.
		int number = Integer.MIN_VALUE;

		if (value != null && value.length() > 0)
		{
			try
			{
				number = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
            {
				number = Integer.MIN_VALUE;
			}
		}
		return number;
	}
}
