/*
 * Static helpers for the threshold overview display. They gather locations or location sets from
 * the input variables' time series sets, keyed by id in first-seen order. They also pick a time
 * format for aggregated columns and split millisecond times into day and time-of-day parts. Most
 * of them build per-cell colour and text arrays, where NaN or Integer.MIN_VALUE mark missing
 * values and -999 marks not crossed. The last lookup reads a location's datum height.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.text.DateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdOverviewUtil {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Marks a missing float value. It must be tested with Float.isNaN, since NaN never equals
	 * itself.
	 */
	public static final float INDICATOR_MISSING = Float.NaN;
	/**
	 * Marks a value with no threshold crossed. It is compared against both float and int values.
	 */
	public static final float INDICATOR_NOTCROSSED = -999;

	/**
	 * Returns raw Location or LocationSet objects keyed by id. Set ids and location ids share one
	 * key space, so the first entry with a given id wins whatever its kind.
	 */
	public static LinkedHashMap getAnalyseLocations(ThresholdOverviewInputVariable[] inputVariables, long forecastTime)
	{
		LinkedHashMap locationsList = new LinkedHashMap();
		for (int i = 0; i < inputVariables.length; i++) {
			LocationSet configLsSet = inputVariables[i].getTimeSeriesSet().getLocationSet();
			if (configLsSet == null) {
				// A time series set without a location set is expanded into its separate
				// locations, resolved at the forecast time.
				Locations locations = inputVariables[i].getTimeSeriesSet().getLocations(forecastTime);
				for (int j = 0; j < locations.size(); j++) {
					Location loc = locations.get(j);
					Object v = locationsList.get(loc.getId());
					if (v == null) locationsList.put(loc.getId(), loc);
				}
			}
			else {
				Object v = locationsList.get(configLsSet.getId());
				if (v == null) locationsList.put(configLsSet.getId(), configLsSet);
			}
		}
		return locationsList;
	}

	public static LinkedHashMap<String, Object> getLocationsList(ThresholdOverviewInputVariable[] inputVariables)
	{
		// Delegates with Long.MAX_VALUE as the forecast time used to resolve locations.
		return getLocationsList(inputVariables, Long.MAX_VALUE);
	}

	/**
	 * Like getAnalyseLocations, but stores ThresholdOverviewLocation and
	 * ThresholdOverviewLocationSet wrappers that carry only id and name.
	 */
	public static LinkedHashMap<String, Object> getLocationsList(
		ThresholdOverviewInputVariable[] inputVariables,
		long forecastTime)
	{
		LinkedHashMap<String, Object> locationsList = new LinkedHashMap();
		// resolve locations on all timeseries set
		for (int i = 0; i < inputVariables.length; i++) {
			LocationSet configLocationSet = inputVariables[i].getTimeSeriesSet().getLocationSet();
			if (configLocationSet == null) {
				// the timeserieset is not based on a locationset
				Locations locations = inputVariables[i].getTimeSeriesSet().getLocations(forecastTime);
				for (int j = 0; j < locations.size(); j++) {
					Location loc = locations.get(j);
					ThresholdOverviewLocation tLoc =
							new ThresholdOverviewLocation(
									loc.getId(),
									loc.getName());
					Object v = locationsList.get(tLoc.getId());
					if (v == null) {
						locationsList.put(tLoc.getId(), tLoc);
					}
				}
			}
			else {
				// the timeserieset is based on a locationset
				ThresholdOverviewLocationSet tLocSet =
						new ThresholdOverviewLocationSet(
								configLocationSet.getId(),
								configLocationSet.getName());
				for (int n = 0; n < configLocationSet.size(); n++) {
					Location loc = configLocationSet.get(n);
					tLocSet.addLocation(new ThresholdOverviewLocation(
							loc.getId(),
							loc.getName()));
				}
				// store if id/location set is not already in the list
				Object v = locationsList.get(tLocSet.getId());
				if (v == null) {
					locationsList.put(tLocSet.getId(), tLocSet);
				}
			}
		}
		return locationsList;
	}

	/**
	 * Both formats use GMT. For example, a 15-minute step is shorter than one hour and gets
	 * "HH:mm", while a 1-hour or 1-day step gets "HH".
	 */
	public static DateFormat getAggregationDateFormat(TimeStep aggregatedTimeStep) {
		FastDateFormat hhFormat = FastDateFormat.getInstance("HH", TimeZoneUtils.GMT, Locale.US, null);
		FastDateFormat hhFormatMM = FastDateFormat.getInstance("HH:mm", TimeZoneUtils.GMT, Locale.US, null);

		if (aggregatedTimeStep.getStepMillis() < SimpleEquidistantTimeStep.HOUR.getStepMillis())
			return hhFormatMM;
		else return hhFormat;
	}

	/**
	 * cut off hours, minutes and seconds, leaving the day part
	 */
	public static long cutoffHoursFromTime(long time) {
		// 86400000 ms is one day. For example, time 90000000 leaves a remainder of 3600000 and
		// returns 86400000.
		long hoursInDay = 86400000L;
		long hours = time % hoursInDay;

		if (hours == 0)
			return time;

		return time - hours;
	}

	/**
	 * cut off days and years from time, leaving the hours minutes seconds part
	 */
	public static long getDayMillisFromTime(long time) {
		long hoursInDay = 86400000L;
		// For example, 90000000 returns 3600000, which is one hour into the day.
		long hours = time % hoursInDay;
		return hours;
	}

	/**
	 * Fills every cell with the same colour. A size of zero gives an empty array.
	 */
	public static Color[] determineCellColors(final int size, final Color color) {
		final Color[] colors = new Color[size];
		for (int i = 0; i < size; ++i)
			colors[i] = color;
		return colors;
	}

	public static Color[] determineCellColors(
			final int[] timeIds,
			final Color validColor,
			final Color missingColor) {
		final Color[] colors = new Color[timeIds.length];
		for (int i = 0, n = timeIds.length; i < n; i++) {
			// Integer.MIN_VALUE in timeIds marks a time with no value.
			if (timeIds[i] == Integer.MIN_VALUE)
				colors[i] = missingColor;
			else colors[i] = validColor;
		}
		return colors;
	}

	public static String[] initializeWarningTextArray(
			final int size,
			final String warningText) {
		final String[] texts = new String[size];
		for (int i = 0; i < size; ++i)
			texts[i] = warningText;
		return texts;
	}

	public static String[] initializeWarningTextArray(
			final int[] timeIds,
			final String warningText,
			final String missingValueText) {
		final String[] texts = new String[timeIds.length];
		for (int i = 0, n = timeIds.length; i < n; i++) {
			if (timeIds[i] == Integer.MIN_VALUE)
				texts[i] = missingValueText;
			else texts[i] = warningText;
		}
		return texts;
	}

	public static Color[] determineCellColors(
			final TimeSeriesArray attributeTimeSeries,
			final Color validColor,
			final Color missingColor) {
		final Color[] colors = new Color[attributeTimeSeries.size()];
		for (int i = 0, n = attributeTimeSeries.size(); i < n; i++) {
			if (Float.isNaN(attributeTimeSeries.getValue(i)))
				colors[i] = missingColor;
			else colors[i] = validColor;
		}
		return colors;
	}

	/**
	 * NaN gives the missing colour and -999 gives the valid colour. Any other value is truncated
	 * to an int and looked up in the attribute map. Cells default to the predefined
	 * missing-attribute colour when no attributes or no colour are found. A colour that fails to
	 * parse leaves null in that cell, so callers must handle null entries.
	 */
	public static Color[] determineCellColors(
			final TimeSeriesArray attributeTimeSeries,
			final ValueAttributeMap valueAttributeMap,
			final Color validColor,
			final Color missingValueColor,
			final ConfigFile document) {
		final Color[] colors = new Color[attributeTimeSeries.size()];
		ValueAttributeMap.Attributes atts = null;
		for (int i = 0, n = attributeTimeSeries.size(); i < n; i++) {
			float value = attributeTimeSeries.getValue(i);
			if (Float.isNaN(value) || value == INDICATOR_NOTCROSSED) {
				if (Float.isNaN(value))
					colors[i] = missingValueColor;
				else colors[i] = validColor;
			}
			else {
				// The cast truncates toward zero, so 2.7 looks up attributes for 2.
				atts = valueAttributeMap.getAttributes((int) value);
				Color color = PredefinedColor.THRESHOLD_ATTRIBUTE_MISSING_VALUE.getColor();
				if (atts != null && atts.getColour() != null) {
					String attColorText = atts.getColour();
					try {
						color = CastorUtils.createColorFromCastor(attColorText, document);
					} catch (Exception e) {
						log.error("Config.Error: %s", e);
						color = null;
					}
				}
				colors[i] = color;
			}

		}
		return colors;
	}

	/**
	 * Integer version with four cases. -999 gives the valid colour, and values above -999 are
	 * looked up in the attribute map. Values from Integer.MIN_VALUE+1 to -1000 give the valid
	 * colour, and Integer.MIN_VALUE gives the missing colour. For example, 3 uses the colour for
	 * 3, and -1000 gets validColor.
	 */
	public static Color[] determineCellColors(
			final int[] attributeTimeSeries,
			final ValueAttributeMap valueAttributeMap,
			final Color validColor,
			final Color missingValueColor,
			final ConfigFile document) {
		final Color[] colors = new Color[attributeTimeSeries.length];
		ValueAttributeMap.Attributes atts = null;
		for (int i = 0; i < attributeTimeSeries.length; i++) {
			int value = attributeTimeSeries[i];
			// The int is widened to float for this comparison. That is exact for -999.
			if (value == INDICATOR_NOTCROSSED) {
				colors[i] = validColor;
			}
			else if (value > INDICATOR_NOTCROSSED) {
				atts = valueAttributeMap.getAttributes(value);
				Color color = PredefinedColor.THRESHOLD_ATTRIBUTE_MISSING_VALUE.getColor();
				if (atts != null && atts.getColour() != null) {
					String attColorText = atts.getColour();
					try {
						color = CastorUtils.createColorFromCastor(attColorText, document);
					} catch (Exception e) {
						log.error(e, e);
						color = null;
					}
				}
				colors[i] = color;
			}
			else if (value > Integer.MIN_VALUE)
				colors[i] = validColor;
			else colors[i] = missingValueColor;  // Integer.MIN_VALUE
		}
		return colors;
	}

	/**
	 * Height of the latest geo point of the series' location (see getGeoPointHeight(timeSeries, time)).
	 */
	public static float getGeoPointHeight(TimeSeriesArray timeSeries) {
		return getGeoPointHeight(timeSeries, Long.MAX_VALUE);
	}

	/**
	 * Returns 0 when the parameter's group has no datum. Otherwise it returns the Z of the
	 * location's geo point at forecastTime, narrowed to float. The header must be a
	 * FewsTimeSeriesHeader, or the cast throws ClassCastException.
	 */
	public static float getGeoPointHeight(TimeSeriesArray timeSeries, long forecastTime) {
		// check datum from parameter/group
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
		if (!header.getTimeSeriesSet().getParameter().getGroup().hasDatum())
			return 0.0F;

		return (float) header.getLocation().getGeoPoint(forecastTime).getZ();
	}
}
