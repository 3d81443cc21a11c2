/*
 * Tests the LisFlood pre- and post-adapters on a work tree copied from resources into a temporary
 * directory, with a warm state zip added. Most tests start the adapters in a separate JVM through
 * run, with dir as the working directory. They then check the exit code and the files written,
 * including work/diag.xml. Two tests call PreLisFloodAdapter.main directly and check that it
 * throws and writes PCRasterAdapter.log under dir.
 */
package nl.ixvodex.fews.adapter.lisflood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LisFloodAdaptersTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // Nested names need their parent directories first, and Files.copy fails if the target
        // exists, which the fresh TempDir for each test avoids.
        for (String name : new String[]{"lisflood.xml", "work/state.xml", "work/settings.xml", "input/mapstacks.xml", "output/dis.tss"}) {
            Files.createDirectories(dir.resolve(name).getParent());
            Files.copy(getClass().getResourceAsStream("/adapters/lisflood/" + name), dir.resolve(name));
        }
        // The initstates folder and the input zip whose ch.000 entry the pre-adapter unpacks into
        // input/.
        Files.createDirectories(dir.resolve("state/initstates"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("state/lisflood-in.zip")))) {
            zip.putNextEntry(new ZipEntry("ch.000"));
            zip.write("warm".getBytes());
        }
    }

    /** The adapters read the state descriptor's relative paths from the directory they run in. */
    private int run(Class<?> main) throws Exception {
        // Uses the same java executable and class path as the test. Error output is merged into
        // out.txt so a failing assertion can show what the adapter printed. waitFor returns the
        // exit code.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), main.getName(), dir.toString(), "lisflood.xml")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        return process.waitFor();
    }

    @Test
    void preAdapterWritesSettingsAndUnpacksStates() throws Exception {
        assertEquals(0, run(PreLisFloodAdapter.class), Files.readString(dir.resolve("out.txt")));

        String settings = Files.readString(dir.resolve("work/settings/settingsDemo.xml"));
        assertTrue(settings.contains("\"" + dir.resolve("work") + "\""), settings);
        // DtSec 86400 is a one-day step in seconds.
        assertTrue(settings.contains("name=\"StepEnd\" value=\"4\""), settings);
        assertTrue(settings.contains("name=\"DtSec\" value=\"86400\""), settings);
        assertTrue(settings.contains("name=\"StartDay\" value=\"30\""), settings);
        assertTrue(settings.contains("name=\"MonthRep\" value=\"1, 4\""), settings);
        assertTrue(settings.contains("name=\"Member\" value=\"\""), settings);
        // The state file from the zip is unpacked into input/.
        assertEquals("warm", Files.readString(dir.resolve("input/ch.000")));
        assertTrue(Files.readString(dir.resolve("work/diag.xml")).contains("Started Run of PreLisFLood Adapter"));
    }

    @Test
    void unreadableSettingsTemplateFailsTheRun() throws Exception {
        Files.delete(dir.resolve("work/settings.xml"));
        // A directory in place of the template makes reading it fail with an IOException, which
        // the adapter records at level 1 before exiting with 1.
        Files.createDirectories(dir.resolve("work/settings.xml"));

        assertEquals(1, run(PreLisFloodAdapter.class), Files.readString(dir.resolve("out.txt")));
        String diag = Files.readString(dir.resolve("work/diag.xml"));
        assertTrue(diag.contains("level=\"1\" description=\"java.io.IOException: Is a directory"), diag);
    }

    @Test
    void postAdapterWritesPiSeriesMapStackAndStates() throws Exception {
        Files.createDirectories(dir.resolve("output/endstates"));
        // The end state file is archived under initstates with the extension .000, as the next
        // test shows by its content.
        Files.writeString(dir.resolve("output/endstates/ch.end"), "hot");

        assertEquals(0, run(PostLisFloodAdapter.class), Files.readString(dir.resolve("out.txt")));

        String series = Files.readString(dir.resolve("output/dis.xml"));
        // Both locations in dis.tss become PI series of parameter Q.
        assertTrue(series.contains("<locationId>G1</locationId>") && series.contains("<locationId>G2</locationId>"), series);
        assertTrue(series.contains("<parameterId>Q</parameterId>"), series);
        assertTrue(series.contains("date=\"2020-02-03\" time=\"00:00:00\" value=\"1.8\""), series);
        String mapStack = Files.readString(dir.resolve("output/ta.xml"));
        // The map stack descriptor's first grid file is ta000000.000.
        assertTrue(mapStack.contains("<pcrgrid file=\"ta000000.000\""), mapStack);
        assertTrue(mapStack.contains("<endDate date=\"2020-02-03\""), mapStack);
        try (ZipFile zip = new ZipFile(dir.resolve("state/lisflood-out.zip").toFile())) {
            assertTrue(zip.getEntry("initstates/ch.000") != null);
        }
        // The state descriptor is rewritten with the run end date.
        assertTrue(Files.readString(dir.resolve("work/state.xml")).contains("date=\"2020-02-03\""));
    }

    @Test
    void postAdapterArchivesEndStatesWithoutAnInitstatesFolder() throws Exception {
        // Without an initstates folder, the archive is still built from the end states, and the
        // entry holds "hot".
        Files.delete(dir.resolve("state/initstates"));
        Files.createDirectories(dir.resolve("output/endstates"));
        Files.writeString(dir.resolve("output/endstates/ch.end"), "hot");

        assertEquals(0, run(PostLisFloodAdapter.class), Files.readString(dir.resolve("out.txt")));
        try (ZipFile zip = new ZipFile(dir.resolve("state/lisflood-out.zip").toFile())) {
            assertEquals("hot", new String(zip.getInputStream(zip.getEntry("initstates/ch.000")).readAllBytes()));
        }
    }

    @Test
    void malformedTimeSeriesFileFailsIntoDiagnostics() throws Exception {
        // The second line of a .tss file must be a number, so the word "three" fails parsing, is
        // named in the diagnostics, and no PI file is written.
        Files.writeString(dir.resolve("output/dis.tss"), "timeseries scalar\nthree\n");

        assertEquals(1, run(PostLisFloodAdapter.class));
        assertTrue(Files.readString(dir.resolve("work/diag.xml")).contains("three"));
        assertFalse(Files.exists(dir.resolve("output/dis.xml")));
    }

    @Test
    void missingModelTimeSeriesFileFailsIntoDiagnostics() throws Exception {
        Files.delete(dir.resolve("output/dis.tss"));

        assertEquals(1, run(PostLisFloodAdapter.class));
        String diag = Files.readString(dir.resolve("work/diag.xml"));
        assertTrue(diag.contains("File not found " + dir.resolve("output/dis.tss")), diag);
        assertFalse(Files.exists(dir.resolve("output/dis.xml")));
    }

    @Test
    void missingInputMapStackIsLoggedAndFails() throws Exception {
        Files.delete(dir.resolve("input/mapstacks.xml"));

        // Called in-process, main throws, and the log lands in dir because dir is the first
        // argument. The settings file is never written, because the failure comes first.
        assertThrows(Exception.class, () -> PreLisFloodAdapter.main(new String[]{dir.toString(), "lisflood.xml"}));
        assertTrue(Files.readString(dir.resolve("PCRasterAdapter.log")).startsWith("Input Mapstack file does not exit"));
        assertFalse(Files.exists(dir.resolve("work/settings/settingsDemo.xml")));
    }

    @Test
    void missingConfigurationIsLoggedAndFails() throws Exception {
        Exception e = assertThrows(Exception.class, () -> PreLisFloodAdapter.main(new String[]{dir.toString(), "none.xml"}));
        assertEquals("PreLisFloodAdapter failed", e.getMessage());
        assertTrue(Files.readString(dir.resolve("PCRasterAdapter.log")).startsWith("Configuration file does not exist:"));
    }
}
