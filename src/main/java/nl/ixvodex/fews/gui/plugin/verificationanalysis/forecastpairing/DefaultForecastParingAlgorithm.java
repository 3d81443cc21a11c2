package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.Date;

/**
 * Pairs no observation. The value stays NaN until it is set, and time, characteristics and lead
 * time are always null.
 */
class DefaultForecastParingAlgorithm implements ForecastParingAlgorithm {
    private float observedValue = Float.NaN;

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
        return null;  // not implemented in this algorithm
    }

    @Override
    public void setMatchingObservedTime(Date observedTime) {
        // not implemented in this algorithm
    }

    @Override
    public String getObservedCharacteristics() {
        return null;  // not implemented in this algorithm
    }

    @Override
    public void setObservedCharacteristics(String observedCharacteristics) {
        // not implemented in this algorithm
    }

    @Override
    public Double getObservedLeadTime(Date forecastTime) {
        return null;  // not implemented in this algorithm
    }
}
