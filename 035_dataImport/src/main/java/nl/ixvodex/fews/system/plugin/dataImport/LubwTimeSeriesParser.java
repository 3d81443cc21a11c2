package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.io.CsvReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTextParser;

import org.apache.log4j.Logger;

/**
 *
 * This script parses LUBW time series data files. Important properties are:
 *
 * - each file contains data for a single parameter, denoted by the extension of the filename.
 * - the first line contains the location id, the start date (dd.MM.yyyy, optionally preceded by a star)
 *   and qualified fields: DT (time step in hours), N (number of values) and VT (forecast time, dd.MM.yy-HH:mm).
 * - the remaining lines contain the values, separated by spaces. The values are equidistant in time,
 *   starting at the start date with a time step of DT hours.
 * - missing values (-9999.00) are skipped.
 *
 */
public class LubwTimeSeriesParser implements TimeSeriesTextParser {

	private static final char COLUMN_SEPARATOR_CHAR = ' ';
	private static final int EXPECTED_HEADER_FIELDS = 9;
	private static final String MISSING_VALUE = "-9999.00";
	private static final String HEADER_DATE_FORMAT_PATTERN = "dd.MM.yyyy";
	private static final String FORECAST_DATE_FORMAT_PATTERN = "dd.MM.yy-HH:mm";
	private static final String NUMBER_OF_ELEMENTS_QUALIFIER = "N";
	private static final Object INTERVAL_QUALIFIER = "DT";
	private static final Object FORECAST_TIME_QUALIFIER = "VT";

	private CsvReader reader;
	private TimeSeriesContentHandler contentHandler;
	/**
	 * SimpleDateFormat keeps state and is not thread-safe. These instances belong to this parser
	 * object, and their time zone and leniency are reset on every parse call.
	 */
	private DateFormat headerDateFormat = new SimpleDateFormat(HEADER_DATE_FORMAT_PATTERN);
	private DateFormat forecastDateFormat = new SimpleDateFormat(FORECAST_DATE_FORMAT_PATTERN);
	private Integer n = null;
	private Date startTime;
	private Float dt;

	private static final Logger log = Logger.getLogger(LubwTimeSeriesParser.class);


	public void parse(
			final Reader reader, String fileName, TimeSeriesContentHandler contentHandler) throws IOException {

		if (reader == null) {
			throw new IllegalArgumentException("reader == null");
		}
		if (fileName == null) {
			throw new IllegalArgumentException("fileName == null");
		}
		if (contentHandler == null) {
			throw new IllegalArgumentException("contentHandler == null");
		}

		this.reader = new CsvReader(reader);
		this.reader.setColumnSeparatorChar(COLUMN_SEPARATOR_CHAR);

		this.contentHandler = contentHandler;
		headerDateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		// Non-lenient parsing makes out-of-range fields such as day 32 fail instead of rolling
		// over into the next month.
		headerDateFormat.setLenient(false);
		forecastDateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		forecastDateFormat.setLenient(false);

		boolean valid = false;
		try {
			if (!(valid = read(fileName))) {
				throw new IOException("Error parsing: " + fileName);
			}
		} finally {
			this.reader.close();
		}
	}

	private boolean read(String url) throws IOException {
		if (!parseHeader(url)) {
			return false;
		}
		if (!parseData()) {
			return false;
		}
		return true;
	}

