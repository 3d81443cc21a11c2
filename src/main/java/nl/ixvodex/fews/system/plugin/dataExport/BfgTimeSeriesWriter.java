/*
 * Writes time series arrays to one text file, grouped by parameter. Each group gets a block with
 * the parameter id, then a row with the forecast time and station references, then one row per
 * time. The first group written truncates the file and later groups append to it. Values go in
 * right-aligned nine-character columns, and a missing or absent value is written as the
 * missing-value text.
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
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class BfgTimeSeriesWriter implements TimeSeriesWriter
{
	private static final Logger log = Logger.getLogger(BfgTimeSeriesWriter.class);
	
	public final static String readerType = "BFG";

	private boolean logSystemEvent = true;
	private File file;
	/**
	 * Text written for NaN values and for times an array lacks; default "-1".
	 */
	private String missingValue = "-1";
	private TimeZone timeZone = DateUtils.GMT;
	
	/**
	 * The constructor and setTimeZone keep this format's zone equal to timeZone.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH mm");
	/**
	 * Locale.US fixes the dot as decimal separator; values always get two decimals.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
	

    public BfgTimeSeriesWriter(File file) {
		 if (file == null)
			  throw new IllegalArgumentException("Argument 'file' is null");
		 
		 this.file   = file;
		 
		 dateFormat.setTimeZone(timeZone);
	}

    @Override
    public void setTimeZone(TimeZone timeZone) {
		if (timeZone == null)
			throw new IllegalArgumentException("Argument 'timeZone' is null");
		this.timeZone = timeZone;
		dateFormat.setTimeZone(timeZone);
	}
    
    @Override
    public void setMissingValue(Object missingValue) {
		// A Float such as -999f becomes "-999.0"; any other type leaves the current text
		// unchanged.
		if (missingValue instanceof Float)
			this.missingValue = String.valueOf((Float) missingValue);
		else if (missingValue instanceof String)
			this.missingValue = (String) missingValue;
	}
    
    /**
     * Validation has no effect on this writer.
     */
    @Override
    public void setValidate(boolean validate) {
		// ignored
	}
	
    @Override
    public void write(TimeSeriesArrays timeSeriesArrays) throws TimeSeriesExportException {
		if (timeSeriesArrays == null)
			throw new IllegalArgumentException("Argument 'timeSeriesArrays' is null");

		writeTimeSeriesArrays(timeSeriesArrays);
	}
    
    @Override
    public String getFilename() {
		return file.getAbsolutePath();
	}

	@Override
	public TimeZone getTimeZone() {
		return timeZone;
	}

    private void writeTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) throws TimeSeriesExportException {
		// Groups are visited in HashMap iteration order, which is unspecified, so the order of
		// parameter blocks in the file is not fixed.
		HashMap parameterArraysMap = orderArraysPerParameter(timeSeriesArrays);
		
		Iterator iterator = parameterArraysMap.keySet().iterator();
		// The first group opened replaces any existing file content; append turns true only after
		// an open succeeds.
		boolean append = false;
		while (iterator.hasNext()) {
			String parameter = (String) iterator.next();
			TimeSeriesArrays parameterArrays = (TimeSeriesArrays) parameterArraysMap.get(parameter);
			if (parameterArrays.isEmpty()) 
				continue;
						
			// Every group writes to the same path, so all parameter blocks end up in one file.
			File outputFile = new File(file.getAbsolutePath());
			try {
				PrintStream printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFile, append)));
				append = true;
				
				try {
					// write the header
					writeHeader(printStream, parameter, parameterArrays);

					// write the time series
					writeTimeSeries(printStream, parameterArrays);
				}
				finally {
					printStream.close();
				}
			} 
			catch (FileNotFoundException e) {
				log.error("Cannot create output file for parameter " + parameter + ": " + outputFile.getAbsolutePath(), e);
			}
			
		}
	}
	
	/**
	 * Maps each parameter id to the arrays having it, keeping input order within a group; each
	 * header must be a TimeSeriesDescriptor or the cast fails.
	 */
	private HashMap orderArraysPerParameter(TimeSeriesArrays timeSeriesArrays) {
		HashMap parameterArraysMap = new HashMap();
		for (int i=0; i<timeSeriesArrays.size(); i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			TimeSeriesDescriptor descriptor = (TimeSeriesDescriptor) array.getHeader();
			String parameter = descriptor.getParameter();
			
			if (parameterArraysMap.containsKey(parameter)) {
				TimeSeriesArrays parameterArrays = (TimeSeriesArrays) parameterArraysMap.get(parameter);
				parameterArrays.add(array);
			} else {
				TimeSeriesArrays parameterArrays = new TimeSeriesArrays(array);
				parameterArraysMap.put(parameter, parameterArrays);
			}
		}
		
		return parameterArraysMap;
	}

	private void writeHeader(PrintStream printStream, String parameter, TimeSeriesArrays arrays) {
		printStream.println(parameter);
		
		long forecastTime;
		Period period = arrays.getPeriod();
		// Period.NEVER means the group has no times, so the current clock time is used as the
		// forecast time.
		if (period != Period.NEVER)
			forecastTime = period.getStartTime();
		else 
			forecastTime = new Date().getTime();
		
		StringBuffer rowline = new StringBuffer(dateFormat.format(new Date(forecastTime))+ " ");
		for (int i=0; i<arrays.size(); i++) {
			TimeSeriesDescriptor descriptor = (TimeSeriesDescriptor) arrays.get(i).getHeader();
			// One column per array, padded to nine characters to line up with the value columns
			// below.
			String buffer = TextUtils.padLeft(descriptor.getStationReference(), 9);
			rowline.append(buffer);
		}
		
		printStream.println(rowline);
	}

	private void writeTimeSeries(PrintStream printStream, TimeSeriesArrays arrays) {
		// Rows cover the union of all arrays' times, so an array may lack some rows.
		long[] times = arrays.toAllTimesArray();
		for (int iTime = 0; iTime < times.length; iTime++) {
			StringBuffer rowline = new StringBuffer(dateFormat.format(new Date(times[iTime])) + " ");
			for (int i=0; i<arrays.size(); i++) {
				TimeSeriesArray array = arrays.get(i);
				int index = array.indexOfTime(times[iTime]);
				// A negative index means this array has no value at that time; it is then treated
				// like NaN.
				float value = index < 0 ? Float.NaN : array.getValue(index);
				if (Float.isNaN(value)) {
					rowline.append(TextUtils.padLeft(missingValue,9));
				} else {
					rowline.append(getFormattedNumber("         ",value));
				}
			}
			
			printStream.println(rowline);
		}
	}
	
	/**
	 * Right-aligns a value within the width of numberFormat, for example 3.14159 with nine spaces
	 * gives "     3.14". Formatted text longer than numberFormat, such as "1234567.89", is
	 * returned after a single space.
	 */
	private String getFormattedNumber(String numberFormat, float value) {
		// right-aligns a number in the column
		String strValue = decimalFormat.format(value);
		if (strValue.length() > numberFormat.length())
			return " " + strValue;
		String begin = numberFormat.substring(0,numberFormat.length()-strValue.length());
		
		return begin + strValue;
	}
}
