/*
 * Writes time series to a fixed-width text table whose header block depends on the main Ribasim
 * version. The constructor opens and truncates the file at once; write then prints the version
 * header, the location block and one row per time, and close must be called to flush the buffered
 * stream. The location block is a count line, one name line per series and one line of padded
 * location ids. Each row holds year, step index and day within the step, then one value per
 * series. Missing values are replaced by the no-data value in force when write is called.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TmsFileWriter {
	
	/**
	 * NaN marks a missing value in the incoming series.
	 */
	protected final float missingValueFews = Float.NaN;

	/**
	 * Default written in place of missing values unless setNoDataValue is called before write.
	 */
	private float missingValue=-999.99f;


	private int simulationTimestep;
	private PrintStream printStream;
	private final NumberFormat intFormat = new DecimalFormat("0",new DecimalFormatSymbols(Locale.US));
	private final DecimalFormat decimalFormat = new DecimalFormat("#0.000",new DecimalFormatSymbols(Locale.US));

	private int ribasimMainVersion;

	public TmsFileWriter(final String path, final int simulationTimestep, int ribasimVersion) throws FileNotFoundException {
		this(new File(path),simulationTimestep, ribasimVersion);
	}

	public TmsFileWriter(final File file, final int simulationTimestep, int ribasimVersion) throws FileNotFoundException {
		// The FileOutputStream truncates an existing file here, even if write is never called.
		final BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
		printStream = new PrintStream(outputStream);
		this.simulationTimestep=simulationTimestep;
		this.ribasimMainVersion = ribasimVersion;
}
	
	public void setNoDataValue(float value){
		missingValue=value;
	}
	
	
	
	public void write(final TimeSeriesArrays timeSeriesArrays) throws IOException {
		writeHeader(timeSeriesArrays);
		writeTimeSeriesValues(timeSeriesArrays);
	}

	
	
	private void writeTimeSeriesValues(final TimeSeriesArrays timeSeriesArrays) {


		// Rows follow this combined time array, and each series is read at the same position
		// iTime, so every series is expected to have a value at every one of these times.
		long[] times = timeSeriesArrays.toAllTimesArray();
			
		for (int iTime = 0; iTime < times.length; iTime++) {
			// A GMT calendar keeps the year, step and day fields independent of the default time
			// zone.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			calendar.setTimeInMillis(times[iTime]);
			StringBuffer rowline=new StringBuffer();
			rowline.append(RibasimAdapterUtil.getYear(calendar));
			if (simulationTimestep==RibasimAdapterConfiguration.SIMULATION_TIMESTEP_MONTH){
				// Each index is right-aligned in four characters, e.g. month 3 becomes "   3".
				rowline.append(getintNumber("    ",RibasimAdapterUtil.getMonth(calendar)));
				rowline.append(getintNumber("    ", RibasimAdapterUtil.getMonthDay(calendar)));
			}
			else if (simulationTimestep==RibasimAdapterConfiguration.SIMULATION_TIMESTEP_DECADE){
				rowline.append(getintNumber("    ",RibasimAdapterUtil.getDecade(calendar)));
				rowline.append(getintNumber("    ", RibasimAdapterUtil.getDecadeDay(calendar)));
			}
			else{
				// default month
				rowline.append(getintNumber("    ",RibasimAdapterUtil.getMonth(calendar)));
				rowline.append(getintNumber("    ", RibasimAdapterUtil.getMonthDay(calendar)));
			}	
			
			for (int iSeries = 0; iSeries < timeSeriesArrays.size(); iSeries++) {
				final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(iSeries);
				float value = timeSeriesArray.getValue(iTime);
				// Float.compare is used because NaN == NaN is false, while Float.compare(NaN, NaN)
				// returns 0.
				if (Float.compare(value,missingValueFews) == 0)
				{
					value = missingValue;
				}
		
				// Values use three decimals right-aligned in ten characters, e.g. -999.99 becomes
				// "  -999.990".
				rowline.append(getfloatNumber("          ",value));
			}
			printStream.println(rowline);
		}
	}
	
	
	private void writeLocationHeader(TimeSeriesArrays timeSeriesArrays) {

		
		// Count line: number of series right-aligned in eight characters followed by unit index 1
		// in six, e.g. three series give "       3     1".
		printStream.println(getintNumber("        ",timeSeriesArrays.size()) +getintNumber("      ",1));
		StringBuffer rowline=new StringBuffer();
		rowline.append("            ") ;//leading empty spaces
		
		
		for (int iSeries = 0; iSeries < timeSeriesArrays.size(); iSeries++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(iSeries);
			
			final TimeSeriesHeader header = timeSeriesArray.getHeader();
	
			String locationName=header.getLocationName();
			
			// A null name still prints an empty line so each series keeps one name line; for
			// versions other than 6 and 7 a non-null name prints nothing.
			if (locationName==null){
				printStream.println();
			}
			else if (ribasimMainVersion==6){
				printStream.println(locationName);
			} 	
			else if (ribasimMainVersion==7){
				//WL8720Inf._L9' should be 'WL8720Inf-L9-
				locationName= locationName.replace(".","-");
				locationName= locationName.replace(" ","-");
				locationName= locationName.replace("'","-");
				printStream.println("'"+locationName+"'");
			}	
	
			// Ids are collected on one line after twelve leading spaces, each padded to width 10
			// by TextUtils.padLeft.
			String idBuffer = TextUtils.padLeft(header.getLocationId(), 10);
			rowline.append(idBuffer);
	
		}
		
		printStream.println(rowline);
		
	}
	
	
	private void writeHeader(final TimeSeriesArrays timeSeriesArrays) {		
		
		// Versions 6 and 7 get their own comment block; any other version writes no header text,
		// only the location block.
		if (ribasimMainVersion==6){
				printStream.println("ODS 1.00TMS 1.01RANGEN   6.00Ribasim inflow"); 
				printStream.println("*");
				printStream.println("* Aware : TMS-file version 1.01 !");
				printStream.println("*");
				printStream.println("* Writing intFormat : free intFormat");
				printStream.println("* Record 1     : Number of stations / series in file and");
				printStream.println("*                Unit index of time series values : 1 = m3/s    or");
				printStream.println("*                                                   2 = mm/day  or");
				printStream.println("*                                                   3 = mm/tms");
				printStream.println("*                                                   4 = ppt");
				printStream.println("* Record 2     : Name of station (max. 20 characters) for each station");
				printStream.println("* Record 3     : Station index (max. 8 digits) for each station");
				printStream.println("* Next records : Year index,");
				printStream.println("*                Time step index,");
				printStream.println("*                Day index within the time step,");
				printStream.println("*                Time series values for each station");
				printStream.println("*");
		}
		else if (ribasimMainVersion==7){
			printStream.println("ODS 1.00TMS 1.04COMBFILE 1.00"); 
			printStream.println("*"); 
			printStream.println("* Reading format : free format"); 
			printStream.println("* Record 1     : Number of series in file and"); 
			printStream.println("*                Unit index of time series values : 1 = m3/s    or"); 
			printStream.println("*                                                   2 = mm/day  or"); 
			printStream.println("*                                                   3 = mm/tms"); 
			printStream.println("*                                                   4 = ppt"); 
			printStream.println("* Record 2     : Name of station (max. 20 characters)"); 
			printStream.println("* Record 3     : Station index (max. 8 digits)"); 
			printStream.println("* Next records : Year index"); 
			printStream.println("*                Time step index"); 
			printStream.println("*                Day index within the time step"); 
			printStream.println("*                Time series values"); 
			printStream.println("*"); 
			printStream.println("* ActInflw.tms file for the whole Po basin"); 
			printStream.println("*"); 
		}
		
		writeLocationHeader(timeSeriesArrays);
	}
	
	
	public void close() {
		printStream.close();
	}

	/**
	 * Right-aligns the formatted integer in a field as wide as the template of spaces; a formatted
	 * value longer than the template makes substring throw StringIndexOutOfBoundsException.
	 */
	private String getintNumber(String numberFormat, int value) {
		String formatted=intFormat.format(value);
		String begin=numberFormat.substring(0,(numberFormat.length()-formatted.length())); 
		return (begin+formatted); 
	}

	/**
	 * Same right-alignment as getintNumber, using the three-decimal US format so the decimal
	 * separator is always a dot.
	 */
	private String getfloatNumber(String numberFormat, float value) {
		String formatted=decimalFormat.format(value);
		String begin=numberFormat.substring(0,(numberFormat.length()-formatted.length())); 
		return (begin+formatted); 
	}
	
	/**
	 * Reads a conversion file whose lines starting with '#' are treated as comments, splits each
	 * line into two fields using ',' as separator and '\'' as quote, and joins them as
	 * "first-second". An IOException is rethrown as an unchecked RuntimeException carrying only
	 * its text.
	 */
	protected String[] getSeriesIds(File conversionFile)
	{
		ArrayList<String> res = new ArrayList<String>();
		try {
			LineReader reader = new LineReader(conversionFile);
			try {
				reader.setCommentLinePrefix('#');
				String[] buffer = new String[2];
				while (reader.readLine(',', '\'', buffer) != -1) {
					res.add( buffer[0] + "-" +  buffer[1]);
				}
			}
			finally {
				reader.close();
			}
		} catch (IOException e) {
				throw new RuntimeException(e.toString());		
		}

		return res.toArray(new String[res.size()]);
	}
	
	
}
