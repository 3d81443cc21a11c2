/*
 * Reads one Synhp text file into a single time series. read() first sets the date format to the
 * reader's time zone and lenient parsing. readHeader then takes the start date, step size, step
 * count and location from the fixed-width header. readTimeSeries turns each following row into one
 * value at successive times. readTimeSeries relies on the header fields that readHeader keeps in
 * instance state, so read() is meant to run once per reader, followed by close().
 */
package nl.ixvodex.fews.adapter.synhp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Reader of Synhp file format
 */
public class SynhpReader {

	/**
	 * Header length in lines; readHeader discards lines until the reader's line number reaches
	 * this count.
	 */
	private static int NRHEADERLINES = 12;
	private FixedWidthReader reader;
	private FastDateFormat dateFormat = FastDateFormat.getInstance("dd.MM.yyyy", TimeZoneUtils.GMT, Locale.US, null);
	private TimeZone timeZone = TimeZone.getTimeZone("GMT");
	/**
	 * Values that equal this exactly are stored as missing instead of as data.
	 */
	private float missingValue = -999.99f;
	private long starttime;
	private SimpleEquidistantTimeStep rowTimestep;
	private String location;

	public SynhpReader(File file) throws FileNotFoundException {
		this.reader = new FixedWidthReader(file);
		this.reader.setCommentLinePrefix("none");
	}

	public void setMissingValue(float missingValue) {
		this.missingValue = missingValue;
	}

	public void setDateFormat(FastDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public TimeSeriesArray read() throws IOException {
		if( dateFormat != null && timeZone != null) {
			dateFormat.setTimeZone(timeZone);
			dateFormat.setLenient(true);
		}

		this.readHeader();

		return this.readTimeSeries();
	}

	private TimeSeriesArray readTimeSeries() throws IOException {
		TimeSeriesArray array = new TimeSeriesArray(new TextHeader(location), rowTimestep);

		long starttime = this.starttime;
		String[] ar;
		// Each row is split at widths 5 and 9, and only the second field, the value, is used. Row
		// times are not taken from the file; they are the start time plus one row step per row
		// read.
		while( (ar = this.reader.readLine(new int[] {5, 9})) != null ) {
			if (ar.length != 2)
				throw new IOException(String.format("Error reading record from file %s", this.reader.getFileAndLineNumber()));

			float v;
			try {
				v = TextUtils.parseFloat(ar[1]);
			} catch (NumberFormatException e) {
				throw new IOException(String.format("Error reading record from file %s", this.reader.getFileAndLineNumber()));
			}
			// Exact float comparison, so the file's value must parse to the same float as the
			// configured missing value.
			if ( v == this.missingValue )
				array.putMissingValue(starttime);
			else
				array.putOriginal(starttime, v);

			starttime += rowTimestep.getStepMillis();
		}
		
		return array;
	}

	private void readHeader() throws IOException {
		this.reader.readLine();  // line 1

		// Second header line, split at widths 11, 4, 4, 1, 2 and 5 and trimmed. Field 0 is the
		// start date, field 2 the step size in hours and field 4 the step count.
		String[] ar = this.reader.readLineTrimElements( new int[] {11, 4, 4, 1, 2, 5} );
		if (ar == null || ar.length != 6)
			throw new IOException(String.format("Error reading file %s", this.reader.getFileAndLineNumber()));

		try {
			this.starttime = this.dateFormat.parse(ar[0]).getTime();
		} catch( ParseException e ) {
			throw new IOException(String.format("Error reading 'Start time' from file %s", this.reader.getFileAndLineNumber()) + " : " + ExceptionUtils.getMessage(e), e);
		}

		long timeStepMillis;
		try {
			// A fractional size is allowed: 0.5 hours gives 1,800,000 ms after the cast to long.
			timeStepMillis = (long) ( TextUtils.parseFloat(ar[2]) * SimpleEquidistantTimeStep.HOUR.getStepMillis());
		} catch (NumberFormatException e) {
			throw new IOException( String.format("Error reading 'Time step size' from file %1$s : %2$s", this.reader.getFileAndLineNumber(), ExceptionUtils.getMessage(e)), e);
		}

		int n;
		try {
			n = Integer.parseInt(ar[4]);
		} catch (NumberFormatException e) {
			throw new IOException( String.format("Error reading 'Number of Time steps' from file %1$s : %2$s", this.reader.getFileAndLineNumber(), ExceptionUtils.getMessage(e)), e);
		}

		// The row step is the step size times the count: a size of 1 hour with a count of 24 gives
		// 24 × 3,600,000 = 86,400,000 ms, so one row per day.
		this.rowTimestep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(timeStepMillis * n, starttime);

		this.reader.readLine();  // line 3

		this.location = this.reader.readLine();  // line 4
		if( this.location == null )
			throw new IOException(String.format("Error reading 'Location' from file %s", this.reader.getFileAndLineNumber()));		
		this.location = this.location.trim();

		// Reads and discards the remaining header lines. End of file stops the skipping without
		// error and leaves no rows for readTimeSeries.
		while( this.reader.getLineNumber() < NRHEADERLINES ) {
			if( this.reader.readLine() == null)
				break;
		}
	}

	public void close() throws IOException {
		this.reader.close();
	}


}
