/*
 * Pairs one forecast with the highest reliable observed value inside that forecast's time span.
 * The constructor takes the start and end times of the forecast series at the given index as a
 * Period and searches the observed series within it. The result is then held for the getters and
 * setters. Lead times are measured in hours from the period start.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.Date;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class ExceedValuePairingAlgorithm implements ForecastParingAlgorithm {
    private final TimeSeriesArray observedTimeSeriesArray;
    private float observedValue = Float.NaN;
    private Date observedTime = null;
    private String observedCharacteristics = null;
    private Long leadTimeStart = null;

    ExceedValuePairingAlgorithm(final TimeSeriesArray observedTimeSeriesArray, final TimeSeriesArray forecastTimeSeriesArrays, final int forecastTimeSeriesIndex) {
        this.observedTimeSeriesArray = observedTimeSeriesArray;

        Period period = new Period(forecastTimeSeriesArrays.getStartTime(forecastTimeSeriesIndex), forecastTimeSeriesArrays.getEndTime(forecastTimeSeriesIndex));
        // Lead times here are measured from the start of the forecast period, not from a forecast
        // time in the header.
        leadTimeStart = period.getStartTime();

        calculateMatchingObservation(period);
    }

    private void calculateMatchingObservation(final Period period) {
        // Both bounds must exist. A -1 from either lookup means there are no observations on that
        // side of the period, so nothing is matched and the value stays NaN.
        int firstIndex = observedTimeSeriesArray.firstIndexAfterOrAtTime(period.getStartTime());
        if (firstIndex == -1) {
            return;
        }
        int lastIndex = observedTimeSeriesArray.lastIndexBeforeOrAtTime(period.getEndTime());
        if (lastIndex == -1) {
            return;
        }

        int index = firstIndex;
        float max = Float.NEGATIVE_INFINITY;
        boolean found = false;
        // The loop is limited both by the series size and by lastIndex.
        for (int i = firstIndex; i < observedTimeSeriesArray.size() && i <= lastIndex; i++) {
            float value = observedTimeSeriesArray.getValue(i);
            // The strict comparison keeps the earliest of several equal maxima, and NaN values
            // never pass it. For example, reliable values 2, 7, 7, 3 give 7 at the second
            // position.
            if (value > max && observedTimeSeriesArray.isValueReliable(i)) {
                found = true;
                max = value;
                index = i;
            }
        }

        // If no reliable value was found in the range, the time and characteristics stay null and
        // the value stays NaN.
        if (!found) {
            return;
        }

        this.observedValue = max;
        this.observedTime = new Date(observedTimeSeriesArray.getTime(index));
        this.observedCharacteristics = ObservedCharacteristicsType.HIGHEST_VALUE_IN_THE_FORECAST_PERIOD.getName();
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
    public void setObservedCharacteristics(final String observedCharacteristics) {
        this.observedCharacteristics = observedCharacteristics;
    }

    @Override
    public Double getObservedLeadTime(final Date forecastTime) {
        if (leadTimeStart == null || forecastTime == null) {
            return null;
        }
        return ((forecastTime.getTime() - leadTimeStart) / 3600000.0);
    }
}
