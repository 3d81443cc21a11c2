package nl.ixvodex.fews.adapter.urbsiniadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Converts a PI model parameters file into a URBS ini file through the adapter's main.
 */
class UrbsIniAdapterTest {

    @TempDir
    Path dir;

    private String[] args(String input) {
        return new String[] {input, dir.resolve("urbs.ini").toString(), dir.resolve("diag.xml").toString()};
    }

    @Test
    void mainWritesIniFile() throws Exception {
        UrbsIniAdapter.main(args("src/test/resources/urbs/parameters.xml"));

        assertEquals("[CATCHMENT]\n"
                + "ALPHA=0.35\n"
                + "STEPS=24\n"
                + "BASEFLOW=TRUE\n"
                + "MODEL=split\n"
                + "\n"
                + "[URBS MATCHES]\n"
                + "URBS_MATCH_1=GAUGE_A\n"
                + "URBS_MATCH_2=#GAUGE_B\n"
                + "URBS_MATCH_3=#GAUGE_C\n"
                + "\n", Files.readString(dir.resolve("urbs.ini")));
    }

    @Test
    void missingOrBrokenInputWritesNoIniFile() throws Exception {
        // Both are reported as fatal in the diagnostics, not thrown.
        UrbsIniAdapter.main(args(dir.resolve("missing.xml").toString()));
        assertFalse(Files.exists(dir.resolve("urbs.ini")));

        UrbsIniAdapter.main(args("src/test/resources/urbs/parameters-broken.xml"));
        assertFalse(Files.exists(dir.resolve("urbs.ini")));
    }

    @Test
    void wrongArgumentsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> UrbsIniAdapter.main(new String[] {"a", "b"}));
        // The diagnostics directory must exist.
        assertThrows(Exception.class, () -> UrbsIniAdapter.main(new String[] {"a", "b", dir.resolve("no/diag.xml").toString()}));
    }
}
