/*
 * Checks that ReachPeakPairingAlgorithm, built on a short observed series with null as its second
 * argument, reports NaN as the matching observed value and null observed characteristics.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class ReachPeakPairingAlgorithmTest {

    @Test
    void withoutFloodPeriodTheMatchStaysEmpty() {
        TimeSeriesArray observed = new TimeSeriesArray(new TextHeader("H"), SimpleEquidistantTimeStep.HOUR);
        // Three hourly values 0, 1 and 2 at 0, 3600000 and 7200000 ms, so the empty match is not
        // caused by an empty observed series.
        for (int i = 0; i < 3; i++) observed.put(i * 3600000L, i);
        ReachPeakPairingAlgorithm algorithm = new ReachPeakPairingAlgorithm(observed, null, "Peak");
        assertTrue(Float.isNaN(algorithm.getMatchingObservedValue()));
        assertNull(algorithm.getObservedCharacteristics());
    }
}
