/*
 * Walks a time series once and compares each usable value with the previous usable one against
 * every level threshold value in the set. A rise from below a threshold to at or above it is an up
 * crossing; a fall from at or above to below is a down crossing. Each crossing is tracked through
 * updateThresholdCrossings and logged through logThresholdCrossingEvent. When an index series is
 * given, the id of the most extreme threshold crossed is written there at that time. Logged events
 * are flushed once at the end, and the result says whether any crossing occurred.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class ThresholdLevelInspector extends ThresholdInspector {
	/**
	 * Argument buffer handed to the logger for each crossing and shared by all inspect calls on
	 * this instance. Slots 1 to 3 carry header fields and slots 0 and 5 are set per crossing.
	 */
	private final Object[] args = new Object[8];

	ThresholdLevelInspector(final ThresholdGroups pThresholdGroups, final ThresholdEventLogger pThresholdEventLogger, final Predicate<Threshold,Error> thresholdPredicate) {
		super(pThresholdGroups, pThresholdEventLogger, thresholdPredicate);
	}

	@Override
	public boolean inspect(final FewsTimeSeriesHeader timeSeriesHeader,
						   final ThresholdValueSet thresholdValueSet,
						   final TimeSeriesArray<?> timeSeries,
						   final TimeSeriesArray<?> index,
						   final Period validDataPeriod,
						   final boolean withPresentIssues) throws DataStoreException {
		// Delegates with no potential-forecast-available list.
		return inspect(timeSeriesHeader, thresholdValueSet, timeSeries, index, validDataPeriod, withPresentIssues, null);
	}

	@Override
	public boolean inspect(final FewsTimeSeriesHeader timeSeriesHeader,
						   final ThresholdValueSet thresholdValueSet,
						   final TimeSeriesArray<?> timeSeries,
						   @Nullable final TimeSeriesArray<?> index,
						   @Nullable final Period validDataPeriod,
						   final boolean withPresentIssues,
                           final ArrayList potentialForecastAvailableEvents) throws DataStoreException {
		// Reset first, so the early returns below report no action event.
		anyActionEvent = false;
		final ThresholdEventLogger eventLogger = super.getEventLogger();
		if (eventLogger != null) {
			// The logger gets the list, possibly null, before any crossing is logged.
			eventLogger.setPotentialForecastAvailableEvents(potentialForecastAvailableEvents);
		}

		// initialize
		boolean anyCrossing = false;
		final TimeSeriesSet timeSeriesSet = timeSeriesHeader.getTimeSeriesSet();
		final String moduleInstanceId = timeSeriesHeader.getModuleInstanceId();
		final TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
		args[1] = timeSeriesHeader.getParameterId();
		args[2] = timeSeriesHeader.getLocationId();
		args[3] = timeSeriesHeader.getLocationName();

		// if timeseries is unreliable then return and don't send actionEvents!
		if (timeSeries.isEveryValueUnreliable()) {
			return anyCrossing; // anyActionEvent is false (reset previously)
		}

		// A null period or Period.ANY_TIME inspects the whole series; otherwise only the subarray
		// for the period.
		final TimeSeriesArray inspectedTimeSeries = validDataPeriod == null || validDataPeriod == Period.ANY_TIME ? timeSeries : timeSeries.subArray(validDataPeriod);
		final int firstReliableIndex = inspectedTimeSeries.indexOfReliableOrDoubtful(0);
		// A negative index means no reliable or doubtful value exists, so there is nothing to
		// compare.
		if (firstReliableIndex < 0) {
			return anyCrossing; // anyActionEvent is false (reset previously)
		}
		final int timeSeriesSize = inspectedTimeSeries.size();
		// Seeding with the first usable value means the first step cannot cross, since current
		// equals previous there.
		float previousTested = inspectedTimeSeries.getValue(firstReliableIndex);

		// iterate each value of time series
		for (int timeSeriesIndex = firstReliableIndex; timeSeriesIndex < timeSeriesSize; timeSeriesIndex++) {
			final float currentTested = inspectedTimeSeries.getValue(timeSeriesIndex);
			// Skipped values do not update previousTested, so a crossing spans gaps: 4, missing, 6
			// against a threshold of 5 gives an up crossing at the time of 6.
			if (inspectedTimeSeries.isMissingValue(timeSeriesIndex) || inspectedTimeSeries.isValueUnreliable(timeSeriesIndex)) {
				continue;
			}
			final long currentTested_time = inspectedTimeSeries.getTime(timeSeriesIndex);
			float maxCrossedValue = Float.NaN;
			// Starts below NONE, so on a value tie any threshold's severity beats the starting
			// value.
			int maxCrossedSeverity = ThresholdWarningLevel.NONE.getSeverity() -1;
			// iterate each level threshold
			for (int levelValueIndex = 0, levelValuesCount = thresholdValueSet.getLevelThresholdValuesCount(); levelValueIndex < levelValuesCount; levelValueIndex++) {
				final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(levelValueIndex);
				final LevelThreshold levelThreshold = super.getThresholdGroups().getLevelThreshold(levelThresholdValue.getLevelThresholdId());

				if (!getThresholdPredicate().test(levelThreshold)) {
					continue;
				}

				if (!levelThreshold.getSeason().contains(currentTested_time)) {
					continue;
				}
				// The threshold value depends on the series' aggregation length; NaN means no
				// value applies, so it is skipped.
				final float testThreshold_value = levelThresholdValue.getValue(timeSeriesHeader.getAggregationMillis());
				if (Float.isNaN(testThreshold_value)) {
					continue;
				}
				if (currentTested >= testThreshold_value) {
					if (previousTested < testThreshold_value) { // threshold is exceeded => UP
						anyCrossing = true;

						if (index != null) {
							// Severity is the larger of the threshold's up and down warning
							// levels.
							int currentSeverity = Math.max(levelThreshold.getUpWarningLevel().getSeverity(), levelThreshold.getDownWarningLevel().getSeverity());
							// Within one step all crossings share one direction, since an up and a
							// down crossing would need previous < t1 <= current < t2 <= previous.
							// For up crossings the highest threshold value wins the index slot,
							// and ties go to the higher severity: crossing 5 then 7 writes 7's id,
							// and a later 7 only replaces it if more severe.
							if (!Float.isNaN(maxCrossedValue) && !(testThreshold_value > maxCrossedValue)) {
								if (testThreshold_value == maxCrossedValue && currentSeverity > maxCrossedSeverity) {
									// select more severe threshold when equals
									maxCrossedValue = testThreshold_value;
									maxCrossedSeverity = currentSeverity;
									index.putValue(currentTested_time, levelThreshold.getUpIntId());
								}
							} else {
								// higher crossed > replace it!
								maxCrossedValue = testThreshold_value;
								maxCrossedSeverity = currentSeverity;
								index.putValue(currentTested_time, levelThreshold.getUpIntId());
							}
						}

						args[0] = levelThresholdValue.getLevelThresholdId();
						args[5] = currentTested;

						// cross up these levels
						updateThresholdCrossings(levelThresholdValue.getLevelThreshold(), currentTested_time);
						// Up crossings are logged with a recovery time of 0.
						logThresholdCrossingEvent(moduleInstanceId, args, thresholdValueSet,
							levelThresholdValue.getUpActionLogEventTypeId(), timeSeriesType, levelThreshold.getUpIntId(), currentTested_time, 0, testThreshold_value, levelThresholdValue.getResolvedTargetLocationId());
					}
				} else if (currentTested < testThreshold_value && previousTested >= testThreshold_value) { // threshold is exceeded => DOWN
					// cross down these levels
					anyCrossing = true;

					if (index != null) {
						int currentSeverity = Math.max(levelThreshold.getUpWarningLevel().getSeverity(), levelThreshold.getDownWarningLevel().getSeverity());
						// Mirrors the up case, but the lowest crossed threshold value wins the
						// index slot, again with ties going to the higher severity.
						if (!Float.isNaN(maxCrossedValue) && !(testThreshold_value < maxCrossedValue)) {
							if (testThreshold_value == maxCrossedValue && currentSeverity > maxCrossedSeverity) {
								// select more severe threshold when equals
								maxCrossedValue = testThreshold_value;
								maxCrossedSeverity = currentSeverity;
								index.putValue(currentTested_time, levelThreshold.getDownIntId());
							}
						} else {
							// lower crossed > replace it!
							maxCrossedValue = testThreshold_value;
							maxCrossedSeverity = currentSeverity;
							index.putValue(currentTested_time, levelThreshold.getDownIntId());
						}
					}

					args[0] = levelThresholdValue.getLevelThresholdId();
					args[5] = currentTested;
					updateThresholdCrossings(levelThresholdValue.getLevelThreshold(), currentTested_time);
					logThresholdCrossingEvent(moduleInstanceId, args, thresholdValueSet,
						levelThresholdValue.getDownActionLogEventTypeId(), timeSeriesType, levelThreshold.getDownIntId(), currentTested_time, 0, testThreshold_value, levelThresholdValue.getResolvedTargetLocationId());
				}
			}
			// Reached only for usable values, because skipped values continue before this line.
			previousTested = currentTested;
		}
		// Flushed once per call after all crossings; this sets anyActionEvent for the caller.
		flushThresholdCrossingEvents(thresholdValueSet);
		return anyCrossing;
	}
}
