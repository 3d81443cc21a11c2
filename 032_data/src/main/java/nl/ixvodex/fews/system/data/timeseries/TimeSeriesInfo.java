/*
 * Holds the identity of one time series (set, location, original location, view period) and
 * exposes many statistic getters. In this base type those getters return placeholders: NaN for
 * values, Long.MIN_VALUE for times, -1 for counts and NONE objects otherwise. The getters are not
 * final, and the createFor hook lets subclasses supply real figures. The static combine overloads
 * merge many infos into a GlobalTimeSeriesInfo by ORing their flags and, for each statistic,
 * keeping the info that holds the extreme; nested arrays are combined innermost first. getFlags
 * summarises flags the same way without building an object, while appliesTo and isVisible match an
 * info against headers, other infos or id filters.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.text.DecimalFormat;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.timeseries.PeriodStatistics;

/**
 * Aggregated time series attributes of multiple time series.
 */
@Immutable
public class TimeSeriesInfo implements MemorySizeProvider, None {
	/**
	 * Type handle used in combine to allocate and resize TimeSeriesInfo arrays, and by
	 * getMemorySize for the shallow object size.
	 */
	public static final Clasz<TimeSeriesInfo> clasz = Clasz.get(TimeSeriesInfo.class);

	/**
	 * Shared empty instance; isNone and toString recognise it by identity, and combine returns it
	 * for empty input.
	 */
	public static final TimeSeriesInfo NONE = new TimeSeriesInfo();

	/**
	 * High flag bits, above the per-value bits 0x02 to 0x40 that toString decodes as values
	 * present, missing, corrected, completed, unreliable and doubtful.
	 */
	public static final int SOMEWHERE_AVAILABLE_MASK = 0x01 << 16;
	public static final int SOME_SERIES_COMPLETELY_MISSING_MASK = 0x01 << 18;
	public static final int VISIBLE = 0x01 << 19;
	public static final int ACTIVE = 0x01 << 20;

	/**
	 * Flags of a plain info: bits 18, 19 and 20 set (0x1C0000) with bit 0x02 clear, so combine
	 * treats it as having no values and toString prints it as completely missing.
	 */
	static final int DEFAULT_FLAGS = SOME_SERIES_COMPLETELY_MISSING_MASK | VISIBLE | ACTIVE;

	/**
	 * One array shared by every base getIntervalsStatistics call, so writing into it would change
	 * what all callers see.
	 */
	private static final long[] EMPTY_INTERVAL_STATISTICS_BIT_SET = BinaryUtils.createBitSet(255, null);

	private final TimeSeriesSet.AnyLocation timeSeriesSet;
	private final Location location;
	private final Location originalLocation;
	/**
	 * Period.NEVER unless the info was built from a header; it is passed to the set's visibility
	 * check in the five-argument isVisible.
	 */
	private final Period viewPeriod;

	/**
	 * Builds NONE; each field refers to another type's NONE or to Period.NEVER, never to null.
	 */
	@NoneConstructor(ReferencesOtherNones.YES) private TimeSeriesInfo() {
		this.timeSeriesSet = TimeSeriesSet.AnyLocation.NONE;
		this.location = Location.NONE;
		this.originalLocation = Location.NONE;
		this.viewPeriod = Period.NEVER;
	}

