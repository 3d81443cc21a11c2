package nl.ixvodex.fews.adapter.pcraster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The model runs in-process in the native PCRaster engine, which is not on this machine: a run
 * writes the model input and the script, and then stops where the engine libraries are loaded.
 */
class PCRasterAdapterTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        for (String name : new String[]{"pcraster.xml", "work/model.mod", "input/rain.xml", "input/mapstacks.xml",
                "input/pr000000.001", "lta/lt000000.032", "lta/lt000000.033"}) {
            Files.createDirectories(dir.resolve(name).getParent());
            Files.copy(getClass().getResourceAsStream("/adapters/pcraster/" + name), dir.resolve(name));
        }
        Files.createDirectories(dir.resolve("output"));
    }

    @Test
    void writesModelInputAndStopsAtTheEngine() throws Exception {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), PCRasterAdapter.class.getName(),
                dir.toString(), "pcraster.xml", "201001310600")
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        assertEquals(1, process.waitFor());
        String out = Files.readString(dir.resolve("out.txt"));
        assertTrue(out.contains("PCRaster libraries could not be found"), out);

        assertEquals("timeseries scalar\n3\ntimestep\n0\n1\n"
                + " 1 0.000 3.000\n 2 1.500 4.000\n 3 -999.000 5.000\n 4 2.250 6.000\n",
                Files.readString(dir.resolve("input/rain.tss")).replace("\r\n", "\n"));
        // The map stack has a grid for step 1 only; steps 2 and 3 are taken from the long-term
        // averages of their day of the year.
        assertEquals("average day 32\n", Files.readString(dir.resolve("input/pr000000.002")));
        assertEquals("average day 33\n", Files.readString(dir.resolve("input/pr000000.003")));

        String script = Files.readString(dir.resolve("work/pcrscript.mod"));
        assertTrue(script.contains("# run from 30-1-2010 to 2-2-2010, forecast 31-1-2010"), script);
        assertFalse(script.contains("$"), script);
        String log = Files.readString(dir.resolve("pcrasteradapter.log"));
        assertTrue(log.contains("Running PCRaster Script " + dir.resolve("work/pcrscript.mod")), log);
    }

    @Test
    void missingScriptIsReported() throws Exception {
        Files.delete(dir.resolve("work/model.mod"));
        Exception e = assertThrows(Exception.class, () -> PCRasterAdapter.main(new String[]{dir.toString(), "pcraster.xml"}));
        assertEquals("PCRasterAdapter failed", e.getMessage());
        String diag = Files.readString(dir.resolve("diagnostics/pcrasteradapter.xml"));
        assertTrue(diag.contains("PCRaster script file " + dir.resolve("work/model.mod") + " does not exist"), diag);
    }

    @Test
    void incompleteMapStackWithoutLongTermAveragesIsRefused() throws Exception {
        Files.writeString(dir.resolve("pcraster.xml"), Files.readString(dir.resolve("pcraster.xml"))
                .replace("<longTermAverageInputDir>lta</longTermAverageInputDir>", ""));
        Exception e = assertThrows(Exception.class, () -> PCRasterAdapter.main(new String[]{dir.toString(), "pcraster.xml"}));
        assertEquals("PCRasterAdapter failed", e.getMessage());
        String diag = Files.readString(dir.resolve("diagnostics/pcrasteradapter.xml"));
        assertTrue(diag.contains("Problem reading Mapstack file " + dir.resolve("input/mapstacks.xml")), diag);
    }
}