	private boolean parseData() throws IOException {
		long time = startTime.getTime();
		int numberOfElements = 0;
		String[] elem;
		// Reading stops at end of input or at the first line that yields no fields, so anything
		// after such a line is ignored.
		while (!((elem = reader.readCSVLineTrimElements()) == null || elem.length == 0)) {
			for (String dataText : elem) {
				try {
					// The missing value is compared as text, so only exactly "-9999.00" is skipped
					// and "-9999" would be stored as a value.
					if (!MISSING_VALUE.equals(dataText)) {
						float value = Float.parseFloat(dataText);
						contentHandler.setTime(time);
						contentHandler.putValue(value);
					}
				} catch (NumberFormatException e) {
					// log but keep on going with the remaining data
					log.warn("Cannot parse floating point data value: " + dataText);
				} finally {
					numberOfElements++;
					// Time advances for every field, including missing and unparsable ones, so
					// later values keep their slot. With DT=0.25, each field adds 900000 ms.
					long increment = Math.round(TimeUnit.HOUR.getMillis() * dt);
					time = time + increment;
				}
			}
		}

		// A count that differs from N only produces a warning, and the values already passed to
		// the handler are kept.
		if (n != numberOfElements) {
			log.warn("Inconsistent number of datapoints encountered (expected: " + n + " actual:" + numberOfElements + ").");
		}
		return true;
	}

	private boolean parseHeader(String url) throws IOException {
		DefaultTimeSeriesHeader tsHeader = new DefaultTimeSeriesHeader();
		String[] elem = reader.readCSVLineTrimElements();
		String ext = FileUtils.getFileExt(url);

		// parameter id
		if (ext == null || ext.length() == 0) {
			log.error("The parameter id cannot be determined because the url does not have a file extension: " + url);
			return false;
		}
		// The parameter id is the upper-cased file extension, so a file "x.q" gives "Q".
		tsHeader.setParameterId(ext.toUpperCase());

		// location, time etc
		if (elem == null || elem.length < 2 || elem[0].length() == 0) {
			log.error("Cannot parse LUBW time series data: the first line of the file does not contain number of expected fields (expected: " + EXPECTED_HEADER_FIELDS + ", actual: " + (elem == null ? 0 : elem.length) + ").");
			return false;
		}
		tsHeader.setLocationId(elem[0]);

		// Strips at most one leading '*' before parsing.
		String dateString = elem[1].replaceFirst("^[\\*]", "");  // for archived data files, there's a leading star in the format *dd.MM.yyyy
		try {
			this.startTime = headerDateFormat.parse(dateString);
		} catch (ParseException e) {
			log.error("Cannot parse LUBW time series data: A date field has an unexpected format:" + dateString + "(expected format: " + HEADER_DATE_FORMAT_PATTERN + ").");
			return false;
		}

		// Every header field is scanned, including the location and the date. A key absent from
		// the line yields null in the lookups below.
		Map<String, String> map = processQualifiedFields(elem);

		// time interval
		String dtString = map.get(INTERVAL_QUALIFIER);
		try {
			if (dtString == null) {
				throw new NumberFormatException("missing DT field");
			}
			this.dt = Float.valueOf(dtString);
		} catch (NumberFormatException e) {
			log.error("Cannot parse the data time interval from the file header: " + dtString);
			return false;
		}

		// number of elements
		String length = map.get(NUMBER_OF_ELEMENTS_QUALIFIER);
		try {
			this.n = Integer.valueOf(length);
		} catch (NumberFormatException e) {
			log.error("Cannot parse the number of elements from the file header: " + length, e);
			return false;
		}

		// forecast time
		String ftString = map.get(FORECAST_TIME_QUALIFIER);
		try {
			if (ftString == null) {
				throw new ParseException("missing VT field", 0);
			}
			Date forecastTime = forecastDateFormat.parse(ftString);
			tsHeader.setForecastTime(forecastTime.getTime());
		} catch (ParseException e) {
			log.error("Cannot parse the forecast time from the file header: " + ftString, e);
			return false;
		}

		// note that the version identifier is not set
		contentHandler.setHeader(tsHeader);
		return true;
	}

	private Map<String, String> processQualifiedFields(String[] elem) {
		Map<String, String> map = new HashMap<String, String>();
		// key=value fields
		for (String fieldString : elem) {
			// A field such as "DT=1" gives the key "DT" and the value "1". Fields without '=' are
			// ignored.
			String[] parts = fieldString.split("[=]");
			if (parts.length >= 3) {
				log.warn("field with multiple equals signs detected in header: " + fieldString);
			} else if (parts.length == 2) {
				map.put(parts[0], parts[1]);
			}
		}
		return map;
	}

}
