/*
 * Checks createWeightsTimeSeriesArrays with two hourly series of ones. It should give one weights
 * array per input series: a filled one for a series with values in the historical period, and an
 * empty one for a series whose values all lie after that period.
 */
package nl.ixvodex.fews.gui.plugin.forecastmixer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

class ForecastMixerUtilsTest {
    private static final long HOUR = 3600000L;

    /**
     * Builds an hourly series for parameter H at the given location, holding count values of 1
     * from firstTime; for example ("b", 5 * HOUR, 2) holds values at 05:00 and 06:00.
     */
    private static TimeSeriesArray array(String locationId, long firstTime, int count) {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId(locationId);
        header.setParameterId("H");
        header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray array = new TimeSeriesArray(header, SimpleEquidistantTimeStep.HOUR);
        for (int i = 0; i < count; i++) array.put(firstTime + i * HOUR, 1f);
        return array;
    }

    @Test
    void seriesWithValuesOnlyAfterTheHistoricalPeriodGetsAnEmptyWeightsArray() {
        TimeSeriesArrays available = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, 2);
        available.add(array("a", 0, 3));
        // Series "b" starts at 05:00, two hours after the historical period ends at 03:00, so none
        // of its values lie inside it.
        available.add(array("b", 5 * HOUR, 2));

        TimeSeriesArrays weights = ForecastMixerUtils.createWeightsTimeSeriesArrays(available, new Period(0, 3 * HOUR));

        assertEquals(2, weights.size());
        // "a" has three samples (00:00, 01:00, 02:00), and its weights array has the same count.
        assertEquals(3, weights.get(0).size());
        assertEquals(100f, weights.get(0).getValue(0));
        assertTrue(weights.get(1).isEmpty());
    }
}
