/*
 * Detects max threshold events by asking ThresholdPeakSelector for the peaks of the input series
 * above each max threshold value in the set. Inspect first narrows the scan to an index range from
 * the inspection period, then uses InspectionInitializer to find a usable starting value. Every
 * peak found is logged as an event and, if an output series is given, its threshold int id is
 * written at the peak time.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.MaxThreshold;
import nl.ixvodex.fews.system.data.config.region.MaxThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class ThresholdMaxInspector extends ThresholdInspector {

	public ThresholdMaxInspector(ThresholdGroups thresholdGroups,
			ThresholdEventLogger eventLogger) throws DataStoreException {
		super(thresholdGroups, eventLogger);
	}

	@Override
	public boolean inspect(FewsTimeSeriesHeader header, ThresholdValueSet thresholdValueSet,
			TimeSeriesArray seriesIn, TimeSeriesArray seriesOut, Period inspectionPeriod,
			boolean logActionEvents) throws DataStoreException {
		return inspect(header, thresholdValueSet, seriesIn, seriesOut, inspectionPeriod,
				logActionEvents, null);
	}

	@Override
	public boolean inspect(FewsTimeSeriesHeader header, ThresholdValueSet thresholdValueSet,
			TimeSeriesArray seriesIn, TimeSeriesArray seriesOut, Period inspectionPeriod,
			boolean logActionEvents, ArrayList potentialForecastAvailableEvents)
			throws DataStoreException {
		// Unlike the level inspector, a null header is rejected explicitly here.
		if (header == null)
			throw new IllegalArgumentException("descriptor missing");

		ThresholdEventLogger thresholdEventLogger = super.getEventLogger();
		if (thresholdEventLogger != null)
			thresholdEventLogger.setPotentialForecastAvailableEvents(potentialForecastAvailableEvents);

		boolean isAnyCrossing = false;

		isAnyActionEvent = false;

		// A fresh argument array per call, so nothing is carried over between inspections.
		String[] args = new String[5];
		TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
		String moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();

		args[1] = header.getParameterId();
		args[3] = header.getLocationName();
		args[2] = header.getLocationId();

		int firstTmsIndex = 0;
		int lastTmsIndex = seriesIn.size();

		// Period bounds are mapped to indices; a negative lookup result falls back to the full
		// range start 0 or end size through setInspectionStep.
		if (inspectionPeriod != null) {
			firstTmsIndex = super.setInspectionStep(
					seriesIn.indexOfTime(inspectionPeriod.getStartTime()), firstTmsIndex);
			lastTmsIndex = super.setInspectionStep(
					seriesIn.indexOfTime(inspectionPeriod.getEndTime()), lastTmsIndex);
		}

		InspectionInitializer initializer = new InspectionInitializer(firstTmsIndex, lastTmsIndex,
				seriesIn);
		float validValue = initializer.getValue();

		firstTmsIndex = initializer.getIndex();

		// NaN means InspectionInitializer found no usable value, and no peak search is done.
		if (Float.isNaN(validValue))
			return isAnyCrossing;

		int n = thresholdValueSet.getMaxThresholdValuesCount();

		for (int i = 0; i < n; i++) {
			MaxThresholdValue maxValue = thresholdValueSet.getMaxThresholdValue(i);
			MaxThreshold maxThresholdType = super.getThresholdGroups().getMaxThreshold(
					maxValue.getMaxThresholdId());
			// The configured time span divided by 1000 is passed as the gap, e.g. 3600000 becomes
			// 3600.
			long gap = maxValue.getTimeSpan() / 1000L;
			// Each max threshold value gets its own peak search over the same index range, so one
			// peak can be logged once per threshold it exceeds.
			ThresholdPeakSelector peakSelector = new ThresholdPeakSelector(firstTmsIndex,
					lastTmsIndex, seriesIn, gap, maxValue.getValue());
			TimeSeriesArray peakTimeSeries = peakSelector.getPeakTimeSeries();
			if (peakTimeSeries.size() > 0) {
				int iLengthSeries = peakTimeSeries.size();
				for (int j = 0; j < iLengthSeries; j++) {

					isAnyCrossing = true;
					args[0] = maxValue.getMaxThresholdId();
					logThresholdCrossingEvent(moduleInstanceId, args, "", 
							thresholdValueSet.getId(), maxValue.getActionLogEventTypeId(),
							timeSeriesType, maxThresholdType.getIntId(), 
							peakTimeSeries.getTime(j), 0, maxValue.getValue());
					if (seriesOut != null)
						seriesOut.putValue(peakTimeSeries.getTime(j), maxThresholdType.getIntId());
				}
			}
		}
		flushThresholdCrossingEvents();
		return isAnyCrossing;
	}

	/**
	 * Finds the value to start from. When the range starts after index 0, it searches backwards
	 * from the sample just before the range for the last usable value and keeps the start index.
	 * If none exists, the value stays NaN and inspect reports no crossing. When the range starts
	 * at 0, it searches forward and moves the start index to the first usable sample, capped at
	 * lastTmsIndex - 1.
	 */
	private class InspectionInitializer {

		private float value = Float.NaN;
		private int index = 0;

		public InspectionInitializer(int firstTmsIndex, int lastTmsIndex, TimeSeriesArray seriesIn) {

			index = firstTmsIndex;
			if (firstTmsIndex > 0) {
				for (int i = firstTmsIndex - 1; i >= 0; i--) {
					float valueNow = seriesIn.getValue(i);

					if (seriesIn.isMissingValue(i) || seriesIn.isValueUnreliable(i))
						continue;

					value = valueNow;
					return;
				}
				return;
			}

			for (int i = firstTmsIndex; i < lastTmsIndex; i++) {
				float valueNow = seriesIn.getValue(i);

				if (seriesIn.isMissingValue(i) || seriesIn.isValueUnreliable(i))
					continue;

				value = valueNow;
				index = Math.min(i, lastTmsIndex - 1);
				break;
			}
		}

		public float getValue() {
			return value;
		}

		public int getIndex() {
			return index;
		}
	}

	@Override
	public String toString() {
		return getClass().getName();
	}
}
