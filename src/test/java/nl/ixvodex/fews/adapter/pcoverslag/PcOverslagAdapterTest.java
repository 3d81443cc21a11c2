package nl.ixvodex.fews.adapter.pcoverslag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The overtopping computation itself is done by the native pcomkh library, which is not on this
 * machine; these runs end before or at the first call into it.
 */
class PcOverslagAdapterTest {
    @TempDir
    Path dir;

    @Test
    void missingDirectoriesAndInputAreReported() throws Exception {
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
        Files.copy(getClass().getResourceAsStream("/adapters/pcoverslag/input.xml"), dir.resolve("input/input.xml"));
        Files.copy(getClass().getResourceAsStream("/adapters/pcoverslag/dp12.prfl"), dir.resolve("profiles/dp12.prfl"));

        Exception e = assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[]{dir.toString(), "no"}));
        assertEquals("For location dp12 one or more timeseries are missing", e.getMessage());
        assertTrue(Files.readString(dir.resolve("diagnostics/diagnostics.xml")).contains("one or more timeseries are missing"));
    }

    @Test
    void wrongArgumentCountIsRejected() {
        Exception e = assertThrows(Exception.class, () -> PcOverslagAdapter.main(new String[0]));
        assertTrue(e.getMessage().startsWith("One or two arguments are expected"));
    }
}
