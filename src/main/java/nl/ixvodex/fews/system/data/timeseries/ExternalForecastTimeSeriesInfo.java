/*
 * Forecast time series info that also carries the time of an external forecast. Every other
 * constructor argument is passed unchanged, in the same order, to the ForecastTimeSeriesInfo
 * constructor. The extra time is kept in a field of its own, which getLastExternalForecastTime
 * returns.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

class ExternalForecastTimeSeriesInfo extends ForecastTimeSeriesInfo {
	/**
	 * Set once in the constructor and never changed afterwards, so every call returns the value
	 * given at construction.
	 */
	private final long externalForecastTime;

	ExternalForecastTimeSeriesInfo(final TimeSeriesSet timeSeriesSet,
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
				                   final int maxForecastWarningLevel,
				                   final float minForecastValue,
				                   final long minForecastValueTime,
				                   final float maxForecastValue,
				                   final long maxForecastValueTime,
				                   final long externalForecastTime) {
		super(timeSeriesSet, location, ensembleMember, anyTimeSeriesGroupAvailable, completelyMissing, someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired, firstValue, firstValueTime, lastValue, lastValueTime, maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime);
		this.externalForecastTime = externalForecastTime;
	}

	/**
	 * Replaces the inherited answer with the stored time, returned as given, without any check or
	 * conversion.
	 */
	@Override
	public long getLastExternalForecastTime() {
		return externalForecastTime;
	}
}
