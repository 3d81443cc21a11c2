/*
 * Tests PCRasterAdapter, which writes model input from PI and map stack files, fills the $tags$ of
 * work/model.mod into work/pcrscript.mod, and runs that script in the native engine. It then turns
 * the reported output/q.tss into PI output/q.xml. Runs that reach the engine take place in a child
 * process after PCRasterTestLibs.install(dir). Tests that fail before the engine call main
 * directly. Failures are written to diagnostics/pcrasteradapter.xml.
 */
package nl.ixvodex.fews.adapter.pcraster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.ixvodex.lib.pcraster.PCRasterTestLibs;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The model runs in-process in the native PCRaster engine, here its stand-in (stubs/native), which
 * accepts the script and computes nothing: the series the model reports, output/q.tss, is put in
 * place by the test.
 */
class PCRasterAdapterTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // The two lta grids are the long-term averages for days 32 and 33 of the year.
        for (String name : new String[]{"pcraster.xml", "work/model.mod", "input/rain.xml", "input/mapstacks.xml",
                "input/pr000000.001", "lta/lt000000.032", "lta/lt000000.033"}) {
            Files.createDirectories(dir.resolve(name).getParent());
            Files.copy(getClass().getResourceAsStream("/adapters/pcraster/" + name), dir.resolve(name));
        }
        Files.createDirectories(dir.resolve("output"));
    }

    @Test
    void writesModelInputRunsTheScriptAndWritesTheOutputSeries() throws Exception {
        PCRasterTestLibs.install(dir);
        // The model's reported series: one step per row, steps 1 to 3.
        Files.writeString(dir.resolve("output/q.tss"), "timeseries scalar\n2\ntimestep\n1\n 1 0.5\n 2 0.75\n 3 1.0\n");
        assertEquals(0, runInWorkDir(), Files.readString(dir.resolve("out.txt")));

        // The rain series are written as a .tss with a timestep column and one column per series,
        // over the four steps of the period. Missing values are kept as -999.000. Line endings are
        // normalized before comparing.
        assertEquals("timeseries scalar\n3\ntimestep\n0\n1\n"
                + " 1 0.000 3.000\n 2 1.500 4.000\n 3 -999.000 5.000\n 4 2.250 6.000\n",
                Files.readString(dir.resolve("input/rain.tss")).replace("\r\n", "\n"));
        // The map stack has a grid for step 1 only; steps 2 and 3 are taken from the long-term
        // averages of their day of the year.
        assertEquals("average day 32\n", Files.readString(dir.resolve("input/pr000000.002")));
        assertEquals("average day 33\n", Files.readString(dir.resolve("input/pr000000.003")));

        String script = Files.readString(dir.resolve("work/pcrscript.mod"));
        // The forecast date comes from the time0 argument, 201001310600 in the yyyyMMddHHmm form.
        assertTrue(script.contains("# run from 30-1-2010 to 2-2-2010, forecast 31-1-2010"), script);
        assertTrue(script.contains(" 1 3 1;"), script);
        // Every $tag$ of the template has been replaced.
        assertFalse(script.contains("$"), script);
        String log = Files.readString(dir.resolve("pcrasteradapter.log"));
        assertTrue(log.contains("Running PCRaster Script " + dir.resolve("work/pcrscript.mod")), log);
        assertTrue(log.contains("Completed PCRaster Adapter run"), log);

        // the model's series as PI: the first time of the period is not in the .tss file
        String series = Files.readString(dir.resolve("output/q.xml"));
        assertTrue(series.contains("<locationId>1</locationId>") && series.contains("<parameterId>Q</parameterId>"), series);
        // q.tss has no row for 2010-01-30, the period's first time, so that event is -999.0. Step
        // 1 falls on 2010-01-31.
        assertTrue(series.contains("<event date=\"2010-01-30\" time=\"00:00:00\" value=\"-999.0\"")
                && series.contains("<event date=\"2010-01-31\" time=\"00:00:00\" value=\"0.5\"")
                && series.contains("<event date=\"2010-02-02\" time=\"00:00:00\" value=\"1.0\""), series);
    }

    /** The engine's libraries are looked up under the working directory, so main runs in a process there. */
    private int runInWorkDir() throws Exception {
        // The default time0 is in the yyyyMMddHHmm form the adapter accepts.
        return runInWorkDir("201001310600");
    }

    private int runInWorkDir(String time0) throws Exception {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), PCRasterAdapter.class.getName(),
                dir.toString(), "pcraster.xml", time0)
                .directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        return process.waitFor();
    }

    @Test
    void missingModelOutputSeriesIsReported() throws Exception {
        PCRasterTestLibs.install(dir);
        // Without a q.tss the engine run completes, but the conversion fails, so the exit code is
        // 1 and no q.xml appears.
        assertEquals(1, runInWorkDir(), Files.readString(dir.resolve("out.txt")));
        String diag = Files.readString(dir.resolve("diagnostics/pcrasteradapter.xml"));
        assertTrue(diag.contains("File not found " + dir.resolve("output/q.tss")), diag);
        assertFalse(Files.exists(dir.resolve("output/q.xml")));
    }

    @Test
    void missingScriptIsReported() throws Exception {
        Files.delete(dir.resolve("work/model.mod"));
        // The missing script is detected before the engine is loaded, so main can run in the
        // test's own process.
        Exception e = assertThrows(Exception.class, () -> PCRasterAdapter.main(new String[]{dir.toString(), "pcraster.xml"}));
        assertEquals("PCRasterAdapter failed", e.getMessage());
        String diag = Files.readString(dir.resolve("diagnostics/pcrasteradapter.xml"));
        assertTrue(diag.contains("PCRaster script file " + dir.resolve("work/model.mod") + " does not exist"), diag);
    }

    @Test
    void timeZeroInAnotherFormatStopsTheRun() throws Exception {
        PCRasterTestLibs.install(dir);
        Files.writeString(dir.resolve("output/q.tss"), "timeseries scalar\n2\ntimestep\n1\n 1 0.5\n");
        // A time0 in another form stops the run before any model input is written.
        assertEquals(1, runInWorkDir("31-01-2010"), Files.readString(dir.resolve("out.txt")));
        assertFalse(Files.exists(dir.resolve("input/rain.tss")));
    }

    @Test
    void incompleteMapStackWithoutLongTermAveragesIsRefused() throws Exception {
        // Without a long-term average directory, the gaps in the map stack, which has a grid for
        // step 1 only, cannot be filled, and reading the map stack fails.
        Files.writeString(dir.resolve("pcraster.xml"), Files.readString(dir.resolve("pcraster.xml"))
                .replace("<longTermAverageInputDir>lta</longTermAverageInputDir>", ""));
        Exception e = assertThrows(Exception.class, () -> PCRasterAdapter.main(new String[]{dir.toString(), "pcraster.xml"}));
        assertEquals("PCRasterAdapter failed", e.getMessage());
        String diag = Files.readString(dir.resolve("diagnostics/pcrasteradapter.xml"));
        assertTrue(diag.contains("Problem reading Mapstack file " + dir.resolve("input/mapstacks.xml")), diag);
    }
}
