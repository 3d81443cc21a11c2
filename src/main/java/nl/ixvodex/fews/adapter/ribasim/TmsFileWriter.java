/*
 * Writes a set of time series to a RIBASIM TMS text file: a header block, a location header, then
 * one fixed-width row per time step. The constructor opens the file and stores the time step code,
 * main version, optional header text and unit index. write runs writeHeader, which ends with
 * writeLocationHeader, and then writeTimeSeriesValues; close must follow to release the stream.
 * The main version (6 or 7) selects the header text and how station names appear, and the time
 * step code selects the two date columns after the year. PrintStream does not throw on failure, so
 * write and close poll checkError instead.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TmsFileWriter {
	
    /**
     * Missing marker of the input series; it is matched with Float.compare because NaN is never ==
     * to itself.
     */
    protected final float missingValueFews				= Float.NaN;
	/**
	 * Written in place of missing input values; replaceable through setNoDataValue.
	 */
	private   float missingValue						= -999.99f;			// dummy missing value
    
	/**
	 * Chooses the two date columns after the year: 1 gives month and 0, 2 gives half-month index
	 * and 0, 3 gives decade and decade day, and any other value gives month and day of month.
	 */
	private   int simulationTimestep;
    private   PrintStream printStream;
    /**
     * US symbols keep the decimal point a '.' whatever the default locale is.
     */
    private	  final NumberFormat intFormat				= new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
	/**
	 * Values always get three decimals, so -999.99 prints as -999.990.
	 */
	private   final DecimalFormat decimalFormat			= new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));
	private   int ribasimMainVersion;
    private   String header;
    private   int unit;
	
	
    /**
     * Uses the built-in header for the given version and unit index 1.
     */
    public TmsFileWriter(String fileName, int simulationTimestep, int ribasimMainVersion) throws IOException {
        this(new File(fileName), simulationTimestep, ribasimMainVersion, null, 1);
    }
    
    public TmsFileWriter(File file, int simulationTimestep, int ribasimMainVersion, String header, int unit) throws IOException {
		BufferedOutputStream out = FileUtils.newBufferedOutputStream(file);
		printStream = new PrintStream(out);
		this.simulationTimestep = simulationTimestep;
		this.ribasimMainVersion = ribasimMainVersion;
		this.header	  = header;
		this.unit	  = unit;
	}
	
	public void setNoDataValue(float noDataValue){
		missingValue = noDataValue;
	}
	
	/**
	 * The header must come before the values, and the error check runs once at the end because
	 * PrintStream only records write failures.
	 */
	public void write(TimeSeriesArrays timeSeriesArrays) throws IOException {
        writeHeader(timeSeriesArrays, header);
		writeTimeSeriesValues(timeSeriesArrays);
		if (printStream.checkError()) {
			throw new IOException("Error writing TMS file");
		}
	}

    private void writeTimeSeriesValues(final TimeSeriesArrays timeSeriesArrays) {
		
		// Row i takes its value from index i of every series.
		long[] times = timeSeriesArrays.toAllTimesArray();
		
		for (int i = 0; i < times.length; i++) {

            // GMT calendar, so year, month and day follow UTC and not the local time zone.
            final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
            calendar.setTimeInMillis(times[i]);

            final StringBuffer sb = new StringBuffer();
            // The year is appended unpadded; every later column is right-aligned in a fixed width.
            sb.append(RibasimAdapterUtil.getYear(calendar));

            if (simulationTimestep == 1) {
				sb.append(getintNumber("    ",  RibasimAdapterUtil.getMonth(calendar)));
				sb.append(getintNumber("    ",  0));
			} else if(simulationTimestep == 3) {
				sb.append(getintNumber("    ",  RibasimAdapterUtil.getDecade(calendar)));
				sb.append(getintNumber("    ",  RibasimAdapterUtil.getDecadeDay(calendar)));
			} else if(simulationTimestep == 2) { //halveMonth
				// Half months count from 1 to 24: days 1-15 give month*2-1 and later days give
				// month*2, so 10 March gives 5 and 20 March gives 6.
				int includedHalveMonth = RibasimAdapterUtil.getMonth(calendar) * 2;
				if (RibasimAdapterUtil.getMonthDay(calendar)  < 16) {
					includedHalveMonth--;
				}
				sb.append(getintNumber("    ",  includedHalveMonth));
				sb.append(getintNumber("    ",  0));
			}else {
				sb.append(getintNumber("    ",  RibasimAdapterUtil.getMonth(calendar)));
				sb.append(getintNumber("    ",  RibasimAdapterUtil.getMonthDay(calendar)));
			}

			for (int j = 0; j < timeSeriesArrays.size(); j++) {

				float value	= timeSeriesArrays.get(j).getValue(i);
				
				if(Float.compare(value, missingValueFews) == 0){
					value = missingValue;
				}

				// Each value takes a 10-character column, e.g. 12.5 becomes '    12.500'.
				sb.append(getfloatNumber("          ", value));

			}

			printStream.println(sb);

		}
	}
	
	private void writeLocationHeader(TimeSeriesArrays timeSeriesArrays) {
		
		// First record: the series count right-aligned in 8 characters, then the unit index in 6,
		// e.g. 3 series with unit 1 give '       3     1'.
		printStream.println(getintNumber("        ", timeSeriesArrays.size()) + getintNumber("      ", unit));
		
		final StringBuffer sb = new StringBuffer();
		// Station ids are collected on one line that starts with 12 spaces, and it is printed only
		// after all name lines.
		sb.append("            ");
		
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			
            TimeSeriesHeader seriesHeader = timeSeriesArrays.get(i).getHeader();
            String locationName = seriesHeader.getLocationName();
            // A missing name still produces an empty line, so name lines stay in series order;
            // versions other than 6 and 7 print no name line at all.
            if(locationName == null) {
                printStream.println();
            } else if (ribasimMainVersion == 6){
                 printStream.println(locationName);
            } else if (ribasimMainVersion == 7){
                // Version 7 names are quoted, so dots, spaces and quotes inside them are first
                // replaced by dashes.
                locationName = locationName.replace(".", "-");
                locationName = locationName.replace(" ", "-");
                locationName = locationName.replace("'", "-");
                printStream.println("'" + locationName + "'");
            }
			
			// Each id is passed through TextUtils.padLeft with width 10.
			sb.append(TextUtils.padLeft(seriesHeader.getLocationId(), 10));

		}
		
		printStream.println(sb);

	}
	
	private void writeHeader(TimeSeriesArrays timeSeriesArrays, String header) {

		if (header != null) {
			// A custom header is printed with print, not println, so it must carry its own line
			// endings.
			printStream.print(header);
		} else if (ribasimMainVersion == 6) {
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
			
		}else if (ribasimMainVersion == 7) {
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
		// The location header follows every header choice, custom text included.
		writeLocationHeader(timeSeriesArrays);

	}

	public void close() {
		printStream.close();
		// The error flag is not cleared, so an earlier write failure also makes close throw.
		if (printStream.checkError()) {
			throw new UncheckedIOException(new IOException("Error closing TMS file"));
		}
	}
	
	/**
	 * Right-aligns the formatted number inside head by keeping its leading part, e.g. 12 in '    '
	 * gives '  12'; a number longer than head makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private String getintNumber(String head, int number) {
		final String txt = intFormat.format(number);
		return head.substring(0, head.length() - txt.length()) + txt;
	}
	
	private String getfloatNumber(String head, float number) {
		final String txt = decimalFormat.format(number);
		return head.substring(0, head.length() - txt.length()) + txt;
	}
	/**
	 * Read the time series id file to an array of ids.
	 * The id file is a comma separated file with two columns; lines starting with '#' are skipped.
	 * For each line an id is created by concatenating the first column, a dash and the second column.
	 * @param file File that contains the series id mapping
	 * @return Arrays with the series ids
	 */
	protected String[] getSeriesIds(File file) {
		ArrayList<String> ids = new ArrayList<>();
		try {
			LineReader in = new LineReader(file, Charset.defaultCharset());
			try {
				in.setCommentLinePrefix('#');
					// One array is reused for every line and refilled by each readLine call.
					String[] columns = new String[2];
					// Columns are split on commas; a return value of -1 ends the loop.
					while(in.readLine(',', '\'', columns) != -1) {
						ids.add(columns[0] + '-' + columns[1]);
				}
			} finally {
				// The reader is closed even when reading a line fails.
				in.close();
			}
		} catch (IOException e) {
			// Only the message text of the IOException is kept; the exception itself is not
			// attached as the cause.
			throw new RuntimeException(e.toString());
		}
		return ids.toArray(new String[ids.size()]);
	}
}
