/*
 * Contract shared by the pairing algorithms. Each one exposes the observed value, time and
 * characteristics matched to one forecast, which callers may overwrite, and a lead time computed
 * from a warning time.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.Date;

/**
 * Interface for pairing algorithms
 *
 */
interface ForecastParingAlgorithm {

    float getMatchingObservedValue();

    void setMatchingObservedValue(float observedValue);

    Date getMatchingObservedTime();

    void setMatchingObservedTime(Date observedTime);

    String getObservedCharacteristics();

    void setObservedCharacteristics(String observedCharacteristics);

    Double getObservedLeadTime(Date forecastWarningTime);

}
