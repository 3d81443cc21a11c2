/*
 * Checks that getTimeSeriesExTidal marks as missing only those samples that lie inside a tidal
 * period whose start falls between two samples.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class ObjectiveAnalyzerUtilTest {

    private static final long HOUR = 3600000L;

    @Test
    void tidalPeriodStartingBetweenSamplesRemovesOnlyTheSamplesInsideIt() {
        TimeSeriesArray array = new TimeSeriesArray(new TextHeader("H"), SimpleEquidistantTimeStep.HOUR);
        // Six hourly samples from 00:00 to 05:00, with the values 0 to 5.
        for (int i = 0; i < 6; i++) array.put(i * HOUR, i);
        // 02:30 to 04:00 holds the samples of 03:00 and 04:00
        TimeSeriesArray exTidal = ObjectiveAnalyzerUtil.getTimeSeriesExTidal(array, new Period[]{new Period(2 * HOUR + HOUR / 2, 4 * HOUR)});
        // The samples at 00:00, 01:00, 02:00 and 05:00 must keep their values; 02:00 stays because
        // it comes before the start at 02:30.
        for (int i = 0; i < 6; i++) assertEquals(i == 3 || i == 4, exTidal.isMissingValue(i), "sample " + i);
    }
}
