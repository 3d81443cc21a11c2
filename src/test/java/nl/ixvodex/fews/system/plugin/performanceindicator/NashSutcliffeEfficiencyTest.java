/*
 * Computes the Nash-Sutcliffe efficiency of a simulated series against an observed one, in a case
 * where the largest error falls on an observation equal to the observed mean.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import org.junit.jupiter.api.Test;

class NashSutcliffeEfficiencyTest {

    /**
     * Values go in hourly from time 0, so equal positions in two series share a time.
     */
    private static TimeSeriesArray series(float... values) {
        TimeSeriesArray array = new TimeSeriesArray(new TextHeader("x"), IrregularTimeStep.INSTANCE, 0);
        for (int i = 0; i < values.length; i++) array.put(i * 3600000L, values[i]);
        return array;
    }

    @Test
    void errorAtObservationEqualToMeanCounts() {
        // observed mean is 2; the error of 3 at the observation 2 must count: 1 - 9/2
        float value = new NashSutcliffeEfficiency().evaluateFunction(series(1, 5, 3), series(1, 2, 3));
        // Squared errors 0 + 9 + 0 = 9 over squared deviations from the mean 1 + 0 + 1 = 2.
        assertEquals(-3.5f, value, 1e-6f);
    }
}
