/*
 * Gives a location a period and then the period just before it, and checks that 2000000 stays a
 * start time and that no gap is reported.
 */
package nl.ixvodex.fews.system.data.config.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import nl.ixvodex.util.Period;

import org.junit.jupiter.api.Test;

class LocationTest {

    @Test
    void earlierAdjacentPeriodKeepsTheStartOfTheLaterPeriod() {
        Location location = Location.createForUnitTest("L");
        location.addPeriodForUnitTest(new Period(2000000L, 2999999L));
        // 1999999 + 1 = 2000000, so this period ends right where the earlier-added one starts.
        location.addPeriodForUnitTest(new Period(1000000L, 1999999L));
        assertTrue(location.hasStartTime(2000000L));
        assertEquals(0, location.getGaps().length);
    }
}
