/*
 * Pairs a forecast event with the lowest reliable observed value inside the event's start-to-end
 * period, computing the match once in the constructor. The value, time and characteristic can
 * later be overwritten through the setters, and lead time is measured in hours from the period
 * start.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.Date;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class FallBelowValuePairingAlgorithm implements ForecastParingAlgorithm {

	private float observedValue = Float.NaN;
	private Date observedTime = null;
	private String observedCharacteristics = null;
	private Long leadTimeStart = null;

	private final TimeSeriesArray observedTimeSeriesArray;

	FallBelowValuePairingAlgorithm(final TimeSeriesArray observedTimeSeriesArray, final TimeSeriesArray externalForecastTimeSeriesArray, final int forecastIndex) {

		this.observedTimeSeriesArray = observedTimeSeriesArray;

		final Period forecastWarningPeriod = new Period(externalForecastTimeSeriesArray.getStartTime(forecastIndex), externalForecastTimeSeriesArray.getEndTime(forecastIndex));
		leadTimeStart = forecastWarningPeriod.getStartTime();
		calculateMatchingObservation(forecastWarningPeriod);
	}

	private void calculateMatchingObservation(final Period forecastWarningPeriod) {

		// Returns early, leaving NaN and null, when no observation lies at or after the start or
		// at or before the end.
		final int start = observedTimeSeriesArray.firstIndexAfterOrAtTime(forecastWarningPeriod.getStartTime());
		if (start == -1) {
			return;
		}

		final int end = observedTimeSeriesArray.lastIndexBeforeOrAtTime(forecastWarningPeriod.getEndTime());
		if (end == -1) {
			return;
		}

		// search the lowest reliable observed value within the forecast warning period
		int maxValueIndex = start;
		// Starts at Float.MAX_VALUE so the first reliable value wins, and the strict < keeps the
		// earliest of equal lows; for example, 3.2, then 2.8 marked unreliable, then 3.0 gives
		// 3.0.
		float maxValue = Float.MAX_VALUE;
		boolean valueFound = false;

		for (int i = start; i < observedTimeSeriesArray.size() && i <= end; i++) {
			final float value = observedTimeSeriesArray.getValue(i);
			if (value < maxValue && observedTimeSeriesArray.isValueReliable(i)) {
				maxValue = value;
				maxValueIndex = i;
				valueFound = true;
			}
		}

		// If no value in the window is reliable, the match stays empty.
		if (!valueFound) {
			return;
		}

		observedValue = maxValue;
		observedTime = new Date(observedTimeSeriesArray.getTime(maxValueIndex));
		observedCharacteristics = ObservedCharacteristicsType.LOWEST_VALUE_IN_THE_FORECAST_PERIOD.getName();

	}

	@Override
	public float getMatchingObservedValue() {
		return observedValue;
	}

	@Override
	public void setMatchingObservedValue(float observedValue) {
		this.observedValue = observedValue;
	}

	@Override
	public Date getMatchingObservedTime() {
		return observedTime;
	}

	@Override
	public void setMatchingObservedTime(Date observedTime) {
		this.observedTime = observedTime;

	}

	@Override
	public String getObservedCharacteristics() {
		return observedCharacteristics;
	}

	@Override
	public void setObservedCharacteristics(String observedCharacteristics) {
		this.observedCharacteristics = observedCharacteristics;
	}

	@Override
	public Double getObservedLeadTime(final Date observedTime) {
		if (leadTimeStart == null || observedTime == null) {
			return null;
		}
		return (observedTime.getTime() - leadTimeStart) / 3600000.0;
	}

}
