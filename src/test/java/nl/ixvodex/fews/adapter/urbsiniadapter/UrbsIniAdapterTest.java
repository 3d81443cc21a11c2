/*
 * Drives UrbsIniAdapter.main with three arguments, in this order: the PI parameters file, the INI
 * output path and the diagnostics path. A readable input gives one INI section per parameter
 * group, with an empty line after each section. A missing or truncated input writes no INI and
 * records the failure in the diagnostics file without throwing. A wrong argument count throws.
 */
package nl.ixvodex.fews.adapter.urbsiniadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrbsIniAdapterTest {
    @TempDir
    Path dir;

    @Test
    void convertsModelParametersToIni() throws Exception {
        File input = new File(getClass().getResource("/adapters/urbsini/parameters.xml").toURI());
        File output = dir.resolve("urbs.ini").toFile();
        File diag = dir.resolve("diag.xml").toFile();
        UrbsIniAdapter.main(new String[]{input.getPath(), output.getPath(), diag.getPath()});

        // Each section ends with an empty line, so the expected text closes with two newlines
        // after the last value.
        assertEquals("[URBS MATCHES]\nURBS_MATCH_1=Gauge1\nURBS_MATCH_2=#Gauge2\n\n"
                + "[CATCHMENT]\nalpha=0.25\nsteps=12\nrouting=TRUE\nname=upper\n\n", Files.readString(output.toPath()));
        assertTrue(Files.readString(diag.toPath()).contains("Converting pi model parameters file"));
    }

    @Test
    void missingInputIsFatalInDiagnostics() throws Exception {
        File output = dir.resolve("urbs.ini").toFile();
        File diag = dir.resolve("diag.xml").toFile();
        UrbsIniAdapter.main(new String[]{dir.resolve("none.xml").toString(), output.getPath(), diag.getPath()});

        // No exception is expected here; the failure shows only as the absent output file and the
        // diagnostics text.
        assertFalse(output.exists());
        String text = Files.readString(diag.toPath());
        assertTrue(text.contains("does not exist"), text);
    }

    @Test
    void unreadableInputIsFatalInDiagnostics() throws Exception {
        // The XML stops inside an open group element, so the file exists but reading it fails
        // partway.
        Path input = Files.writeString(dir.resolve("parameters.xml"), "<parameters xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.5\"><group id=\"CATCHMENT\">");
        File output = dir.resolve("urbs.ini").toFile();
        File diag = dir.resolve("diag.xml").toFile();
        UrbsIniAdapter.main(new String[]{input.toString(), output.getPath(), diag.getPath()});

        assertFalse(output.exists());
        String text = Files.readString(diag.toPath());
        assertTrue(text.contains("IOException while reading input file"), text);
    }

    @Test
    void wrongArgumentCountThrows() {
        // Two arguments, instead of the three the other tests pass, must throw.
        assertThrows(IllegalArgumentException.class, () -> UrbsIniAdapter.main(new String[]{"a", "b"}));
    }
}
