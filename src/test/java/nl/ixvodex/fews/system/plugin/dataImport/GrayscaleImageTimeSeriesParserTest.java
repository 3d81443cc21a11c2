/*
 * Checks that the grayscale image parser reads the time from a file name whose date and time are
 * joined by the letter T, taking the name in GMT.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.TimeZoneUtils;

class GrayscaleImageTimeSeriesParserTest {
    @Test
    void letterBetweenDateAndTimeOfTheFileNameIsMatchedLiterally() throws Exception {
        // 2026-01-10 05:00 GMT
        assertEquals(1768021200000L, new GrayscaleImageTimeSeriesParser().getTime("radar_20260110T0500.png", TimeZoneUtils.GMT));
    }
}
