/*
 * Pairs an external forecast with the first reliable observation at or after the forecast time
 * that reaches a chosen flood level threshold. The constructor looks up that threshold's value in
 * the observed series' threshold set and runs the search only when it finds one. The matched
 * value, time and characteristics are then held for the getters, and the setters let a caller
 * overwrite them. Lead times are measured in hours from the forecast's forecast time.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.Date;

import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class ExceedFloodClassPairingAlgorithm implements ForecastParingAlgorithm {
    private final TimeSeriesArray externalForecastTimeSeriesArray;
    private final TimeSeriesArray observedTimeSeriesArray;
    private float observedValue = Float.NaN;
    private Date observedTime = null;
    private LevelThresholdValue levelThresholdValue = null;
    private String observedCharacteristics = null;
    /**
     * Holds the forecast time in milliseconds as a Double. It is set before any early return, so
     * lead times are available even when no observation matches.
     */
    private Double leadTimeStart = null;

    ExceedFloodClassPairingAlgorithm(final TimeSeriesArray observedTimeSeriesArray,
                                     final TimeSeriesArray externalForecastTimeSeriesArray,
                                     final Threshold thresholdId) {
        this.observedTimeSeriesArray = observedTimeSeriesArray;
        this.externalForecastTimeSeriesArray = externalForecastTimeSeriesArray;
        leadTimeStart = (double) externalForecastTimeSeriesArray.getHeader().getForecastTime();

        // When the observed header has no threshold value set, nothing is matched: the value stays
        // NaN and the time and characteristics stay null.
        final ThresholdValueSet thresholdValueSet = ((FewsTimeSeriesHeader) observedTimeSeriesArray.getHeader()).getThresholdValueSet();
        if (thresholdValueSet == null) {
            return;
        }
        for (int i = 0; i < thresholdValueSet.getLevelThresholdValuesCount(); i++) {
            final LevelThresholdValue candidate = thresholdValueSet.getLevelThresholdValue(i);
            // Thresholds are matched by reference identity, not by equals, so only the same
            // Threshold instance is found. The first match wins.
            if (candidate.getLevelThreshold() == thresholdId) {
                levelThresholdValue = candidate;
                break;
            }
        }
        if (levelThresholdValue != null) {
            calculateMatchingObservation();
        }
    }

    private void calculateMatchingObservation() {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) externalForecastTimeSeriesArray.getHeader();

        final long forecastTime = externalForecastTimeSeriesArray.getHeader().getForecastTime();
        // A result of -1 means no observation lies at or after the forecast time, so nothing is
        // matched.
        final int timeIndex = observedTimeSeriesArray.firstIndexAfterOrAtTime(forecastTime);
        if (timeIndex == -1) {
            return;
        }

        // The threshold value depends on the forecast header's aggregation period in milliseconds,
        // so the same level can give different values for different aggregations.
        final float levelThresholdValue1 = levelThresholdValue.getValue(header.getAggregationMillis());
        for (int i = timeIndex; i < observedTimeSeriesArray.size(); i++) {
            float obervedValue = observedTimeSeriesArray.getValue(i);
            // A NaN observation fails this comparison and is skipped. A value at or above the
            // threshold is only accepted when it is reliable, and unreliable exceedances are
            // passed over.
            if (obervedValue >= levelThresholdValue1) {
                if (observedTimeSeriesArray.isValueReliable(i)) {
                    // found exceedance
                    this.observedValue = obervedValue;
                    this.observedTime = new Date(observedTimeSeriesArray.getTime(i));
                    this.observedCharacteristics = levelThresholdValue.getLevelThresholdId() + " (Exceedance)";
                    break;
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
        if (leadTimeStart == null || forecastTime == null) {
            return null;
        }
        return ((forecastTime.getTime() - leadTimeStart) / 3600000.0);
    }

}
