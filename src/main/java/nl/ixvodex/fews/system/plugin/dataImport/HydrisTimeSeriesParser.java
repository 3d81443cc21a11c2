/*
 * Imports tab-separated Hydris lines in which each line carries its own location, parameter,
 * timestamp, value and flag, so a header is set for every line. parse checks its arguments, sets
 * the zone of the shared static date format, wraps the reader and runs parseFile, closing the
 * reader afterwards. Each field helper logs a problem and returns a sentinel (null, TIME_UNDEFINED
 * or negative infinity) that makes parseFile skip the line, so no bad line stops the import. The
 * static date format is shared by all instances and its time zone is overwritten on every parse.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
 * Parses time series data in Hydris format.
 */
public class HydrisTimeSeriesParser implements TimeSeriesTextParser {
	private static final Logger log = Logger.getLogger(HydrisTimeSeriesParser.class);

	private static final long TIME_UNDEFINED = Long.MIN_VALUE;
	/**
	 * parseFile drops every infinite value, so text such as "1e50", which parses to Infinity, is
	 * skipped just like missing text.
	 */
	private static final float VALUE_UNDEFINED = Float.NEGATIVE_INFINITY;
	/**
	 * Static and therefore shared by all instances; its zone comes from the handler of the most
	 * recent parse.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);

	private CsvReader reader;
	private TimeSeriesContentHandler contentHandler;

	public void parse(final Reader reader,
	  						final String fileName,
	                  final TimeSeriesContentHandler contentHandler) throws IOException
	{
		if (reader == null)
			throw new IllegalArgumentException("reader == null");
		if (fileName == null)
			throw new IllegalArgumentException("fileName == null");
		if (contentHandler == null)
			throw new IllegalArgumentException("contentHandler == null");

		this.contentHandler = contentHandler;
		dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		this.reader = new CsvReader(reader);
		try {
			parseFile();
		} catch (IOException e) {
			// Only the message is kept; the original exception is not attached as cause.
			throw new IOException(e.getMessage());
		} finally {
			close(fileName);
		}
	}

	/**
	 * Close failures are logged instead of thrown, so they cannot replace an exception from
	 * parsing.
	 */
	private void close(final String filename) {
		if (reader == null)
			return;
		try {
			reader.close();
		} catch (IOException e) {
			log.error("Cannot close file" + filename, e);
		}
	}


	private void parseFile() throws IOException
	{
		String line;
		while((line = reader.readLine()) != null) {
			// Fields used are 1 to 4 and 6 to 9; columns 0 and 5 are not read.
			final String[] columns = TextUtils.splitString(line, '\t');

			// Short lines are logged and skipped rather than failing the file.
			if (columns.length < 10) {
				log.error("Line contains " + columns.length + " columns, but it should be at least 10:\n" + line);
				continue;
			}

			// Location Id
			final String locId = composeLocationId(columns[1], columns[2], columns[3]);
			if (locId == null)
				continue;

			DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
			timeSeriesHeader.setLocationId(locId);
			timeSeriesHeader.setParameterId(columns[4].trim());
			contentHandler.setTimeSeriesHeader(timeSeriesHeader);
			// A rejected header skips the line before its date, value and flag are parsed.
			if (!contentHandler.isHeaderWanted())
				continue;
			// Time
			final long time = parseDate(columns[6].trim(), columns[7].trim());
			if (time == TIME_UNDEFINED)
				continue;

			// Value
			final float value = parseValue(columns[8]);
			if (Float.isInfinite(value))
				continue;

			// Flag
			final String flag = parseFlag(columns[9].trim());
			if (flag == null)
				continue;
			// The flag and time must be set before putValue, which stores the value with them.
			contentHandler.setFlag(flag);
			contentHandler.setTime(time);
			contentHandler.putValue(value);

		}
	}

	private String composeLocationId(final String part1, final String part2, final String part3) {
		final StringBuffer buffer = new StringBuffer(part1);
		buffer.append('+');
		buffer.append(part2);
		buffer.append('+');
		buffer.append(part3);
		final String locId = buffer.toString();
		// The untrimmed parts plus two separators must total exactly 26 characters, e.g. three
		// 8-character parts give 8+1+8+1+8 = 26; surrounding spaces count too.
		if (locId.length() != 26) {
			log.error("Locaton Id '" + locId + "' is invalid, it should be 26 characters long ! Line nr. " + reader.getLineNumber());
			return null;
		}
		return locId;
	}


	private long parseDate(String date, String time) {
		// An empty date or time is rejected before the format is tried.
		if (date.length() < 1 || time.length() < 1) {
			log.error("Date and/or time column is missing. It should be dd.MM.yyyy HH:mm. Line nr. " + reader.getLineNumber());
			return TIME_UNDEFINED;
		}

		final String buffer = date + " " + time;
		long millis;
		try {
			millis = dateFormat.parse(buffer).getTime();
		} catch (ParseException ex) {
			log.error("The date/time format is not correct, it should be dd.MM.yyyy HH:mm, line nr. " + reader.getLineNumber(), ex);
			millis = TIME_UNDEFINED;
		}
		return millis;
	}


	private String parseFlag(String flag) {
		// Only an empty flag is rejected; any non-empty text is accepted as the flag.
		if (flag.length() < 1) {
			log.error("Flag is missing. Line nr. " + reader.getLineNumber());
			return null;
		}
		return flag;
	}


	private float parseValue(String buffer) {
		float value = VALUE_UNDEFINED;
		// Surrounding whitespace is removed; empty text stays VALUE_UNDEFINED and is logged as
		// missing.
		final String valueText = buffer.trim();
		if (valueText.length() > 0)
			try {
				value = Float.parseFloat(valueText);
			} catch (NumberFormatException e) {
				value = VALUE_UNDEFINED;
			}
		if (Float.isInfinite(value))
			log.error("The data value has wrong format or is missing. Line nr. " + reader.getLineNumber());
		return value;
	}
	
}
