/*
 * Writes time series to one tab-separated text file, one block per parameter. write groups the
 * arrays by the parameter of their TimeSeriesDescriptor header. For each group it writes two
 * header lines, the parameter with time zero and then the station references as column titles,
 * followed by one row per time with a value or the missing-value text for each station. The first
 * block written truncates the file and later blocks append to it. The time zone and missing-value
 * text are instance state, so set them before write.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Class for writing TSD files, grouping the time series per parameter.
 */
public class TsdTimeSeriesWriter implements TimeSeriesWriter
{
	private static final Logger log = Logger.getLogger(TsdTimeSeriesWriter.class);
	public static final String readerType = "TSD";
	// ///////////////////////////////////////////////////////////////////////////
	// DATA MEMBERS - PRIVATE
	// ///////////////////////////////////////////////////////////////////////////
	private boolean logSystemEvent = true;
	private File file;
	private long timeZero;
	/**
	 * Written wherever a value is NaN or an array has no value at that row's time.
	 */
	private String missingValue = "-999";
	private TimeZone timeZone = DateUtils.GMT;
	/**
	 * The output of this pattern is 19 characters wide, and the "# Time" column title in
	 * writeHeader is padded to that width; the constructor sets the format's zone to GMT.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Locale.US fixes the decimal point to '.' whatever the default locale is. The pattern #0.000
	 * keeps at least one integer digit and three decimals, so 0.25 becomes 0.250 and 12 becomes
	 * 12.000.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	// ///////////////////////////////////////////////////////////////////////////
	public TsdTimeSeriesWriter(File file, long timeZero)
	{
		if (file == null)
			throw new IllegalArgumentException("Argument 'file' is null");
		this.file = file;
		dateFormat.setTimeZone(this.timeZone);
		this.timeZero = timeZero;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// METHODS - PUBLIC
	// ///////////////////////////////////////////////////////////////////////////

	public void setTimeZone(TimeZone timeZone)
	{
		if (timeZone == null)
			throw new IllegalArgumentException("Argument 'timeZone' is null");
		this.timeZone = timeZone;
		// The date format keeps its own zone, so it must be updated too, or times would still be
		// formatted in the old zone.
		dateFormat.setTimeZone(this.timeZone);
	}

	public void setMissingValue(Object missingValue)
	{
		// A Float is stored as its String.valueOf text, so -999f becomes -999.0. A String is used
		// as given. null or any other type leaves the current value unchanged.
		if (missingValue instanceof Float)
		{
			this.missingValue = String.valueOf(((Float) missingValue).floatValue());
		}
		else if (missingValue instanceof String)
		{
			this.missingValue = (String) missingValue;
		}
	}

	public void setValidate(boolean validate)
	{
	}

	public void write(TimeSeriesArrays timeSeriesArrays) throws TimeSeriesExportException
	{
		if (timeSeriesArrays == null)
		{
			throw new IllegalArgumentException("Argument 'timeSeriesArrays' is null");
		}
		writeTimeSeriesArrays(timeSeriesArrays);
	}

	public String getFilename()
	{
		return this.file.getAbsolutePath();
	}

	public TimeZone getTimeZone()
	{
		return this.timeZone;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// METHODS - PRIVATE
	// ///////////////////////////////////////////////////////////////////////////

	private void writeTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays)
			throws TimeSeriesExportException
	{
		TimeSeriesArrays parameterArrays;
		// HashMap iteration order is unspecified, so the input order does not decide the order of
		// parameter blocks in the file.
		HashMap parameterArraysMap = orderArraysPerParameter(timeSeriesArrays);
		// append turns true only after a stream has opened. If the first open fails, the next
		// parameter still truncates the file.
		boolean append = false;
		Iterator iterator = parameterArraysMap.keySet().iterator();
		while (iterator.hasNext())
		{
			String parameter = (String) iterator.next();
			parameterArrays = (TimeSeriesArrays) parameterArraysMap.get(parameter);
			if (parameterArrays.isEmpty())
			{
				continue;
			}
			File outputFile = new File(this.file.getAbsolutePath());
			try
			{
				PrintStream printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFile, append)));
				append = true;
				try
				{
					writeHeader(printStream, parameter, parameterArrays);
					writeTimeSeries(printStream, parameterArrays);
				}
				finally
				{
					printStream.close();
				}
			}
			catch (FileNotFoundException e)
			{
				// A file that cannot be opened is only logged, and the loop goes on to the next
				// parameter; no TimeSeriesExportException is thrown here.
				log.error("Cannot create output file for parameter " + parameter + ": "
						+ outputFile.getAbsolutePath() + "\n" + ExceptionUtils.getMessage(e), e);
			}
		}
	}

	private HashMap orderArraysPerParameter(TimeSeriesArrays timeSeriesArrays)
	{
		HashMap parameterArraysMap = new HashMap();
		TimeSeriesArray array;
		TimeSeriesDescriptor header;
		TimeSeriesArrays parameterArrays;
		String parameter;
		for (int i = 0; i < timeSeriesArrays.size(); i++)
		{
			array = timeSeriesArrays.get(i);
			// Every header must be a TimeSeriesDescriptor, or this cast throws ClassCastException.
			header = (TimeSeriesDescriptor) array.getHeader();
			parameter = header.getParameter();
			if (parameterArraysMap.containsKey(parameter))
			{
				parameterArrays = (TimeSeriesArrays) parameterArraysMap.get(parameter);
				parameterArrays.add(array);
			}
			else
			{
				parameterArrays = new TimeSeriesArrays(array);
				parameterArraysMap.put(parameter, parameterArrays);
			}
		}
		return parameterArraysMap;
	}

	private void writeHeader(PrintStream printStream, String parameter, TimeSeriesArrays arrays)
	{
		// The first header line reads # TSD File for parameter <P>  <TO:time zero>, with time zero
		// formatted in the writer's time zone.
		StringBuffer headerLine1 = new StringBuffer("# TSD File for parameter <");
		headerLine1.append(parameter);
		headerLine1.append(">  <TO:");
		headerLine1.append(this.dateFormat.format(new Date(this.timeZero)));
		headerLine1.append(">");
		printStream.println(headerLine1);
		// One tab-separated station column per array, in the same array order that writeTimeSeries
		// uses for the values.
		StringBuffer headerLine2 = new StringBuffer(TextUtils.padRight("# Time", 19));
		TimeSeriesArray array;
		TimeSeriesDescriptor header;
		String locationId;
		for (int i = 0; i < arrays.size(); i++)
		{
			array = arrays.get(i);
			header = (TimeSeriesDescriptor) array.getHeader();
			locationId = header.getStationReference();
			headerLine2.append("\t");
			headerLine2.append(locationId);
		}
		printStream.println(headerLine2);
	}

	private void writeTimeSeries(PrintStream printStream, TimeSeriesArrays arrays)
	{
		long[] times = arrays.toAllTimesArray();
		StringBuffer rowline;
		TimeSeriesArray array;
		float value;
		for (int iTime = 0; iTime < times.length; iTime++)
		{
			rowline = new StringBuffer(this.dateFormat.format(new Date(times[iTime])));
			for (int i = 0; i < arrays.size(); i++)
			{
				array = arrays.get(i);
				// indexOfTime gives a negative index when the array lacks this time. That case
				// becomes NaN, so it is written as the missing-value text.
				int index = array.indexOfTime(times[iTime]);
				value = index < 0 ? Float.NaN : array.getValue(index);
				rowline.append("\t");
				if (Float.isNaN(value))
				{
					rowline.append(this.missingValue);
				}
				else
				{
					rowline.append(decimalFormat.format(value));
				}
			}
			printStream.println(rowline);
		}
	}

	private String getFormattedNumber(String numberFormat, float value)
	{
		String strValue = decimalFormat.format(value);
		String begin = numberFormat.substring(0, numberFormat.length() - strValue.length());
		return begin + strValue;
	}

}
