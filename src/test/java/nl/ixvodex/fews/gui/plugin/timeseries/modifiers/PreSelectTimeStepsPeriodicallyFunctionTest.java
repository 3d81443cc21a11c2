/*
 * Checks which times PreSelectTimeStepsPeriodicallyFunction picks from a four-step hourly series
 * when its span is shorter than half a step. The timeout ends a selection loop that never
 * finishes.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class PreSelectTimeStepsPeriodicallyFunctionTest {

    private static final long HOUR = 3600000L;

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void spanShorterThanHalfTheStepSelectsEveryStepBeforeTheEnd() {
        TimeSeriesArray array = new TimeSeriesArray(new TextHeader("H"), SimpleEquidistantTimeStep.HOUR);
        for (int i = 0; i < 4; i++) array.put(i * HOUR, 1f);
        // HOUR / 6 is ten minutes, under half of the one-hour step.
        PreSelectTimeStepsPeriodicallyFunction function = new PreSelectTimeStepsPeriodicallyFunction(true, HOUR / 6);
        // With values at hours 0 to 3, the times at 0, 1 and 2 hours are picked, and the last
        // step, at 3 hours, is left out.
        assertArrayEquals(new long[]{0, HOUR, 2 * HOUR}, function.providePreSelectedTimeSteps(array, Period.NEVER));
    }
}
