package nl.ixvodex.fews.adapter.pcoverslag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the adapter through main on a run directory with input, output, profiles and diagnostics.
 * The overtopping computation itself is the native pcomkh library, which these runs do not reach.
 */
class PcOverslagAdapterTest {

    @TempDir
    Path dir;

    private void layout() throws Exception {
        for (String name : new String[] {"input", "output", "profiles", "diagnostics"}) {
            Files.createDirectory(dir.resolve(name));
        }
        Files.copy(Path.of("src/test/resources/pcoverslag/input.xml"), dir.resolve("input/input.xml"));
    }

    private String diagnostics() throws Exception {
        return Files.readString(dir.resolve("diagnostics/diagnostics.xml"));
    }

    @Test
    void withoutProfileFilesThereIsNothingToWrite() throws Exception {
        layout();
        // Only .prfl files are profiles; the PI writer refuses a file without series.
        Files.writeString(dir.resolve("profiles/notes.txt"), "no profile");

        Exception e = assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[] {dir.toString(), "no"}));
        assertTrue(e.getMessage().startsWith("No TimeSeries to be Written"), e.getMessage());
        assertTrue(diagnostics().contains("4 time series read from PI file"), diagnostics());
    }

    @Test
    void mainMatchesSeriesToTheProfileLocation() throws Exception {
        layout();
        Files.copy(Path.of("src/test/resources/pcoverslag/dp12.prfl"), dir.resolve("profiles/dp12.prfl"));

        // Parameter ids match in any case (WAVEANGLE), location ids exactly: the water level of
        // DP12 is not the one of dp12.
        Exception e = assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[] {dir.toString()}));
        assertEquals("For location dp12 one or more timeseries are missing", e.getMessage());
        assertTrue(diagnostics().contains("For location dp12 one or more timeseries are missing"), diagnostics());
        assertFalse(Files.exists(dir.resolve("output/output.xml")));
    }

    @Test
    void missingDirectoriesAndInputAreAllReported() throws Exception {
        Files.createDirectory(dir.resolve("diagnostics"));
        Files.createDirectory(dir.resolve("output"));

        assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[] {dir.toString()}));
        String diagnostics = diagnostics();
        assertTrue(diagnostics.contains("Directory input does not exist"), diagnostics);
        assertTrue(diagnostics.contains("Directory profiles does not exist"), diagnostics);
        assertFalse(diagnostics.contains("Directory output does not exist"), diagnostics);
        assertTrue(diagnostics.contains("File with timeseries (input/input.xml) does not exist"), diagnostics);
    }

    @Test
    void emptyProfilesDirectoryAndWrongArgumentsFail() throws Exception {
        layout();
        Exception e = assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[] {dir.toString(), "yes"}));
        assertTrue(e.getMessage().startsWith("Directory with profiles"), e.getMessage());

        assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[0]));
        assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[] {dir.toString(), "no", "x"}));
    }
}