	/**
	 * Copies identity from a header. The first assertion keeps the location invariant: when the
	 * set has a location relation that is not constant for the original location over all time,
	 * location must be among the original location's related locations at the end of its
	 * visibility period. The second allows an exact base instance only for the main ensemble
	 * member, matching getEnsembleMember.
	 */
	TimeSeriesInfo(FewsTimeSeriesHeader header) {
		timeSeriesSet = header.getTimeSeriesSet().forAnyLocation();
		location = header.getLocation();
		originalLocation = header.getOriginalLocation();
		viewPeriod = header.getViewPeriod();
		assert timeSeriesSet.isNone() || originalLocation.isNone() || timeSeriesSet.getLocationRelation().isNone() || !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME)
				|| LocationUtils.contains(originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).getAll(timeSeriesSet.getLocationRelation()), location);
		assert ObjectUtils.ignoreSonar(getClass()) != TimeSeriesInfo.class || header.getEnsembleMember() == EnsembleMember.MAIN;
	}

	/**
	 * Same location invariant as the header constructor; with no header there is no view period,
	 * so it is set to Period.NEVER.
	 */
	TimeSeriesInfo(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, Location originalLocation) {
		assert timeSeriesSet.isNone()
				|| originalLocation.isNone()
				|| timeSeriesSet.getLocationRelation().isNone()
				|| !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME)
				|| LocationUtils.contains(originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).getAll(timeSeriesSet.getLocationRelation()), location);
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

	public FilterModuleInstanceSetResult getFilterModuleInstanceSetResult() {
		return FilterModuleInstanceSetResult.NONE;
	}

	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return ModuleInstanceDescriptor.NONE;
	}

	/**
	 * ACTIVE is part of DEFAULT_FLAGS, so this is true unless a subclass's getFlags drops the bit.
	 */
	public final boolean isActive() {
		return contains(ACTIVE);
	}

	/**
	 * Overridable; contains, isActive, the static getFlags and combine all read flags through this
	 * method.
	 */
	public int getFlags() {
		return DEFAULT_FLAGS;
	}

	/**
	 * True when any bit of flag is set, so a multi-bit mask passes if only one of its bits
	 * matches.
	 */
	public boolean contains(int flag) {
		return (getFlags() & flag) != 0;
	}

	/**
	 * Placeholder getters from here on use NaN for an unknown value and Long.MIN_VALUE for an
	 * unknown time; toString skips NaN values, and a NaN never wins a comparison in combine.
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

	/**
	 * Hooks that combine calls on each winning info to choose what the combined info stores; the
	 * base returns itself.
	 */
	TimeSeriesInfo getMaxHistoryWarningLevelInfo() {
		return this;
	}

	TimeSeriesInfo getMinHistoryValueInfo() {
		return this;
	}

	TimeSeriesInfo getMaxHistoryValueInfo() {
		return this;
	}

	TimeSeriesInfo getMaxForecastWarningLevelInfo() {
		return this;
	}

	TimeSeriesInfo getMinForecastValueInfo() {
		return this;
	}

	TimeSeriesInfo getMaxForecastValueInfo() {
		return this;
	}

	public TimeSeriesInfo getFirstValueInfo() {
		return this;
	}

	public TimeSeriesInfo getLastValueInfo() {
		return this;
	}

	TimeSeriesInfo getLastExternalForecastInfo() {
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

	/**
	 * Counts and sizes use -1 for unknown, except getValueBits, which returns 0.
	 */
	public int getTimeCount() {
		return -1;
	}

	public int getStoredTimeCount() {
		return -1;
	}

	public long getValueCount() {
		return -1L;
	}

	public int getBlobCount() {
		return -1;
	}

	public float getWeightedBlobCount() {
		return -1;
	}

	public short getPartition() {
		return -1;
	}

	public int getSingleBlobId() {
		return -1;
	}

	public float getValueResolution() {
		return Float.NaN;
	}

	public int getValueBits() {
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
		return Long.MIN_VALUE;
	}

	TimeSeriesInfo getFirstTimeOfValidityInfo() {
		return this;
	}

	public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
		return SystemActivityDescriptor.NONE;
	}

	@Nullable public CharSequence getWorkflowIds() {
		return null;
	}

	public Sample getSingleSample() {
		return Sample.NONE;
	}

	public int getMissingPercentage() {
		return -1;
	}

	public float getMean() {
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

	public PeriodStatistics getMissingPeriods() {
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

	public PeriodStatistics getOscillationPeriods() {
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

	/**
	 * Empty arrays rather than null, so callers can loop without a null check.
	 */
	public float[] getIntervalStatisticValues() {
		return Clasz.floats.emptyArray();
	}

	public Period[] getStatisticsIntervals() {
		return Period.clasz.emptyArray();
	}

	public long[] getIntervalsStatistics() {
		return (long[]) ObjectUtils.unsafe(EMPTY_INTERVAL_STATISTICS_BIT_SET);
	}

	public Properties getProperties() {
		return Properties.NONE;
	}

	@Nullable public String getComment() {
		return null;
	}

	/**
	 * Null-tolerant pair merge: a single non-null argument comes back unchanged, two nulls end in
	 * a NullPointerException from requireNonNull, and two infos go through the array merge.
	 */
	public static TimeSeriesInfo combine(@Nullable TimeSeriesInfo info1, @Nullable TimeSeriesInfo info2) {
		if (info1 == null)
			return Objects.requireNonNull(info2);
		if (info2 == null)
			return info1;
		return combine(new TimeSeriesInfo[]{info1, info2});
	}

	/**
	 * The base ignores active because its flags are fixed. create asserts that the result has the
	 * caller's runtime class, so each subclass must override this.
	 */
	TimeSeriesInfo createFor(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, Location originalLocation, boolean active) {
		return new TimeSeriesInfo(timeSeriesSet, location, originalLocation);
	}

	/**
	 * Returns this, avoiding a new object, when the set and original location are the same objects
	 * and the active state already matches; otherwise it delegates to createFor.
	 */
	public TimeSeriesInfo create(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, Location originalLocation, boolean active) {
		if (this.timeSeriesSet == timeSeriesSet && this.originalLocation == originalLocation && isActive() == active)
			return this;
		var info = createFor(timeSeriesSet, location, originalLocation, active);
		assert info.getClass() == getClass();
		return info;
	}

	/**
	 * ORs the flags of every inner array; a null argument gives 0.
	 */
	public static int getFlags(@Nullable TimeSeriesInfo[][] infos) {
		if (infos == null)
			return 0;
		var flags = 0;
		for (var infoArray : infos)
			flags |= getFlags(infoArray);
		return flags;
	}

	/**
	 * The array's runtime type chooses the path. An exact CompletelyMissingTimeSeriesInfo[] yields
	 * a fixed mask without reading its elements. Any FlagsTimeSeriesInfo[], including arrays of
	 * its subtypes, is handed to that type. Anything else ORs each element's getFlags.
	 */
	private static int getFlags(TimeSeriesInfo[] infos) {
		if (infos.getClass() == CompletelyMissingTimeSeriesInfo[].class)
			return SOMEWHERE_AVAILABLE_MASK | SOME_SERIES_COMPLETELY_MISSING_MASK | VISIBLE;
		if (infos instanceof FlagsTimeSeriesInfo[])
			return FlagsTimeSeriesInfo.getFlags((FlagsTimeSeriesInfo[]) infos);
		var flags = 0;
		for (var info : infos)
			flags |= info.getFlags();
		return flags;
	}

	/**
	 * Combines each inner array, then the results. Only up to three inner arrays are handled; more
	 * throw UnsupportedOperationException. With two, the call resolves to the two-argument
	 * overload, which wraps them in an array again.
	 */
	private static TimeSeriesInfo combine(TimeSeriesInfo[][] infos) {
		if (infos.length == 0)
			return TimeSeriesInfo.NONE;
		if (infos.length == 1)
			return combine(infos[0]);
		if (infos.length == 2)
			return combine(combine(infos[0]), combine(infos[1]));
		if (infos.length == 3)
			return combine(combine(infos[0]), combine(infos[1]), combine(infos[2]));
		throw new UnsupportedOperationException();
	}

	/**
	 * Combines each non-empty middle array, compacts the results to count entries and merges
	 * those; if every middle array is empty the result is NONE. Example: middle lengths 2, 0, 1
	 * give two combined infos, so resizeArray trims the array to 2.
	 */
	public static TimeSeriesInfo combine(TimeSeriesInfo[][][] infos) {
		var combined = TimeSeriesInfo.clasz.newArray(infos.length);
		var count = 0;
		for (var infoArrays : infos)
			if (infoArrays.length != 0)
				combined[count++] = combine(infoArrays);
		if (count == 0)
			return TimeSeriesInfo.NONE;
		return combine(TimeSeriesInfo.clasz.resizeArray(combined, count));
	}

	/**
	 * Zero infos give NONE and a single info is returned as is. The exact runtime array types
	 * ExternalHistoricTimeSeriesInfo[] and CompletelyMissingTimeSeriesInfo[] take shortcuts; an
	 * array typed TimeSeriesInfo[] that holds such elements does not.
	 */
	public static TimeSeriesInfo combine(TimeSeriesInfo... infos) {
		if (infos.length == 0)
			return NONE;
		if (infos.length == 1)
			return infos[0];
		if (infos.getClass() == ExternalHistoricTimeSeriesInfo[].class)
			return ExternalHistoricTimeSeriesInfo.combine((ExternalHistoricTimeSeriesInfo[]) infos);
		if (infos.getClass() == CompletelyMissingTimeSeriesInfo[].class)
			return new GlobalTimeSeriesInfo(SOMEWHERE_AVAILABLE_MASK | SOME_SERIES_COMPLETELY_MISSING_MASK);

		// Each running extreme starts at the neutral bound of its comparison (severity 0, plus or
		// minus infinity, Long.MAX_VALUE or MIN_VALUE), so the first info with a real value wins.
		// A NaN never compares lower or higher, so it never wins, and a slot that no info fills
		// stays NONE.
		var maxHistorySeverity = 0;
		var maxHistoryWarningLevelInfo = NONE;

		var minHistoryValue = +Float.POSITIVE_INFINITY;
		var minHistoryValueInfo = NONE;

		var maxHistoryValue = Float.NEGATIVE_INFINITY;
		var maxHistoryValueInfo = NONE;

		var maxForecastSeverity = 0;
		var maxForecastWarningLevelInfo = NONE;

		var minForecastValue = +Float.POSITIVE_INFINITY;
		var minForecastValueInfo = NONE;

		var maxForecastValue = Float.NEGATIVE_INFINITY;
		var maxForecastValueInfo = NONE;

		var firstValueTime = Long.MAX_VALUE;
		var firstValueInfo = NONE;

		var lastValueTime = Long.MIN_VALUE;
		var lastValueInfo = NONE;

		var lastExternalForecastTime = Long.MIN_VALUE;
		var lastExternalForecastInfo = NONE;

		var timeOfValidity = Long.MAX_VALUE;
		var firstTimeOfValidityInfo = NONE;

		var flags = 0;

		// The flags of every info are ORed, including infos skipped below, so the result still
		// reports missing series.
		for (var info : infos) {
			var infoFlags = info.getFlags();
			flags |= infoFlags;
			// bit 2 is set when the time series has values
			if ((infoFlags & 2) == 0) continue;
			// Lets an info declare that it cannot improve any running extreme; the base version
			// returns true when flags hold every DEFAULT_FLAGS bit. Example: 0x1C0002 passes and
			// is skipped, while 0x0C0002, which lacks ACTIVE, fails and is compared.
			if (info.inside(infoFlags, maxHistorySeverity, minHistoryValue, maxHistoryValue,
					maxForecastSeverity, minForecastValue, maxForecastValue, firstValueTime, lastValueTime,
					lastExternalForecastTime, timeOfValidity)) continue;

			var maxHistoryWarningLevel = info.getMaxHistoryWarningLevel();
			if (!maxHistoryWarningLevel.isNone()) {
				int severity = maxHistoryWarningLevel.getSeverity();
				// Strictly greater, so on equal severity the earlier info in the array keeps the
				// slot; every comparison in this loop breaks ties the same way.
				if (severity > maxHistorySeverity) {
					maxHistorySeverity = severity;
					maxHistoryWarningLevelInfo = info;
				}
			}
			var infoMinHistoryValue = info.getMinHistoryValue();
			if (infoMinHistoryValue < minHistoryValue) {
				minHistoryValue = infoMinHistoryValue;
				minHistoryValueInfo = info;
			}
			var infoMaxHistoryValue = info.getMaxHistoryValue();
			if (infoMaxHistoryValue > maxHistoryValue) {
				maxHistoryValue = infoMaxHistoryValue;
				maxHistoryValueInfo = info;
			}
			var infoFirstValueTime = info.getFirstValueTime();
			if (infoFirstValueTime < firstValueTime) {
				firstValueTime = infoFirstValueTime;
				firstValueInfo = info;
			}
			var infoLastValueTime = info.getLastValueTime();
			if (infoLastValueTime > lastValueTime) {
				lastValueTime = infoLastValueTime;
				lastValueInfo = info;
			}

			// Forecast statistics come only from infos whose class is not exactly
			// ExternalHistoricTimeSeriesInfo; a subclass of it still contributes.
			if (info.getClass() != ExternalHistoricTimeSeriesInfo.class) {
				var maxForecastWarningLevel = info.getMaxForecastWarningLevel();
				if (maxForecastWarningLevel != ThresholdWarningLevel.NONE) {
					int severity = maxForecastWarningLevel.getSeverity();
					if (severity > maxForecastSeverity) {
						maxForecastSeverity = severity;
						maxForecastWarningLevelInfo = info;
					}
				}
				var infoMinForecastValue = info.getMinForecastValue();
				if (infoMinForecastValue < minForecastValue) {
					minForecastValue = infoMinForecastValue;
					minForecastValueInfo = info;
				}
				var infoMaxForecastValue = info.getMaxForecastValue();
				if (infoMaxForecastValue > maxForecastValue) {
					maxForecastValue = infoMaxForecastValue;
					maxForecastValueInfo = info;
				}
				var infoLastExternalForecastTime = info.getLastExternalForecastTime();
				if (infoLastExternalForecastTime > lastExternalForecastTime) {
					lastExternalForecastTime = infoLastExternalForecastTime;
					lastExternalForecastInfo = info;
				}
				var infoTimeOfValidity = info.getTimeOfValidity();
				// Long.MIN_VALUE means no validity time, so it is ignored instead of winning the
				// minimum.
				if (infoTimeOfValidity != Long.MIN_VALUE && infoTimeOfValidity < timeOfValidity) {
					timeOfValidity = infoTimeOfValidity;
					firstTimeOfValidityInfo = info;
				}
			}
		}

		// Each slot is resolved through the winner's matching get…Info hook, and the result is a
		// GlobalTimeSeriesInfo carrying the ORed flags.
		return new GlobalTimeSeriesInfo(flags,
				firstValueInfo.getFirstValueInfo(),
				lastValueInfo.getLastValueInfo(),
				maxHistoryWarningLevelInfo.getMaxHistoryWarningLevelInfo(),
				minHistoryValueInfo.getMinHistoryValueInfo(),
				maxHistoryValueInfo.getMaxHistoryValueInfo(),
				maxForecastWarningLevelInfo.getMaxForecastWarningLevelInfo(),
				minForecastValueInfo.getMinForecastValueInfo(),
				maxForecastValueInfo.getMaxForecastValueInfo(),
				lastExternalForecastInfo.getLastExternalForecastInfo(),
				firstTimeOfValidityInfo.getFirstTimeOfValidityInfo());
	}


	/**
	 * Builds a multi-line summary with blank lines between sections: identity, first and last
	 * value, history range, forecast range, then flag descriptions.
	 */
	@Override public String toString() {
		if (this == TimeSeriesInfo.NONE)
			return "NONE";
		var joiner = StringJoiner.newSkipMissing("\n");

		if (!originalLocation.isNone()) {
			joiner.format("location id: %s", originalLocation.getId());
			joiner.format("location name: %s", originalLocation.getName());
		}
		if (!joiner.isEmpty())
			joiner.addEmpty();

		if (!Float.isNaN(getFirstValue()))
			joiner.add(format("first value", getFirstValue(), getFirstValueTime(), getFirstValueInfo()));
		if (!Float.isNaN(getLastValue()))
			joiner.add(format("last value", getLastValue(), getLastValueTime(), getLastValueInfo()));
		// The history and forecast blocks print only when their minimum is not NaN; the maximum is
		// printed without a check of its own.
		if (!Float.isNaN(getMinHistoryValue())) {
			joiner.addEmpty();
			joiner.add(format("min history", getMinHistoryValue(), getMinHistoryValueTime(), getMinHistoryValueInfo()));
			joiner.add(format("max history", getMaxHistoryValue(), getMaxHistoryValueTime(), getMaxHistoryValueInfo()));
		}
		if (!Float.isNaN(getMinForecastValue())) {
			joiner.addEmpty();
			joiner.add(format("min forecast", getMinForecastValue(), getMinForecastValueTime(), getMinForecastValueInfo()));
			joiner.add(format("max forecast", getMaxForecastValue(), getMaxForecastValueTime(), getMaxForecastValueInfo()));
		}
		joiner.addEmpty();
		var flags = getFlags();
		// With bit 0x02 clear there are no values, so only the missing state is reported and
		// warning levels are not printed.
		if ((flags & 2) == 0) {
			joiner.add("completely missing");
			if ((flags & SOMEWHERE_AVAILABLE_MASK) != 0)
				joiner.add("somewhere available");
		} else {
			if ((flags & 0x04) != 0)
				joiner.add("some values missing");
			if ((flags & 0x08) != 0)
				joiner.add("some values corrected");
			if ((flags & 0x10) != 0)
				joiner.add("some values completed");
			if ((flags & 0x40) != 0)
				joiner.add("some values doubtful");
			if ((flags & 0x20) != 0)
				joiner.add("some values unreliable");
			if (!getMaxWarningLevel().isNone())
				joiner.format("warning level: %s", getMaxWarningLevel());
			if (!getMaxHistoryWarningLevel().isNone())
				joiner.format("< system time warning level: %s", getMaxHistoryWarningLevel());
			if (!getMaxForecastWarningLevel().isNone())
				joiner.format("> system time warning level: %s", getMaxForecastWarningLevel());
		}
		joiner.addEmpty();
		return joiner.toString();
	}

	/**
	 * Builds one summary line from the label, the parameter short name, the value in a
	 * default-locale DecimalFormat, the parameter group's unit, the time via %tc and the original
	 * location of attributes. That location belongs to the info that held the value and may differ
	 * from this one. Parts are left out for a NONE parameter, a Long.MIN_VALUE time or a NONE
	 * location.
	 */
	private static String format(String text, float value, long time, TimeSeriesInfo attributes) {
		var decimalFormat = new DecimalFormat();
		var parameter = attributes.timeSeriesSet.getParameter();
		var shortName = parameter.isNone() ? "" : parameter.getShortName();
		// This leading space plus the one after the colon puts two spaces before the number.
		var formattedValue = " " + decimalFormat.format(value);
		return text + " " + shortName + ": " + formattedValue +
				(parameter.isNone() ? "" : (" (" + parameter.getGroup().getUnit() + ')')) +
				(time == Long.MIN_VALUE ? "" : String.format(" at %tc", time)) +
				(attributes.originalLocation.isNone() ? "" : " at " + attributes.originalLocation.getName());
	}

	/**
	 * Counts only this object's shallow size and returns 0 when MemorySizeUtils reports it as
	 * already counted, so a shared instance is not added twice; objects held in the fields are not
	 * included.
	 */
	@Override public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize();
	}

	/**
	 * Delegates to the set with the original location and the view period. The two-argument form
	 * drops the qualifier and module run ids, the update time and the view period.
	 */
	public boolean isVisible(long[] localParameterIds, long[][] localLocationIdLists, long[] qualifierSetIds, long[] moduleRunInstanceIds, long updateTime) {
		return timeSeriesSet.isVisible(localParameterIds, localLocationIdLists, qualifierSetIds, moduleRunInstanceIds, updateTime, originalLocation, viewPeriod);
	}

	public boolean isVisible(long[] localParameterIds, long[][] localLocationIdLists) {
		return timeSeriesSet.isVisible(localParameterIds, localLocationIdLists, originalLocation);
	}

	/**
	 * Accepts only headers of exact class FewsTimeSeriesHeader, so subclass headers never match.
	 * Location, module instance and module run are compared by identity, the ensemble member with
	 * fastEquals, and the set ignoring the ensemble member. The external forecast time must also
	 * be equal, and for the base it is Long.MIN_VALUE.
	 */
	public boolean appliesTo(FewsTimeSeriesHeader header) {
		if (header.getClass() != FewsTimeSeriesHeader.class)
			return false;
		if (location != header.getLocation())
			return false;
		if (getModuleInstanceDescriptor() != header.getModuleInstanceDescriptor())
			return false;
		if (!getEnsembleMember().fastEquals(header.getEnsembleMember()))
			return false;
		if (!timeSeriesSet.timeSeriesEqualsIgnoreEnsembleMember(header.getTimeSeriesSet().forAnyLocation()))
			return false;
		if (getModuleRunDescriptor() != header.getModuleRunDescriptor())
			return false;
		if (getLastExternalForecastTime() != header.getExternalForecastTime())
			return false;
		return true;
	}

	/**
	 * Same checks as the header form without the class and location tests, so infos for different
	 * locations can match.
	 */
	public boolean appliesTo(TimeSeriesInfo info) {
		if (getModuleInstanceDescriptor() != info.getModuleInstanceDescriptor())
			return false;
		if (!getEnsembleMember().fastEquals(info.getEnsembleMember()))
			return false;
		if (!timeSeriesSet.timeSeriesEqualsIgnoreEnsembleMember(info.timeSeriesSet))
			return false;
		if (getModuleRunDescriptor() != info.getModuleRunDescriptor())
			return false;
		if (getModuleInstanceDescriptor() != info.getModuleInstanceDescriptor())
			return false;
		if (getLastExternalForecastTime() != info.getLastExternalForecastTime())
			return false;
		return true;
	}

	/**
	 * Hook for combine; the parameters carry the running extremes, but the base version uses only
	 * flags.
	 */
	boolean inside(int flags, int maxHistorySeverity, float minHistoryValue, float maxHistoryValue, float maxForecastSeverity, float minForecastValue, float maxForecastValue, long firstValueTime, long lastValueTime, long lastExternalForecastTime, long timeOfValidity) {
		return (DEFAULT_FLAGS & ~flags) == 0;
	}

	/**
	 * Identity test: only the shared NONE counts, not another info whose fields all hold NONE.
	 */
	@Override public final boolean isNone() {
		return this == TimeSeriesInfo.NONE;
	}

	/**
	 * Looks the filter names up from the set and the original location, not from location.
	 */
	@Nullable public String getFilterNames() {
		return TimeSeriesSetGroupUtils.getFilterNames(timeSeriesSet, originalLocation);
	}
}
