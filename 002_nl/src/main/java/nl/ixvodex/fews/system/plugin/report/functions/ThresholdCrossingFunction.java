/*
 * Evaluates the THRESHOLDCROSSING report template function: for one time series it finds values
 * that cross a configured level threshold and renders the threshold name, warning level id, color,
 * value or time of such a crossing as text. Each parse call first runs findCrossings, which clears
 * and refills the instance fields firstCrossing and maxCrossing (FIRST_ and MAX_ keys) or the
 * crossings list (ALL_ keys). getFunctionTypeResult then reads those fields and formats through
 * the template's settings provider, so a result only reflects the findCrossings call just before
 * it. When the series has no usable data, checkForNoDataWarning may fill maxCrossing from warning
 * level -1.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.fews.system.plugin.report.TemplateTimeSeriesProvider;
import nl.ixvodex.fews.system.plugin.report.VariableTimeSeriesProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public final class ThresholdCrossingFunction implements TemplateFunctionGroup, VariableIdProvider {
	private static final Logger log = Logger.getLogger(ThresholdCrossingFunction.class);

	private static final String NO_CROSSING=""; 
	/**
	 * Passed to TextUtils.removeCharacters so the prefix test below ignores spaces.
	 */
	private static final char[] SPACE_CHARACTER = new char[]{' '};
	private final Template template;
	

	public ThresholdCrossingFunction(final Template template) {
		this.template = template;
	}

	public String getVariableId(final String[] args) {
		// The second argument is the variable id; with only the key given the empty string is
		// returned.
		return args.length > 1 ? args[1] : NO_CROSSING;
	}

	public String getKey() {
		return "THRESHOLDCROSSING";
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		// Arguments are the function key, the variable id and an optional format id.
		return 3;
	}
	
	public static boolean isAllThresholdsFunction(String text) {
		// Spaces are stripped first, so "THRESHOLDCROSSING( ALL_VALUES, x)" also returns true.
		return TextUtils.removeCharacters(text, SPACE_CHARACTER).startsWith("THRESHOLDCROSSING(ALL_");		
	}
	
	
	/**
	 * args[0] selects both the search done by findCrossings and the field read afterwards; an
	 * empty string means nothing was found.
	 */
	public String parse(final String[] args) throws Exception {
		
		// init
		findCrossings(args[0], args.length > 1 ? args[1] : NO_CROSSING);
		// A non-null list means findCrossings took the ALL_ path; otherwise only maxCrossing tells
		// whether anything was found, because firstCrossing is never set without it.
		if (crossings != null) {
			if (crossings.isEmpty())
				return NO_CROSSING;
			else
				return getFunctionTypeResult(args[0], getFormatId(template, args));
		}
		else {
			if (maxCrossing == null)
				return NO_CROSSING;
			else
				return getFunctionTypeResult(args[0], getFormatId(template, args));
		}				
	}
	
	/**
	 * Where the format id sits depends on the provider: with a VariableTimeSeriesProvider the
	 * variable id takes args[1], so the format moves to args[2]. A null return makes the
	 * formatters fall back to String.valueOf output.
	 */
	private static String getFormatId(final Template template, final String[] args) throws Exception {
		final TemplateSettingsProvider settingsProvider = template.getSettingsProvider();
		if (settingsProvider instanceof VariableTimeSeriesProvider)
		{
			return args.length > 2 ? args[2] : null;
		}
		else if (settingsProvider instanceof TemplateTimeSeriesProvider)
		{
			return args.length > 1 ? args[1] : null;
		}
		else
			throw new IllegalArgumentException("Unknown TemplateSettingsProvider implementation: " + settingsProvider.getClass().getName());
	}

	/**
	 * Takes one row per requested value, each row being key, variable id and optional format id.
	 * The series is searched once, using the first row's key, and every row is answered from that
	 * single result.
	 */
	@Deprecated	
	public String[] parse(final String[][] args) throws Exception {
		if (args == null)
			throw new IllegalArgumentException("args == null");
		if (args.length == 0)
			throw new IllegalArgumentException("args.length == 0");
		// All rows must name the same variable id because only one search is run for the whole
		// batch.
		if (!checkArgs(args))
			throw new IllegalArgumentException("Presently all ThresholdCrossingFunctions should have the same variable id !");

		// init
		findCrossings(args[0][0], args[0][1]);
		String[] results = new String[args.length];

		// Same emptiness test as the single-row parse: the list decides on the ALL_ path,
		// maxCrossing decides otherwise.
		if (crossings == null ? maxCrossing == null : crossings.isEmpty()) {
			// Every row gets the empty string when nothing was found.
			return initResults(results, NO_CROSSING);
		}
		else {
			 // for all entries
			for (int i = 0; i < args.length; i++) {
				String[] row = args[i];
				String formatId = null;
				if (row.length > 2)
					formatId = row[2];
				// A row whose key belongs to another path than the first row's key still goes
				// through getFunctionTypeResult, which returns an empty string when the field it
				// needs is null.
				results[i] = getFunctionTypeResult(row[0], formatId);
			}
			return results;
		}				
	}
	
	private String[] initResults(String[] results, String initValue) {		
		for (int i = 0; i < results.length; i++)
			results[i] = initValue;
		return results;
	}
	
	private boolean checkArgs(final String[][] args) {
		// Throws ArrayIndexOutOfBoundsException when a row has fewer than two entries.
		String variableId = args[0][1];
		for (int i = 1; i < args.length; i++)
			if (!variableId.equals(args[i][1]))
				return false;
		return true;
	}
	
	/**
	 * Checks the FIRST_ and MAX_ keys first, with an empty string when their crossing is null.
	 * Other keys go to the list overload if an ALL_ search filled the list. An ALL_ key reaching
	 * here with a null list, for example after a no-data warning filled only maxCrossing, returns
	 * an empty string. Any other key throws. DATETIME, DATE and TIME are formatted alike; only the
	 * format id makes them differ.
	 */
	private String getFunctionTypeResult(final String key, final String formatId) throws Exception {
		if (key.startsWith("FIRST_") && firstCrossing == null)
			return NO_CROSSING;
		if (key.startsWith("MAX_") && maxCrossing == null)
			return NO_CROSSING;
		if (key.equals("FIRST_THRESHOLDNAME"))
			return firstCrossing.thresholdName;
		else if (key.equals("FIRST_THRESHOLDWARNINGLEVELID"))
			return firstCrossing.thresholdWarningLevelId;
		else if (key.equals("FIRST_VALUE"))
			return formatNumber(firstCrossing.value, formatId);
		else if (key.equals("FIRST_DATETIME"))
			return formatDateTime(firstCrossing.time, formatId);
		else if (key.equals("FIRST_DATE"))
			return formatDateTime(firstCrossing.time, formatId);
		else if (key.equals("FIRST_TIME"))
			return formatDateTime(firstCrossing.time, formatId);
		else if (key.equals("FIRST_THRESHOLDCOLOR"))
			return firstCrossing.thresholdColor;
		else if (key.equals("MAX_THRESHOLDNAME"))
			return maxCrossing.thresholdName;
		else if (key.equals("MAX_THRESHOLDWARNINGLEVELID"))
			return maxCrossing.thresholdWarningLevelId;
		else if (key.equals("MAX_VALUE"))
			return formatNumber(maxCrossing.value, formatId);
		else if (key.equals("MAX_DATETIME"))
			return formatDateTime(maxCrossing.time, formatId);
		else if (key.equals("MAX_DATE"))
			return formatDateTime(maxCrossing.time, formatId);
		else if (key.equals("MAX_TIME"))
			return formatDateTime(maxCrossing.time, formatId);
		else if (key.equals("MAX_THRESHOLDCOLOR"))
			return maxCrossing.thresholdColor;
		
		else if (crossings != null)		
			return getFunctionTypeResult(key, formatId, crossings);
		else if (key.startsWith("ALL_"))
			return NO_CROSSING;
		else
			throw new Exception("Unknown function type: " + key + ", should be one of " + 
					"FIRST_THRESHOLDNAME, FIRST_THRESHOLDWARNINGLEVELID, FIRST_THRESHOLDCOLOR, " + 
					"FIRST_VALUE, FIRST_DATETIME, FIRST_DATE, FIRST_TIME, " + 
					"MAX_THRESHOLDNAME, MAX_THRESHOLDWARNINGLEVELID, MAX_THRESHOLDCOLOR, " +
					"MAX_VALUE, MAX_DATETIME, MAX_DATE, MAX_TIME, " +
					"ALL_THRESHOLDNAMES, ALL_THRESHOLDWARNINGLEVELIDS, ALL_HRESHOLDCOLORS, " +
					"ALL_VALUES, ALL_DATETIMES, ALL_DATES, ALL_TIMES");
	}
	
	/**
	 * The key is checked inside the loop, so an unknown key only throws when the list has at least
	 * one entry.
	 */
	private String getFunctionTypeResult(final String key, final String formatId, ArrayList<Crossing> crossings) throws Exception {
		final String[] results = new String[crossings.size()];
		
		final int size = crossings.size();
		for (int i = 0; i < size; i++) {
			if (key.equals("ALL_THRESHOLDNAMES"))
				results[i] = crossings.get(i).thresholdName;
			else if (key.equals("ALL_THRESHOLDWARNINGLEVELIDS"))
				results[i] = crossings.get(i).thresholdWarningLevelId;
			else if (key.equals("ALL_VALUES"))
				results[i] = formatNumber(crossings.get(i).value, formatId);
			else if (key.equals("ALL_DATETIMES"))
				results[i] = formatDateTime(crossings.get(i).time, formatId);
			else if (key.equals("ALL_DATES"))
				results[i] = formatDateTime(crossings.get(i).time, formatId);
			else if (key.equals("ALL_TIMES"))
				results[i] = formatDateTime(crossings.get(i).time, formatId);
			else if (key.equals("ALL_THRESHOLDCOLORS"))
				results[i] = crossings.get(i).thresholdColor;
			else throw new Exception("Unknown function type: " + key + ", should be one of " + 
					"FIRST_THRESHOLDNAME, FIRST_THRESHOLDWARNINGLEVELID, FIRST_THRESHOLDCOLOR, " + 
					"FIRST_VALUE, FIRST_DATETIME, FIRST_DATE, FIRST_TIME, " + 
					"MAX_THRESHOLDNAME, MAX_THRESHOLDWARNINGLEVELID, MAX_THRESHOLDCOLOR, " +
					"MAX_VALUE, MAX_DATETIME, MAX_DATE, MAX_TIME, " +
					"ALL_THRESHOLDNAMES, ALL_THRESHOLDWARNINGLEVELIDS, ALL_THRESHOLDCOLORS, " +
					"ALL_VALUES, ALL_DATETIMES, ALL_DATES, ALL_TIMES");
		}     
		
		// One entry per crossing in series order, joined with ';', for example ALL_VALUES with no
		// format over values 3.0 and 5.0 gives the two strings "3.0" and "5.0" in that order.
		return TextUtils.join(results, ';');
	}
	
	/**
	 * Without a format id the float's own string form is used, for example 2.5f gives "2.5".
	 */
	private String formatNumber(float number, final String formatId) throws Exception {
		if (formatId == null)
			return String.valueOf(number);
		
		return TextUtils.removeRedundantMinusSign(template.getSettingsProvider().getNumberFormat(formatId).format(new Object[]{Double.valueOf(TextUtils.toDoublePreserveStringPresentation(number))}));
	}

	private String formatDateTime(long time, final String formatId) throws Exception {
		// Without a format id Date.toString output is returned.
		if (formatId == null)
			return String.valueOf((new Date(time)).toString());

		return template.getSettingsProvider().getDateFormat(formatId).format(new Date(time));
	}

	/**
	 * Fills firstCrossing and maxCrossing for FIRST_ and MAX_ keys, or the crossings list for ALL_
	 * keys, and leaves the other fields null.
	 */
	private void findCrossings(final String key, final String variableId) throws Exception {
		
		// Clearing first means an early return leaves no result from an earlier call behind.
		firstCrossing = null;
		maxCrossing = null;
		crossings = null;
		
		final TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, variableId);
		// Null, empty and all-missing series are treated alike, as having no data.
		if (timeSeries == null || timeSeries.isEmpty() || timeSeries.isCompletelyMissing())
		{
			checkForNoDataWarning();
			return;
		}
			
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
		final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
		// With no threshold value set every field stays null and the function renders as an empty
		// string.
		if (thresholdValueSet == null) {
			if (log.isDebugEnabled())
				log.debug("No applicable thresholdValueSet found for time series " + header + ". This time series will be ignored.");
			return;
		}
		
		ThresholdGroups thresholdGroups = template.getSettingsProvider().getThresholdGroups();
		
		if (key.startsWith("FIRST_") || key.startsWith("MAX_")) {
			// The maximum is taken only over reliable or doubtful values across the whole series;
			// -1 means none exist.
			final int maxIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(timeSeries, 0, timeSeries.size());
			final float maxValue = (maxIndex == -1 ? Float.NaN : timeSeries.getMaxFloatValue(maxIndex));
			// A missing maximum counts as no data, like an empty series.
			if (Float.isNaN(maxValue)) {
				checkForNoDataWarning();
				return;
			}

			final long aggregationMillis = header.getAggregationMillis();
			LevelThreshold crossedLevelThreshold = thresholdValueSet.getCrossedLevelThresholdWithMaxWarningLevel(maxValue, aggregationMillis, thresholdGroups);
			// maxCrossing and firstCrossing both stay null here, so FIRST_ and MAX_ keys render as
			// an empty string.
			if (crossedLevelThreshold == null)
				return; // no threshold crossed, no warning level
			// the max crossing may also serve as the first crossing, so it needs the color for both keys
			String thresholdColor = key.equals("MAX_THRESHOLDCOLOR") || key.equals("FIRST_THRESHOLDCOLOR") ? getThresholdColor(thresholdGroups, header,  maxValue) : null;
			maxCrossing = new Crossing(timeSeries.getTime(maxIndex), maxValue, crossedLevelThreshold.getName(), crossedLevelThreshold.getUpWarningLevel().getId(), thresholdColor);

			// find the first crossing up to the max one
			int firstReliableOrDoubtfulIndex = 0;
			// The first reliable or doubtful index is searched only before maxIndex.
			if (maxIndex > 0)   // with the max at index 0 the max crossing is also the first one
				firstReliableOrDoubtfulIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(timeSeries, 0, maxIndex);
			// When no earlier reliable or doubtful value exists, the maximum is also the first
			// crossing.
			if (firstReliableOrDoubtfulIndex == maxIndex || firstReliableOrDoubtfulIndex == -1)
			{
				firstCrossing = maxCrossing;
				return;
			}

			// Scans forward up to and including maxIndex and keeps the first non-missing value
			// that crosses any threshold. With values 1, 3, 5, 4 and one threshold at 2.5,
			// maxIndex is 2 and the scan stops at index 1 with value 3. Values in the scan are not
			// filtered by reliability.
			for (int cycle = firstReliableOrDoubtfulIndex; cycle <= maxIndex; cycle++) {
				final float value = timeSeries.getValue(cycle);
				if (Float.isNaN(value))
					continue;
				crossedLevelThreshold = thresholdValueSet.getCrossedLevelThresholdWithMaxWarningLevel(value, aggregationMillis, thresholdGroups);
				if (crossedLevelThreshold == null)
					continue;
				
				// Unlike the max crossing, the first crossing computes a color only for
				// FIRST_THRESHOLDCOLOR.
				thresholdColor = key.equals("FIRST_THRESHOLDCOLOR") ? getThresholdColor(thresholdGroups, header,  value) : null;
				firstCrossing = new Crossing(timeSeries.getTime(cycle), value, crossedLevelThreshold.getName(), crossedLevelThreshold.getUpWarningLevel().getId(), thresholdColor);
				return;
			}
			// Reached only when no scanned value crossed, so the maximum is used.
			firstCrossing = maxCrossing;
		}
		else {
			// key == ALL_THRESHOLD...
			findAllCrossings(key, thresholdValueSet, thresholdGroups, timeSeries);
		}
	}
	
	/**
	 * Leaves maxCrossing null when no warning level -1 is configured, which makes the result
	 * empty. The crossing built here keeps time and value at zero, and firstCrossing stays null,
	 * so FIRST_ keys still render empty.
	 */
	private void checkForNoDataWarning() {
		// Handle the case when we have completely missing time series or there
		// are no values reliable/doubtful: MAX is set to the threshold warning
		// level with id -1, so that this id can be used in field
		// WARNINGLEVELSETTING.

		final ThresholdWarningLevel level = template.getSettingsProvider().getRegionConfig().getThresholdWarningLevels().
				getThresholdWarningLevel(-1);
		if (level == null)
			return;
		maxCrossing = new Crossing(level.getName(), level.getId(), FunctionUtils.convertColorToRGBString(level.getColor())); 				
	}

	/**
	 * Collects every non-missing value that crosses a threshold, in series order, without a
	 * reliability filter; the list stays empty when none cross.
	 */
	private void findAllCrossings(final String key, final ThresholdValueSet thresholdValueSet, ThresholdGroups thresholdGroups, final TimeSeriesArray timeSeries) throws Exception {
		crossings = new ArrayList<Crossing>();
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader(); 
		int size = timeSeries.size();
		
		// loop through all values
		for (int cycle = 0; cycle < size; cycle++) {
			final float value = timeSeries.getValue(cycle);
			if (Float.isNaN(value))
				continue;
			final LevelThreshold crossedLevelThreshold = thresholdValueSet.getCrossedLevelThresholdWithMaxWarningLevel(value, header.getAggregationMillis(), thresholdGroups);
			if (crossedLevelThreshold == null)
				continue;
			
			// The color lookup runs only when the key asks for colors; otherwise the color stays
			// null.
			String thresholdColor = key.equals("ALL_THRESHOLDCOLORS") ? getThresholdColor(thresholdGroups, header,  value) : null;
			crossings.add(new Crossing(timeSeries.getTime(cycle), value, crossedLevelThreshold.getName(), crossedLevelThreshold.getUpWarningLevel().getId(), thresholdColor));
		}
	}   
	
	/**
	 * Reads the threshold value set from the header again and returns null without one.
	 */
	private String getThresholdColor(final ThresholdGroups thresholdGroups, final FewsTimeSeriesHeader header, final float value) throws Exception {
		
		ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
		if (thresholdValueSet == null)
			return null;
	
		return FunctionUtils.getThresholdColor(value, header.getAggregationMillis(),thresholdValueSet, thresholdGroups);		
	}
	


	/**
	 * Non-null only after an ALL_ search reached findAllCrossings; parse uses this to tell which
	 * path ran.
	 */
	private ArrayList<Crossing> crossings;
	/**
	 * Set only together with maxCrossing, and may be the same object.
	 */
	private Crossing firstCrossing;
	private Crossing maxCrossing;	
		
	/**
	 * Holds one crossing found by findCrossings or findAllCrossings, read directly by
	 * getFunctionTypeResult.
	 */
	class Crossing {
		private long    time;
		private float   value;
		private String  thresholdName;
		private String  thresholdWarningLevelId;
		private String  thresholdColor;
		
		Crossing(final long time, final float value, final String thresholdName, final String thresholdWarningLevelId, final String thresholdColor) {
			this.time = time;
			this.value = value;
			this.thresholdName = thresholdName;
			this.thresholdWarningLevelId = thresholdWarningLevelId;
			this.thresholdColor = thresholdColor;
		}
				
		/**
		 * Used for the no-data warning level, which has no time or value, so those keep their zero
		 * defaults.
		 */
		Crossing(final String thresholdName, final String thresholdWarningLevelId, final String thresholdColor) {			
			this.thresholdName = thresholdName;
			this.thresholdWarningLevelId = thresholdWarningLevelId;
			this.thresholdColor = thresholdColor;
		}
	}
	
}
