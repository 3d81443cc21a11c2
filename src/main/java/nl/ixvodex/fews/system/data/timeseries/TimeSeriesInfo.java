/*
 * Describes one time series set at one location and, in this class, answers every value query as
 * if the series had no data: flags say completely missing, values are NaN, times are
 * Long.MIN_VALUE and warning levels are 0. getFlags packs the boolean queries into one int, and
 * combine folds several infos into one GlobalTimeSeriesInfo by keeping the extremes, the info
 * behind each extreme, and an OR of the quality flags. toString and format turn the same getters
 * into a multi-line text. All of these read state through the overridable getters, so a subtype
 * that overrides them changes the flags, the merge and the text together.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Clasz;

/**
 * Only getParameter is final, so getFlags, combine and toString pick up any overridden getter.
 */
public class TimeSeriesInfo {
	public static final TimeSeriesInfo[] EMPTY_ARRAY = {};
	public static final Clasz<TimeSeriesInfo> clasz = Clasz.get(TimeSeriesInfo.class);
	/**
	 * Holds neither a set nor a location, so toString prints no location lines for it.
	 */
	public static final TimeSeriesInfo NONE = new TimeSeriesInfo(null, null);
	/**
	 * The high bits of getFlags, above the quality bits 0x02 (some value present), 0x04 (some
	 * missing), 0x08 (corrected), 0x10 (completed), 0x20 (unreliable) and 0x40 (doubtful).
	 */
	public static final int SOMEWHERE_AVAILABLE_MASK = 0x00010000;
	public static final int DOWNLOAD_REQUIRED_MASK = 0x00020000;
	/**
	 * Set in place of all quality bits when the series is completely missing (see getFlags).
	 */
	public static final int SOME_SERIES_COMPLETELY_MISSING_MASK = 0x00040000;

	private final TimeSeriesSet timeSeriesSet;
	private final Location location;
	/**
	 * The interval statistic (a TimeSeriesInfoIntervalStatistics constant, 0 for none) that the
	 * view computed for this series, and its value per interval (TimeSeriesView.setIntervalStatistics).
	 */
	private long intervalStatistic = 0L;
	private float[] intervalStatisticValues = null;

	/**
	 * Package-private, so instances come from this package, for example combine, or from subtypes.
	 */
	TimeSeriesInfo(TimeSeriesSet timeSeriesSet, Location location) {
		this.timeSeriesSet = timeSeriesSet;
		this.location = location;
	}

	public final Parameter getParameter() {
		return timeSeriesSet.getParameter();
	}

	public TimeSeriesSet getTimeSeriesSet() {
		return timeSeriesSet;
	}

	/**
	 * Keeps the given array itself, so later changes by the caller show through
	 * getIntervalsStatistics.
	 */
	void setIntervalStatistics(long intervalStatistic, float[] values) {
		this.intervalStatistic = intervalStatistic;
		this.intervalStatisticValues = values;
	}

	public long getIntervalStatistic() {
		return intervalStatistic;
	}

	/**
	 * The value of the interval statistic per interval, null when none was computed.
	 */
	public float[] getIntervalsStatistics() {
		return intervalStatisticValues;
	}

	/**
	 * (used by config): infos of this version are not made through filter module instance sets, so
	 * there is no result.
	 */
	public FilterModuleInstanceSetResult getFilterModuleInstanceSetResult() {
		return null;
	}

	public TimeSeriesType getTimeSeriesType() {
		return timeSeriesSet.getTimeSeriesType();
	}

