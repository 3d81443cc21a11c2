/*
 * Turns a time series into threshold-crossing text for report templates. parse resolves the series
 * for a variable id. findCrossings fills firstCrossing and maxCrossing for FIRST_ and MAX_ types,
 * or the crossings list for ALL_ types. getFunctionTypeResult then reads one field of the chosen
 * Crossing and formats it with the template's number or date formats, joining ALL_ results with
 * semicolons. The three result fields are instance state that every findCrossings call resets, so
 * they hold only the latest lookup. Without usable data, the warning level looked up with -1, if
 * configured, serves as both first and maximum crossing.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.fews.system.plugin.report.TemplateTimeSeriesProvider;
import nl.ixvodex.fews.system.plugin.report.VariableTimeSeriesProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ThresholdCrossingFunction implements TemplateFunctionGroup, VariableIdProvider {
	private static final Logger log = LogManager.getLogger();

	// List of magic constants

	private static final String NO_CROSSING = "";
	/**
	 * Passed to TextUtils.removeCharacters so that isAllThresholdsFunction ignores spaces inside a
	 * tag.
	 */
	private static final char[] SPACE_CHARACTER = new char[] { ' ' };

	// Members

	private final Template template;
	/**
	 * Earliest value, scanning forward up to the maximum, that crosses a threshold; it is set
	 * whenever maxCrossing is set, often to the same object.
	 */
	private Crossing firstCrossing;
	/**
	 * Null means FIRST_ and MAX_ types report nothing.
	 */
	private Crossing maxCrossing;
	/**
	 * Non-null only after an ALL_ lookup on a series with thresholds; it holds one entry per
	 * crossing value and season, in series index order.
	 */
	private ArrayList<Crossing> crossings;

	public ThresholdCrossingFunction(Template template) {
		this.template = template;
	}

	/**
	 * Requires at least two arguments, because the first is always the function type.
	 */
	public String getVariableId(String[] args) {
		return args[1];
	}

	// TemplateFunction

	public String getKey() {
		return "THRESHOLDCROSSING";
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 3;
	}

	public static boolean isAllThresholdsFunction(String functionTag) {
		// Spaces are stripped first, so "THRESHOLDCROSSING( ALL_VALUES, x)" also matches.
		return TextUtils.removeCharacters(functionTag, SPACE_CHARACTER).startsWith("THRESHOLDCROSSING(ALL_");
	}

	public String parse(String[] args) throws Exception {
		String functionType = args[0];
		// With only a type argument, the empty id is handed to FunctionUtils.getTimeSeriesArray
		// unchanged.
		String variableId = args.length > 1 ? args[1] : "";
		findCrossings(functionType, variableId);
		// A non-null list decides emptiness; otherwise maxCrossing does, since firstCrossing is
		// set whenever maxCrossing is.
		if (crossings != null) {
			if (crossings.isEmpty())
				return NO_CROSSING;
		} else if (maxCrossing == null)
			return NO_CROSSING;
		return getFunctionTypeResult(functionType, getFormatId(template, args));
	}

	private static String getFormatId(Template template, String[] args) throws Exception {
		TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
		// With a VariableTimeSeriesProvider the format id is the third argument, so (MAX_VALUE,
		// h1, fmt) gives fmt. With a TemplateTimeSeriesProvider it is the second, so (MAX_VALUE,
		// fmt) gives fmt. A missing argument yields null, which selects default formatting.
		if (settingsProvider instanceof VariableTimeSeriesProvider)
			return args.length > 2 ? args[2] : null;
		else if (settingsProvider instanceof TemplateTimeSeriesProvider)
			return args.length > 1 ? args[1] : null;
		throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
	}

	/**
	 * Crossings are found once, from the first entry's type and variable id, and every entry then
	 * reads that same result.
	 */
	@Deprecated
	public String[] parse(String[][] args) throws Exception {
		if (args == null)
			throw new IllegalArgumentException("args == null");
		if (args.length == 0)
			throw new IllegalArgumentException("args.length == 0");
		if (!checkArgs(args))
			throw new IllegalArgumentException("Presently all ThresholdCrossingFunctions should have the same variable id !");

		findCrossings(args[0][0], args[0][1]);

		String[] results = new String[args.length];
		// Only maxCrossing is tested, so every slot is empty when no FIRST_ or MAX_ crossing was
		// found.
		if (maxCrossing == null)
			return initResults(results, NO_CROSSING);

		for (int i = 0; i < args.length; i++) {
			String[] singleArgs = args[i];
			String formatId = null;
			// Here the format id is always index 2, whatever the settings provider.
			if (singleArgs.length > 2)
				formatId = singleArgs[2];
			results[i] = getFunctionTypeResult(singleArgs[0], formatId);
		}
		return results;
	}

	private String[] initResults(String[] results, String result) {
		for (int i = 0; i < results.length; i++)
			results[i] = result;
		return results;
	}

	private boolean checkArgs(String[][] args) {
		String variableId = args[0][1];
		for (int i = 1; i < args.length; i++)
			if (!variableId.equals(args[i][1]))
				return false;
		return true;
	}

	/**
	 * DATETIME, DATE and TIME variants share one formatDateTime call, so only the chosen format id
	 * makes them differ. Unmatched types go to the list overload only after an ALL_ lookup.
	 */
	private String getFunctionTypeResult(String functionType, String formatId) throws Exception {
		if (functionType.equals("FIRST_THRESHOLDNAME"))
			return firstCrossing.thresholdName;
		else if (functionType.equals("FIRST_THRESHOLDWARNINGLEVELID"))
			return firstCrossing.thresholdWarningLevelId;
		else if (functionType.equals("FIRST_VALUE"))
			return formatNumber(firstCrossing.value, formatId);
		else if (functionType.equals("FIRST_DATETIME"))
			return formatDateTime(firstCrossing.time, formatId);
		else if (functionType.equals("FIRST_DATE"))
			return formatDateTime(firstCrossing.time, formatId);
		else if (functionType.equals("FIRST_TIME"))
			return formatDateTime(firstCrossing.time, formatId);
		else if (functionType.equals("FIRST_THRESHOLDCOLOR"))
			return firstCrossing.thresholdColor;
		else if (functionType.equals("MAX_THRESHOLDNAME"))
			return maxCrossing.thresholdName;
		else if (functionType.equals("MAX_THRESHOLDWARNINGLEVELID"))
			return maxCrossing.thresholdWarningLevelId;
		else if (functionType.equals("MAX_VALUE"))
			return formatNumber(maxCrossing.value, formatId);
		else if (functionType.equals("MAX_DATETIME"))
			return formatDateTime(maxCrossing.time, formatId);
		else if (functionType.equals("MAX_DATE"))
			return formatDateTime(maxCrossing.time, formatId);
		else if (functionType.equals("MAX_TIME"))
			return formatDateTime(maxCrossing.time, formatId);
		else if (functionType.equals("MAX_THRESHOLDCOLOR"))
			return maxCrossing.thresholdColor;
		else if (crossings != null)
			return getFunctionTypeResult(functionType, formatId, crossings);
		throw new Exception("Unknown function type: " + functionType
			     + ", should be one of FIRST_THRESHOLDNAME, FIRST_THRESHOLDWARNINGLEVELID, FIRST_THRESHOLDCOLOR, FIRST_VALUE, FIRST_DATETIME, FIRST_DATE, FIRST_TIME, "
			     + "MAX_THRESHOLDNAME, MAX_THRESHOLDWARNINGLEVELID, MAX_THRESHOLDCOLOR, MAX_VALUE, MAX_DATETIME, MAX_DATE, MAX_TIME, "
			     + "ALL_THRESHOLDNAMES, ALL_THRESHOLDWARNINGLEVELIDS, ALL_HRESHOLDCOLORS, ALL_VALUES, ALL_DATETIMES, ALL_DATES, ALL_TIMES");
	}

	/**
	 * Builds one string per crossing, in list order, with one shared format id. For example,
	 * values 4.2 and 5.1 with no format id give "4.2;5.1".
	 */
	private String getFunctionTypeResult(String functionType, String formatId, ArrayList<Crossing> crossings) throws Exception {
		String[] results = new String[crossings.size()];
		int size = crossings.size();
		// The type is tested inside the loop, so an unknown type throws only when the list has
		// entries; parse already returns early for an empty list.
		for (int i = 0; i < size; i++)
			if (functionType.equals("ALL_THRESHOLDNAMES"))
				results[i] = crossings.get(i).thresholdName;
			else if (functionType.equals("ALL_THRESHOLDWARNINGLEVELIDS"))
				results[i] = crossings.get(i).thresholdWarningLevelId;
			else if (functionType.equals("ALL_VALUES"))
				results[i] = formatNumber(crossings.get(i).value, formatId);
			else if (functionType.equals("ALL_DATETIMES"))
				results[i] = formatDateTime(crossings.get(i).time, formatId);
			else if (functionType.equals("ALL_DATES"))
				results[i] = formatDateTime(crossings.get(i).time, formatId);
			else if (functionType.equals("ALL_TIMES"))
				results[i] = formatDateTime(crossings.get(i).time, formatId);
			else if (functionType.equals("ALL_THRESHOLDCOLORS"))
				results[i] = crossings.get(i).thresholdColor;
			else
				throw new Exception("Unknown function type: " + functionType
					     + ", should be one of FIRST_THRESHOLDNAME, FIRST_THRESHOLDWARNINGLEVELID, FIRST_THRESHOLDCOLOR, FIRST_VALUE, FIRST_DATETIME, FIRST_DATE, FIRST_TIME, "
					     + "MAX_THRESHOLDNAME, MAX_THRESHOLDWARNINGLEVELID, MAX_THRESHOLDCOLOR, MAX_VALUE, MAX_DATETIME, MAX_DATE, MAX_TIME, "
					     + "ALL_THRESHOLDNAMES, ALL_THRESHOLDWARNINGLEVELIDS, ALL_THRESHOLDCOLORS, ALL_VALUES, ALL_DATETIMES, ALL_DATES, ALL_TIMES");
		return TextUtils.join(results, ';');
	}

	private String formatNumber(float number, String formatId) throws Exception {
		if (formatId == null)
			return String.valueOf(number);
		return TextUtils.removeRedundantMinusSign(
			template.getSettingsProvider().getNumberFormat(formatId).format(new Object[] { TextUtils.toDoublePreserveStringPresentation(number) }));
	}

	/**
	 * Without a format id, Date.toString gives the text in the JVM's default time zone.
	 */
	private String formatDateTime(long time, String formatId) throws Exception {
		if (formatId == null)
			return String.valueOf(new Date(time).toString());
		return template.getSettingsProvider().getDateFormat(formatId).format(new Date(time));
	}


	// Private

	private void findCrossings(String functionType, String variableId) throws Exception {
		// Clearing all three first stops an earlier call's results from surviving an early return.
		firstCrossing = null;
		maxCrossing = null;
		crossings = null;

		TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, variableId);
		// For a missing, empty or completely missing series, maxCrossing and firstCrossing may be set
		// to the no-data warning level, so MAX_ and FIRST_ types report that level instead of nothing.
		if (timeSeries == null || timeSeries.isEmpty() || timeSeries.isCompletelyMissing()) {
			checkForNoDataWarning();
			return;
		}

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
		ThresholdValueSet thresholds = header.getThresholdValueSet();
		// A series without thresholds yields no crossing at all, not the no-data level.
		if (thresholds == null) {
			if (log.isDebugEnabled())
				log.debug("No applicable thresholdValueSet found for time series " + header + ". This time series will be ignored.");
			return;
		}

		ThresholdGroups thresholdGroups = template.getSettingsProvider().getThresholdGroups();

		// Discriminate between getting FIRST_ or MAX_ threshold crossings and getting ALL_ threshold crossings.
		boolean isFirstOrMaxCrossing = functionType.startsWith("FIRST_") || functionType.startsWith("MAX_");

		// Every type not starting with FIRST_ or MAX_ takes this path, including unknown ones.
		if (!isFirstOrMaxCrossing) {
			findAllCrossings(functionType, thresholds, thresholdGroups, timeSeries);
			return;
		}

		// Only reliable or doubtful values count toward the maximum. A result of -1 means there
		// are none, which is treated like an empty series.
		int maxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(timeSeries, 0, timeSeries.size());
		float maxValue = maxValueIndex == -1 ? Float.NaN : timeSeries.getMaxFloatValue(maxValueIndex);
		if (Float.isNaN(maxValue)) {
			checkForNoDataWarning();
			return;
		}
		long aggregationMillis = header.getAggregationMillis();
		LevelThreshold maxValueThreshold = null;
		long maxValueTime = Long.MIN_VALUE;
		// Thresholds are evaluated per season.
		Set seasons = ThresholdUtils.getThresholdSeasons(header);
		// Determine maximum value and corresponding warning level
		for (Object season1 : seasons) {
			Season season = (Season) season1;
			Period intersection = timeSeries.getPeriod();
			// Splits the series period into the parts inside this season; each part gets its own
			// maximum.
			Period[] commonPeriods = season.getCommonPeriods(intersection);
			for (Period period : commonPeriods) {
				TimeSeriesArray subArray = timeSeries.subArray(period);
				int subMaxValueIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(subArray, 0, subArray.size());
				float subMaxValue = subMaxValueIndex == -1 ? Float.NaN : subArray.getMaxFloatValue(subMaxValueIndex);
				if (Float.isNaN(subMaxValue))
					continue;
				long time = subArray.getTime(subMaxValueIndex);
				// A part's maximum counts only if its timestamp lies inside the season.
				if (!season.contains(time))
					continue;
				LevelThreshold threshold = thresholds.getCrossedLevelThresholdWithMaxWarningLevel(subMaxValue, aggregationMillis, thresholdGroups,
					season);
				if (threshold == null)
					continue;
				// Only a strictly higher up-warning severity replaces the kept threshold, so among
				// equal severities the first one found wins.
				if (maxValueThreshold != null && threshold.getUpWarningLevel().getSeverity() <= maxValueThreshold.getUpWarningLevel().getSeverity())
					continue;
				maxValueThreshold = threshold;
				maxValueTime = time;
			}
		}

		// No season produced a crossing, so parse returns an empty string. Otherwise maxCrossing
		// takes the time and value of the overall maximum but the name and level of the most
		// severe seasonal crossing. Its color is computed only for MAX_THRESHOLDCOLOR.
		if (maxValueThreshold == null)
			return;

		// Determine threshold color(s) separately.
		String maxThresholdColor = functionType.equals("MAX_THRESHOLDCOLOR") ? getThresholdColor(thresholdGroups, header, maxValue, maxValueTime) : null;

		// Determine extra info (e.g. time) for the maximum value
		maxCrossing = new Crossing(timeSeries.getTime(maxValueIndex), maxValue,
			maxValueThreshold.getName(), maxValueThreshold.getUpWarningLevel().getId(), maxThresholdColor);

		// Determine the start index for the search for the first value that exceeds a threshold
		int startIndex = 0;
		// When the maximum sits at index 0, startIndex stays 0 and matches it.
		if (maxValueIndex > 0)
			startIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(timeSeries, 0, maxValueIndex);

		// Handle simple cases
		if (startIndex == maxValueIndex || startIndex == -1) {
			// No usable value precedes the maximum, so the maximum is also the first crossing.
			firstCrossing = maxCrossing;
			return;
		}

		// Scan for first value that exceeds a threshold
		for (int i = startIndex; i <= maxValueIndex; i++) {
			// The scan includes the maximum itself and skips only NaN values, with no reliability
			// filter. If nothing crosses, the method falls through and reuses maxCrossing.
			float value = timeSeries.getValue(i);
			if (Float.isNaN(value))
				continue;
			long time = timeSeries.getTime(i);
			// The first season that contains the timestamp and has a crossed threshold ends the
			// search. For example, with values 1, 5, 3, 8 and a threshold crossed by 5 but not by
			// 1, the first crossing is at index 1 while the maximum stays at index 3.
			for (Object o : seasons) {
				Season season = (Season) o;
				if (!season.contains(time))
					continue;
				LevelThreshold crossedThreshold =
					thresholds.getCrossedLevelThresholdWithMaxWarningLevel(value, aggregationMillis, thresholdGroups, season);

				if (crossedThreshold == null)
					continue;

				// Found value that exceeds a threshold
				// Determine threshold color(s) separately.
				String firstThresholdColor = functionType.equals("FIRST_THRESHOLDCOLOR") ?
					getThresholdColor(thresholdGroups, header, value, time) : null;

				firstCrossing = new Crossing(time, value,
					crossedThreshold.getName(), crossedThreshold.getUpWarningLevel().getId(), firstThresholdColor);
				return;
			}
		}

		// No values below max value exceeds a threshold -> first occurrence of max value is equal to first threshold crossing
		firstCrossing = maxCrossing;
	}

	/**
	 * If no level is configured for -1, both results stay null. Otherwise one shared Crossing
	 * carries its name, id and RGB color string, with time and value left at zero.
	 */
	private void checkForNoDataWarning() {
		ThresholdWarningLevel noDataWarningLevel = template.getSettingsProvider().getRegionConfig().getThresholdWarningLevels()
			.getThresholdWarningLevel(-1);
		if (noDataWarningLevel == null)
			return;
		maxCrossing = new Crossing(noDataWarningLevel.getName(), noDataWarningLevel.getId(), FunctionUtils.convertColorToRGBString(noDataWarningLevel.getColor()));
		firstCrossing = maxCrossing;
	}

	/**
	 * Adds one Crossing per season that contains the timestamp and has a crossed threshold, so
	 * overlapping seasons can list the same time step more than once.
	 */
	private void findAllCrossings(String functionType, ThresholdValueSet thresholds, ThresholdGroups thresholdGroups, TimeSeriesArray timeSeries) throws Exception {
		// The list is created even when nothing crosses, which lets parse tell an empty ALL_
		// result from a FIRST_ or MAX_ lookup.
		crossings = new ArrayList<Crossing>();
		FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeries.getHeader();
		Set seasons = ThresholdUtils.getThresholdSeasons(timeSeriesHeader);
		int size = timeSeries.size();
		for (int i = 0; i < size; i++) {
			float value = timeSeries.getValue(i);
			if (Float.isNaN(value))
				continue;
			long time = timeSeries.getTime(i);
			for (Object seasonObject : seasons) {
				Season season = (Season) seasonObject;
				if (!season.contains(time))
					continue;
				LevelThreshold crossedThreshold =
					thresholds.getCrossedLevelThresholdWithMaxWarningLevel(value, timeSeriesHeader.getAggregationMillis(),
						thresholdGroups, season);

				if (crossedThreshold == null)
					continue;

				// Found value that exceeds a threshold
				// Determine threshold color(s) separately.
				String thresholdColor = functionType.equals("ALL_THRESHOLDCOLORS") ? getThresholdColor(thresholdGroups, timeSeriesHeader, value, time) : null;
				crossings.add(new Crossing(time, value, crossedThreshold.getName(), crossedThreshold.getUpWarningLevel().getId(), thresholdColor));
			}
		}
	}

	// Determine threshold color(s) separately.
	private String getThresholdColor(ThresholdGroups thresholdGroups, FewsTimeSeriesHeader timeSeriesHeader, float value, long time) throws Exception {
		// Returns null when the header has no thresholds; otherwise FunctionUtils picks the color
		// from the value, aggregation length, groups and time.
		ThresholdValueSet thresholds = timeSeriesHeader.getThresholdValueSet();
		if (thresholds == null)
			return null;
		return FunctionUtils.getThresholdColor(value, timeSeriesHeader.getAggregationMillis(),
			thresholds, thresholdGroups, timeSeriesHeader, time);
	}

	/**
	 * Holds one reported crossing: time in milliseconds, value, threshold name, warning level id
	 * and an optional color, all set only by the constructors.
	 */
	class Crossing {
		private long time;
		private float value;
		private String thresholdName, thresholdWarningLevelId, thresholdColor;

		Crossing(long time, float value, String thresholdName, String thresholdWarningLevelId, String thresholdColor) {
			this.time = time;
			this.value = value;
			this.thresholdName = thresholdName;
			this.thresholdWarningLevelId = thresholdWarningLevelId;
			this.thresholdColor = thresholdColor;
		}

		Crossing(String thresholdName, String thresholdWarningLevelId, String thresholdColor) {
			this.thresholdName = thresholdName;
			this.thresholdWarningLevelId = thresholdWarningLevelId;
			this.thresholdColor = thresholdColor;
		}
	}
}
