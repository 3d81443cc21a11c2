/*
 * Pairs a forecast with the observation that ends the first run of reliable values at or above a
 * threshold within a flood period. It then labels that observation with a flood class one step
 * above the forecast's severity. The constructor stores the inputs and runs the search only when
 * the threshold is a number. The matched value, time and label are then held for the getters and
 * setters, and lead times are measured in hours from the forecast's forecast time.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.Date;

import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class FallBelowFloodClassPairingAlgorithm implements ForecastParingAlgorithm {
    private final TimeSeriesArray observedTimeSeriesArray;
    private float observedValue = Float.NaN;
    private Date observedTime = null;
    private float thresholdValue = Float.NaN;
    private String observedCharacteristics = null;
    private Double leadTimeStart = null;
    private String predictionSeverity = null;

    FallBelowFloodClassPairingAlgorithm(final TimeSeriesArray observedTimeSeriesArray,
                                        final TimeSeriesArray forecastTimeSeriesArray,
                                        final float thresholdValue,
                                        final FloodPeriod floodPeriod,
                                        final String predictionSeverity) {
        this.observedTimeSeriesArray = observedTimeSeriesArray;
        this.predictionSeverity = predictionSeverity;
        leadTimeStart = (double) forecastTimeSeriesArray.getHeader().getForecastTime();
        this.thresholdValue = thresholdValue;
        // A NaN threshold skips the search, so the observed value stays NaN and the time and label
        // stay null.
        if (!Float.isNaN(thresholdValue)) {
           calculateMatchingObservation(floodPeriod);
        }
    }

    private void calculateMatchingObservation(final FloodPeriod floodPeriod) {
        // The search range is the flood period, from the first observation at or after its start
        // to the last one at or before its end. If either bound is missing, nothing is matched.
        int firstIndex = observedTimeSeriesArray.firstIndexAfterOrAtTime(floodPeriod.getPeriod().getStartTime());
        if (firstIndex == -1) {
            return;
        }
        int lastIndex = observedTimeSeriesArray.lastIndexBeforeOrAtTime(floodPeriod.getPeriod().getEndTime());
        if (lastIndex == -1) {
            return;
        }
        observedValue = Float.NaN;
        if (Float.isNaN(this.thresholdValue)) {
            return;
        }

        for (int i = firstIndex; i < observedTimeSeriesArray.size() && i <= lastIndex; i++) {
            float value = observedTimeSeriesArray.getValue(i);
            // Every reliable value at or above the threshold overwrites the previous match, so the
            // result is the last value of the run, not its maximum. For example, with threshold 5
            // and reliable values 3, 6, 5, 4, the code records 6, then 5, then stops at 4, giving
            // 5 and its time.
            if (value >= thresholdValue) {
                if (observedTimeSeriesArray.isValueReliable(i)) {
                    observedValue = value;
                    observedTime = new Date(observedTimeSeriesArray.getTime(i));
                    // A null severity is treated as empty, and empty ends up as "NA".
                    final String predictSeverity = (predictionSeverity != null) ? predictionSeverity : "";
                    observedCharacteristics = predictSeverity + " Flooding (Fall Below)";
                    // Severities are compared case-insensitively against the severity type names
                    // and move one class up: BELOW_MINOR gives Minor, MINOR gives Moderate and
                    // MODERATE gives Major. MAJOR and empty give "NA", and any other name keeps
                    // the "<severity> Flooding (Fall Below)" text.
                    if (ForecastFloodSeverityType.BELOW_MINOR.getName().equalsIgnoreCase(predictSeverity)) {
                        observedCharacteristics = "Minor Flooding (Fall Below)";
                    }
                    if (ForecastFloodSeverityType.MINOR.getName().equalsIgnoreCase(predictSeverity)) {
                        observedCharacteristics = "Moderate Flooding (Fall Below)";
                    }
                    if (ForecastFloodSeverityType.MODERATE.getName().equalsIgnoreCase(predictSeverity)) {
                        observedCharacteristics = "Major Flooding (Fall Below)";
                    }
                    if (ForecastFloodSeverityType.MAJOR.getName().equalsIgnoreCase(predictSeverity)) {
                        observedCharacteristics = "NA";
                    }
                    if ("".equalsIgnoreCase(predictSeverity)) {
                        observedCharacteristics = "NA";
                    }
                }
            }
            // The loop only stops once something has been matched and a reliable value drops below
            // the threshold. Values below the threshold before the first match, and all unreliable
            // values, neither record a match nor stop the loop.
            if (!Float.isNaN(observedValue)) {
                if (observedTimeSeriesArray.isValueReliable(i)) {
                    if (value < thresholdValue) {
                        break;
                    }
                }
            }
        }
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
        if (leadTimeStart== null || forecastTime == null) {
            return null;
        }
        return ((forecastTime.getTime() - leadTimeStart) / 3600000.0);
    }
}
