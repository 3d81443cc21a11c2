/*
 * Tests PcOverslagAdapter, which takes a root directory and an optional second argument. The root
 * must hold diagnostics, input, output and profiles directories. The adapter reads each .prfl
 * profile and the PI series in input/input.xml, and writes a DesignHeight and an OvertoppingRate
 * series per profile location to output/output.xml. Missing directories, missing series and a
 * wrong argument count all end in an exception, logged to diagnostics/diagnostics.xml where that
 * directory exists.
 */
package nl.ixvodex.fews.adapter.pcoverslag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * The overtopping computation itself is done by the native pcomkh library; the tests load the
 * stand-in built from stubs/native/pcomkh.c, which computes no overtopping and gives 0 for both
 * results, so the main run checks the adapter's own reading, stepping and writing.
 */
class PcOverslagAdapterTest {
    private static final long T0 = 1577836800000L; // 2020-01-01 00:00 GMT

    @TempDir
    Path dir;

    @Test
    void profileAndWaveSeriesGiveDesignHeightAndOvertoppingRate() throws Exception {
        // All four directories are required, as the second test shows.
        for (String sub : new String[]{"diagnostics", "input", "output", "profiles"}) Files.createDirectories(dir.resolve(sub));
        Files.copy(getClass().getResourceAsStream("/adapters/pcoverslag/input-all.xml"), dir.resolve("input/input.xml"));
        Files.copy(getClass().getResourceAsStream("/adapters/pcoverslag/dp12.prfl"), dir.resolve("profiles/dp12.prfl"));

        PcOverslagAdapter.main(new String[]{dir.toString()});

        TimeSeriesArrays arrays = new PiTimeSeriesReader(dir.resolve("output/output.xml").toFile()).read();
        // One location gives two series, the design height and the overtopping rate.
        assertEquals(2, arrays.size());
        String[] parameters = {"DesignHeight", "OvertoppingRate"};
        for (int i = 0; i < 2; i++) {
            TimeSeriesArray series = arrays.get(i);
            assertEquals("dp12", series.getHeader().getLocationId());
            assertEquals(parameters[i], series.getHeader().getParameterId());
            // the 01:00 step has no water level: no computation, left out of the output
            assertEquals(1, series.size());
            // Only the T0 step is left, and both results are 0 from the native library.
            assertEquals(T0, series.getTime(0));
            assertEquals(0f, series.getValue(0));
        }
        // input-all.xml holds four series for the profile.
        assertTrue(Files.readString(dir.resolve("diagnostics/diagnostics.xml")).contains("4 time series read from PI file"));
    }

    @Test
    void missingDirectoriesAndInputAreReported() throws Exception {
        // Only diagnostics exists, so the adapter can write the report that names the missing
        // profiles directory and the missing input file.
        Files.createDirectories(dir.resolve("diagnostics"));
        Exception e = assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[]{dir.toString()}));
        assertEquals("One or more expected directories or files do not exist", e.getMessage());
        String diag = Files.readString(dir.resolve("diagnostics/diagnostics.xml"));
        assertTrue(diag.contains("Directory profiles does not exist"), diag);
        assertTrue(diag.contains("input/input.xml) does not exist"), diag);
    }

    @Test
    void profileWithoutAllWaveSeriesFails() throws Exception {
        for (String sub : new String[]{"diagnostics", "input", "output", "profiles"}) Files.createDirectories(dir.resolve(sub));
        // This input lacks some of the wave series the profile needs, so the location is rejected.
        Files.copy(getClass().getResourceAsStream("/adapters/pcoverslag/input.xml"), dir.resolve("input/input.xml"));
        Files.copy(getClass().getResourceAsStream("/adapters/pcoverslag/dp12.prfl"), dir.resolve("profiles/dp12.prfl"));

        Exception e = assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[]{dir.toString(), "no"}));
        assertEquals("For location dp12 one or more timeseries are missing", e.getMessage());
        assertTrue(Files.readString(dir.resolve("diagnostics/diagnostics.xml")).contains("one or more timeseries are missing"));
    }

    @Test
    void wrongArgumentCountIsRejected() {
        // With no arguments, the run is refused before any directory is touched.
        Exception e = assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[0]));
        assertTrue(e.getMessage().startsWith("One or two arguments are expected"));
    }
}
