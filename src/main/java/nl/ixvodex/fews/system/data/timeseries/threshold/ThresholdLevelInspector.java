/*
 * Detects level threshold crossings by walking a time series sample by sample and comparing each
 * usable value with the previous usable one against every level value in the threshold value set.
 * A rise from below a level to at or above it is an up-crossing, and a fall from at or above it to
 * below is a down-crossing. Each crossing updates the base-class summary and is logged through the
 * event logger. When an output series is given, the up or down int id of one chosen threshold is
 * written at the crossing time.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class ThresholdLevelInspector extends ThresholdInspector {

	/**
	 * Message argument buffer shared by all inspect calls on this instance; slots 1 to 3 are
	 * refilled from the header each call and slot 0 per crossing.
	 */
	private String[] args = new String[5];

	public ThresholdLevelInspector(ThresholdGroups thresholdGroups,
			ThresholdEventLogger eventLogger) throws DataStoreException {
		super(thresholdGroups, eventLogger);
	}

	public ThresholdLevelInspector(ThresholdGroups thresholdGroups,
			ThresholdEventLogger eventLogger, Predicate<Threshold, Error> thresholdPredicate) throws DataStoreException {
		super(thresholdGroups, eventLogger, thresholdPredicate);
	}

	@Override
	public boolean inspect(FewsTimeSeriesHeader header, ThresholdValueSet thresholdValueSet,
			TimeSeriesArray seriesIn, TimeSeriesArray seriesOut, Period inspectionPeriod,
			boolean logActionEvents) throws DataStoreException {
		return inspect(header, thresholdValueSet, seriesIn, seriesOut, inspectionPeriod,
				logActionEvents, null);
	}

	/**
	 * Returns true if any threshold that passes the predicate was crossed within the inspection
	 * period. It returns false at once when every input value is unreliable or no reliable or
	 * doubtful value exists in the period.
	 */
	@Override
	public boolean inspect(FewsTimeSeriesHeader header, ThresholdValueSet thresholdValueSet,
			TimeSeriesArray seriesIn, TimeSeriesArray seriesOut, Period inspectionPeriod,
			boolean logActionEvents, ArrayList potentialForecastAvailableEvents)
			throws DataStoreException {
		isAnyActionEvent = false;

		ThresholdEventLogger thresholdEventLogger = super.getEventLogger();
		if (thresholdEventLogger != null)
			thresholdEventLogger.setPotentialForecastAvailableEvents(potentialForecastAvailableEvents);

		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		String moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
		TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
		args[1] = header.getParameterId();
		args[2] = header.getLocationId();
		args[3] = header.getLocationName();

		boolean isAnyCrossing = false;

		if (seriesIn.isEveryValueUnreliable())
			return isAnyCrossing;
		TimeSeriesArray inspectionArray;
		if (inspectionPeriod != null) {
			inspectionArray = seriesIn.subArray(inspectionPeriod);
		} else
			inspectionArray = seriesIn;

		// Starts at the first reliable or doubtful sample; valuePrevious equals that sample's
		// value, so the first sample itself can never produce a crossing.
		int firstTmsIndex = inspectionArray.indexOfReliableOrDoubtful(0);
		if (firstTmsIndex == -1)
			return isAnyCrossing;
		int lastTmsIndex = inspectionArray.size();
		float valuePrevious = inspectionArray.getValue(firstTmsIndex);

		for (int i = firstTmsIndex; i < lastTmsIndex; i++) {
			float value = inspectionArray.getValue(i);
			// Skipped samples leave valuePrevious untouched, so a crossing is judged against the
			// last usable value, bridging gaps of missing or unreliable data.
			if (inspectionArray.isMissingValue(i) || inspectionArray.isValueUnreliable(i))
				continue;

			long time = inspectionArray.getTime(i);
			// Reset for every time step: tracks the threshold value already written to seriesOut
			// at this time. Up and down crossings cannot mix here, since an up-crossing needs
			// value above previous and a down-crossing value below it.
			float crossedThresholdValue = Float.NaN;
			int crossedThresholdMaxWarningLevelSeverity = -1;

			int m = thresholdValueSet.getLevelThresholdValuesCount();

			for (int j = 0; j < m; j++) {
				LevelThresholdValue levelValue = thresholdValueSet.getLevelThresholdValue(j);
				LevelThreshold levelThresholdType = super.getThresholdGroups().getLevelThreshold(
						levelValue.getLevelThresholdId());
				if (!getThresholdPredicate().test(levelThresholdType))
					continue;

				// if we are above or at the threshold and the previous value
				// is lower -> threshold crossing
				if (value >= levelValue.getValue()) {
					if (valuePrevious < levelValue.getValue()) {
						isAnyCrossing = true;
						if (seriesOut != null) {
							// write this threshold to seriesOut only if it is
							// higher than the previously crossed threshold, or
							// equal to it with a higher severity
							int maxWarningLevelSeverity = Math.max(
									levelThresholdType.getUpWarningLevel().getSeverity(),
									levelThresholdType.getDownWarningLevel().getSeverity());

							// Example with levels 2.0 and 3.0, previous 1.5 and value 3.2: both
							// are up-crossings and both are logged, but seriesOut ends with the
							// 3.0 threshold's up id, since 2.0 is never written after the higher
							// value. Equal level values are settled by the larger of up and down
							// warning severity.
							if (Float.isNaN(crossedThresholdValue)
									|| levelValue.getValue() > crossedThresholdValue) {
								crossedThresholdValue = levelValue.getValue();
								crossedThresholdMaxWarningLevelSeverity = maxWarningLevelSeverity;
								seriesOut.putValue(time, levelThresholdType.getUpIntId());
							} else if (levelValue.getValue() == crossedThresholdValue) {
								if (maxWarningLevelSeverity > crossedThresholdMaxWarningLevelSeverity) {
									crossedThresholdValue = levelValue.getValue();
									crossedThresholdMaxWarningLevelSeverity = maxWarningLevelSeverity;
									seriesOut.putValue(time, levelThresholdType.getUpIntId());
								}
							}
						}
						// log as up-crossing
						args[0] = levelValue.getLevelThresholdId();
						updateThresholdCrossings(levelThresholdType, time);
						String msg = "Threshold.UpCrossing: Threshold event crossing at {2}: "
								+ "{0} for {1} at {3}. Time of crossing: {4}";
						logThresholdCrossingEvent(moduleInstanceId, args, msg,
								thresholdValueSet.getId(), levelValue.getUpActionLogEventTypeId(),
								timeSeriesType, levelThresholdType.getUpIntId(), time, 0,
								levelValue.getValue());
					}
				} else { // below level
					// The value < level test repeats the else condition; only the previous value
					// decides whether this is a down-crossing.
					if (value < levelValue.getValue() && valuePrevious >= levelValue.getValue()) {
						isAnyCrossing = true;
						if (seriesOut != null) {
							// write this threshold to seriesOut only if it is
							// lower than the previously crossed threshold, or
							// equal to it with a higher severity

							int maxWarningLevelSeverity = Math.max(
									levelThresholdType.getUpWarningLevel().getSeverity(),
									levelThresholdType.getDownWarningLevel().getSeverity());

							// Mirror of the up case: the lowest crossed level wins, e.g. previous
							// 3.2 and value 1.8 write the 2.0 threshold's down id.
							if (Float.isNaN(crossedThresholdValue)
									|| levelValue.getValue() < crossedThresholdValue) {
								crossedThresholdValue = levelValue.getValue();
								crossedThresholdMaxWarningLevelSeverity = maxWarningLevelSeverity;
								seriesOut.putValue(time, levelThresholdType.getDownIntId());
							} else if (levelValue.getValue() == crossedThresholdValue) {
								if (maxWarningLevelSeverity > crossedThresholdMaxWarningLevelSeverity) {
									crossedThresholdValue = levelValue.getValue();
									crossedThresholdMaxWarningLevelSeverity = maxWarningLevelSeverity;
									seriesOut.putValue(time, levelThresholdType.getDownIntId());
								}
							}
						}
						// log as down-crossing
						String msg = "Threshold.DownCrossing: Threshold event crossing at {2}: "
								+ "{0} for {1} at {3}. Time of crossing: {4}";
						args[0] = levelValue.getLevelThresholdId();
						updateThresholdCrossings(levelThresholdType, time);
						logThresholdCrossingEvent(moduleInstanceId, args, msg,
								thresholdValueSet.getId(),
								levelValue.getDownActionLogEventTypeId(), timeSeriesType,
								levelThresholdType.getDownIntId(), time, 0, levelValue.getValue());
					}
				}
			}
			// Updated only after all thresholds have been checked, so every level at this step
			// compares against the same previous value.
			valuePrevious = value;
		}

		flushThresholdCrossingEvents();
		return isAnyCrossing;
	}
}
