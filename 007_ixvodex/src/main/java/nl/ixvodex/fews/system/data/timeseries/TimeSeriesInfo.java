/*
 * Describes one time series by its set, display location, original location and view period, and
 * serves as the default whose statistics are all absent: NaN for values, Long.MIN_VALUE for times,
 * -1 for most counts and NONE objects, with every get...Info getter returning the info itself.
 * Subclasses override these getters, while the identity fields, the visibility checks and the
 * matching against headers stay here. The static combine overloads fold arrays of infos, nested up
 * to three deep, into one GlobalTimeSeriesInfo that keeps, for each extreme, the input that holds
 * it, and the static getFlags ORs flag words the same way. create copies an info for another set
 * or location through createFor, which each subclass must override so the copy keeps the caller's
 * class.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.PeriodStatistics;

public class TimeSeriesInfo implements MemorySizeProvider {
	/**
	 * Typed class helper, used below for new, resized and empty arrays and for the shallow memory
	 * size reported by getMemorySize.
	 */
	public static final Clasz<TimeSeriesInfo> clasz = Clasz.get(TimeSeriesInfo.class);

	/**
	 * Shared placeholder with NONE set and locations and a NEVER view period. toString,
	 * getMemorySize and combine recognise it by identity, and combine returns it for empty input
	 * and starts every tracked extreme from it.
	 */
	public static final TimeSeriesInfo NONE = new TimeSeriesInfo();

	/** Are there any values? */
	public static final int SOMEWHERE_AVAILABLE_MASK = 0x00010000;
	/** Are some series completely missing? */
	public static final int SOME_SERIES_COMPLETELY_MISSING_MASK = 0x00040000;

	/**
	 * Set by the base getFlags together with the completely-missing bit, so every plain info
	 * reports itself as visible.
	 */
	public static final int VISIBLE = 0x00080000;

	/**
	 * Held in its any-location form, so the location lives in the two separate fields below.
	 */
	private final TimeSeriesSet.AnyLocation timeSeriesSet;
	private final Location location; // for display location
	private final Location originalLocation; // for time series keys and filter rules
	/**
	 * The header's view period in the header constructor and Period.NEVER in the other; both
	 * isVisible checks pass it on.
	 */
	private final Period viewPeriod;

	/**
	 * Used only to build NONE, so every field holds a NONE or NEVER value.
	 */
	private TimeSeriesInfo() {
		timeSeriesSet = TimeSeriesSet.AnyLocation.NONE;
		location = Location.NONE;
		originalLocation = Location.NONE;
		viewPeriod = Period.NEVER;
	}

	TimeSeriesInfo(final FewsTimeSeriesHeader header) {
		timeSeriesSet = header.getTimeSeriesSet().forAnyLocation();
		location = header.getLocation();
		originalLocation = header.getOriginalLocation();
		viewPeriod = header.getViewPeriod();
		assert timeSeriesSet != null;
		assert location != null;
		assert originalLocation != null;
		// Unless the set is NONE, the original location is NONE, the set has no location relation,
		// or that relation changes over time, the display location must be the location that the
		// original location relates to through the set's relation at the end of its visibility
		// period.
		assert timeSeriesSet == TimeSeriesSet.AnyLocation.NONE || originalLocation == Location.NONE || timeSeriesSet.getLocationRelation() == LocationRelation.NONE || !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME) ||
				originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).get(timeSeriesSet.getLocationRelation()) == location;

		// A plain TimeSeriesInfo may only be built for the main ensemble member, because the base
		// getEnsembleMember always answers MAIN; headers of other members need a subclass.
		assert getClass() != TimeSeriesInfo.class || header.getEnsembleMember() == EnsembleMember.MAIN;
	}

	/**
	 * Checks the same location invariant as the header constructor before assigning, and gives the
	 * copy a NEVER view period.
	 */
	TimeSeriesInfo(final TimeSeriesSet.AnyLocation timeSeriesSet, final Location location, final Location originalLocation) {
		assert timeSeriesSet != null;
		assert location != null;
		assert originalLocation != null;
		assert timeSeriesSet == TimeSeriesSet.AnyLocation.NONE || originalLocation == Location.NONE || timeSeriesSet.getLocationRelation() == LocationRelation.NONE || !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME) ||
				originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).get(timeSeriesSet.getLocationRelation()) == location;

		this.timeSeriesSet = timeSeriesSet;
		this.location = location;
		this.originalLocation = originalLocation;
		viewPeriod = Period.NEVER;
	}

	public TimeSeriesSet.AnyLocation getTimeSeriesSet() {
		return timeSeriesSet;
	}

	public final Location getLocation() {
		return location;
	}

	public final Location getOriginalLocation() {
		return originalLocation;
	}

	public Period getViewPeriod() {
		return viewPeriod;
	}

	public final Parameter getParameter() {
		return timeSeriesSet.getParameter();
	}

	public final QualifierSet getQualifierSet() {
		return timeSeriesSet.getQualifierSet();
	}

	public final TimeSeriesType getTimeSeriesType() {
		return timeSeriesSet.getTimeSeriesType();
	}

	public final TimeSeriesValueType getValueType() {
		return timeSeriesSet.getValueType();
	}

	public EnsembleMember getEnsembleMember() {
		return EnsembleMember.MAIN;
	}

	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return ModuleInstanceDescriptor.NONE;
	}

	/**
	 * create compares this answer with the requested active state, so a subclass that tracks
	 * activity must override it.
	 */
	public boolean isActive() {
		return true;
	}

	public int getFlags() {
		// The base word is 0x00040000 | 0x00080000 = 0x000C0000; it has neither the bit 2 value
		// flag nor SOMEWHERE_AVAILABLE_MASK, so toString prints a plain info as completely missing
		// and combine skips its statistics.
		return SOME_SERIES_COMPLETELY_MISSING_MASK | VISIBLE;
	}

	public boolean contains(final int flagMask) {
		// True when any bit of the mask is set, not all of them: for a plain info,
		// contains(VISIBLE | SOMEWHERE_AVAILABLE_MASK) is true through VISIBLE alone.
		return (getFlags() & flagMask) != 0;
	}

	// timeseries records

	public float getFirstValue() {
		// NaN marks an absent value; toString tests it with Float.isNaN to leave the line out, and
		// combine never picks a NaN because every comparison with NaN is false.
		return Float.NaN;
	}

	public long getFirstValueTime() {
		// Long.MIN_VALUE marks an absent time; format then omits the date, and combine's "later
		// than" tests never select it.
		return Long.MIN_VALUE;
	}

	public float getLastValue() {
		return Float.NaN;
	}

	public long getLastValueTime() {
		return Long.MIN_VALUE;
	}

	public ThresholdWarningLevel getMaxHistoryWarningLevel() {
		return ThresholdWarningLevel.NONE;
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

	public ThresholdWarningLevel getMaxForecastWarningLevel() {
		return ThresholdWarningLevel.NONE;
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

	public ModuleRunDescriptor getModuleRunDescriptor() {
		return ModuleRunDescriptor.NONE;
	}

	public ThresholdWarningLevel getMaxWarningLevel() {
		return ThresholdWarningLevel.NONE;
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

	public TimeSeriesInfo getMaxHistoryWarningLevelInfo() {
		// Each info is its own source by default; combine asks every chosen input for the matching
		// ...Info, so an input that overrides these can hand on a deeper source instead of itself.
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
		// -1 marks an unknown count rather than an empty series.
		return -1;
	}

	public int getStoredTimeCount() {
		return -1;
	}

	public int getValueCount() {
		return -1;
	}

	public int getBlobCount() {
		return -1;
	}

	public float getWeightedBlobCount() {
		return -1;
	}

	public int getSingleBlobId() {
		return -1;
	}

	public float getValueResolution() {
		return Float.NaN;
	}

	public int getValueBits() {
		// Unlike the other numeric getters, the default bit count is 0 rather than -1.
		return 0;
	}

	public float getDiskSpace() {
		return -1;
	}

	public int getSynchLevel() {
		return -1;
	}

	public long getModifiedTime() {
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

	public long getTimeOfValidity() {
		// combine ignores a Long.MIN_VALUE time of validity when it looks for the earliest one, so
		// this default never wins.
		return Long.MIN_VALUE;
	}

	public TimeSeriesInfo getFirstTimeOfValidityInfo() {
		return this;
	}

	// samples records

	public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
		// Sample-record getters answer the NONE objects of their types when no samples are
		// attached.
		return SystemActivityDescriptor.NONE;
	}

	public Sample getSingleSample() {
		return Sample.NONE;
	}

	public int getMissingPercentage() {
		return -1;
	}

	// online statistics

	public float getMean() {
		// Online statistics default to NaN, the same absent marker as the values above.
		return Float.NaN;
	}

	public float getSum() {
		return Float.NaN;
	}

	public float getStandardDeviation() {
		return Float.NaN;
	}

	public float getPercentile5() {
		return Float.NaN;
	}

	public float getPercentile95() {
		return Float.NaN;
	}

	public float getMedian() {
		return Float.NaN;
	}

	// period statistics

	public PeriodStatistics getMissingPeriods() {
		// Each period statistic defaults to the shared PeriodStatistics.NONE rather than null.
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getOriginalReliablePeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getCorrectedReliablePeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getCompletedReliablePeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getOriginalDoubtfulPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getCorrectedDoubtfulPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getCompletedDoubtfulPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getOriginalUnreliableNonMissingPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getCorrectedUnreliableNonMissingPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getCompletedUnreliableNonMissingPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getSoftMinPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getSoftMaxPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getHardMinPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getHardMaxPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getSameReadingPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getRateOfChangePeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getTemporaryShiftPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getSeriesComparisonPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getFlagComparisonPeriods() {
		return PeriodStatistics.NONE;
	}

	public PeriodStatistics getSpatialHomogeneityPeriods() {
		return PeriodStatistics.NONE;
	}

	public Object[] getIntervalStatisticValues() {
		// Empty typed arrays, never null, so callers can loop without a check.
		return Clasz.objects.emptyArray();
	}

	public Period[] getStatisticsIntervals() {
		return Period.clasz.emptyArray();
	}

	public long getIntervalsStatistics() {
		return 0;
	}

	public static TimeSeriesInfo combine(final TimeSeriesInfo info1, final TimeSeriesInfo info2) {
		// A null argument yields the other one unchanged, so two nulls give null rather than NONE.
		if (info1 == null) return info2;
		if (info2 == null) return info1;
		// With two non-null infos this goes through the varargs combine below.
		return combine(new TimeSeriesInfo[] {info1, info2});
	}

	TimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation timeSeriesSet, final Location location, final Location originalLocation, final boolean active) {
		// The base ignores the active flag and always builds a plain info; subclasses that keep
		// activity or statistics override this.
		return new TimeSeriesInfo(timeSeriesSet, location, originalLocation);
	}

	public TimeSeriesInfo create(final TimeSeriesSet.AnyLocation timeSeriesSet, final Location location, final Location originalLocation, final boolean active) {
		// Returns this when set, original location and active state already match; the display
		// location is not compared, so a request that differs only in it gets this back.
		if (this.timeSeriesSet == timeSeriesSet && this.originalLocation == originalLocation && isActive() == active) return this;
		final TimeSeriesInfo info = createFor(timeSeriesSet, location, originalLocation, active);
		// Fails, with assertions enabled, for any subclass that does not override createFor, since
		// the base always returns a plain TimeSeriesInfo.
		assert info.getClass() == getClass();
		return info;
	}

	public static int getFlags(final TimeSeriesInfo[][] timeSeriesInfos) {
		// A null outer array gives 0, but each inner array must be non-null.
		if (timeSeriesInfos == null) return 0;
		int flags = 0;
		for (final TimeSeriesInfo[] infos : timeSeriesInfos) flags |= getFlags(infos);
		return flags;
	}

	private static int getFlags(final TimeSeriesInfo[] timeSeriesInfos) {
		// The test is on the array's exact runtime class, so an array declared as
		// CompletelyMissingTimeSeriesInfo[] answers available and completely missing without
		// reading its elements, while a TimeSeriesInfo[] holding such elements is scanned
		// normally.
		if (timeSeriesInfos.getClass() == CompletelyMissingTimeSeriesInfo[].class) return SOMEWHERE_AVAILABLE_MASK | SOME_SERIES_COMPLETELY_MISSING_MASK;
		// instanceof also matches arrays of subclasses of FlagsTimeSeriesInfo, which hand the
		// whole array to that class's own getFlags.
		if (timeSeriesInfos instanceof FlagsTimeSeriesInfo[]) return FlagsTimeSeriesInfo.getFlags((FlagsTimeSeriesInfo[])timeSeriesInfos);
		int flags = 0;
		for (final TimeSeriesInfo info : timeSeriesInfos) flags |= info.getFlags();
		return flags;
	}

	public static TimeSeriesInfo combine(final TimeSeriesInfo[][] allTimeSeriesInfos) {
		// Each group is combined first and the results are combined again; more than three groups
		// throw UnsupportedOperationException, and length 2 uses the null-tolerant two-argument
		// combine.
		if (allTimeSeriesInfos.length == 0) return NONE;
		if (allTimeSeriesInfos.length == 1) return combine(allTimeSeriesInfos[0]);
		if (allTimeSeriesInfos.length == 2) return combine(combine(allTimeSeriesInfos[0]), combine(allTimeSeriesInfos[1]));
		if (allTimeSeriesInfos.length == 3) return combine(combine(allTimeSeriesInfos[0]), combine(allTimeSeriesInfos[1]), combine(allTimeSeriesInfos[2]));
		throw new UnsupportedOperationException();
	}

	public static TimeSeriesInfo combine(final TimeSeriesInfo[][][] allTimeSeriesInfos) {
		// Empty groups are skipped and i counts only the groups that gave a result: for groups of
		// sizes 2, 0 and 1, i ends at 2 and the array is trimmed to two entries before the final
		// combine.
		TimeSeriesInfo[] timeSeriesInfos = clasz.newArray(allTimeSeriesInfos.length);
		int i = 0;
		for (final TimeSeriesInfo[][] timeSeriesInfos1 : allTimeSeriesInfos) {
			if (timeSeriesInfos1.length != 0) timeSeriesInfos[i++] = combine(timeSeriesInfos1);
		}
		if (i == 0) return NONE;
		timeSeriesInfos = clasz.resizeArray(timeSeriesInfos, i);
		return combine(timeSeriesInfos);
	}

	public static TimeSeriesInfo combine(final TimeSeriesInfo... timeSeriesInfos) {
		// A single info is returned as it is, not wrapped in a GlobalTimeSeriesInfo.
		if (timeSeriesInfos.length == 0) return NONE;
		if (timeSeriesInfos.length == 1) return timeSeriesInfos[0];
		// As in getFlags, these shortcuts depend on the array's exact runtime class, not on the
		// classes of its elements.
		if (timeSeriesInfos.getClass() == ExternalHistoricTimeSeriesInfo[].class) return ExternalHistoricTimeSeriesInfo.combine((ExternalHistoricTimeSeriesInfo[])timeSeriesInfos);
		if (timeSeriesInfos.getClass() == CompletelyMissingTimeSeriesInfo[].class) return new GlobalTimeSeriesInfo(SOMEWHERE_AVAILABLE_MASK | SOME_SERIES_COMPLETELY_MISSING_MASK);

		int flags = 0;

		// Severities start at 0, minima at +infinity, maxima at -infinity and times at the
		// opposite extremes, so the first real value always replaces its starting value; ties keep
		// the earlier input because every test is strict.
		int maxHistoryWarningLevelSeverity = 0;
		TimeSeriesInfo maxHistoryWarningLevelInfo = NONE;
		float minHistoryValue = Float.POSITIVE_INFINITY;
		TimeSeriesInfo minHistoryValueInfo = NONE;
		float maxHistoryValue = Float.NEGATIVE_INFINITY;
		TimeSeriesInfo maxHistoryValueInfo = NONE;
		int maxForecastWarningLevelSeverity = 0;
		TimeSeriesInfo maxForecastWarningLevelInfo = NONE;
		float minForecastValue = Float.POSITIVE_INFINITY;
		TimeSeriesInfo minForecastValueInfo = NONE;
		float maxForecastValue = Float.NEGATIVE_INFINITY;
		TimeSeriesInfo maxForecastValueInfo = NONE;
		long firstValueTime = Long.MAX_VALUE;
		TimeSeriesInfo firstValueInfo = NONE;
		long lastValueTime = Long.MIN_VALUE;
		TimeSeriesInfo lastValueInfo = NONE;
		long lastExternalForecastTime = Long.MIN_VALUE;
		TimeSeriesInfo lastExternalForecastInfo = NONE;
		long timeOfValidity = Long.MAX_VALUE;
		TimeSeriesInfo firstTimeOfValidityInfo = NONE;
		for (final TimeSeriesInfo timeSeriesInfo : timeSeriesInfos) {
			// Flags of every input are ORed in, including inputs whose statistics are then
			// skipped.
			final int reliabilityFlags = timeSeriesInfo.getFlags();
			flags |= reliabilityFlags;
			// bit 2: some values available
			if ((reliabilityFlags & 2) == 0 || timeSeriesInfo.contains(reliabilityFlags, maxHistoryWarningLevelSeverity, minHistoryValue, maxHistoryValue, maxForecastWarningLevelSeverity, minForecastValue, maxForecastValue, firstValueTime, lastValueTime, lastExternalForecastTime, timeOfValidity))
				continue;

			final ThresholdWarningLevel maxHistoryWarningLevel = timeSeriesInfo.getMaxHistoryWarningLevel();
			// Only levels with a severity above 0 can win, so levels of severity 0 leave NONE in
			// place.
			if (maxHistoryWarningLevel != ThresholdWarningLevel.NONE) {
				final int severity = maxHistoryWarningLevel.getSeverity();
				if (severity > maxHistoryWarningLevelSeverity) {
					maxHistoryWarningLevelSeverity = severity;
					maxHistoryWarningLevelInfo = timeSeriesInfo;
				}
			}

			// An input reporting NaN never replaces the running minimum, because the comparison
			// with NaN is false.
			final float minHistoryValue_ = timeSeriesInfo.getMinHistoryValue();
			if (minHistoryValue_ < minHistoryValue) {
				minHistoryValue = minHistoryValue_;
				minHistoryValueInfo = timeSeriesInfo;
			}

			final float maxHistoryValue_ = timeSeriesInfo.getMaxHistoryValue();
			if (maxHistoryValue_ > maxHistoryValue) {
				maxHistoryValue = maxHistoryValue_;
				maxHistoryValueInfo = timeSeriesInfo;
			}

			final long firstValueTime_ = timeSeriesInfo.getFirstValueTime();
			if (firstValueTime_ < firstValueTime) {
				firstValueTime = firstValueTime_;
				firstValueInfo = timeSeriesInfo;
			}

			final long lastValueTime_ = timeSeriesInfo.getLastValueTime();
			if (lastValueTime_ > lastValueTime) {
				lastValueTime = lastValueTime_;
				lastValueInfo = timeSeriesInfo;
			}

			// External historic inputs add only history and first or last value data; their
			// forecast extremes, external forecast time and time of validity are not read.
			if (timeSeriesInfo.getClass() == ExternalHistoricTimeSeriesInfo.class) continue;

			final ThresholdWarningLevel maxForecastWarningLevel = timeSeriesInfo.getMaxForecastWarningLevel();
			if (maxForecastWarningLevel != ThresholdWarningLevel.NONE) {
				final int severity = maxForecastWarningLevel.getSeverity();
				if (severity > maxForecastWarningLevelSeverity) {
					maxForecastWarningLevelSeverity = severity;
					maxForecastWarningLevelInfo = timeSeriesInfo;
				}
			}

			final float minForecastValue_ = timeSeriesInfo.getMinForecastValue();
			if (minForecastValue_ < minForecastValue) {
				minForecastValue = minForecastValue_;
				minForecastValueInfo = timeSeriesInfo;
			}

			final float maxForecastValue_ = timeSeriesInfo.getMaxForecastValue();
			if (maxForecastValue_ > maxForecastValue) {
				maxForecastValue = maxForecastValue_;
				maxForecastValueInfo = timeSeriesInfo;
			}

			final long lastExternalForecastTime_ = timeSeriesInfo.getLastExternalForecastTime();
			if (lastExternalForecastTime_ > lastExternalForecastTime) {
				lastExternalForecastTime = lastExternalForecastTime_;
				lastExternalForecastInfo = timeSeriesInfo;
			}

			final long timeOfValidity_ = timeSeriesInfo.getTimeOfValidity();
			// Long.MIN_VALUE is excluded explicitly because it would otherwise always be the
			// earliest time of validity.
			if (timeOfValidity_ != Long.MIN_VALUE && timeOfValidity_ < timeOfValidity) {
				timeOfValidity = timeOfValidity_;
				firstTimeOfValidityInfo = timeSeriesInfo;
			}
		}

		// When every input was skipped, each source is still NONE and NONE's ...Info getters
		// return NONE itself.
		return new GlobalTimeSeriesInfo(flags,
				firstValueInfo.getFirstValueInfo(), lastValueInfo.getLastValueInfo(), maxHistoryWarningLevelInfo.getMaxHistoryWarningLevelInfo(),
				minHistoryValueInfo.getMinHistoryValueInfo(), maxHistoryValueInfo.getMaxHistoryValueInfo(), maxForecastWarningLevelInfo.getMaxForecastWarningLevelInfo(),
				minForecastValueInfo.getMinForecastValueInfo(), maxForecastValueInfo.getMaxForecastValueInfo(), lastExternalForecastInfo.getLastExternalForecastInfo(),
				firstTimeOfValidityInfo.getFirstTimeOfValidityInfo());
	}

	@Override
	public String toString() {
		// Identity test; another info with NONE fields still prints its full text.
		if (this == NONE) return "NONE";

		final List<String> texts = new ArrayList<String>();
		// Location id and name come from the original location, the one used for keys and filter
		// rules.
		if (originalLocation != null) {
			texts.add("location id: " + originalLocation.getId());
			texts.add("location name: " + originalLocation.getName());
		}
		// Empty strings become blank lines in the final join, separating the location, value,
		// statistics and flag sections.
		if (!texts.isEmpty()) texts.add("");
		if (!Float.isNaN(getFirstValue())) texts.add(format("first value", getFirstValue(), getFirstValueTime(), getFirstValueInfo()));
		if (!Float.isNaN(getLastValue())) texts.add(format("last value", getLastValue(), getLastValueTime(), getLastValueInfo()));
		if (!Float.isNaN(getMinHistoryValue())) {
			texts.add("");
			texts.add(format("min history", getMinHistoryValue(), getMinHistoryValueTime(), getMinHistoryValueInfo()));
			texts.add(format("max history", getMaxHistoryValue(), getMaxHistoryValueTime(), getMaxHistoryValueInfo()));
		}
		if (!Float.isNaN(getMinForecastValue())) {
			texts.add("");
			texts.add(format("min forecast", getMinForecastValue(), getMinForecastValueTime(), getMinForecastValueInfo()));
			texts.add(format("max forecast", getMaxForecastValue(), getMaxForecastValueTime(), getMaxForecastValueInfo()));
		}
		texts.add("");
		final int flags = getFlags();
		// Without the bit 2 value flag the series counts as completely missing, and the per-value
		// flags below are not printed.
		if ((flags & 2) == 0) {
			texts.add("completely missing");
			if ((flags & SOMEWHERE_AVAILABLE_MASK) != 0) texts.add("somewhere available");
		} else {
			if ((flags & 0x04) != 0) texts.add("some values missing");
			if ((flags & 0x08) != 0) texts.add("some values corrected");
			if ((flags & 0x10) != 0) texts.add("some values completed");
			if ((flags & 0x40) != 0) texts.add("some values doubtful");
			if ((flags & 0x20) != 0) texts.add("some values unreliable");
			// The overall, history and forecast warning levels are each printed only when not
			// NONE.
			if (getMaxWarningLevel() != ThresholdWarningLevel.NONE) texts.add("warning level: " + getMaxWarningLevel());
			if (getMaxHistoryWarningLevel() != ThresholdWarningLevel.NONE) texts.add("< system time warning level: " + getMaxHistoryWarningLevel());
			if (getMaxForecastWarningLevel() != ThresholdWarningLevel.NONE) texts.add("> system time warning level: " + getMaxForecastWarningLevel());
		}
		texts.add("");
		// Lines are joined with '\n'; the trailing empty string ends the text with a newline.
		return TextUtils.join(texts.toArray(), '\n');
	}

	private static String format(final String prefix, final float value, final long time, final TimeSeriesInfo firstSource) {
		// Formatters are built on every call with default locale patterns, so no formatter
		// instance is shared between calls.
		final DecimalFormat decimalFormat = new DecimalFormat();
		final SimpleDateFormat dateFormat = new SimpleDateFormat();
		// Without a source info or set the parameter falls back to NONE, which drops both the
		// short name and the unit.
		final Parameter parameter = firstSource != null && firstSource.timeSeriesSet != null ? firstSource.timeSeriesSet.getParameter() : Parameter.NONE;
		final String parameterString = parameter == Parameter.NONE ? "" : parameter.getShortName();
		final String valueString = " " + decimalFormat.format(value);
		// A value of 1.5 for a parameter with short name H and unit m, at a known time and source
		// location, gives "min history H:  1.5 (m) at <date> at <location name>"; the value string
		// carries its own leading space.
		return prefix + " " + parameterString + ": " + valueString + (parameter == Parameter.NONE ? "" : " (" + parameter.getGroup().getUnit() + ")") + (time == Long.MIN_VALUE ? "" : " at " + dateFormat.format(new Date(time))) +
				(firstSource == null || firstSource.originalLocation == null ? "" : " at " + firstSource.originalLocation.getName());
	}

	@Override
	public long getMemorySize() {
		// NONE is shared, so it adds nothing to any owner's memory size; every other info counts
		// only its shallow size.
		if (this == NONE) return 0;
		return clasz.getShallowMemorySize();
	}

	public boolean isVisible(final long[] parameterGroupIds, final long[][] parameterIds, final long[] qualifierIds, final long[] valueTypeIds, final long versionKey) {
		// Visibility is decided by the set, judged for the original location during the view
		// period.
		return timeSeriesSet.isVisible(parameterGroupIds, parameterIds, qualifierIds, valueTypeIds, versionKey, originalLocation, viewPeriod);
	}

	public boolean isVisible(final long[] regionKeys, final long[][] locationFilterRules, final long versionKey) {
		return timeSeriesSet.isVisible(regionKeys, locationFilterRules, versionKey, originalLocation, viewPeriod);
	}

	public boolean appliesTo(final FewsTimeSeriesHeader header) {
		// Only headers of exactly this class match; headers of any subclass are rejected.
		if (header.getClass() != FewsTimeSeriesHeader.class) return false;
		// Location, module instance and run are compared by identity; the ensemble member is
		// compared with equals.
		if (location != header.getLocation()) return false;
		if (getModuleInstanceDescriptor() != header.getModuleInstanceDescriptor()) return false;
		if (!getEnsembleMember().equals(header.getEnsembleMember())) return false;
		if (!timeSeriesSet.timeSeriesEqualsIgnoreEnsembleMember(header.getTimeSeriesSet().forAnyLocation())) return false;
		if (getModuleRunDescriptor() != header.getModuleRunDescriptor()) return false;
		// A plain info reports Long.MIN_VALUE here, so it only matches headers whose external
		// forecast time is Long.MIN_VALUE.
		if (getLastExternalForecastTime() != header.getExternalForecastTime()) return false;
		return true;
	}

	public boolean appliesTo(final TimeSeriesInfo o) {
		// Matches another info on the same fields as the header check, but does not compare the
		// location.
		if (getModuleInstanceDescriptor() != o.getModuleInstanceDescriptor()) return false;
		if (!getEnsembleMember().equals(o.getEnsembleMember())) return false;
		if (!timeSeriesSet.timeSeriesEqualsIgnoreEnsembleMember(o.timeSeriesSet)) return false;
		if (getModuleRunDescriptor() != o.getModuleRunDescriptor()) return false;
		if (getModuleInstanceDescriptor() != o.getModuleInstanceDescriptor()) return false;
		if (getLastExternalForecastTime() != o.getLastExternalForecastTime()) return false;
		return true;
	}

	// Subclasses can override this to skip infos that cannot change the combined result
	@SuppressWarnings("UnusedParameters")
	boolean contains(final int flags, final int maxHistoryWarningLevelSeverity, final float minHistoryValue, final float maxHistoryValue, final float maxForecastWarningLevelSeverity, final float minForecastValue, final float maxForecastValue, final long firstValueTime, final long lastValueTime, final long lastExternalForecastTime, final long timeOfValidity) {
		// The severity, value and time arguments are ignored here. The info is never skipped by
		// this base implementation.
		return false;
	}
}
