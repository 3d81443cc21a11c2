/*
 * Writes small WISKI text files, reads them with WISKITimeSeriesReader, then selects series by
 * location and parameter. Block headers start with # and hold |*|-separated keys: SANR for the
 * location, CNAME for the parameter, CUNIT for the unit and RINVAL for the missing value. Data
 * lines pair a yyyyMMddHHmmss stamp with a value. The time zone is set before read, and the
 * location and parameter are set before each getTimeSeriesArray.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesDescriptor;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class WISKITimeSeriesReaderTest {
    private static final long T0 = 1768021200000L; // 2026-01-10 05:00 GMT

    @Test
    void blocksPerLocationParameterWithHeaderMissingValue(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("wiski.txt");
        // -777 equals the block's RINVAL and reads as missing, the line bad line is dropped, and
        // the second block has neither CUNIT nor RINVAL.
        Files.write(file, ("#SANR4711|*|CNAMEQ|*|CUNITm3/s|*|RINVAL-777|*|\n"
                + "20260110050000 1.5\n20260110060000 -777\nbad line\n20260110070000 2.5\n"
                + "#SANR4712|*|CNAMEH|*|\n20260110050000 0.3\n").getBytes(StandardCharsets.US_ASCII));
        WISKITimeSeriesReader reader = new WISKITimeSeriesReader(file.toString());
        // The stamps carry no zone of their own, so T0 only matches when they are read in GMT.
        reader.setTimeZone(TimeZoneUtils.GMT);
        reader.read();
        assertTrue(reader.getIsValid());

        reader.setLocation("4711");
        reader.setParameter("Q");
        TimeSeriesArray q = reader.getTimeSeriesArray();
        // Three times, 05:00, 06:00 and 07:00: the missing value keeps its time, while the
        // unparsable line adds none.
        assertArrayEquals(new long[]{T0, T0 + 3600000L, T0 + 7200000L}, q.toTimesArray());
        assertEquals(1.5f, q.getValue(0));
        assertTrue(Float.isNaN(q.getValue(1)));
        assertEquals("m3/s", ((TimeSeriesDescriptor) q.getHeader()).getUnits());
        // After the one series for 4711 and Q nothing more is offered.
        assertFalse(reader.hasNextTimeSeriesArray());

        reader.setLocation("4712");
        reader.setParameter("H");
        TimeSeriesArray h = reader.getTimeSeriesArray();
        assertEquals("4712", h.getHeader().getLocationId());
        assertEquals(0.3f, h.getValue(0));
        // Without CUNIT the header takes the reader's unknownUnit.
        assertEquals(WISKITimeSeriesReader.unknownUnit, ((TimeSeriesDescriptor) h.getHeader()).getUnits());
    }

    @Test
    void endMarkerFollowedByBlankLineKeepsData(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("wiski.txt");
        // A lone # closes the block and a blank line follows it; the reading must stay valid and
        // keep the one value before the marker.
        Files.write(file, "#SANR4711|*|CNAMEQ|*|\n20260110050000 1.5\n#\n\n".getBytes(StandardCharsets.US_ASCII));
        WISKITimeSeriesReader reader = new WISKITimeSeriesReader(file.toString());
        reader.setTimeZone(TimeZoneUtils.GMT);
        reader.read();
        assertTrue(reader.getIsValid());

        reader.setLocation("4711");
        reader.setParameter("Q");
        TimeSeriesArray q = reader.getTimeSeriesArray();
        assertArrayEquals(new long[]{T0}, q.toTimesArray());
        assertEquals(1.5f, q.getValue(0));
    }
}
