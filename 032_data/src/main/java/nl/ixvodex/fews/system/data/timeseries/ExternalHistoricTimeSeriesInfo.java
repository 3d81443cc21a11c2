/*
 * Holds the summary of one external historical time series: the first and last values kept by the
 * parent class, plus the highest threshold warning level and the lowest and highest values with
 * their times. The two times are stored as ints produced by DateUtils.compressTime and are passed
 * through DateUtils.decompressTime on every read. The history getters and the general min, max and
 * warning getters return the same stored fields. The static combine merges several infos into one
 * GlobalTimeSeriesInfo, and inside tests one info against a set of filter bounds.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
public class ExternalHistoricTimeSeriesInfo extends NonMissingTimeSeriesInfo {
	/**
	 * Class descriptor whose shallow size getMemorySize reports for each instance.
	 */
	public static final Clasz<ExternalHistoricTimeSeriesInfo> clasz = Clasz.get(ExternalHistoricTimeSeriesInfo.class);

	private final ThresholdWarningLevel maxHistoryWarningLevel;
	private final float minHistoryValue;
	/**
	 * Stored compressed as an int; getMinHistoryValueTime and getMinValueTime read it back through
	 * DateUtils.decompressTime.
	 */
	private final int minHistoryValueCompressedTime;
	private final float maxHistoryValue;
	private final int maxHistoryValueCompressedTime;

	ExternalHistoricTimeSeriesInfo(FewsTimeSeriesHeader header,
	                               int flags,
	                               float firstValue, long firstValueTime,
	                               float lastValue, long lastValueTime,
	                               ThresholdWarningLevel maxHistoryWarningLevel,
	                               float minHistoryValue, long minHistoryValueTime,
	                               float maxHistoryValue, long maxHistoryValueTime) {
		// Both time arguments are compressed below, so callers pass full long times.
		super(header, flags, firstValue, firstValueTime, lastValue, lastValueTime);
		this.maxHistoryWarningLevel = maxHistoryWarningLevel;
		this.minHistoryValue = minHistoryValue;
		this.minHistoryValueCompressedTime = DateUtils.compressTime(minHistoryValueTime);
		this.maxHistoryValue = maxHistoryValue;
		this.maxHistoryValueCompressedTime = DateUtils.compressTime(maxHistoryValueTime);
	}

	ExternalHistoricTimeSeriesInfo(TimeSeriesSet.AnyLocation timeSeriesSet,
	                               Location location, Location subLocation,
	                               EnsembleMember ensembleMember,
	                               FilterModuleInstanceSetResult filterModuleSetResult,
	                               int flags,
	                               float firstValue, long firstValueTime,
	                               float lastValue, long lastValueTime,
	                               ThresholdWarningLevel maxHistoryWarningLevel,
	                               float minHistoryValue, long minHistoryValueTime,
	                               float maxHistoryValue, long maxHistoryValueTime) {
		super(timeSeriesSet, location, subLocation, ensembleMember, filterModuleSetResult, flags, firstValue, firstValueTime, lastValue, lastValueTime);
		this.maxHistoryWarningLevel = maxHistoryWarningLevel;
		this.minHistoryValue = minHistoryValue;
		this.minHistoryValueCompressedTime = DateUtils.compressTime(minHistoryValueTime);
		this.maxHistoryValue = maxHistoryValue;
		this.maxHistoryValueCompressedTime = DateUtils.compressTime(maxHistoryValueTime);
	}

	/**
	 * Builds an info with no statistics: NaN values, Long.MIN_VALUE times (still passed through
	 * compressTime) and warning level NONE.
	 */
	ExternalHistoricTimeSeriesInfo(FewsTimeSeriesHeader header, int flags) {
		this(header, flags,
				Float.NaN, Long.MIN_VALUE,
				Float.NaN, Long.MIN_VALUE,
				ThresholdWarningLevel.NONE,
				Float.NaN, Long.MIN_VALUE,
				Float.NaN, Long.MIN_VALUE);
	}

	/////////////////////////////////////////////////////////////////////////////
	// queries

	@Override
	public final ThresholdWarningLevel getMaxHistoryWarningLevel() {
		return maxHistoryWarningLevel;
	}

	@Override
	public final float getMinHistoryValue() {
		return minHistoryValue;
	}

	@Override
	public final float getMaxHistoryValue() {
		return maxHistoryValue;
	}

	@Override
	public final long getMinHistoryValueTime() {
		return DateUtils.decompressTime(minHistoryValueCompressedTime);
	}

	@Override
	public final long getMaxHistoryValueTime() {
		return DateUtils.decompressTime(maxHistoryValueCompressedTime);
	}

	@Override
	public final ThresholdWarningLevel getMaxWarningLevel() {
		// Answers with the history level, so the general and the history queries never differ for
		// this type.
		return maxHistoryWarningLevel;
	}

	@Override
	public final float getMinValue() {
		return minHistoryValue;
	}

	@Override
	public final long getMinValueTime() {
		return DateUtils.decompressTime(minHistoryValueCompressedTime);
	}

	@Override
	public final float getMaxValue() {
		return maxHistoryValue;
	}

	@Override
	public final long getMaxValueTime() {
		return DateUtils.decompressTime(maxHistoryValueCompressedTime);
	}

	@Override
	public ExternalHistoricTimeSeriesInfo createFor(TimeSeriesSet.AnyLocation timeSeriesSet,
	                                                Location location, Location subLocation,
	                                                boolean considerIrrelevant) {
		// Copies every statistic onto another set and location while keeping the ensemble member,
		// filter result and flags; the history times are decompressed here and compressed again by
		// the constructor.
		return new ExternalHistoricTimeSeriesInfo(timeSeriesSet, location, subLocation,
				getEnsembleMember(), getFilterModuleInstanceSetResult(),
				getFlags(),
				getFirstValue(), getFirstValueTime(),
				getLastValue(), getLastValueTime(),
				maxHistoryWarningLevel,
				minHistoryValue, getMinHistoryValueTime(),
				maxHistoryValue, getMaxHistoryValueTime());
	}

	/////////////////////////////////////////////////////////////////////////////
	// for internal use

	@Override
	public long getMemorySize() {
		// An instance already counted elsewhere adds 0, so a shared info is counted once; only the
		// shallow size is counted.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize();
	}

	public static TimeSeriesInfo combine(ExternalHistoricTimeSeriesInfo[] infos) {
		// An empty array gives NONE, and a single info is returned itself rather than wrapped in a
		// GlobalTimeSeriesInfo.
		if (infos.length == 0) {
			return NONE;
		}
		if (infos.length == 1) {
			return infos[0];
		}

		// Because severity starts at 0, a level of severity 0 or less is never picked as the
		// maximum.
		int maxLevelSeverity = 0, flags = 0;
		// Sentinels that any real value beats; a NaN value never compares smaller or larger, so an
		// info holding NaN is never picked.
		float minHistoryValue = Float.POSITIVE_INFINITY, maxHistoryValue = Float.NEGATIVE_INFINITY;
		long minHistoryValueTime = Long.MAX_VALUE, maxHistoryValueTime = Long.MIN_VALUE;
		TimeSeriesInfo maxHistoryWarningLevelInfo = NONE;
		TimeSeriesInfo minHistoryValueInfo = NONE;
		TimeSeriesInfo maxHistoryValueInfo = NONE;
		TimeSeriesInfo minHistoryValueTimeInfo = NONE;
		TimeSeriesInfo maxHistoryValueTimeInfo = NONE;
		for (ExternalHistoricTimeSeriesInfo info : infos) {
			int flags1 = info.flags;
			// The merged flags take the OR over every info, including those skipped by the bit 2
			// test.
			flags |= flags1;
			// only infos with bit 2 set in their flags take part in the statistics
			if ((flags1 & 2) != 0) {
				final ThresholdWarningLevel level = info.maxHistoryWarningLevel;
				if (!level.isNone()) {
					final int severity = level.getSeverity();
					if (severity > maxLevelSeverity) {
						maxLevelSeverity = severity;
						maxHistoryWarningLevelInfo = info;
					}
				}
				float minHistoryValue1 = info.minHistoryValue;
				// Strict comparisons keep the earliest info in array order on ties, e.g. min
				// values 1.5, 1.5, 3.0 pick the first.
				if (minHistoryValue1 < minHistoryValue) {
					minHistoryValue = minHistoryValue1;
					minHistoryValueInfo = info;
				}
				float maxHistoryValue1 = info.maxHistoryValue;
				if (maxHistoryValue1 > maxHistoryValue) {
					maxHistoryValue = maxHistoryValue1;
					maxHistoryValueInfo = info;
				}
				// The time range comes from each info's first and last value times, not from its
				// stored history times.
				long minHistoryValueTime1 = info.getFirstValueTime();
				if (minHistoryValueTime1 < minHistoryValueTime) {
					minHistoryValueTime = minHistoryValueTime1;
					minHistoryValueTimeInfo = info;
				}
				long maxHistoryValueTime1 = info.getLastValueTime();
				if (maxHistoryValueTime1 > maxHistoryValueTime) {
					maxHistoryValueTime = maxHistoryValueTime1;
					maxHistoryValueTimeInfo = info;
				}
			}
		}

		// The winning infos themselves are passed, not their values; the slots this type does not
		// fill are given NONE.
		return new GlobalTimeSeriesInfo(flags,
				minHistoryValueTimeInfo, maxHistoryValueTimeInfo,
				maxHistoryWarningLevelInfo,
				minHistoryValueInfo, maxHistoryValueInfo,
				NONE, NONE,
				NONE, NONE,
				NONE);
	}

	@Override
	boolean inside(int flagSet, int maxLevelSeverity,
	               float minMinHistoryValue, float maxMaxHistoryValue,
	               float minFirstValue, float maxLastValue,
	               float minMinValue,
	               long minFirstValueTime, long maxLastValueTime,
	               long minMinHistoryValueTime, long maxMaxHistoryValueTime) {
		// Every set flag must also be in flagSet: flags 0b110 with flagSet 0b010 leaves 0b100, so
		// the info is rejected.
		if ((flags & ~flagSet) != 0) return false;
		if (maxHistoryWarningLevel.getSeverity() > maxLevelSeverity) return false;
		// A NaN history value fails neither comparison, so it does not exclude the info.
		if (minHistoryValue < minMinHistoryValue) return false;
		if (maxHistoryValue > maxMaxHistoryValue) return false;
		if (getFirstValueTime() < minFirstValueTime) return false;
		// Both time bounds are inclusive: a first time equal to minFirstValueTime or a last time
		// equal to maxLastValueTime passes.
		return getLastValueTime() <= maxLastValueTime;
	}
}
