/*
 * Non-missing time series info that adds the warning level and the extreme values of a historic
 * series, each extreme with its time. The first fifteen constructor arguments go unchanged to
 * NonMissingTimeSeriesInfo, and the five history values are kept in final fields. Each history
 * getter and its general counterpart (getMaxWarningLevel, getMinValue, getMinValueTime,
 * getMaxValue, getMaxValueTime) read the same field, so the two always agree.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

class ExternalHistoricTimeSeriesInfo extends NonMissingTimeSeriesInfo {
	/**
	 * All five fields are final and set only in the constructor, so the values never change once
	 * the object exists.
	 */
	private final int maxHistoryWarningLevel;
	/**
	 * No order between minHistoryValue and maxHistoryValue, or between their times, is enforced;
	 * each is stored exactly as passed.
	 */
	private final float minHistoryValue;
	private final long minHistoryValueTime;
	private final float maxHistoryValue;
	private final long maxHistoryValueTime;

	ExternalHistoricTimeSeriesInfo(final TimeSeriesSet timeSeriesSet,
                                   final Location location,
                                   final EnsembleMember ensembleMember,
				                   final boolean anyTimeSeriesGroupAvailable,
				                   final boolean completelyMissing,
				                   final boolean someValueMissing,
				                   final boolean someValueCorrected,
				                   final boolean someValueCompleted,
				                   final boolean someNoneMissingValueUnreliable,
				                   final boolean someValueDoubtful,
				                   final boolean downloadRequired,
				                   final float firstValue,
				                   final long firstValueTime,
				                   final float lastValue,
				                   final long lastValueTime,
				                   final int maxHistoryWarningLevel,
				                   final float minHistoryValue,
				                   final long minHistoryValueTime,
				                   final float maxHistoryValue,
				                   final long maxHistoryValueTime) {
		super(timeSeriesSet, location, ensembleMember, anyTimeSeriesGroupAvailable, completelyMissing, someValueMissing, someValueCorrected,
            someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired, firstValue, firstValueTime, lastValue, lastValueTime);
		this.maxHistoryWarningLevel = maxHistoryWarningLevel;
		this.minHistoryValue = minHistoryValue;
		this.minHistoryValueTime = minHistoryValueTime;
		this.maxHistoryValue = maxHistoryValue;
		this.maxHistoryValueTime = maxHistoryValueTime;
	}
	@Override
	public int getMaxHistoryWarningLevel() {
		return maxHistoryWarningLevel;
	}
	@Override
	public float getMinHistoryValue() {
		return minHistoryValue;
	}
	@Override
	public float getMaxHistoryValue() {
		return maxHistoryValue;
	}
	@Override
	public long getMinHistoryValueTime() {
		return minHistoryValueTime;
	}
	@Override
	public long getMaxHistoryValueTime() {
		return maxHistoryValueTime;
	}
	/**
	 * The general extremes and the warning level are answered from the history fields, so a caller
	 * asking for them without naming history gets the historic values.
	 */
	@Override
	public int getMaxWarningLevel() {
		return maxHistoryWarningLevel;
	}
	@Override
	public float getMinValue() {
		return minHistoryValue;
	}
	@Override
	public long getMinValueTime() {
		return minHistoryValueTime;
	}
	@Override
	public float getMaxValue() {
		return maxHistoryValue;
	}
	@Override
	public long getMaxValueTime() {
		return maxHistoryValueTime;
	}
}
