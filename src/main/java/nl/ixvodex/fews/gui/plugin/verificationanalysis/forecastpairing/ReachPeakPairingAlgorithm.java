/*
 * Matches a forecast with the highest reliable observed value inside the flood period. The
 * constructor does all the work: it records the period start for the lead time, then scans
 * observations from the first at or after the start to the last at or before the end. The results
 * stay in mutable fields that the setters can overwrite later.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.Date;

import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Should be used for Hydrograph type - REACH/PEAK
 *
 */
class ReachPeakPairingAlgorithm implements ForecastParingAlgorithm {

    private final TimeSeriesArray observedTimeSeriesArray;
    /**
     * NaN and null mean no match was found. They stay so when the period is null, has no
     * observations, or has only unreliable ones.
     */
    private float observedValue = Float.NaN;
    private Date observedTime = null;
    private String observedCharacteristics = null;
    private Long leadTimeStart = null;
    private String type = null;

    ReachPeakPairingAlgorithm(TimeSeriesArray observedTimeSeriesArray, FloodPeriod floodPeriod, final String type) {
        this.observedTimeSeriesArray = observedTimeSeriesArray;
        this.type = type;
        if (floodPeriod != null) {
            this.leadTimeStart = floodPeriod.getPeriod().getStartTime();
        }
        calculateMatchingObservation(floodPeriod);
    }

    private void calculateMatchingObservation(FloodPeriod floodPeriod) {

        // Without a flood period, or with -1 for no observation at or after the start or none at or
        // before the end, the match stays empty.
        if (floodPeriod == null) return;
        int startIndex = observedTimeSeriesArray.firstIndexAfterOrAtTime(floodPeriod.getPeriod().getStartTime());
        if (startIndex == -1) return;
        int endIndex = observedTimeSeriesArray.lastIndexBeforeOrAtTime(floodPeriod.getPeriod().getEndTime());
        if (endIndex == -1) return;

        int index = startIndex;
        boolean reliableValues = false;
        float maxObservedValue = Float.NEGATIVE_INFINITY;
        // Only reliable values replace the maximum, and NaN never does because its comparison is
        // false. The strict > keeps the earliest time among equal peaks: reliable values 2.0, 3.5,
        // 3.5 give 3.5 at the second step.
        while (index < observedTimeSeriesArray.size() && index <= endIndex) {
            float observedValue = observedTimeSeriesArray.getValue(index);
            if (observedValue > maxObservedValue && observedTimeSeriesArray.isValueReliable(index)) {
                reliableValues = true;
                maxObservedValue = observedValue;
                this.observedValue = maxObservedValue;
                this.observedTime = new Date(observedTimeSeriesArray.getTime(index));
            }
            index++;
        }
        // The characteristics label is set only when a reliable value was found, so a null label
        // tells callers there was no match.
        if (!reliableValues) return;

        this.observedCharacteristics = type;
    }

    @Override
    public float getMatchingObservedValue() {
        return observedValue;
    }

    @Override
    public void setMatchingObservedValue(final float observedValue) {
        this.observedValue = observedValue;
    }

    @Override
    public Date getMatchingObservedTime() {
        return observedTime;
    }

    @Override
    public void setMatchingObservedTime(final Date observedTime) {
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
    public Double getObservedLeadTime(Date forecastWarningTime) {
        Double leadTime = null;
        if (leadTimeStart != null && forecastWarningTime != null) {
            // Gives the hours from the flood period start to the warning time. A warning 90
            // minutes after the start gives 5,400,000 ms / 3,600,000 = 1.5, and a warning before
            // the start gives a negative value. It returns null when either time is missing.
            leadTime = ((forecastWarningTime.getTime()) - leadTimeStart) / (1000.0 * 60.0 * 60.0);
        }
        return leadTime;
    }

}