	public nl.ixvodex.fews.system.data.config.region.QualifierSet getQualifierSet() {
		return timeSeriesSet.getQualifierSet();
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Infos of this version are made for the location itself, without a location relation.
	 */
	public Location getOriginalLocation() {
		return location;
	}

	public EnsembleMember getEnsembleMember() {
		return EnsembleMember.MAIN;
	}

	public boolean isActive() {
		return true;
	}

	/**
	 * These defaults describe a series without values: completely missing and with some value
	 * missing, but not available, corrected, completed, unreliable, doubtful or waiting for
	 * download.
	 */
	public boolean isSomewhereAvailable() {
		return false;
	}

	public boolean isCompletelyMissing() {
		return true;
	}

	public boolean isSomeValueMissing() {
		return true;
	}

	public boolean isSomeValueCorrected() {
		return false;
	}

	public boolean isSomeValueCompleted() {
		return false;
	}

	public boolean isSomeNoneMissingValueUnreliable() {
		return false;
	}

	public boolean isSomeValueDoubtful() {
		return false;
	}

	public boolean isDownloadRequired() {
		return false;
	}

	/**
	 * The flags as one int (the time series info snapshot stores them). A completely missing
	 * series has only the high bits; the quality bits are set only when some value is present.
	 */
	public int getFlags() {
		// Worked example: the defaults here give SOME_SERIES_COMPLETELY_MISSING_MASK alone,
		// 0x00040000, while an info that has values, some missing and some doubtful gives 0x02 |
		// 0x04 | 0x40 = 0x46.
		int res = 0;
		if (isSomewhereAvailable()) res |= SOMEWHERE_AVAILABLE_MASK;
		if (isDownloadRequired()) res |= DOWNLOAD_REQUIRED_MASK;
		// The early return leaves out 0x02 and every quality bit, so a reader of the flags sees no
		// quality state for a missing series.
		if (isCompletelyMissing()) return res | SOME_SERIES_COMPLETELY_MISSING_MASK;
		res |= 0x02;
		if (isSomeValueMissing()) res |= 0x04;
		if (isSomeValueCorrected()) res |= 0x08;
		if (isSomeValueCompleted()) res |= 0x10;
		if (isSomeNoneMissingValueUnreliable()) res |= 0x20;
		if (isSomeValueDoubtful()) res |= 0x40;
		return res;
	}

	public boolean isSomethingSpecial() {
		return true;
	}

	/**
	 * The arguments are ignored here; both overloads answer true.
	 */
	public boolean isSomethingSpecial(boolean validation, boolean thresholds) {
		return true;
	}

	/**
	 * NaN and Long.MIN_VALUE mark an absent value or time: toString skips a value that is NaN, and
	 * format leaves out a time equal to Long.MIN_VALUE.
	 */
	public float getFirstValue() {
		return Float.NaN;
	}

	public long getFirstValueTime() {
		return Long.MIN_VALUE;
	}

	public float getLastValue() {
		return Float.NaN;
	}

	public long getLastValueTime() {
		return Long.MIN_VALUE;
	}

	public int getMaxHistoryWarningLevel() {
		return 0;
	}

	public float getMinHistoryValue() {
		return Float.NaN;
	}

	public float getMaxHistoryValue() {
		return Float.NaN;
	}

	public long getMinHistoryValueTime() {
		return Long.MIN_VALUE;
	}

	public long getMaxHistoryValueTime() {
		return Long.MIN_VALUE;
	}

	public int getMaxForecastWarningLevel() {
		return 0;
	}

	public float getMinForecastValue() {
		return Float.NaN;
	}

	public float getMaxForecastValue() {
		return Float.NaN;
	}

	public long getMinForecastValueTime() {
		return Long.MIN_VALUE;
	}

	public long getMaxForecastValueTime() {
		return Long.MIN_VALUE;
	}

	public long getLastExternalForecastTime() {
		return Long.MIN_VALUE;
	}

	public ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor() {
		return ModuleInstanceRunDescriptor.NONE;
	}

	/**
	 * The system activity of the task run of the module instance run; NONE without one.
	 */
	public nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor getSingleSystemActivityDescriptor() {
		// With the default ModuleInstanceRunDescriptor.NONE this returns
		// SystemActivityDescriptor.NONE; the null check also covers an override that returns null.
		ModuleInstanceRunDescriptor run = getModuleInstanceRunDescriptor();
		if (run == null || run == ModuleInstanceRunDescriptor.NONE) return nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor.NONE;
		return run.getTaskRunDescriptor().getSystemActivityDescriptor();
	}

	public int getMaxWarningLevel() {
		return 0;
	}

	public float getMinValue() {
		return Float.NaN;
	}

	public long getMinValueTime() {
		return Long.MIN_VALUE;
	}

	public float getMaxValue() {
		return Float.NaN;
	}

	public long getMaxValueTime() {
		return Long.MIN_VALUE;
	}

	/**
	 * Each of these getters names the info that holds the matching extreme; here it is this info,
	 * so combine records the element itself as the source.
	 */
	public TimeSeriesInfo getMaxHistoryWarningLevelInfo() {
		return this;
	}

	public TimeSeriesInfo getMinHistoryValueInfo() {
		return this;
	}

	public TimeSeriesInfo getMaxHistoryValueInfo() {
		return this;
	}

	public TimeSeriesInfo getMaxForecastWarningLevelInfo() {
		return this;
	}

	public TimeSeriesInfo getMinForecastValueInfo() {
		return this;
	}

	public TimeSeriesInfo getMaxForecastValueInfo() {
		return this;
	}

	public TimeSeriesInfo getLastValueInfo() {
		return this;
	}

	public TimeSeriesInfo getLastExternalForecastInfo() {
		return this;
	}

	public TimeSeriesInfo getMaxWarningLevelInfo() {
		return this;
	}

	public TimeSeriesInfo getMinValueInfo() {
		return this;
	}

	public TimeSeriesInfo getMaxValueInfo() {
		return this;
	}

	public TimeSeriesInfo getFirstValueInfo() {
		return this;
	}

	public int getTimeCount() {
		return -1;
	}

	public int getValueCount() {
		return -1;
	}

	public float getBlobCount() { return -1; }

	public float getValueResolution() {
		return Float.NaN;
	}

	public int getValueBits() {
		return 0;
	}

	public int getDiskSpace() {
		return -1;
	}

	public int getSynchLevel() {
		return -1;
	}

	/**
	 * Long.MIN_VALUE: the stored blobs of this storage carry no time of validity.
	 */
	public long getTimeOfValidity() {
		return Long.MIN_VALUE;
	}

	public long getExpiryTime() {
		return Long.MIN_VALUE;
	}

	public long getExpiryTimeSpanMillis() {
		return Long.MIN_VALUE;
	}

	public long getStartTime() {
		return Long.MIN_VALUE;
	}

	public long getEndTime() {
		return Long.MIN_VALUE;
	}

	/**
	 * Group, task run and sample id are null here, unlike the run descriptor, which is NONE.
	 */
	public TimeSeriesGroup getTimeSeriesGroup() {
		return null;
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return null;
	}

	public String getSampleId() {
		return null;
	}

	/**
	 * A null on one side returns the other side unchanged, two nulls give null, and two non-null
	 * infos go through the array form.
	 */
	public static TimeSeriesInfo combine(TimeSeriesInfo a, TimeSeriesInfo b) {
		if (a == null)
			return b;
		else if (b == null)
			return a;
		else
			return combine(new TimeSeriesInfo[] {a, b});
	}

	/**
	 * Needs a non-null array with non-null elements. An empty array gives a completely missing
	 * info with some value missing and no sources; one element is returned as is, unwrapped, so
	 * the result need not be a GlobalTimeSeriesInfo.
	 */
	public static TimeSeriesInfo combine(TimeSeriesInfo[] array) {
		if (array.length == 0)
			return new GlobalTimeSeriesInfo(null, null, false, true, true, false, false, false, false, false, null, null, null, null, null, null, null, null, null);
		else if (array.length == 1)
			return array[0];
		else {
			// Each accumulator starts at the value any real one beats: +infinity for minimums,
			// -infinity for maximums, Long.MAX_VALUE for the first time, Long.MIN_VALUE for the
			// later times, 0 for warning levels, so only positive levels are taken.
			int maxHistoryWarningLevel = 0;
			TimeSeriesInfo maxHistoryWarningLevelInfo = null;
			float minHistoryValue = Float.POSITIVE_INFINITY;
			TimeSeriesInfo minHistoryValueInfo = null;
			float maxHistoryValue = Float.NEGATIVE_INFINITY;
			TimeSeriesInfo maxHistoryValueInfo = null;
			int maxForecastWarningLevel = 0;
			TimeSeriesInfo maxForecastWarningLevelInfo = null;
			float minForecastValue = Float.POSITIVE_INFINITY;
			TimeSeriesInfo minForecastValueInfo = null;
			float maxForecastValue = Float.NEGATIVE_INFINITY;
			TimeSeriesInfo maxForecastValueInfo = null;
			long firstValueTime = Long.MAX_VALUE;
			TimeSeriesInfo firstValueInfo = null;
			long lastValueTime = Long.MIN_VALUE;
			TimeSeriesInfo lastValueInfo = null;
			long lastExternalForecastTime = Long.MIN_VALUE;
			TimeSeriesInfo lastExternalForecastInfo = null;
			boolean completelyMissing = true;
			boolean someValueMissing = false;
			boolean someValueCorrected = false;
			boolean someValueCompleted = false;
			boolean someValueDoubtful = false;
			boolean someNoneMissingValueUnreliable = false;
			boolean anyTimeSeriesGroupAvailable = false;
			boolean downloadRequired = false;
			for (TimeSeriesInfo timeSeriesInfo : array) {
				// An info that still needs a download adds only the downloadRequired flag; its
				// availability, values and quality flags are not used.
				if (timeSeriesInfo.isDownloadRequired())
					downloadRequired = true;
				else {
					if (timeSeriesInfo.isSomewhereAvailable())
						anyTimeSeriesGroupAvailable = true;
					// A completely missing info adds only its availability.
					if (!timeSeriesInfo.isCompletelyMissing()) {
						if (timeSeriesInfo.getMaxHistoryWarningLevel() > maxHistoryWarningLevel) {
							maxHistoryWarningLevel = timeSeriesInfo.getMaxHistoryWarningLevel();
							maxHistoryWarningLevelInfo = timeSeriesInfo.getMaxHistoryWarningLevelInfo();
						}
						// Comparisons with NaN are false, so a NaN value never replaces the
						// running extreme and leaves its source info unchanged.
						if (timeSeriesInfo.getMinHistoryValue() < minHistoryValue) {
							minHistoryValue = timeSeriesInfo.getMinHistoryValue();
							minHistoryValueInfo = timeSeriesInfo.getMinHistoryValueInfo();
						}
						// The maximum is taken only from infos whose history warning level is at
						// least the highest seen so far in the loop. Example: A (level 2, max 5)
						// then B (level 1, max 9): A sets level 2 and max 5; B has 9 > 5 but level
						// 1 < 2, so the max stays 5 from A.
						if (timeSeriesInfo.getMaxHistoryValue() > maxHistoryValue && timeSeriesInfo.getMaxHistoryWarningLevel() >= maxHistoryWarningLevel) {
							maxHistoryValue = timeSeriesInfo.getMaxHistoryValue();
							maxHistoryValueInfo = timeSeriesInfo.getMaxHistoryValueInfo();
						}
						if (timeSeriesInfo.getMaxForecastWarningLevel() > maxForecastWarningLevel) {
							maxForecastWarningLevel = timeSeriesInfo.getMaxForecastWarningLevel();
							maxForecastWarningLevelInfo = timeSeriesInfo.getMaxForecastWarningLevelInfo();
						}
						if (timeSeriesInfo.getMinForecastValue() < minForecastValue) {
							minForecastValue = timeSeriesInfo.getMinForecastValue();
							minForecastValueInfo = timeSeriesInfo.getMinForecastValueInfo();
						}
						// Same rule as for history: the forecast maximum is taken only from infos
						// at or above the highest forecast warning level seen so far.
						if (timeSeriesInfo.getMaxForecastValue() > maxForecastValue && timeSeriesInfo.getMaxForecastWarningLevel() >= maxForecastWarningLevel) {
							maxForecastValue = timeSeriesInfo.getMaxForecastValue();
							maxForecastValueInfo = timeSeriesInfo.getMaxForecastValueInfo();
						}
						// Strict comparisons keep the earliest element on ties, for times and
						// values alike.
						if (timeSeriesInfo.getFirstValueTime() < firstValueTime) {
							firstValueTime = timeSeriesInfo.getFirstValueTime();
							firstValueInfo = timeSeriesInfo.getFirstValueInfo();
						}
						if (timeSeriesInfo.getLastValueTime() > lastValueTime) {
							lastValueTime = timeSeriesInfo.getLastValueTime();
							lastValueInfo = timeSeriesInfo.getLastValueInfo();
						}
						if (timeSeriesInfo.getLastExternalForecastTime() > lastExternalForecastTime) {
							lastExternalForecastTime = timeSeriesInfo.getLastExternalForecastTime();
							lastExternalForecastInfo = timeSeriesInfo.getLastExternalForecastInfo();
						}
						// Inside this block the test always holds, so completelyMissing turns
						// false as soon as one usable, not completely missing info is seen.
						if (!timeSeriesInfo.isCompletelyMissing())
							completelyMissing = false;
						if (timeSeriesInfo.isSomeValueMissing())
							someValueMissing = true;
						if (timeSeriesInfo.isSomeValueCorrected())
							someValueCorrected = true;
						if (timeSeriesInfo.isSomeValueCompleted())
							someValueCompleted = true;
						if (timeSeriesInfo.isSomeValueDoubtful())
							someValueDoubtful = true;
						if (timeSeriesInfo.isSomeNoneMissingValueUnreliable())
							someNoneMissingValueUnreliable = true;
					}
				}
			}
			// The result has no set and no location; it gets the merged flags and then the source
			// infos, whose own values, times and sets carry the extremes.
			return new GlobalTimeSeriesInfo(null, null, anyTimeSeriesGroupAvailable, completelyMissing, someValueMissing,
				someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired, firstValueInfo, lastValueInfo,
				maxHistoryWarningLevelInfo, minHistoryValueInfo, maxHistoryValueInfo, maxForecastWarningLevelInfo,
				minForecastValueInfo, maxForecastValueInfo, lastExternalForecastInfo);
		}
	}

	/**
	 * Groups are split by empty lines; max history and max forecast are printed only when the
	 * matching minimum is not NaN, and quality and warning-level lines only when the series is not
	 * completely missing.
	 */
	@Override public String toString() {
		List<String> lines = new ArrayList<>();
		if (location != null) {
			lines.add("location id: " + location.getId());
			lines.add("location name: " + location.getName());
		}
		if (!lines.isEmpty())
			lines.add("");
		if (!Float.isNaN(getFirstValue()))
			lines.add(format("first value", getFirstValue(), getFirstValueTime(), getFirstValueInfo()));
		if (!Float.isNaN(getLastValue()))
			lines.add(format("last value", getLastValue(), getLastValueTime(), getLastValueInfo()));
		if (!Float.isNaN(getMinHistoryValue())) {
			lines.add("");
			lines.add(format("min history", getMinHistoryValue(), getMinHistoryValueTime(), getMinHistoryValueInfo()));
			lines.add(format("max history", getMaxHistoryValue(), getMaxHistoryValueTime(), getMaxHistoryValueInfo()));
		}
		if (!Float.isNaN(getMinForecastValue())) {
			lines.add("");
			lines.add(format("min forecast", getMinForecastValue(), getMinForecastValueTime(), getMinForecastValueInfo()));
			lines.add(format("max forecast", getMaxForecastValue(), getMaxForecastValueTime(), getMaxForecastValueInfo()));
		}
		lines.add("");
		if (isCompletelyMissing())
			lines.add("completely missing");
		else if (isSomeValueMissing())
			lines.add("some values missing");
		if (!isCompletelyMissing()) {
			if (isSomeValueCorrected())
				lines.add("some values corrected");
			if (isSomeValueCompleted())
				lines.add("some values completed");
			if (isSomeValueDoubtful())
				lines.add("some values doubtful");
			if (isSomeNoneMissingValueUnreliable())
				lines.add("some values unreliable");
			if (getMaxWarningLevel() != 0)
				lines.add("warning level: " + getMaxWarningLevel());
			if (getMaxHistoryWarningLevel() != 0)
				lines.add("< system time warning level: " + getMaxHistoryWarningLevel());
			if (getMaxForecastWarningLevel() != 0)
				lines.add("> system time warning level: " + getMaxForecastWarningLevel());
		}
		lines.add("");
		// The trailing empty entry added just above is joined like the others.
		return TextUtils.join(lines.toArray(), '\n');
	}

	/**
	 * New formatters on each call, since DecimalFormat and SimpleDateFormat are not thread-safe
	 * and use the default locale and pattern.
	 */
	private String format(String prefix, float value, long time, TimeSeriesInfo timeSeriesInfo) {
		DecimalFormat decimalFormat = new DecimalFormat();
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		// Parameter and unit come from the source info's set, which can differ from this info's
		// set in a combined result.
		Parameter parameter = timeSeriesInfo == null ? null : timeSeriesInfo.timeSeriesSet.getParameter();
		String parameterText = parameter == null ? "" : parameter.getShortName();
		String valueText = ' ' + decimalFormat.format(value);
		String unitText = parameter == null ? "" : " (" + parameter.getGroup().getUnit() + ')';
		String timeText = time == Long.MIN_VALUE ? "" : " at " + dateFormat.format(new Date(time));
		// The source's location name is added only when this info has no location, as in combine
		// results, so a merged extreme shows where it came from.
		String locationText = location == null && timeSeriesInfo != null ? " at " + timeSeriesInfo.location.getName() : "";
		return prefix + ' ' + parameterText + ": " + valueText + unitText + timeText + locationText;
	}
}
