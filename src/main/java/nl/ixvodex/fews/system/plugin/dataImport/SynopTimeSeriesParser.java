/*
 * Imports fixed-width SYNOP-style weather observation lines into a time-series content handler,
 * keeping only the location/parameter pairs that were requested beforehand. setTimeSeriesHeaders
 * must run before parse, because parse registers each requested header as a numbered alias and
 * builds lookup sets from them. readFile then splits each line into columns, parses the time and
 * location, and turns each numeric column into a float. It hands those floats to addValue, which
 * emits only finite values whose location and parameter match a requested header. Rainfall is
 * routed separately: its parameter name is built from the accumulation period, taken from the file
 * or derived from the time of day.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.io.FixedWidthReader;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SynopTimeSeriesParser implements TextParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
	private static final Logger log = LogManager.getLogger();

	private static final String WINDDIR = "winddirection";
	private static final String WINDVEL = "windspeed";
	private static final String TEMP = "temperature";
	private static final String MELTTEMP = "meltingpoint";
	private static final String AIRPRESSURE = "pressure";
	private static final String RAINFALL_ = "rainfall_";
	private static final String RAINFALL_TIME = "rainfallduration";
	private static final String SUN_TIME = "sunduration";
	private static final String RAINFALL_24 = "rainfall_24";
	private static final String SNOWHEIGHT = "snowheight";
	private static final String NEWSNOWHEIGTH = "newsnowheight";
	private static final String GLOBAL_RADIATION = "global radiation";
	private static final String SUNSHINE_DURATION = "sunshine duration(last hour)";

	/**
	 * Sixteen column widths in characters, read left to right; the column constants below index
	 * into the trimmed array this produces.
	 */
	private int[] columnWidths = { 11, 1, 5, 3, 2, 5, 5, 6, 5, 2, 4, 4, 4, 4, 5, 3 };

	private static final int DATECOLUMN = 0;
	private static final int LOCATIONCOLUMN = 2;
	private static final int WINDDIRCOLUMN = 3;
	private static final int WINDSPEEDCOLUMN = 4;
	private static final int TEMPCOLUMN = 5;
	private static final int MELTTEMPCOLUMN = 6;
	private static final int PRESSURECOLUMN = 7;
	private static final int RAINCOLUMN = 8;
	private static final int RAINTIMECOLUMN = 9;
	private static final int SUNTIMECOLUMN = 10;
	private static final int RAIN24COLUMN = 11;
	private static final int SNOWCOLUMN = 12;
	private static final int NEWSNOWCOLUMN = 13;
	private static final int GLOBAL_RADIATIONCOLUMN = 14;
	private static final int SUNSHINE_DURATIONCOLUMN = 15;

	private static final String commentLinePrefix = "?";
	private final float missingValue = Float.NaN;
	/**
	 * Ten-digit year-month-day-hour-minute stamps. The zone set here is replaced in parse by the
	 * handler's default zone.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Makes the unknown-horizon debug message appear once per parser instance, since nothing
	 * resets it.
	 */
	private boolean timeHorizonMsg = false;

	private FixedWidthReader reader = null;
	private TimeSeriesContentHandler contentHandler;
	private TimeSeriesHeader[] wantedHeaders = null;
	/**
	 * Used as sets: key and value are the same id, so a lookup tells whether any requested header
	 * uses that location or parameter.
	 */
	private HashMap wantedLocationsMap = new HashMap();
	private HashMap wantedParametersMap = new HashMap();

	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
		wantedHeaders = ObjectUtils.unsafe(headers);
	}

	@Override
	public void parse(LineReader fr, String importFileName, TimeSeriesContentHandler contentHandler) throws IOException {
		this.contentHandler = contentHandler;
		// File times are read in the handler's default zone, while mapTimeHorizon later classifies
		// the resulting instant by GMT time of day.
		this.dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		this.reader = new FixedWidthReader(fr);
		this.reader.setCommentLinePrefix(commentLinePrefix);

		setHeadersToRead(wantedHeaders);

		readFile();
	}

	/**
	 * The alias number for each header is its position in the array, which is the index addValue
	 * later passes to setTimeSeriesHeader. Duplicate ids are stored once in the lookup maps.
	 */
	private void setHeadersToRead(TimeSeriesHeader[] wantedHeaders) {
		String locationID, parameterID;
		for (int i = 0; i < wantedHeaders.length; i++) {
			contentHandler.createTimeSeriesHeaderAlias(i, wantedHeaders[i]);
			locationID = wantedHeaders[i].getLocationId();
			parameterID = wantedHeaders[i].getParameterId();
			if (wantedLocationsMap.get(locationID) == null) {
				wantedLocationsMap.put(locationID, locationID);
			}
			if (wantedParametersMap.get(parameterID) == null) {
				wantedParametersMap.put(parameterID, parameterID);
			}
		}
	}

	private boolean readFile() throws IOException {
		float winddirValue, windspeedValue, temperatureValue, meltingpointValue, airpressureValue, rainfallDurationValue, rainfallValue, valueSunDuration, rainfall24Value, snowHeightValue, newSnowheightValue, global_radiationValue, sunshine_durationValue;
		long time;
		String locationID = "";
		String[] columns;
		boolean dateValid = true;
		boolean errorLogged = false;
		HashMap currentColumnValue;
		String currentParamter;
		// Lines starting with "?" are skipped by the reader as comments; the loop ends when the
		// reader returns null.
		while ((columns = reader.readLineTrimElements(columnWidths)) != null) {
			try {
				time = (dateFormat.parse(columns[DATECOLUMN])).getTime();
			} catch (ParseException ve) {
				// Only the first bad date is logged. Every such line is skipped and marks the file
				// as having invalid dates.
				if (!errorLogged) {
					log.error("File contains invalid dates: %s", ve);
					errorLogged = true;
				}
				dateValid = false;
				continue;
			}
			locationID = columns[LOCATIONCOLUMN];
			// A blank location or one no requested header asks for skips the line before any value
			// is parsed.
			if (locationID.length() < 1 || wantedLocationsMap.get(locationID) == null) {
				continue;
			}
			// Insertion order is kept, so values for one line reach the handler in column order.
			currentColumnValue = new LinkedHashMap();
			winddirValue = parseValue(columns[WINDDIRCOLUMN]);
			currentColumnValue.put(WINDDIR, winddirValue);
			windspeedValue = parseValue(columns[WINDSPEEDCOLUMN]);
			currentColumnValue.put(WINDVEL, windspeedValue);
			temperatureValue = parseValue(columns[TEMPCOLUMN]);
			currentColumnValue.put(TEMP, temperatureValue);
			meltingpointValue = parseValue(columns[MELTTEMPCOLUMN]);
			currentColumnValue.put(MELTTEMP, meltingpointValue);
			airpressureValue = parseValue(columns[PRESSURECOLUMN]);
			currentColumnValue.put(AIRPRESSURE, airpressureValue);
			valueSunDuration = parseValue(columns[SUNTIMECOLUMN]);
			currentColumnValue.put(SUN_TIME, valueSunDuration);
			// These three columns treat any negative reading as missing, so addValue drops it.
			rainfall24Value = parseValueNoNegative(columns[RAIN24COLUMN]);
			currentColumnValue.put(RAINFALL_24, rainfall24Value);
			snowHeightValue = parseValueNoNegative(columns[SNOWCOLUMN]);
			currentColumnValue.put(SNOWHEIGHT, snowHeightValue);
			newSnowheightValue = parseValueNoNegative(columns[NEWSNOWCOLUMN]);
			currentColumnValue.put(NEWSNOWHEIGTH, newSnowheightValue);
			global_radiationValue = parseValue(columns[GLOBAL_RADIATIONCOLUMN]);
			currentColumnValue.put(GLOBAL_RADIATION, global_radiationValue);
			sunshine_durationValue = parseValue(columns[SUNSHINE_DURATIONCOLUMN]);
			currentColumnValue.put(SUNSHINE_DURATION, sunshine_durationValue);
			Iterator iterator = currentColumnValue.keySet().iterator();
			while (iterator.hasNext()) {
				currentParamter = (String) iterator.next();
				addValue(locationID, currentParamter, time, (Float) currentColumnValue.get(currentParamter));
			}
			rainfallDurationValue = parseValue(columns[RAINTIMECOLUMN]);
			rainfallValue = parseValue(columns[RAINCOLUMN]);
			// A negative rainfall becomes zero. An empty rainfall column stays NaN, because NaN
			// compares false, and no rain value is emitted.
			if (rainfallValue < 0.0F) {
				rainfallValue = 0.0F;
			}
			if (!Float.isNaN(rainfallValue)) {
				// A missing or unreadable duration falls back to the standard synoptic period for
				// the observation hour. If the hour is not one of the four supported ones, the
				// rain value for this line is dropped.
				if (Float.isNaN(rainfallDurationValue) || Float.isInfinite(rainfallDurationValue)) {
					rainfallDurationValue = mapTimeHorizon(time);
					if (rainfallDurationValue < 0) {
						continue;
					}
				}
				addRainValue(locationID, time, rainfallDurationValue, rainfallValue);
			}
		}
		return dateValid;
	}

	// Derives the rainfall accumulation period in hours from the GMT time of day; -1 if unknown.
	private int mapTimeHorizon(long time) {
		// Milliseconds since midnight GMT. For example, an 18:00 GMT observation gives 64800000,
		// which maps to a 12-hour period. Any minute offset, or a pre-1970 time whose remainder is
		// negative, falls through and returns -1.
		long dayTime = time % 86400000L;
		if (dayTime == 0)
			return 6;
		if (dayTime == 21600000L)
			return 12;
		if (dayTime == 43200000L)
			return 6;
		if (dayTime == 64800000L)
			return 12;
		if (!timeHorizonMsg) {
			TimeZone timezone = dateFormat.getTimeZone();
			String hours = FastDateFormat.getInstance("HH:mm", TimeZoneUtils.GMT, Locale.US, null).format(dayTime);
			if (log.isDebugEnabled())
				log.debug("Cannot determine time horizon for (HH:mm) :  " + hours + " GMT" + " (file time is " + dateFormat.format(new Date(time)) + " " + timezone.getID() + ").  Only 00, 06, 12 and 18 GMT supported.");
			timeHorizonMsg = true;
		}
		return -1;
	}

	/**
	 * Non-finite values are dropped, so NaN (empty text) and negative infinity (unparsable text)
	 * never reach the handler.
	 */
	private void addValue(String locationID, String parameterID, long time, float value) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return;
		}
		if (wantedParametersMap.get(parameterID) == null) {
			return;
		}
		// Linear scan over the requested headers. Only the first header matching both ids receives
		// the value, and each value takes one set-time, set-value, apply cycle.
		for (int i = 0; i < wantedHeaders.length; i++) {
			if (wantedHeaders[i].getLocationId().equals(locationID) && wantedHeaders[i].getParameterId().equals(parameterID)) {
				contentHandler.setTimeSeriesHeader(i);
				contentHandler.setTime(time);
				contentHandler.setValue(value);
				contentHandler.applyCurrentFields();
				return;
			}
		}
	}

	private void addRainValue(String locationID, long time, float sourceTimeHorizon, float value) {
		// The period is truncated to whole hours, so a period of 6 targets parameter "rainfall_6"
		// and 12.5 targets "rainfall_12".
		String targetParam = RAINFALL_ + (int) sourceTimeHorizon;
		addValue(locationID, targetParam, time, value);
	}

	/**
	 * Returns NaN for null or empty text and negative infinity for text that cannot be parsed,
	 * letting callers tell a blank column from a bad one.
	 */
	private float parseValue(String textValue) {
		float value = missingValue;
		if (textValue != null && !textValue.isEmpty()) {
			try {
				value = TextUtils.parseFloat(textValue);
			} catch (NumberFormatException e) {
				value = Float.NEGATIVE_INFINITY;
			}
		}
		return value;
	}

	/**
	 * Negative results, including the negative infinity from unparsable text, become NaN.
	 */
	private float parseValueNoNegative(String textValue) {
		float value = parseValue(textValue);
		if (value < 0F) {
			value = missingValue;
		}
		return value;
	}
}
